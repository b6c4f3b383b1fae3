/*
 * Uploads a whole file in one session, with no parts and no header stripping, cutting it into
 * 4096-byte packets driven by the same ACK state machine. startUpload sends Open with the size and
 * packet counts. Each ACK then sends PacketInfo or packet bytes in turn, reporting progress, until
 * Close. A WRITE count equal to the file size reports completion.
 */
package firmware.upload;

import java.util.Arrays;
import java.util.Locale;

public class PcsUploadStrategy implements UploadStrategy {

    private final UploadClient client;
    private UploadState state;
    private UploadState previousState;
    /**
     * Stays null until startUpload, so sendNextPacket does nothing before then.
     */
    private byte[] data;
    private int fileSize = 0;
    private int packetSize = 4096;
    private int lastPacketSize = 0;
    private int packetIndex = 0;
    private int packetCount = 0;

    public PcsUploadStrategy(UploadClient client){
        this.client = client;
        this.state = UploadState.standby;
        this.previousState = this.state;
    }

    private String buildOpenCommand(String filename){
        //Open ex.img 22222 4096 3 638
        String openCommand = "Open " + filename + " " + fileSize + " "+
                packetSize +" " + packetCount + " " + lastPacketSize;
        return openCommand;
    }

    private void acknowledge(){
        this.previousState = this.state = UploadState.standby;
        client.reportResponse(UploadResponse.ack);
    }

    private void verifyWrite(int bytesWritten){
        // Compares against the whole file, since it is sent as one Open/Close session.
        if(bytesWritten == fileSize){
            client.reportComplete();
        }else{
            client.reportResponse(UploadResponse.bytesNotMatching);
        }
        this.previousState = this.state = UploadState.standby;
    }

    private void sendClose(){
        this.state = UploadState.verify;
        client.send("Close");
    }

    private void sendNextPacket(){
        byte[] packet = null;
        if (data == null){
            return;
        }
        if(packetIndex < packetCount){
            int from = (packetIndex - 1) * packetSize;
            int to = (packetIndex) * packetSize;
            packet = Arrays.copyOfRange(data, from, to);
            this.packetIndex = this.packetIndex + 1;
            this.state = UploadState.packetInfo;
            client.send(packet);
            return;
        }
        else if(packetIndex >= packetCount && lastPacketSize > 0){
            // Copies from the last full packet boundary to the end, then moves to close so the
            // next ACK sends Close.
            int from = (packetIndex - 1) * packetSize;
            int to = data.length;
            packet = Arrays.copyOfRange(data, from, to);
            this.packetIndex = this.packetIndex + 1;
            this.state = UploadState.close;
            client.send(packet);
            return;
        }
    }

    private void sendPacketInfo(){
        String cmd;
        // Reported before each PacketInfo; float division keeps the fraction, so packet 2 of 3
        // reports 66 instead of 0.
        int progress = (int)((float)packetIndex/packetCount * 100);
        client.reportProgress(progress);

        if(packetIndex < packetCount){
            this.state = UploadState.packetData;
            cmd = String.format(Locale.getDefault(), "PacketInfo %d", packetSize);
            client.send(cmd);
        }
        else if(packetIndex >= packetCount){
            if(lastPacketSize > 0){
                this.state = UploadState.packetData;
                cmd = String.format(Locale.getDefault(), "PacketInfo %d", lastPacketSize);
                client.send(cmd);
                return;
            }
            //set state to close
            this.state = UploadState.close;
            cmd = "Skip";
            client.send(cmd);
        }
    }

    @Override
    public void startUpload(String filename, byte[] data) {
        this.data = data;
        this.fileSize = data.length;
        // Integer division already floors; 10000 / 4096 = 2 gives packetCount 3 and lastPacketSize
        // 10000 - 8192 = 1808.
        this.packetCount = 1 + (int) Math.floor(fileSize / packetSize);
        this.lastPacketSize = fileSize - (packetSize * (packetCount - 1));
        this.packetIndex = 1;
        this.state = UploadState.packetInfo;
        String openCommand = buildOpenCommand(filename);
        client.send(openCommand);
    }

    @Override
    public void handleResponse(String[] response) {
        this.previousState = this.state;
        if(response[0].equals("ACK")){
            // An ACK in standby or verify matches no case and falls through to acknowledge.
            switch (previousState){
                case packetInfo:
                    sendPacketInfo();
                    return;
                case packetData:
                    sendNextPacket();
                    return;
                case close:
                    sendClose();
                    return;
            }
        }
        else if (response[0].equals("WRITE")&&
                response.length==2&&
                previousState == UploadState.verify){
            int bytesWritten = Integer.valueOf(response[1]);
            verifyWrite(bytesWritten);
            return;
        }
        else if (response[0].equals("ERROR")&&
                response.length == 2){
            int error = Integer.valueOf(response[1]);
            client.reportError(error);
            return;
        }
        // Unhandled replies, including WRITE outside verify, return to standby and report ack.
        acknowledge();
    }
}
