package app.firmware.download;

public class DownloadPlan {

    public static class ImagePair {

        public final byte[] first;
        public final byte[] second;

        public ImagePair(byte[] first, byte[] second) {
            this.first = first;
            this.second = second;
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

    public boolean hasFiles() {
        return (files != null);
    }
}
