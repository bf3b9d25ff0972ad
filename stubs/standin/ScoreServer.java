/*
 * Stand-in for the game's score server (www.scores.example and www.kestrelgames.example),
 * reached through the JVM's http.proxyHost/http.proxyPort. It stores each posted submission
 * and answers the global table from them, best first, in the form GameCanvas.parseScores reads.
 * Run: java -cp FormulaFirestorm-stubs.jar standin.ScoreServer PORT
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

    /** Rows in the global table: the game's screen shows rows 0 to 9. */
    static final int TABLE_ROWS = 10;

    public static final class Submission {
        public final String name, email, country;
        public final int score;
        public final byte[] picture;

        Submission(Map<String, String> query, byte[] picture) {
            name = query.get("name");
            email = query.get("email");
            country = query.get("country");
            score = Integer.parseInt(query.get("score"));
            this.picture = picture;
        }
    }

    private final HttpServer server;
    private final List<Submission> submissions = new ArrayList<Submission>();

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/backend/scoresubmission_Picture.asp", exchange -> {
            Submission submission = new Submission(query(exchange), readAll(exchange.getRequestBody()));
            synchronized (submissions) {
                submissions.add(submission);
            }
            System.out.println("score server: " + submission.name + " " + submission.score + " "
                    + submission.country + ", picture of " + submission.picture.length + " bytes");
            answer(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> answer(exchange, table()));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Submission> submissions() {
        synchronized (submissions) {
            return new ArrayList<Submission>(submissions);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Ten rows, best first, each ended by "~~", then "{" and the row count. */
    String table() {
        List<Submission> best = submissions();
        Collections.sort(best, (a, b) -> b.score - a.score);
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < TABLE_ROWS; i++) {
            table.append(i < best.size() ? best.get(i).name + " " + best.get(i).score : "-").append("~~");
        }
        return table.append('{').append(TABLE_ROWS).toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("score server on 127.0.0.1:" + server.port());
    }
}
