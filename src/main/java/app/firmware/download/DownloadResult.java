/*
 * Carries the outcome of one file download: either the verified bytes, or an error telling whether
 * the connection failed, the server refused a request or the MD5 did not match.
 */
package app.firmware.download;

public class DownloadResult {

    public static class DownloadedFile {
        public final byte[] content;

        /**
         * The file name is accepted but not stored; only the bytes are kept.
         */
        DownloadedFile(String fileName, byte[] content) {
            this.content = content;
        }
    }

    public enum DownloadError {
        networkConnection,
        notFound,
        md5NotMatching
    }

    private DownloadedFile file;
    private DownloadError error;

    DownloadResult(DownloadedFile file, DownloadError error) {
        this.file = file;
        this.error = error;
    }

    public DownloadError getError() {
        return error;
    }

    public DownloadedFile getFile() {
        return file;
    }

    public boolean hasFile() {
        return (file != null);
    }
}
