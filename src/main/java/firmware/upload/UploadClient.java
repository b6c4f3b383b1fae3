package firmware.upload;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Forwards device replies to the current strategy and relays strategy reports to the callback;
 * reports are dropped while no callback is set.
 */
public class UploadClient extends org.java_websocket.client.WebSocketClient implements UploadController {

    //Receives status information, errors, success, etc
    private UploadCallback callback;

    //Whether the socket is open
    private boolean open = false;

    //Strategy that handles the responses of an upload session
    private UploadStrategy strategy;


    public UploadClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onMessage(ByteBuffer message) {
        // A strategy must be set before any reply arrives, since it is called without a null
        // check.
        String[] response = splitMessage(message);
        strategy.handleResponse(response);
    }

    private String[] splitMessage(ByteBuffer message) {
        byte[] bytes = null;
        if(message.hasArray()){
            // Only the buffer's window of the backing array holds the reply.
            bytes = Arrays.copyOfRange(message.array(), message.arrayOffset() + message.position(),
                    message.arrayOffset() + message.limit());
        }
        else{
            bytes = new byte[message.remaining()];
            message.get(bytes);
        }

        Charset utf8charset = Charset.forName("UTF-8");
        String rawString = new String(bytes, utf8charset);

        String rawStringTrimmed = rawString.trim();
        // Example: "WRITE 22222\n" gives ["WRITE", "22222"]. An empty message gives one empty
        // token, so response[0] always exists.
        String[] splitString = rawStringTrimmed.split(" ");
        return splitString;
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        // startUpload does nothing until this has run.
        open = true;
        if(callback != null){
            callback.onOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        // String messages are ignored; only ByteBuffer replies reach the strategy.
        return;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // DmdUploadStrategy checks this flag before sending a part's upload start.
        open = false;
        if(callback != null){
            callback.onClosed();
        }
    }

    @Override
    public void onError(Exception ex) {
        return;
    }

    public boolean isOpen(){return open;}

    //Callback functions for telling the UI what's up
    public void setCallback(UploadCallback callback){
        this.callback = callback;
    }

    void reportComplete(){
        if(callback == null){return;}
        callback.onComplete();
    }

    void reportError(int code){
        if(callback == null){return;}
        callback.onError(code);
    }

    void reportProgress(int progress){
        if(callback == null){return;}
        // Values above 100 are dropped.
        if(progress <= 100) {
            callback.onProgress(progress);
        }
    }

    void reportResponse(UploadResponse resp){
        if(callback == null){return;}
        callback.onResponse(resp);
    }

    void reportInfo(int info){
        if(callback == null){return;}
        callback.onInfo(info);
    }

    //Implementation of uploadController

    @Override
    public void setStrategy(UploadStrategy strategy){
        this.strategy = strategy;
    }

    /**
     * Starts an upload through the current strategy. Does nothing while the socket is not open.
     * @param filename Name of the file that will be used to save on the device
     * @param data Byte array containing the source data that will be uploaded
     */
    @Override
    public void startUpload(String filename, byte[] data){
        if(!open){
            return;
        }
        if(strategy != null){
            strategy.startUpload(filename, data);
        }
        else{
            throw new RuntimeException("Instance of UploadStrategy is required");
        }
    }

}
