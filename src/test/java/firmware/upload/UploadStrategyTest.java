/*
 * Drives PcsUploadStrategy and DmdUploadStrategy by hand: device replies go in through
 * handleResponse, and the test reads back, in order, everything a recording client sent or
 * reported. The PCS strategy opens a file, sends it in 4096-byte packets each announced by
 * PacketInfo, closes, and then checks the device's WRITE count. The DMD strategy strips the first
 * line and runs that cycle once per part, each followed by UploadDMDFw and a progress reply.
 * HeaderStripper and the client's handling of a received buffer are checked separately.
 */
package firmware.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The message sequences of both strategies, against a client that records what it would send and report. */
public class UploadStrategyTest {

    /** An open client whose sends and callback reports are written to a log; packets are kept apart. */
    private static class Recorder extends UploadClient implements UploadCallback {
        final List<String> log = new ArrayList<>();
        final ByteArrayOutputStream packets = new ByteArrayOutputStream();

        Recorder() {
            super(URI.create("ws://127.0.0.1:1"));
            // Registering itself as the callback puts the strategy's reports in the same log as
            // the sends, so their relative order can be asserted.
            setCallback(this);
        }

        @Override public void send(String text) { log.add(text); }
        /**
         * Each packet goes both to the byte stream, for comparing contents, and to the log as its
         * length in angle brackets, which commands() filters out.
         */
        @Override public void send(byte[] data) { packets.write(data, 0, data.length); log.add("<" + data.length + ">"); }
        @Override public boolean isOpen() { return true; }
        @Override public void onOpen() { }
        @Override public void onComplete() { log.add("complete"); }
        @Override public void onClosed() { }
        @Override public void onError(int error) { log.add("error " + error); }
        @Override public void onInfo(int info) { log.add("info " + info); }
        @Override public void onResponse(UploadResponse resp) { log.add(resp.name()); }
        @Override public void onProgress(int progress) { log.add(progress + "%"); }

        String last() { return log.get(log.size() - 1); }

        /** The device ACKs each message until the strategy sends Close. */
        void ackUntilClose(UploadStrategy strategy) {
            while (!last().equals("Close")) strategy.handleResponse(new String[]{"ACK"});
        }

        /** The log without the packet entries, from the given entry on. */
        String commands(int from) {
            List<String> commands = new ArrayList<>(log.subList(from, log.size()));
            commands.removeIf(s -> s.startsWith("<"));
            return String.join(", ", commands);
        }
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        // Fills the buffer with a varying letter pattern, so a dropped, repeated or reordered
        // packet changes the bytes that assertArrayEquals compares.
        for (int i = 0; i < size; i++) data[i] = (byte) ('A' + (i * 7 + i / 26) % 26);
        return data;
    }

    private static void reply(UploadStrategy strategy, String reply) {
        strategy.handleResponse(reply.split(" "));
    }

    @Test
    public void pcsSendsPacketsWithProgressThenVerifiesTheWrite() {
        Recorder client = new Recorder();
        PcsUploadStrategy strategy = new PcsUploadStrategy(client);
        byte[] image = data(10000);
        strategy.startUpload("mcu_normal.bin", image);
        client.ackUntilClose(strategy);
        reply(strategy, "WRITE 10000");
        // 10000 bytes make two full 4096-byte packets plus 10000 - 8192 = 1808. So Open carries
        // size 10000, packet size 4096, count 3 and last size 1808, and progress steps through 33,
        // 66 and 100. WRITE 10000 matches the size and gives complete.
        assertEquals("Open mcu_normal.bin 10000 4096 3 1808, 33%, PacketInfo 4096, <4096>, 66%, PacketInfo 4096, <4096>,"
                + " 100%, PacketInfo 1808, <1808>, Close, complete", String.join(", ", client.log));
        assertArrayEquals(image, client.packets.toByteArray());

        // An exact multiple of the packet size ends with Skip; a short WRITE asks for a resend
        client.log.clear();
        strategy.startUpload("mcuimg0.bin", data(8192));
        client.ackUntilClose(strategy);
        reply(strategy, "WRITE 8000");
        // 8192 bytes fill exactly two packets, so the count is still 3 with last size 0, and the
        // third step sends Skip instead of a packet. WRITE 8000 falls short and reports
        // bytesNotMatching.
        assertEquals("Open mcuimg0.bin 8192 4096 3 0, 33%, PacketInfo 4096, <4096>, 66%, PacketInfo 4096, <4096>,"
                + " 100%, Skip, Close, bytesNotMatching", String.join(", ", client.log));
    }

