/*
 * Stand-in for the dosing machine, which cannot be had here: its HTTP webservice (swver.html,
 * param.html, PCSInfo.html, POST /No_content) and its WebSocket firmware-upload endpoint (resource
 * "/"). It holds the machine's state and computes every answer from that state and from what it is
 * sent. Listens on 127.0.0.1 only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceServer {

    private static final Pattern IMAGE_TAG = Pattern.compile("^PCSW1 [ANR]\\.(\\d+\\.\\d+)");
    private static final Pattern DMD_NAME = Pattern.compile("_(\\d+)_(\\d+)\\.mot$");

    private final File uploadDir;
    private final HttpServer http;
    private final Endpoint ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);

    // Machine state
    private String softwareVersion = "N.1.5";
    private String firmwareVersion = "A.3.2";
    private String bootMode = "Normal";
    private String crc = "CRC_OK";
    private boolean canOn = false;
    private int canCount = 15;
    private String link = "WiFiLink";
    private final Map<String, Integer> values = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final TreeMap<Integer, String> registered = new TreeMap<>();
    private String wifiName;
    private String wifiPassword;
    private final List<String> received = new ArrayList<>();

    // Upload state
    private int failCode;
    private int dropBytes;
    private Upload upload;
    private ByteArrayOutputStream dmdParts;
    private String dmdFile;
    private int dmdPartCount;

    /** Ports 0 pick free ports; uploadDir null means a new temporary folder. */
    public DeviceServer(int httpPort, int wsPort, File uploadDir) throws IOException {
        this.uploadDir = uploadDir != null ? uploadDir : Files.createTempDirectory("device-uploads").toFile();
        this.uploadDir.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        ws = new Endpoint(new InetSocketAddress("127.0.0.1", wsPort));
        ws.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        ws.start();
        wsStarted.await();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop(1000);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return ws.getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    public String getWsUri() {
        return "ws://127.0.0.1:" + getWsPort();
    }

    public File getUploadDir() {
        return uploadDir;
    }

    // ---- State, as tests and the data file set it ----

    /** Keys of stubs/device.properties: sw, fw, bootMode, crc, can, canCount, link, param.K, status.K. */
    public synchronized void set(String key, String value) {
        if (key.startsWith("param.")) setValue(key.substring(6), Integer.parseInt(value));
        else if (key.startsWith("status.")) setStatus(key.substring(7), Integer.parseInt(value));
        else if (key.equals("sw")) softwareVersion = value;
        else if (key.equals("fw")) firmwareVersion = value;
        else if (key.equals("bootMode")) bootMode = value;
        else if (key.equals("crc")) crc = value;
        else if (key.equals("can")) canOn = value.equals("on");
        else if (key.equals("canCount")) canCount = Integer.parseInt(value);
        else if (key.equals("link")) link = value;
    }

    /** Sets every key of the settings, as set(key, value) does; other keys are left as they are. */
    public synchronized void setAll(Properties settings) {
        for (String key : settings.stringPropertyNames()) set(key, settings.getProperty(key));
    }

    /** The keys of a data file in stubs/device.properties' form; none when there is no such file. */
    public static Properties readFile(File file) throws IOException {
        Properties settings = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings;
    }

    public synchronized void setSoftwareVersion(String value) { softwareVersion = value; }
    public synchronized void setFirmwareVersion(String value) { firmwareVersion = value; }
    public synchronized void setBootMode(String value) { bootMode = value; }
    public synchronized void setCrc(String value) { crc = value; }
    public synchronized void setCanOn(boolean on) { canOn = on; }
    public synchronized void setCanCount(int count) { canCount = count; }
    public synchronized void setLink(String value) { link = value; }
    /** key is "idx_subidx", as the app registers it. */
    public synchronized void setValue(String key, int value) { values.put(key, value); }
    public synchronized void setStatus(String key, int status) { statuses.put(key, status); }

    public synchronized String getSoftwareVersion() { return softwareVersion; }
    public synchronized String getFirmwareVersion() { return firmwareVersion; }
    public synchronized boolean isCanOn() { return canOn; }
    public synchronized Integer getValue(String key) { return values.get(key); }
    /** The "idx_subidx" keys registered by the last sync, in position order. */
    public synchronized List<String> getRegistered() { return new ArrayList<>(registered.values()); }
    public synchronized String getWifiName() { return wifiName; }
    public synchronized String getWifiPassword() { return wifiPassword; }
    /** Every form field POSTed so far, as "name=value", oldest first. */
    public synchronized List<String> getReceived() { return new ArrayList<>(received); }

    /** The next upload Open is answered with "ERROR code". */
    public synchronized void failWith(int code) { failCode = code; }
    /** The next upload loses its first n data bytes, so its WRITE count falls short. */
    public synchronized void dropBytes(int n) { dropBytes = n; }
    /** Closes the open upload connections, as a machine that drops the socket. */
    public void closeConnections() { for (WebSocket conn : ws.getConnections()) conn.close(); }

    // ---- HTTP webservice ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body = null;
        synchronized (this) {
            if (path.equals("/No_content") && exchange.getRequestMethod().equals("POST")) {
                code = receiveForm(readAll(exchange.getRequestBody())) ? 204 : 400;
            } else if (path.equals("/swver.html")) {
                body = element("j_SW_Get", softwareVersion + "_" + firmwareVersion);
            } else if (path.equals("/param.html")) {
                body = element("j_SDO_Get", sdoText()) + element("j_LNK_Get", link)
                        + element("j_CAN_Get", (canOn ? "on_" : "off_") + canCount);
            } else if (path.equals("/PCSInfo.html")) {
                body = element("j_SW_Type", bootMode) + element("j_CRC_Rec", crc);
            } else {
                code = 404;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = ("<html><body>\n" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private static String element(String id, String text) {
        return "<span id=\"" + id + "\">" + text + "</span>\n";
    }

    /** Groups idx_subidx_value_status for each registered parameter, then the group count. */
    private String sdoText() {
        StringBuilder text = new StringBuilder();
        for (String key : registered.values()) {
            Integer value = values.get(key);
            Integer status = statuses.get(key);
            text.append(key).append('_').append(value != null ? value : 0)
                    .append('_').append(status != null ? status : 0).append('_');
        }
        return text.append(registered.size()).toString();
    }

    /** Applies each field of the form; false when a value cannot be read. */
    private boolean receiveForm(String form) throws IOException {
        boolean ok = true;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            received.add(name + "=" + value);
            try {
                ok &= receiveField(name, value.split("_"), value);
            } catch (NumberFormatException e) {
                ok = false;
            }
        }
        return ok;
    }

    private boolean receiveField(String name, String[] parts, String value) {
        switch (name) {
            case "__SL_P_U01":
            case "__SL_P_U02":
            case "__SL_P_U03":
                return true;
            case "__SL_P_U04":
                // A new list of parameters follows; its count must be a number
                Integer.parseInt(value);
                registered.clear();
                return true;
            case "__SL_P_U05":
                // pos_id_idx_subidx_byte_rw
                if (parts.length != 6) return false;
                registered.put(Integer.parseInt(parts[0]), parts[2] + "_" + parts[3]);
                return true;
            case "__SL_P_U00":
                // id_idx_subidx_byte_value
                if (parts.length != 5) return false;
                values.put(parts[1] + "_" + parts[2], Integer.parseInt(parts[4]));
                return true;
            case "__SL_P_U98":
                canOn = value.equals("on");
                return value.equals("on") || value.equals("off");
            case "__SL_P_U92":
                return value.equals("websocket");
            case "__SL_P_U94":
                wifiName = value;
                return true;
            case "__SL_P_U93":
                wifiPassword = value;
                return true;
            default:
                return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- WebSocket upload ----

    /** One file (PCS) or one part (DMD part > 0) being received. */
    private static class Upload {
        final String file;
        final int size;
        final int part;
        int drop;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String file, int size, int part, int drop) {
            this.file = file;
            this.size = size;
            this.part = part;
            this.drop = drop;
        }
    }

    /** Answers one command; replies are ASCII text in a binary frame. */
    private synchronized String command(String[] words) throws IOException {
        switch (words[0]) {
            case "Open":
                if (failCode != 0) {
                    int code = failCode;
                    failCode = 0;
                    upload = null;
                    return "ERROR " + code;
                }
                int part = words.length > 6 ? Integer.parseInt(words[6]) : 0;
                upload = new Upload(words[1], Integer.parseInt(words[2]), part, dropBytes);
                dropBytes = 0;
                return "ACK";
            case "PacketInfo":
            case "Skip":
                return upload != null ? "ACK" : "ERROR 0";
            case "Close":
                return upload != null ? close() : "ERROR 0";
            case "UploadDMDFw":
                return dmdParts != null ? "DMD_PROGRESS " + dmdPartCount : "ERROR 0";
            case "EndUploadDMD":
                return dmdParts != null ? endDmd() : "ERROR 0";
            default:
                return "ERROR 0";
        }
    }

    private synchronized String data(ByteBuffer bytes) {
        if (upload == null) return "ERROR 0";
        int skip = Math.min(upload.drop, bytes.remaining());
        upload.drop -= skip;
        bytes.position(bytes.position() + skip);
        byte[] kept = new byte[bytes.remaining()];
        bytes.get(kept);
        upload.data.write(kept, 0, kept.length);
        return "ACK";
    }

    /** Writes what was received and installs it when it is whole. */
    private String close() throws IOException {
        Upload done = upload;
        upload = null;
        byte[] bytes = done.data.toByteArray();
        boolean whole = bytes.length == done.size;
        if (done.part > 0) {
            if (done.part == 1 || dmdParts == null) {
                dmdParts = new ByteArrayOutputStream();
                dmdFile = done.file;
                dmdPartCount = 0;
            }
            dmdParts.write(bytes);
            if (whole) dmdPartCount++;
            Files.write(new File(uploadDir, done.file).toPath(), dmdParts.toByteArray());
        } else {
            Files.write(new File(uploadDir, done.file).toPath(), bytes);
            if (whole) install(done.file, bytes);
        }
        return "WRITE " + bytes.length;
    }

    private void install(String file, byte[] image) {
        Matcher tag = IMAGE_TAG.matcher(new String(image, 0, Math.min(32, image.length), StandardCharsets.ISO_8859_1));
        String type = softwareVersion.substring(0, 1);
        String version = softwareVersion.substring(2);
        if (tag.find()) version = tag.group(1);
        if (file.equals("mcu_normal.bin")) {
            softwareVersion = "N." + version;
            bootMode = "Normal";
        } else if (file.equals("mcu_recovery.bin")) {
            crc = "CRC_OK";
        } else if (file.equals("mcuimg0.bin")) {
            softwareVersion = type + "." + version;
        }
    }

    /** Takes the DMD version from the file name, e.g. A_DMDW_A_3_4.mot gives X.3.4. */
    private String endDmd() {
        Matcher m = DMD_NAME.matcher(dmdFile);
        if (m.find()) {
            firmwareVersion = firmwareVersion.substring(0, 1) + "." + m.group(1) + "." + m.group(2);
        }
        dmdParts = null;
        return "DMD_INFO 37";
    }

    private class Endpoint extends WebSocketServer {
        Endpoint(InetSocketAddress address) {
            super(address);
        }

        private void reply(WebSocket conn, String text) {
            conn.send(text.getBytes(StandardCharsets.US_ASCII));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                reply(conn, command(message.trim().split(" ")));
            } catch (IOException | RuntimeException e) {
                reply(conn, "ERROR 0");
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            reply(conn, data(message));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) wsStarted.countDown();
        }

        @Override
        public void onStart() {
            wsStarted.countDown();
        }
    }

    // ---- Command line ----

    /**
     * Arguments are key=value: file (default stubs/device.properties), httpPort (8080), wsPort
     * (8081), uploadDir (a temporary folder), and any key of the data file.
     */
    public static void main(String[] args) throws Exception {
        DeviceServer device = fromSettings(args);
        device.start();
        System.out.println("Device webservice: " + device.getBaseUrl() + " (swver.html, param.html, PCSInfo.html, POST No_content)");
        System.out.println("Device upload:     " + device.getWsUri() + " (uploads written to " + device.getUploadDir() + ")");
    }

    /** A device, not started yet, with the data file's state and the key=value arguments over it. */
    public static DeviceServer fromSettings(String[] args) throws IOException {
        Map<String, String> overrides = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            overrides.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        File file = new File(overrides.containsKey("file") ? overrides.remove("file") : "stubs/device.properties");
        Properties settings = readFile(file);
        for (Map.Entry<String, String> e : overrides.entrySet()) settings.setProperty(e.getKey(), e.getValue());

        String dir = settings.getProperty("uploadDir");
        DeviceServer device = new DeviceServer(Integer.parseInt(settings.getProperty("httpPort", "8080")),
                Integer.parseInt(settings.getProperty("wsPort", "8081")), dir != null ? new File(dir) : null);
        device.setAll(settings);
        return device;
    }
}
