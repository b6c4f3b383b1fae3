/*
 * Uploads a firmware image to the DMD side of the device through the client, after HeaderStripper
 * drops everything up to the first CRLF. The image is cut into 28800-byte parts, and each part
 * into 4096-byte packets. A state machine held in fields reacts to each split reply. For each part
 * it sends Open, then PacketInfo and packet bytes in turn on each ACK, then Close. A matching
 * WRITE count sends UploadDMDFw, and each DMD_PROGRESS reply loads the next part until the last,
 * when EndUploadDMD is sent. startUpload must run first, because handleResponse relies on the data
 * and counters it sets.
 */
package firmware.upload;

import java.util.Arrays;
import java.util.Locale;

public class DmdUploadStrategy implements UploadStrategy{

    private final UploadClient client;
    /**
     * Step the next ACK will trigger; handleResponse copies it into previousState before
     * dispatching.
     */
    private UploadState state;
    private UploadState previousState;
    private int packetSize = 4096;
    private int lastPacketSize = 0;
    /**
     * 1-based index of the next packet to send within the current part.
     */
    private int packetIndex = 0;
    private int packetCount = 0;

    //Stripping Header
    private final HeaderStripper headerStripper;

    //The file is uploaded in parts of 28800 bytes
    private String fileName;
    private byte[] fileData;
    private byte[] partData;
    /**
     * Computed as length / 28800 + 1, so a 60000-byte image gives 3 parts, the last holding 2400
     * bytes.
     */
    private int partCount;
    private int partIndex;
    private int partSize = 0;

    public DmdUploadStrategy(UploadClient client, HeaderStripper headerStripper){
        this.client = client;
        this.state = UploadState.standby;
        this.previousState = this.state;
        this.headerStripper = headerStripper;
    }

    private void acknowledge(){
        this.previousState = this.state = UploadState.standby;
        client.reportResponse(UploadResponse.ack);
    }

    /**
     * A WRITE count equal to the current part's size sends the UploadDMDFw command, and a mismatch
     * is reported; either way the strategy returns to standby and waits for the next reply.
     */
    private void verifyWrite(int bytesWritten){
        if(bytesWritten == partSize){
            sendUploadStart();
        }else {
            client.reportResponse(UploadResponse.bytesNotMatching);
        }
        this.previousState = this.state = UploadState.standby;
    }

    private String buildOpenCommand(){
        //Open ex.img 22222 4096 3 638 <partNumber>
        String openCommand = "Open " + this.fileName + " " + this.partSize + " "+
                this.packetSize +" " + this.packetCount + " " + this.lastPacketSize +
                " " + this.partIndex;
        return openCommand;
    }

    /**
     * Slices a full 28800-byte part while partIndex is below partCount and the remainder
     * otherwise, then derives the packet counts and sends Open with the part number.
     */
    private void loadPart(int part){
        int from = (part - 1) * 28800;
        int to = part * 28800;
        if(partIndex < partCount){
            this.partData = Arrays.copyOfRange(this.fileData, from, to);
        }
        else{
            this.partData = Arrays.copyOfRange(this.fileData, from, this.fileData.length);
        }
        this.partSize = this.partData.length;
        // Integer division already floors, so a 28800-byte part gives 28800 / 4096 = 7,
        // packetCount 8 and lastPacketSize 28800 - 7 * 4096 = 128.
        this.packetCount = 1 + (int) Math.floor(this.partSize / this.packetSize);
        this.lastPacketSize = this.partSize - (this.packetSize * (this.packetCount - 1));
        this.packetIndex = 1;
        // The device's ACK to Open will lead to the first PacketInfo.
        this.state = UploadState.packetInfo;
        String openCommand = buildOpenCommand();
        this.client.send(openCommand);
    }

