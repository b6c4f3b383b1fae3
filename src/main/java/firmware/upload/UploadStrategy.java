/*
 * Contract a strategy fulfils: start an upload, then handle each device reply.
 */
package firmware.upload;

public interface UploadStrategy {

    void startUpload(String filename, byte[] data);
    void handleResponse(String[] response);

}
