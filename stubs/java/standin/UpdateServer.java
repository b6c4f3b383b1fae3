/*
 * Stand-in for the firmware update server, which cannot be had here. It serves a folder at
 * /firmware/ (by default stubs/firmware, holding PCSW1/<M.m>/, PCSW1/<M.m>_REC/ and
 * PCSW1/CUST_<ID>/, each with version.html and the images). A file that exists is served as it is;
 * "<file>.md5" without a file of its own is the lowercase hex MD5 of <file>; anything else is 404.
 * Listens on 127.0.0.1 only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateServer {

    private static final String PREFIX = "/firmware/";

    private final File root;
    private final HttpServer http;

    /** Port 0 picks a free port; root is the folder served at /firmware/. */
    public UpdateServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base the app resolves its update directories against. */
    public String getFirmwareUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX + "PCSW1/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.startsWith(PREFIX) ? find(path.substring(PREFIX.length())) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                    : path.endsWith(".md5") ? "text/plain" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** The file's bytes, the MD5 of its image for a .md5 that is not there, or null. */
    private byte[] find(String relative) throws IOException {
        File file = new File(root, relative).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath())) return null;
        if (file.isFile()) return Files.readAllBytes(file.toPath());
        String name = file.getPath();
        if (name.endsWith(".md5")) {
            File image = new File(name.substring(0, name.length() - 4));
            if (image.isFile()) return md5(Files.readAllBytes(image.toPath())).getBytes(StandardCharsets.US_ASCII);
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: [port (default 8082)] [folder (default stubs/firmware)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        File folder = new File(args.length > 1 ? args[1] : "stubs/firmware");
        UpdateServer server = new UpdateServer(port, folder);
        server.start();
        System.out.println("Update server: " + server.getFirmwareUrl() + " (serving " + server.root + ")");
    }
}
