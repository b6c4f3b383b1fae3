/*
 * Shared helper for the URL factories that places a server path beside the base URL's file.
 */
package app.firmware.download.url;

import java.net.MalformedURLException;
import java.net.URL;

class UrlUtil {

    // Resolves spec against the directory that contains the base URL's path
    static URL resolve(URL baseUrl, String spec) {
        final String path = parentPath(baseUrl.getPath());

        try {
            // Because path plus spec starts with a slash, the base's protocol and host are kept
            // and its whole path is replaced.
            return new URL(baseUrl, path + spec);

        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL");
        }
    }

    /**
     * Cuts the path at its last slash and drops the slash, so /a/index.html gives /a and a spec
     * must start with its own slash.
     */
    private static String parentPath(String path) {
        int separator = path.lastIndexOf("/");
        return path.substring(0, separator);
    }
}
