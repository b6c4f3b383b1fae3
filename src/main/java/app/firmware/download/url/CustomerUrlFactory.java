/*
 * Builds the version page, image and .md5 URLs for one customer, inside a CUST_ folder placed next
 * to the base URL's file.
 */
package app.firmware.download.url;

import java.net.URL;

public class CustomerUrlFactory extends UrlUtil implements UrlFactory {

    private URL baseUrl;
    private String customerId;

    public CustomerUrlFactory(URL baseUrl, String customerId) {
        this.baseUrl = baseUrl;
        this.customerId = customerId;
    }

    @Override
    public URL versionUrl() {
        // With a base path of /a/index.html and customer id 7, this gives the path
        // /a/CUST_7/version.html.
        return resolve(baseUrl, "/CUST_" + customerId + "/version.html");
    }

    @Override
    public URL fileUrl(String fileName) {
        return resolve(baseUrl, "/CUST_" + customerId + "/" + fileName);
    }

    @Override
    public URL md5Url(String fileName) {
        // Appending .md5 to the image URL keeps the checksum a sibling of its image, as download
        // expects.
        return resolve(baseUrl, "/CUST_" + customerId + "/" + fileName + ".md5");
    }

}
