/*
 * Stand-in for the face authentication service behind Constants' URLs: a small HTTP server on
 * 127.0.0.1. It takes the multipart photo upload and the encrypted service requests, checks what
 * each must carry, keeps photos and orders, and answers in the SDK's format.
 */
package com.lorritor.server;

import com.lorritor.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AuthServer {
    static final String OK = "000000";
    static final String BAD_REQUEST = "900001";
    static final String BAD_PARAMS = "900006";

    private final HttpServer server;
    private final AtomicInteger sequence = new AtomicInteger();
    /** Photos by id, and orders (their request) by service order id. */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    /** Starts on a free port of 127.0.0.1 and points Constants' base URLs at it. */
    public AuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/photoup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, upload(exchange));
            }
        });
        HttpHandler service = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, service(exchange));
            }
        };
        server.createContext("/api/", service);
        server.createContext("/ocr/", service);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(Constants.API_URL_KEY, base + "/api/");
        System.setProperty(Constants.OCR_URL_KEY, base + "/ocr/");
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject result(String code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret_code", code);
            json.put("ret_msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    private static JSONObject missing(String what) {
        return result(BAD_PARAMS, "\u5546\u6237\u8bf7\u6c42\u53c2\u6570\u6821\u9a8c\u9519\u8bef[" + what + "]");
    }

    private static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The multipart upload: device fields, the partner order and the photo part buf_photo. */
    private JSONObject upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return result(BAD_REQUEST, "not multipart");
        }
        String boundary = "--" + type.substring(at + 9);
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] photo = null;
        for (String part : body.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            if ("buf_photo".equals(key)) {
                photo = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        for (String key : new String[]{"transcode", "id_machine", "partner_order_id"}) {
            if (fields.get(key) == null || fields.get(key).isEmpty()) {
                return missing(key);
            }
        }
        if (photo == null) {
            return missing("buf_photo");
        }
        String id = "P" + sequence.incrementAndGet();
        photos.put(id, photo);
        JSONObject json = result(OK, "\u4e0a\u4f20\u6210\u529f");
        try {
            json.put("id_photo", id);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** An encrypted request: key, iv, sign and payload; the answer is encrypted the same way. */
    private Object service(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] key;
        byte[] iv;
        JSONObject request;
        try {
            JSONObject envelope = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            key = Base64.getDecoder().decode(envelope.getString("key"));
            iv = Base64.getDecoder().decode(envelope.getString("iv"));
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(envelope.getString("payload")));
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plain)) {
                sign.append(String.format("%02x", b));
            }
            if (!sign.toString().equals(envelope.getString("sign"))) {
                return result(BAD_REQUEST, "sign");
            }
            request = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return result(BAD_REQUEST, "\u8bf7\u6c42\u65e0\u6cd5\u89e3\u5bc6");
        }
        JSONObject answer;
        try {
            answer = serve(path.startsWith("/ocr/"), name, request);
        } catch (Exception e) {
            answer = missing(e.getMessage());
        }
        try {
            JSONObject sealed = new JSONObject();
            sealed.put("payload", Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, key, iv, answer.toString().getBytes(StandardCharsets.UTF_8))));
            return sealed;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] cipher(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** Device fields come URL-encoded; OCR requests carry them under fp_info. */
    private JSONObject serve(boolean ocr, String name, JSONObject request) throws Exception {
        JSONObject device = ocr ? request.optJSONObject("fp_info") : request;
        if (device == null) {
            return missing("fp_info");
        }
        for (Iterator<String> it = device.keys(); it.hasNext(); ) {
            String key = it.next();
            if (device.get(key) instanceof String) {
                device.put(key, URLDecoder.decode(device.getString(key), "utf-8"));
            }
        }
        for (String key : new String[]{"transcode", "id_machine", "access_key"}) {
            if (device.optString(key).isEmpty()) {
                return missing(key);
            }
        }
        JSONObject answer = result(OK, "\u4ea4\u6613\u6210\u529f");
        answer.put("transcode", device.getString("transcode"));
        if ("superrealauth".equals(name)) {
            String partnerOrder = request.optString("partner_order_id");
            if (partnerOrder.isEmpty()) {
                return missing("partner_order_id");
            }
            if (!photos.containsKey(request.optString("id_photo"))) {
                return missing("id_photo");
            }
            String order = partnerOrder + "-" + sequence.incrementAndGet();
            orders.put(order, request);
            answer.put("id_order", order);
        }
        return answer;
    }
}
