package firmware.upload;

import java.nio.charset.StandardCharsets;

public class HeaderStripper {

    public byte[] stripHeader(byte[] data){
        // ISO-8859-1 maps each byte to one character and back, so binary firmware is unchanged.
        String rawData = new String(data, StandardCharsets.ISO_8859_1);
        // With no CRLF, indexOf gives -1, so only the first byte is dropped.
        int beginningOfData = rawData.indexOf("\r\n") + 2;
        String firmware = rawData.substring(beginningOfData);
        byte[] firmwareBytes = firmware.getBytes(StandardCharsets.ISO_8859_1);

        return firmwareBytes;
    }

}
