package firmware.upload;

/**
 * ack also marks a reply that was not handled, reported after the strategy goes back to standby.
 */
public enum UploadResponse {
    /**
     * Reported when a response was not handled and the upload went back to standby
     */
    ack,
    /**
     * The number of bytes written does not match the number of bytes sent
     */
    bytesNotMatching,
}
