/*
 * Each request finds its session by the PHPSESSID cookie, or gets a new one with a Set-Cookie
 * header. It is then routed by path and query: /scripts/sms_send.php goes to send, which checks
 * the CSRF token, sign-in, the 5 plus eight digits form of every recipient and the credit before
 * charging one SMS each. page=11 signs in when the token and password match, and page=10 lists
 * sent messages once signed in. Any other request gets the login or balance page. All state lives
 * in the two maps and handle is synchronized. start polls port 443 up to 100 times, 100 ms apart.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Magtifun web SMS service (www.magtifun.ge), which no machine here reaches. It
 * listens on 127.0.0.1 ports 80 (http) and 443 (https, certificate stubs/magtifun/magtifun.p12)
 * and does the work the app relies on: accounts from stubs/magtifun/accounts.tsv, a session
 * cookie with its CSRF token, sign-in, the balance, sending, and the sent-messages page, where a
 * message reads as delivered DELIVERY_MILLIS after it was sent.
 */
public class MagtifunServer {
    static final long DELIVERY_MILLIS = 1500;
    private static final String NOT_DELIVERED = "არ არის მიწოდებული";
    private static final String DELIVERED = "მიწოდებულია";

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    static class Account {
        String password, name, gel;
        int sms;
        final List<String[]> sent = new ArrayList<>(); // number, text, sent at (ms)
    }

    static class Session {
        final String token = UUID.randomUUID().toString();
        Account account;
    }

    /**
     * Starts the server in a JVM of its own (Robolectric puts Conscrypt first among the security
     * providers of the JVM it runs in, which breaks the server's TLS handshake), unless it is
     * listening already. It stops when the JVM that started it ends.
     */
    public static synchronized void start() throws Exception {
        if (listening()) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                MagtifunServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        MagtifunServer server = new MagtifunServer();
        for (String[] f : DataFile.rows("stubs/magtifun/accounts.tsv")) {
            Account account = new Account();
            account.password = f[1];
            account.name = f[2];
            account.sms = Integer.parseInt(f[3]);
            account.gel = f[4];
            server.accounts.put(f[0], account);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/magtifun/magtifun.p12")) {
            keyStore.load(in, "magtifun".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "magtifun".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, new SecureRandom());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server::handle);
            s.start();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Session session = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";\\s*")) {
                if (part.startsWith("PHPSESSID=")) session = sessions.get(part.substring(10));
            }
        }
        if (session == null) {
            String id = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(id, session);
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; Path=/");
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String answer;
        if (path.equals("/scripts/sms_send.php")) {
            answer = send(session, form);
        } else if (query.contains("page=11")) {
            if (form.containsKey("user") && session.token.equals(form.get("csrf_token"))) {
                Account account = accounts.get(form.get("user"));
                if (account != null && account.password.equals(form.get("password"))) session.account = account;
            }
            answer = page(session);
        } else if (query.contains("page=10") && session.account != null) {
            answer = sentMessages(session);
        } else {
            answer = page(session);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // Sent unencoded: kept as it came.
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            form.put(pair.substring(0, eq), value);
        }
        return form;
    }

    private String send(Session session, Map<String, String> form) {
        if (!session.token.equals(form.get("csrf_token"))) return "CSRF token validation failed.";
        if (session.account == null) return "not_logged_in";
        String[] recipients = String.valueOf(form.get("recipients")).split(",");
        for (String recipient : recipients) {
            if (!recipient.matches("5[0-9]{8}")) return "incorrect_mobile";
        }
        if (session.account.sms < recipients.length) return "not_enough_credit";
        session.account.sms -= recipients.length;
        List<String[]> batch = new ArrayList<>();
        for (String recipient : recipients) {
            batch.add(new String[]{recipient, form.get("message_body"), String.valueOf(System.currentTimeMillis())});
        }
        session.account.sent.addAll(0, batch);
        return "success";
    }

    private static String token(Session session) {
        return "<input type=\"hidden\" name=\"csrf_token\" value=\"" + session.token + "\">";
    }

    private static String page(Session session) {
        if (session.account == null) {
            return "<html><body><form method=\"post\" action=\"index.php?page=11\"><h1>ავტორიზაცია</h1>"
                    + "<input name=\"user\"><input name=\"password\" type=\"password\">" + token(session) + "</form></body></html>";
        }
        Account a = session.account;
        return "<html><body><div class=\"tbl_header gray\">MAGTIFUN</div>" + token(session)
                + "<form class=\"user_action\"><p class=\"name\">" + a.name + "</p>"
                + "<div class=\"balance\"><span class=\"label\">SMS: <span class=\"dark english\">" + a.sms + "</span></span> "
                + "<span class=\"dark english\">" + a.gel + "</span></div></form></body></html>";
    }

    private static String sentMessages(Session session) {
        StringBuilder html = new StringBuilder("<html><body>" + token(session));
        long now = System.currentTimeMillis();
        for (String[] message : session.account.sent) {
            String state = now - Long.parseLong(message[2]) >= DELIVERY_MILLIS ? DELIVERED : NOT_DELIVERED;
            html.append("<div class=\"message_list_recipient\">").append(message[0]).append("</div>")
                    .append("<span class=\"medium gray\">").append(state).append("</span>")
                    .append("<div class=\"msg_text english\">").append(message[1]).append("</div>");
        }
        return html.append("</body></html>").toString();
    }
}
