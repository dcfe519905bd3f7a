// Stands in for the VIP server (a game's server: plain, in memory, on 127.0.0.1). It answers
// VipHttpHelper's domain request (/androidRequestDomain -> its own /ws address), speaks the VIP socket
// of VipSocketManager on /ws (get_key -> AES key; bind (AES/ECB hex) -> the VIP page url, then a
// vip_push of it; report_heart answered) and serves that page at /vip. The SDK finds it through the
// multi-config key urlv. In-process: VipServer.start(0).baseUrl(); alone: java ... VipServer [port].
package com.seldalor.vipserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VipServer {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    /** commands received on the socket, in order */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** decrypted bind payloads */
    public final List<String> binds = new CopyOnWriteArrayList<>();

    private VipServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** port 0 picks a free one */
    public static VipServer start(int port) throws IOException {
        final VipServer server = new VipServer(port);
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.serverSocket.isClosed()) {
                    try {
                        final Socket socket = server.serverSocket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                server.serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return server;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "vip-server");
        t.setDaemon(true);
        t.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String path = readLine(in).split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int i = line.indexOf(':');
                headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
            if (headers.containsKey("content-length")) {
                readFully(in, Integer.parseInt(headers.get("content-length")));
            }
            if (path.startsWith("/ws") && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                socketLoop(in, out);
            } else if (path.startsWith("/androidRequestDomain")) {
                JsonObject data = new JsonObject();
                data.addProperty("url", baseUrl().replaceFirst("^http", "ws") + "/ws");
                JsonObject answer = new JsonObject();
                answer.addProperty("ret", 1);
                answer.addProperty("msg", "ok");
                answer.add("data", data);
                http(out, "200 OK", "application/json", answer.toString());
            } else if (path.startsWith("/vip")) {
                http(out, "200 OK", "text/html", "<html><body><h3>VIP</h3>"
                        + "<button onclick=\"UnionSDK.close()\">close</button></body></html>");
            } else {
                http(out, "404 Not Found", "text/plain", "not found");
            }
        } catch (Exception e) {
            // the peer went away
        }
    }

    private static void http(OutputStream out, String status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    /** frames until close; each text/binary frame holds {"cmd":..,"data":..} */
    private void socketLoop(InputStream in, OutputStream out) throws Exception {
        String key = null;
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return;
            }
            long len = b1 & 0x7f;
            if (len == 126) {
                len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | (in.read() & 0xff);
                }
            }
            byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
            byte[] payload = readFully(in, (int) len);
            for (int i = 0; mask != null && i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            if (opcode == 0x8) {
                writeFrame(out, 0x8, payload);
                return;
            } else if (opcode == 0x9) {
                writeFrame(out, 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x2) {
                key = onCommand(out, new String(payload, StandardCharsets.UTF_8), key);
            }
        }
    }

    /** answers one command; returns the connection's AES key */
    private String onCommand(OutputStream out, String text, String key) throws Exception {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String cmd = msg.get("cmd").getAsString();
        commands.add(cmd);
        JsonObject answer = new JsonObject();
        answer.addProperty("cmd", cmd);
        if ("get_key".equals(cmd)) {
            key = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            answer.addProperty("code", 0);
            answer.add("data", data);
            send(out, answer);
        } else if ("bind".equals(cmd)) {
            String userId = null;
            try {
                String plain = new String(aes(Cipher.DECRYPT_MODE, key, hexToBytes(msg.get("data").getAsString())), StandardCharsets.UTF_8);
                JsonElement verify = JsonParser.parseString(plain).getAsJsonObject().get("verify");
                userId = verify.getAsJsonObject().get("user_id").getAsString();
                binds.add(plain);
            } catch (Exception e) {
                // not readable with this connection's key
            }
            if (userId == null || userId.isEmpty()) {
                answer.addProperty("code", 1);
                answer.addProperty("msg", "bind fail");
                send(out, answer);
                return key;
            }
            JsonObject page = new JsonObject();
            page.addProperty("url", baseUrl() + "/vip?user_id=" + userId);
            String data = bytesToHex(aes(Cipher.ENCRYPT_MODE, key, page.toString().getBytes(StandardCharsets.UTF_8)));
            answer.addProperty("code", 0);
            answer.addProperty("data", data);
            send(out, answer);
            // every bound user qualifies here: push the VIP page
            JsonObject push = new JsonObject();
            push.addProperty("cmd", "vip_push");
            push.addProperty("code", 0);
            push.addProperty("data", data);
            send(out, push);
        } else {
            answer.addProperty("code", 0);
            send(out, answer);
        }
        return key;
    }

    private static void send(OutputStream out, JsonObject json) throws IOException {
        writeFrame(out, 0x1, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                throw new IOException("closed");
            }
            off += r;
        }
        return buf;
    }

    public static void main(String[] args) throws Exception {
        VipServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("VIP stand-in on " + server.baseUrl() + " (multi-config: urlv=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
