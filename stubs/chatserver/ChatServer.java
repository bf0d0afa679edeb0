// Stand-in for the chat server chatserver.example, which can't be had here. It serves on loopback what the app asks of it:
// POST /getProfile.php (form field nickName): that user's profile from stubs/profiles.txt as a JSON array, or "Error";
// GET /uploads/<file>: the file from stubs/uploads/, or 404.
// start() points the app's HTTP at it with the http.proxyHost and http.proxyPort settings; the app's URLs stay as they are.
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ChatServer
{
    private static final Path DIR = Paths.get("stubs");

    public static HttpServer start() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getProfile.php", ChatServer::getProfile);
        server.createContext("/uploads/", ChatServer::getUpload);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void getProfile(HttpExchange exchange) throws IOException
    {
        String nickName = null;
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            if (field.startsWith("nickName="))
            {
                nickName = URLDecoder.decode(field.substring("nickName=".length()), "UTF-8");
            }
        }
        String reply = "Error";
        for (String line : Files.readAllLines(DIR.resolve("profiles.txt")))
        {
            String[] profile = line.split(",");
            if (profile[0].equals(nickName))
            {
                reply = String.format("[{\"nick_name\":\"%s\",\"name\":\"%s\",\"gender\":\"%s\",\"age\":\"%s\"}]", (Object[]) profile);
            }
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void getUpload(HttpExchange exchange) throws IOException
    {
        Path file = DIR.resolve("uploads").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        send(exchange, body.length > 0 ? 200 : 404, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
