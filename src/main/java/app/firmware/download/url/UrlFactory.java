/*
 * Supplies the three URLs that FirmwareFetcher needs: the version page, an image, and that image's
 * .md5 file.
 */
package app.firmware.download.url;

import java.net.URL;

public interface UrlFactory {

    URL versionUrl();

    URL fileUrl(String fileName);

    URL md5Url(String fileName);
}
