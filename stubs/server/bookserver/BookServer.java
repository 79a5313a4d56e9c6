// Server replacement (stands in for the app's book server, whose address the app reads from
// unnamed.ApiPaths.baseUrl): an in-process HTTP server on 127.0.0.1 for the tests and the start command.
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code BookServer server = BookServer.start();} before the app runs (it sets the system
 * property {@code bookv4.server}, which ApiPaths.baseUrl reads once), {@code server.stop()} at the end.
 * Data comes from stubs/server/data (relative to the working directory, the repository root);
 * what the app posts is kept in memory by this instance.
 */
public class BookServer {
    public static final String PROPERTY = "bookv4.server";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Router router = new Router();
    private final Store store;

    private BookServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(new File("stubs/server/data"), "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        for (Routes area : areas(store)) {
            area.register(router);
        }
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "bookserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The areas of the server; a new area is added here. */
    private static Routes[] areas(Store store) {
        return new Routes[]{
                new UserRoutes(store),
                new BookRoutes(store),
                new ShelfRoutes(store),
                new AdRoutes(store),
                new ConfigRoutes(store),
                new AudioRoutes(store),
                new AccountRoutes(store),
                new TasksRoutes(store),
                new StoreRoutes(store),
                new ReaderRoutes(store),
                new SearchRoutes(store),
                new CommunityRoutes(store),
                new DetailRoutes(store),
        };
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app at it (system property bookv4.server). */
    public static BookServer start() throws IOException {
        return start(0);
    }

    public static BookServer start(int port) throws IOException {
        BookServer server = new BookServer(port);
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The server address, "http://127.0.0.1:<port>/". */
    public String baseUrl() {
        return store.baseUrl;
    }

    public Store store() {
        return store;
    }

    /** Sets a user's paid coins (by ggid or login name). No HTTP endpoint sets a balance. */
    public void setBalance(String ggidOrLoginName, int coins) {
        store.setBalance(ggidOrLoginName, coins);
    }

    /** Publishes a newer app version for the app's update check. */
    public void setAppVersion(int versionCode, String updateLog) {
        store.setAppVersion(versionCode, updateLog);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = new Request(exchange);
            Route route = router.find(req.path);
            if (route == null) {
                System.err.println("bookserver: no endpoint for " + req);
                reply = Reply.status(404, "no endpoint " + req.path);
            } else {
                reply = route.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the server from the repository root: {@code BookServer [port]} (default 8899, the app's default address). */
    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("bookserver at " + server.baseUrl());
    }
}
