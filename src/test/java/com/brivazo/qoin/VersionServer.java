package com.brivazo.qoin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * The version server for tests (a JUnit rule): serves the files of stubs/server over TLS (the certificate of
 * stubs/updates.example.p12) on 127.0.0.1:83 (the app's updates.example through stubs/hosts), as a test
 * changes them, honouring Range as a file server does, and records each request.
 */
public class VersionServer extends ExternalResource {
    public static final String CONFIG = "/android/TW/TW_MYLL_XINXIN4.json";
    public static final String RES = "/android/TW/res/";
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Milliseconds to wait after each 2 KiB of an answer. */
    public volatile int slowness;
    /** Answers as a server that ignores Range does: 200 and the whole file. */
    public volatile boolean ignoreRange;
    /** The path whose answers break off after their first 2 KiB. */
    public volatile String breakOff;
    private HttpsServer server;

    @Override
    protected void before() throws IOException, GeneralSecurityException {
        Path root = Paths.get("stubs/server");
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                files.put("/" + root.relativize(path).toString().replace('\\', '/'), Files.readAllBytes(path));
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/updates.example.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 83), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::answer);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Sets a key of the config's version entry. */
    public void set(String key, Object value) throws Exception {
        JSONObject config = new JSONObject(new String(files.get(CONFIG), "UTF-8"));
        config.getJSONArray("VersionList").getJSONObject(0).put(key, value);
        files.put(CONFIG, config.toString().getBytes("UTF-8"));
    }

    public int count(String path) {
        return (int) requests.stream().filter(path::equals).count();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = files.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // a file server's answer to "range: bytes=N-": 206 and the bytes from N on
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = !ignoreRange && range != null && range.matches("bytes=\\d+-");
        int from = partial ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (path.equals(breakOff)) { // chunked, and the handler fails before the last chunk: the connection closes midway
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, 2048);
            exchange.getResponseBody().flush();
            throw new IOException("the connection breaks off");
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < body.length; i += 2048) {
                out.write(body, i, Math.min(2048, body.length - i));
                out.flush();
                if (slowness > 0) Thread.sleep(slowness);
            }
        } catch (InterruptedException | IOException e) {
            // the app stopped reading
        }
        exchange.close();
    }
}
