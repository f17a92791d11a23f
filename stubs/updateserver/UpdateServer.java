// Stand-in for the app's update server (AppConfig.serverUrl), which cannot be had.
// Run: java stubs/updateserver/UpdateServer.java <port> <packages file>
// It listens on localhost:<port> (any path), reads the form-encoded pkg_name of a POST and answers
// {"error":"false","data":<that package's line>} or {"error":"true",...} for an unknown package.
// The packages file is a Java properties file, re-read on every request: one line per package,
// <pkg_name>=<the data JSON object> (see packages.properties).
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class UpdateServer {

    public static HttpServer start(int port, Path packagesFile) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String pkgName = null;
            try (InputStream in = exchange.getRequestBody()) {
                String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    String[] nv = pair.split("=", 2);
                    if (nv.length == 2 && URLDecoder.decode(nv[0], "UTF-8").equals("pkg_name")) {
                        pkgName = URLDecoder.decode(nv[1], "UTF-8");
                    }
                }
            }
            Properties packages = new Properties();
            try (Reader reader = Files.newBufferedReader(packagesFile, StandardCharsets.UTF_8)) {
                packages.load(reader);
            }
            String data = pkgName == null ? null : packages.getProperty(pkgName);
            String json = data == null
                    ? "{\"error\":\"true\",\"message\":\"Unknown package\"}"
                    : "{\"error\":\"false\",\"data\":" + data + "}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/updateserver/UpdateServer.java <port> <packages file>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("update server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
