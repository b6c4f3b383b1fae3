/*
 * Device kinds the factory can build an upload strategy for.
 */
package firmware.upload;

public enum UploadTarget {
    pcs,
    dmd
}
