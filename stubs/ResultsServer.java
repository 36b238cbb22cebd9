/*
 * Stand-in for the game's results server (the JAD's Results-Server), which can't be had: a plain
 * HTTP server on this machine's loopback interface. It reads RankUploader's request (a 4-byte
 * big-endian length, then "RANK|...&"), keeps each result it received, and answers 200 with a
 * 4-byte big-endian length and that many bytes: every result kept so far (UTF-8), one a line,
 * oldest first. A request that is not such a result gets 400 and is not kept.
 * Start: java -cp target/classes ResultsServer [port] (default 8765); in a test: new
 * ResultsServer(port), results(), stop().
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ResultsServer implements HttpHandler {
    private final HttpServer server;
    private final Vector results = new Vector();

    /** Starts listening on 127.0.0.1 at the port (0: any free port, see getPort). */
    public ResultsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The results received so far, oldest first, as sent ("RANK|...&"). */
    public String[] results() {
        synchronized (results) {
            String[] copy = new String[results.size()];
            results.copyInto(copy);
            return copy;
        }
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            byte[] request = new byte[in.readInt()];
            in.readFully(request);
            String result = new String(request, "UTF-8");
            if (result.startsWith("RANK|") && result.endsWith("&")) {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                synchronized (results) {
                    results.addElement(result);
                    for (int i = 0; i < results.size(); i++) {
                        list.write((results.elementAt(i) + "\n").getBytes("UTF-8"));
                    }
                }
                body = list.toByteArray();
            }
        } catch (IOException e) {
            // a short or missing length-prefixed request: answered 400 below
        } catch (NegativeArraySizeException e) {
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(response);
        out.writeInt(body == null ? 0 : body.length);
        if (body != null) {
            out.write(body);
        }
        exchange.sendResponseHeaders(body == null ? 400 : 200, response.size());
        exchange.getResponseBody().write(response.toByteArray());
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        ResultsServer server = new ResultsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Results server on http://localhost:" + server.getPort() + "/rank");
    }
}
