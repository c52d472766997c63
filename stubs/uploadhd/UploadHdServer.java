// Stand-in for UploadHD's check API, which can't be had here: a small HTTPS server that answers
// GET /api/check/<id> from a folder. For each quality folder under <folder>/<id>/ ("720p",
// "original") it lists {"url": "https://storage.uploadhd.com/<id>/<quality>/<file>"}, one per
// file; an unknown id gets 404. Run: java stubs/uploadhd/UploadHdServer.java FOLDER (on
// 127.0.0.1:443, with the keystore target/uploadhd.p12 that the build makes).
package uploadhd;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UploadHdServer {
    private static final String PATH = "/api/check/";
    private static final String[] QUALITIES = {"720p", "original"};

    public static HttpsServer start(File folder, int port) throws Exception {
        char[] password = "uploadhd".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SunJSSE");
        try (InputStream in = new FileInputStream("target/uploadhd.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, exchange -> {
            String id = exchange.getRequestURI().getPath().substring(PATH.length());
            File item = new File(folder, id);
            StringBuilder json = new StringBuilder("{");
            for (String quality : QUALITIES) {
                File[] files = new File(item, quality).listFiles(File::isFile);
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                json.append(json.length() > 1 ? "," : "").append('"').append(quality).append("\":[");
                for (int i = 0; i < files.length; i++) {
                    json.append(i > 0 ? "," : "").append("{\"url\":\"https://storage.uploadhd.com/")
                            .append(id).append('/').append(quality).append('/').append(files[i].getName()).append("\"}");
                }
                json.append(']');
            }
            byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(id.isEmpty() || !item.isDirectory() ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), 443);
        System.out.println("UploadHD stand-in on https://127.0.0.1:443 serving " + args[0]);
    }
}