    @Test
    public void pcsReportsDeviceErrorsAndUnexpectedReplies() {
        Recorder client = new Recorder();
        PcsUploadStrategy strategy = new PcsUploadStrategy(client);
        strategy.startUpload("mcuimg0.bin", data(100));
        reply(strategy, "ERROR 7");
        // A WRITE before Close, an ACK while nothing is pending and an unknown reply are protocol errors
        strategy.startUpload("mcuimg0.bin", data(100));
        reply(strategy, "WRITE 100");
        reply(strategy, "ACK");
        reply(strategy, "HELLO");
        // ERROR 7 reaches onError, while each of the three out-of-place replies is reported as the
        // ack response.
        assertEquals("Open mcuimg0.bin 100 4096 1 100, error 7, Open mcuimg0.bin 100 4096 1 100, ack, ack, ack",
                String.join(", ", client.log));
    }

    @Test
    public void dmdStripsTheHeaderAndSendsPartsWithProgress() {
        Recorder client = new Recorder();
        DmdUploadStrategy strategy = new DmdUploadStrategy(client, new HeaderStripper());
        byte[] body = data(60001);
        byte[] file = new byte[body.length + 6];
        System.arraycopy("HEAD\r\n".getBytes(StandardCharsets.US_ASCII), 0, file, 0, 6);
        System.arraycopy(body, 0, file, 6, body.length);

        strategy.startUpload("A_DMDW_A_3_4.mot", file);
        // The 60001-byte body splits into parts of 28800, 28800 and 2401 bytes. Each full part is
        // 7 packets of 4096 plus one of 128, hence a count of 8, and Open appends the part number.
        String full = String.join(", ", Collections.nCopies(7, "PacketInfo 4096"));
        for (int part = 1; part <= 3; part++) {
            client.ackUntilClose(strategy);
            reply(strategy, part < 3 ? "WRITE 28800" : "WRITE 2401");
            reply(strategy, "DMD_PROGRESS " + part);
        }
        reply(strategy, "DMD_INFO 37");
        assertEquals("Open A_DMDW_A_3_4.mot 28800 4096 8 128 1, " + full + ", PacketInfo 128, Close,"
                + " UploadDMDFw DMD/A_DMDW_A_3_4.mot, info -1, 66%,"
                + " Open A_DMDW_A_3_4.mot 28800 4096 8 128 2, " + full + ", PacketInfo 128, Close,"
                + " UploadDMDFw DMD/A_DMDW_A_3_4.mot, info -1, 100%,"
                + " Open A_DMDW_A_3_4.mot 2401 4096 1 2401 3, PacketInfo 2401, Close,"
                + " UploadDMDFw DMD/A_DMDW_A_3_4.mot, info -1, 100%, EndUploadDMD, info 37", client.commands(0));
        // The recorded packets equal the body alone, so the HEAD line never reached the device.
        assertArrayEquals(body, client.packets.toByteArray());
    }

    @Test
    public void dmdSkipsAnEmptyLastPartAndReportsMismatchAndErrors() {
        Recorder client = new Recorder();
        DmdUploadStrategy strategy = new DmdUploadStrategy(client, new HeaderStripper());
        // The header is an empty first line and the 28800-byte body fills exactly one part. The
        // second part is therefore empty: it opens with size 0 and sends Skip.
        byte[] file = new byte[2 + 28800];
        file[0] = '\r';
        file[1] = '\n';
        strategy.startUpload("A_DMDW_A_3_4.mot", file);
        client.ackUntilClose(strategy);
        int from = client.log.size();
        // A short WRITE reports bytesNotMatching, yet the upload still moves on to the next part,
        // and ERROR 4 during that part reaches onError.
        reply(strategy, "WRITE 28000");
        reply(strategy, "DMD_PROGRESS 1");
        client.ackUntilClose(strategy);
        reply(strategy, "ERROR 4");
        assertEquals("bytesNotMatching, 100%, Open A_DMDW_A_3_4.mot 0 4096 1 0 2, Skip, Close, error 4", client.commands(from));
    }

    @Test
    public void headerStripperDropsTheFirstLineOnly() {
        byte[] stripped = new HeaderStripper().stripHeader("S0 head\r\nS1 data\r\nS9\r\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals("S1 data\r\nS9\r\n", new String(stripped, StandardCharsets.US_ASCII));
        // Binary bytes after the header line come out unchanged
        byte[] image = {'H', '\r', '\n', (byte) 0xFF, (byte) 0x80, 0, (byte) 0xC3};
        assertArrayEquals(Arrays.copyOfRange(image, 3, 7), new HeaderStripper().stripHeader(image));
    }

    @Test
    public void aReplyIsReadFromItsPartOfTheBuffer() {
        Recorder client = new Recorder();
        client.setStrategy(new PcsUploadStrategy(client));
        // The buffer covers offsets 4 to 11, which hold "ERROR 7". The last report being error 7
        // shows the reply is read from the buffer's position to its limit, not from the whole
        // array.
        client.onMessage(ByteBuffer.wrap("ACK ERROR 7 ACK".getBytes(StandardCharsets.US_ASCII), 4, 7));
        assertEquals("error 7", client.last());
    }
}
