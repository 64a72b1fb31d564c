// Stand-in for the app's clan server (a game's server, not reachable here): answers
// GET /clanmanager/?tag=TAG on 127.0.0.1 with that clan's JSON on one line, read from clans.json
// beside this file, and {"error": ...} for a tag it lacks.
package clanserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanServer {

    /**
     * Starts on the given port (0 for a free one); the app's base address is then
     * "http://127.0.0.1:" + server.getAddress().getPort() + "/clanmanager/".
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/clanmanager/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String tag = query == null ? "" : query.replaceFirst("^(?:.*&)?tag=([^&]*).*$", "$1");
            String reply;
            try {
                reply = new JSONObject().put("error", "No clan with tag #" + tag).toString();
                for (String line : Files.readAllLines(Paths.get("stubs/server/clanserver/clans.json"))) {
                    if (new JSONObject(line).getString("tag").equals("#" + tag))
                        reply = line;
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
