/*
 * Stand-in for the OTP vendor's provisioning server, which cannot be had here: an HTTPS server on
 * 127.0.0.1 with the key pair the build makes (system property otp.server.keystore). It takes the
 * form POSTs the app sends: registerProvision binds a free activation key that it issued to the
 * device's uuid and hands out a fresh secret; deleteProvision frees a key bound to that uuid.
 */
package otp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a loopback HTTPS endpoint, started by the constructor on a free port with the key pair from
 * the keystore file, that decodes each URL-encoded form body and answers with status 200 and a
 * JSON object. Keys come from issue; registerProvision binds a known, unbound key to the given
 * uuid and returns a fresh 20-byte secret as 40 hex digits with the key's code length and site,
 * while deleteProvision unbinds a key only for that same uuid. Failures, unknown commands
 * included, set success to false with a numeric code. issue and answer are synchronized because
 * they share the activations map.
 */
public class ProvisionServer {
    public static final String HOST = "host-a.example";
    public static final String PATH = "/otp";

    /** An issued activation key: its site, its code length and the uuid it is bound to, if any. */
    private static class Activation {
        final String siteName;
        final int length;
        String uuid;

        Activation(String siteName, int length) {
            this.siteName = siteName;
            this.length = length;
        }
    }

    public final HttpsServer https;
    private final Map<String, Activation> activations = new HashMap<String, Activation>();
    private final SecureRandom random = new SecureRandom();

    public ProvisionServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("otp.server.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                try {
                    reply = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        https.start();
    }

    /** The address of the server's endpoint, by the host name the app accepts. */
    public String url() {
        return "https://" + HOST + ":" + https.getAddress().getPort() + PATH;
    }

    /** Issues a new activation key for a site whose codes have the given length. */
    public synchronized String issue(String siteName, int length) {
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        activations.put(key, new Activation(siteName, length));
        return key;
    }

    public void stop() {
        https.stop(0);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String uuid = form.get("uuid");
        Activation activation = activations.get(form.get("activation_key"));
        if ("registerProvision".equals(form.get("cmd"))) {
            if (activation == null)
                return failure("101", "unknown activation key");
            if (activation.uuid != null)
                return failure("102", "activation key already in use");
            if (uuid == null || uuid.isEmpty())
                return failure("104", "uuid missing");
            activation.uuid = uuid;
            byte[] secret = new byte[20];
            random.nextBytes(secret);
            StringBuilder hex = new StringBuilder();
            for (byte b : secret)
                hex.append(String.format("%02x", b));
            return new JSONObject().put("success", "true").put("secret_key", hex.toString())
                    .put("OTP_length", String.valueOf(activation.length)).put("server_name", activation.siteName)
                    .put("url", url()).put("delete_url", url())
                    .put("server_time", String.valueOf(System.currentTimeMillis() / 1000)).put("expire_time", "60");
        }
        if ("deleteProvision".equals(form.get("cmd"))) {
            if (uuid == null || uuid.isEmpty())
                return failure("203", "uuid missing");
            if (activation == null)
                return failure("201", "unknown activation key");
            if (!uuid.equals(activation.uuid))
                return failure("202", "activation key not bound to this device");
            activation.uuid = null;
            return new JSONObject().put("success", "true").put("device_id", uuid).put("server_name", activation.siteName);
        }
        return failure("105", "unknown command");
    }

    private static JSONObject failure(String code, String message) throws JSONException {
        return new JSONObject().put("success", "false").put("error_code", code).put("error_message", message);
    }
}
