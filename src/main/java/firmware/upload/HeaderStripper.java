package firmware.upload;

public class HeaderStripper {

    public byte[] stripHeader(byte[] data){
        String rawData = new String(data);
        // With no CRLF, indexOf gives -1, so only the first character is dropped.
        int beginningOfData = rawData.indexOf("\r\n") + 2;
        String firmware = rawData.substring(beginningOfData);
        byte[] firmwareBytes = firmware.getBytes();

        return firmwareBytes;
    }

}
