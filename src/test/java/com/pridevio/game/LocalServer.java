package com.pridevio.game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTP server on 127.0.0.1 for the tests: it answers every request with the status and reply set
 * (status 0: it hangs up without an answer), and keeps each request as {method, target as sent, body}. It reads the request line as it comes,
 * raw JSON in a query too. As the JVM's http and https proxy it stands for fixed hosts: it ends an
 * https tunnel itself, with a certificate for them that https trusts while it is the proxy.
 */
public class LocalServer implements AutoCloseable {
    /**
     * Written by the accept thread and read by the test thread; status and reply are volatile for
     * the opposite direction.
     */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    public volatile int status = 200;
    public volatile String reply = "{}";
    private final ServerSocket socket;
    /**
     * Static, so the key pair is made once per JVM and shared by every server. Its SAN lists the
     * only hosts a tunnel can be ended for.
     */
    private static SSLContext tls;
    private SSLSocketFactory trusted;

    public LocalServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            // Clients are answered one at a time; close makes accept throw and ends the loop.
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    answer(client, "");
                } catch (IOException e) {
                    // closed, or a client that went away
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void answer(Socket client, String origin) throws IOException {
        InputStream in = client.getInputStream();
        String[] requestLine = line(in).split(" ");
        // A client that closes before sending anything yields "", which splits to one element.
        if (requestLine.length < 2) {
            return; // hung up without a request, as a client that refuses the certificate does
        }
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:".
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        if (requestLine[0].equals("CONNECT")) {
            client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            // Lays TLS over the socket already accepted, once the 200 answer has been written.
            // With autoClose false, closing the tunnel leaves the client socket to the caller's
            // try-with-resources.
            SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false);
            // This end is the server side of the handshake, so this must be set before the first
            // read.
            tunnel.setUseClientMode(false);
            answer(tunnel, "https://" + requestLine[1].replace(":443", ""));
            return;
        }
        // Only a Content-Length body is read; without that header the body is kept as "".
        byte[] body = in.readNBytes(length);
        requests.add(new String[]{requestLine[0], origin + requestLine[1], new String(body, StandardCharsets.UTF_8)});
        // The request is still recorded; returning closes the socket without an answer.
        if (status == 0) {
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream os = client.getOutputStream();
        os.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        os.write(out);
        os.flush();
    }

    /**
     * Reads byte by byte so nothing past the header lines is taken from the stream; a buffered
     * reader could swallow the body that readNBytes reads later. CR is dropped, and the result is
     * "" at end of stream.
     */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString("UTF-8");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** Requests to any host now come here. */
    public void proxy() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("local-server", ".p12");
            // Deleted so keytool creates a new store rather than trying to load an empty file.
            store.delete();
            store.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                    "-alias", "local", "-dname", "CN=local", "-validity", "2", "-keystore", store.getPath(),
                    "-storepass", "changeit", "-ext", "SAN=dns:pubapi.sdk-host.example,dns:www.sdk-server.example,dns:www.pay-sdk.example")
                    .inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as trust store, so clients using this context accept the
            // self-signed certificate.
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        // Kept so close can restore it, which holds if proxy is called once per server.
        trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // These properties apply JVM-wide, to connections opened after this; close clears them.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Waits up to 20 s for the n-th request and gives it. */
    public String[] await(int n) throws InterruptedException {
        // 2000 tries × 10 ms = 20 s. n is 1-based, and if fewer than n requests came, get throws.
        for (int i = 0; i < 2000 && requests.size() < n; i++) {
            Thread.sleep(10);
        }
        return requests.get(n - 1);
    }

    @Override
    public void close() throws IOException {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        if (trusted != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        socket.close();
    }
}
