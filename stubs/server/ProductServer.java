// Stands in for the product's server (board-design.example), which can't be had here:
// its licence server, which here always refuses, and its help desk, which prints each report.
// Start: java stubs/server/ProductServer.java PORT   (listens on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ProductServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/activate", exchange -> {
            exchange.getRequestBody().readAllBytes();
            answer(exchange, 403, "This stand-in for the licence server issues no licences.");
        });
        server.createContext("/help", exchange -> {
            System.out.println("Problem report by " + exchange.getRequestMethod() + ":");
            if ("POST".equals(exchange.getRequestMethod())) {
                printMultipart(exchange);
            } else {
                printQuery(exchange.getRequestURI().getRawQuery());
            }
            answer(exchange, 200, "Thanks");
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + port);
    }

    private static void printMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one character for each byte, so sizes stay in bytes
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (name.equals("log")) {
                System.out.println("  log: " + value.length() + " bytes");
            } else {
                System.out.println("  " + name + ": " + new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void printQuery(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] field = pair.split("=", 2);
            System.out.println("  " + field[0] + ": " + URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
