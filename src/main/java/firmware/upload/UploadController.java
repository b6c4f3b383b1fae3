package firmware.upload;

/**
 * This interface provides the common functions for any object that will manage an uploading state
 */
public interface UploadController {

    /**
     * Sets the strategy of the controller
     * @param strategy Strategy for handling the specific type of file an upload will produce
     */
    void setStrategy(UploadStrategy strategy);

    /**
     * Starts the uploading process
     * @param filename Name of the file that will be used to store on target
     * @param data Byte array containing the source data that will be uploaded
     */
    void startUpload(String filename, byte[] data);

}
