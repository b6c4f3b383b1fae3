package firmware.upload;

/**
 * Each state names what the next ACK triggers in handleResponse.
 */
enum UploadState {
    standby,      // Waiting for a command
    verify,       // Waiting for number of bytes written
    packetInfo,   // Waiting for ACK before sending packet info
    packetData,   // Waiting for ACK before sending packet data
    close,        // Waiting for ACK before sending Close
}
