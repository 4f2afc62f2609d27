/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1) that reads the app's requests exactly as the app sends them (POST forms with every
 * field name and most values encrypted by AppUtils' cipher) and answers in the shapes the screens
 * parse, encrypted the same way. Each reply is computed from the request and the in-memory State;
 * fixed catalogues are data files in stubs/server/data. Routes are registered per area.
 */
package standin;

import com.fennotro.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.network.RequestTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    /** Answers one route: the reply's plain text, which the server encrypts. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    public static final Path DATA = Paths.get("stubs/server/data");
    private static StandInServer shared;

    public final HttpServer http;
    public State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();

    public StandInServer(int port) throws IOException {
        state = new State(DATA);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        AuthRoutes.register(this);
        NotifyRoutes.register(this);
        SettingsRoutes.register(this);
        HomeRoutes.register(this);
        HomeDataRoutes.register(this);
        RechargeRoutes.register(this);
        ProfileRoutes.register(this);
        RegistrationRoutes.register(this);
        ReportRoutes.register(this);
        MoreRoutes.register(this);
        GatewayRoutes.register(this);
        WalletRoutes.register(this);
        ServiceRoutes.register(this);
        BillRoutes.register(this);
        DmtRoutes.register(this);
        DmtProviderRoutes.register(this);
        HubRoutes.register(this);
        AepsRoutes.register(this);
        TeldevikRoutes.register(this);
        ShopRoutes.register(this);
        MemberRoutes.register(this);
        MemberReportRoutes.register(this);
        AccountRoutes.register(this);
        AdisRoutes.register(this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The server the app in this process talks to: started on first use, on the port of the
     * "fennotro.server" setting when that is set, else on a free port, which then becomes the
     * setting (before the app's AppConfig reads it).
     */
    public static synchronized StandInServer shared() throws IOException {
        // Each Robolectric sandbox loads its own copy of this class: the one running server is kept
        // in the JVM's properties, and a copy that finds another copy's server there stops it first.
        Object running = System.getProperties().get("standin.http");
        if (shared == null || running != shared.http) {
            if (running != null) {
                ((HttpServer) running).stop(0);
            }
            String setting = System.getProperty("fennotro.server");
            int port = setting == null ? 0 : Integer.parseInt(setting.replaceAll(".*:(\\d+)/?$", "$1"));
            shared = new StandInServer(port);
            System.setProperty("fennotro.server", "http://127.0.0.1:" + shared.port() + "/");
            System.getProperties().put("standin.http", shared.http);
        }
        return shared;
    }

    /** Back to the accounts of the data files, as after a fresh start. */
    public synchronized void reset() {
        state = new State(DATA);
    }

    /** The route registered for the address, or null: an area that answers part of a shared address hands the rest to it. */
    public Route route(String url) {
        return routes.get(path(url));
    }

    /** A route anyone may call (before a login). */
    public void open(String url, Route route) {
        routes.put(path(url), route);
        open.put(path(url), true);
    }

    /** A route that needs a logged-in session: the customer id, the token and the password must match. */
    public void session(String url, Route route) {
        routes.put(path(url), route);
        open.put(path(url), false);
    }

    /** "login" for ".../api/login": the part of an ApiUrls address after the api prefix. */
    static String path(String url) {
        int at = url.indexOf("/api/");
        return at < 0 ? url : url.substring(at + 5);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String uri = exchange.getRequestURI().getPath();
            if (uri.startsWith("/media/") && state.uploads.containsKey(uri.substring(7))) {
                reply(exchange, 200, "image/jpeg", state.uploads.get(uri.substring(7)));
            } else if (uri.equals("/checkip")) {
                reply(exchange, 200, "text/plain", (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if (uri.startsWith("/media/")) {
                reply(exchange, 200, "image/png", media(uri.substring(7)));
            } else if (uri.startsWith("/pages/")) {
                Path page = DATA.resolve("pages").resolve(uri.substring(7) + ".html");
                if (Files.exists(page)) {
                    reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (uri.startsWith("/api/") && routes.containsKey(uri.substring(5))) {
                String route = uri.substring(5);
                Request request = new Request(route);
                Form.read(request, exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
                String answer = answer(route, request);
                reply(exchange, 200, "text/plain; charset=utf-8", Crypto.encrypt(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private String answer(String route, Request request) throws Exception {
        if (!AppConfig.SECURITY_TOKEN.equals(request.get("securityToken"))) {
            return RequestTypes.INVALID_REQUEST.toString();
        }
        State current = state;
        synchronized (current) {
            request.user = current.bySession(request.get("customer_id"), request.get("comman_token"));
            if (!open.get(route)) {
                if (request.user == null || !request.all("password").contains(request.user.password)) {
                    return RequestTypes.INVALID_PASSWORD.toString();
                }
                if (!"1".equals(request.user.status)) {
                    return RequestTypes.ACCOUNT_DEACTIVATED.toString();
                }
            }
            return routes.get(route).handle(request);
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A file of data/media, or a solid 64x64 placeholder whose colour comes from the name. */
    private static byte[] media(String name) throws IOException {
        Path file = DATA.resolve("media").resolve(name);
        if (Files.exists(file)) {
            return Files.readAllBytes(file);
        }
        int rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] data = new byte[length];
        System.arraycopy(buffer, 0, data, 0, length);
        chunk(png, "IDAT", data);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }

    /** Runs the server alone: `java standin.StandInServer [port]`. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/");
    }
}
