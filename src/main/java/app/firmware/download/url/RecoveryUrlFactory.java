/*
 * Builds the same three URLs as the normal factory, but inside a folder named after the firmware's
 * version text with _REC appended.
 */
package app.firmware.download.url;

import it.obridex.ROJPCSW1.model2.FirmwareVersion;

import java.net.URL;

public class RecoveryUrlFactory extends UrlUtil implements UrlFactory {

    private URL baseUrl;
    private FirmwareVersion firmware;

    public RecoveryUrlFactory(URL baseUrl, FirmwareVersion firmware) {
        this.baseUrl = baseUrl;
        this.firmware = firmware;
    }

    @Override
    public URL versionUrl() {
        String firmwareVersion = firmware.getVersion().toString();

        // With a base path of /fw/index.html and version text 2.0, this gives
        // /fw/2.0_REC/version.html.
        return resolve(baseUrl, "/" + firmwareVersion + "_REC/version.html");
    }

    @Override
    public URL fileUrl(String fileName) {
        String firmwareVersion = firmware.getVersion().toString();

        // The version is read from the FirmwareVersion on each call, so all three URLs use its
        // current value.
        return resolve(baseUrl, "/" + firmwareVersion + "_REC/" + fileName);
    }

    @Override
    public URL md5Url(String fileName) {
        String firmwareVersion = firmware.getVersion().toString();

        // This is the image URL with .md5 appended, keeping the checksum in the same _REC folder
        // as its image.
        return resolve(baseUrl, "/" + firmwareVersion + "_REC/" + fileName + ".md5");
    }

}
