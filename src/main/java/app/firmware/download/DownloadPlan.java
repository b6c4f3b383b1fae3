/*
 * Holds the combined outcome of fetching a normal and a recovery image: either both images in an
 * ImagePair, or the single error that stopped them, as built by FirmwareFetcher.
 */
package app.firmware.download;

public class DownloadPlan {

    public static class ImagePair {

        public final byte[] normal;
        public final byte[] recovery;

        public ImagePair(byte[] normal, byte[] recovery) {
            this.normal = normal;
            this.recovery = recovery;
        }
    };

    private ImagePair files;
    private DownloadResult.DownloadError error;

    DownloadPlan(ImagePair files, DownloadResult.DownloadError error) {
        this.files = files;
        this.error = error;
    }

    public DownloadResult.DownloadError getError() {
        return error;
    }

    public ImagePair getFiles() {
        return files;
    }

    /**
     * Check this before getFiles, because a failed plan carries only an error and a null pair.
     */
    public boolean hasFiles() {
        return (files != null);
    }
}
