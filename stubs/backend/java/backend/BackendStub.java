/*
 * Stand-in for the app's backend, https://api.backend.example, which can't be reached here. It is
 * an HTTPS tunnel proxy on localhost (okhttp's MockWebServer): start() points the JVM's
 * https.proxyHost/https.proxyPort and trust store at it, so the app's own URLs and OkHttpClients
 * reach it unchanged. It answers login_conf.php with the settings in stubs/backend/data/settings.json,
 * external_domain.php with the hosts of the asked type in stubs/backend/data/domains.json, and
 * records the body of each report_web.php request it gets.
 */
package backend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStub {

    public static final String HOST = "api.backend.example";
    private static final File DATA = new File("stubs/backend/data");
    private static final List<String> REPORTS = new CopyOnWriteArrayList<>();
    private static HeldCertificate certificate;
    private static MockWebServer server;

    private BackendStub() {
    }

    /** Starts the stand-in, if it is not running, and points the JVM's HTTPS settings at it. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry(HOST, certificate.certificate());
            File file = new File(System.getProperty("java.io.tmpdir"), "backend-truststore.p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "backend".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setDispatcher(new BackendDispatcher());
        server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Stops the stand-in: the backend is then unreachable until start() is called again. */
    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** The bodies that report_web.php was sent, oldest first. */
    public static List<String> reports() {
        return REPORTS;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private static final class BackendDispatcher extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            try {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/auth/login_conf.php")) {
                    return new MockResponse().setBody(read("settings.json"));
                }
                if (path.equals("/external_domain.php")) {
                    String type = request.getRequestUrl().queryParameter("type");
                    JSONArray hosts = new JSONObject(read("domains.json")).optJSONArray(String.valueOf(type));
                    return new MockResponse().setBody(hosts == null ? "[]" : hosts.toString());
                }
                if (path.equals("/report_web.php")) {
                    REPORTS.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("success");
                }
                return new MockResponse().setResponseCode(404);
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }

        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
    }
}