    private void sendUploadStart(){
        if (client.isOpen()){
            String uploadStart = "UploadDMDFw DMD/" + this.fileName;
            client.send(uploadStart);
            // Reports info code -1 after the start command; nothing is sent or reported while the
            // socket is closed.
            client.reportInfo(-1);
        }
    }

    private void sendClose(){
        this.state = UploadState.verify;
        client.send("Close");
    }

    private void endUpload(){
        this.client.send("EndUploadDMD");
        this.previousState = this.state = UploadState.standby;
    }

    private void sendNextPacket(){
        byte[] packet;
        // Every packet before the last is exactly packetSize bytes and is followed by another
        // PacketInfo; the last holds the remainder and moves to close so the next ACK sends Close.
        if(packetIndex < packetCount){
            //This is where we chunk this part
            int from = (this.packetIndex - 1) * this.packetSize;
            int to = (this.packetIndex) * this.packetSize;
            packet = Arrays.copyOfRange(this.partData, from, to);
            this.packetIndex = this.packetIndex + 1;
            this.state = UploadState.packetInfo;
            client.send(packet);
        }
        else if(lastPacketSize > 0){
            int from = (packetIndex - 1) * this.packetSize;
            int to = this.partData.length;
            packet = Arrays.copyOfRange(this.partData, from, to);
            this.packetIndex = this.packetIndex + 1;
            this.state = UploadState.close;
            client.send(packet);
        }
    }

    private void sendPacketInfo(){
        String cmd;

        if(this.packetIndex < this.packetCount){
            this.state = UploadState.packetData;
            cmd = String.format(Locale.getDefault(), "PacketInfo %d", this.packetSize);
            client.send(cmd);
        }
        else if(this.lastPacketSize > 0){
            this.state = UploadState.packetData;
            cmd = String.format(Locale.getDefault(), "PacketInfo %d", this.lastPacketSize);
            client.send(cmd);
        }
        else{
             this.state = UploadState.close;
             client.send("Skip");
        }
    }

    @Override
    public void startUpload(String filename, byte[] data) {
        this.fileName = filename;
        this.fileData = headerStripper.stripHeader(data);
        this.partCount = (this.fileData.length/28800) + 1;
        this.partIndex = 1;

        loadPart(this.partIndex);
    }

    @Override
    public void handleResponse(String[] response) {
        // Captured before any send helper changes state, so the switch acts on the step that was
        // awaiting this reply.
        this.previousState = this.state;
        if(response[0].equals("ACK")){
            // An ACK in standby or verify matches no case and falls through to acknowledge below.
            switch (previousState){
                case packetInfo:
                    sendPacketInfo();
                    return;
                case packetData:
                    sendNextPacket();
                    return;
                case close:
                    sendClose();
                    return;
            }
        }
        else if (response[0].equals("WRITE")&&
                response.length==2&&
                previousState == UploadState.verify){
            int bytesWritten = Integer.valueOf(response[1]);
            verifyWrite(bytesWritten);
            return;
        }
        else if (response[0].equals("ERROR")&&
                response.length == 2){
            int error = Integer.valueOf(response[1]);
            client.reportError(error);
            return;
        }
        else if (response[0].equals("DMD_PROGRESS") &&
                response.length == 2){
            // Each DMD_PROGRESS advances to the next part; e.g. partIndex 2 of 3 reports 66
            // percent before loading it.
            this.partIndex = this.partIndex + 1;
            if(this.partIndex <= this.partCount){
                double part = partIndex;
                double total = partCount;

                int progress = (int)(part/total * 100);
                client.reportProgress(progress);
                loadPart(this.partIndex);
                return;
            }
            else{
                client.reportProgress(100);
                endUpload();
                return;
            }
        }
        else if (response[0].equals("DMD_INFO") &&
                response.length == 2){
            int info = Integer.valueOf(response[1]);
            client.reportInfo(info);
            return;
        }
        // Any reply not handled above, including WRITE outside verify, resets to standby and
        // reports ack.
        acknowledge();
    }
}
