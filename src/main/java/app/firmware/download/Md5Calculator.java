/*
 * Turns image bytes into an MD5 string, which download compares with the text of the server's .md5
 * file.
 */
package app.firmware.download;

public interface Md5Calculator {

    /**
     * A null return makes download report md5NotMatching.
     */
    String digest(byte[] data);

}
