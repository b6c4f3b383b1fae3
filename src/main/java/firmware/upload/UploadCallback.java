package firmware.upload;

/**
 * Receives upload events relayed by UploadClient. Every report is dropped while no callback is
 * set, and progress above 100 is never delivered.
 */
public interface UploadCallback {

    /**
     * Called when the socket opens
     */
    void onOpen();

    /**
     * Called when the number of bytes written on the device matches the uploaded file.
     */
    void onComplete();

    /**
     * Called when the socket closes
     */
    void onClosed();

    /**
     * Called when the receiving device returns an error.
     * @param error error code returned by the device
     */
    void onError(int error);

    /**
     * Reports back general information for the upload.
     * @param info information code
     */
    void onInfo(int info);

    /**
     * Reports a response of the upload.
     * @param resp ack or bytesNotMatching
     */
    void onResponse(UploadResponse resp);

    /**
     * Progress update of the upload, in percent
     * @param progress progress in percent
     */
    void onProgress(int progress);

}
