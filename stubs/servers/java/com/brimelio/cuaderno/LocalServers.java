// Stand-in for the notices server and the app catalogue: small local HTTP servers (see the class comment).
package com.brimelio.cuaderno;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-ins for the notices server and the app catalogue (neither can be reached from here): small HTTP servers on
 * 127.0.0.1 serving the data files in stubs/servers/data/servidor/. The system properties cuaderno.avisos.url and
 * cuaderno.catalogo.url point the app at them. Run alone:
 * java -cp target/test-classes com.brimelio.cuaderno.LocalServers [port]
 */
public final class LocalServers {

    /** Starts both servers on the port (0 = any free one) and points the app at them. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // avisos.php?[numero=numero&]fecha=yyyy-MM-dd HH:mm:ss[&lang=en]: the notices after fecha,
        // as [id][fecha][title][text], or with numero their count
        server.createContext("/cdp/datos/avisos.php", ex -> {
            String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            String fecha = "";
            for (String param : query.split("&")) {
                if (param.startsWith("fecha=")) fecha = param.substring(6);
            }
            StringBuilder body = new StringBuilder();
            int count = 0;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(data("avisos.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // each line is [id][yyyy-MM-dd HH:mm:ss][title][text]; dates compare as text
                    if (line.length() > 0 && line.substring(line.indexOf("][") + 2).compareTo(fecha) > 0) {
                        body.append(line).append('\n');
                        count++;
                    }
                }
            }
            send(ex, (query.contains("numero=") ? Integer.toString(count) : body.toString()).getBytes(StandardCharsets.ISO_8859_1));
        });
        // aboutapps/apps.json (the list) and aboutapps/<icon>
        server.createContext("/aboutapps/", ex -> {
            InputStream in = data(ex.getRequestURI().getPath().substring("/aboutapps/".length()));
            if (in == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                send(ex, in.readAllBytes());
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("cuaderno.avisos.url", base + "/cdp/datos/avisos.php");
        System.setProperty("cuaderno.catalogo.url", base + "/aboutapps/");
        return server;
    }

    private static InputStream data(String name) {
        return name.contains("..") ? null : LocalServers.class.getResourceAsStream("/servidor/" + name);
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dcuaderno.avisos.url=" + System.getProperty("cuaderno.avisos.url")
                + " -Dcuaderno.catalogo.url=" + System.getProperty("cuaderno.catalogo.url"));
    }
}
