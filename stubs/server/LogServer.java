/*
 * Stand-in for the LogIT log server (the maker's server can't be had). It listens on loopback:
 * POST /upload stores each body it receives as a new file in the folder given on the command
 * line and answers 200; GET /LogIT.apk answers that folder's LogIT.apk when there is one, 404
 * otherwise.
 *
 * Run: java stubs/server/LogServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class LogServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Log server on 127.0.0.1:" + args[0] + ", folder " + args[1]);
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, new byte[0]);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Path file;
            do {
                file = folder.resolve("upload-" + System.currentTimeMillis() + "-"
                        + count.incrementAndGet() + ".json");
            } while (Files.exists(file));
            Files.write(file, body);
            answer(exchange, 200, "stored".getBytes());
        });
        server.createContext("/LogIT.apk", exchange -> {
            Path apk = folder.resolve("LogIT.apk");
            if (Files.isRegularFile(apk)) {
                answer(exchange, 200, Files.readAllBytes(apk));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
