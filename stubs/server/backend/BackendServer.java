// Stand-in for the app's online backend: a small working server (users, records, reports) for tests and the
// README's start. Every operation is served at /apinew/ and /api_v4/ over https (127.0.0.1:443); the operation
// is chosen by the body's "operation" field. Mail is a stand-in: printed and kept in MAIL.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    // App-open answer: the server's own settings, which a test may change
    public static String version, message, pac, text, link;
    public static final Map<String, User> USERS = new LinkedHashMap<>();
    public static final List<Rec> RECORDS = new ArrayList<>();
    // Mail stand-in: last code or password sent to each address
    public static final Map<String, String> MAIL = new LinkedHashMap<>();
    private static int nextId, nextUser;
    private static final Random RANDOM = new Random();
    // While set, every call is answered with an error page instead of JSON (the server is down)
    public static boolean down;
    private static BackendServer instance;
    public HttpsServer https;

    public static class User {
        public String name, email, password, code, uniqueId, newUser;
        public boolean verified;
    }

    public static class Rec {
        public int id;
        public String owner, category, amount, balanceType, byDay, byMonth;
    }

    static {
        reset();
    }

    public static synchronized void reset() {
        version = "42";
        message = "Welcome\nKeep your wallet online";
        pac = "com.hm.soft.mywallet";
        text = "";
        link = "";
        down = false;
        USERS.clear();
        RECORDS.clear();
        MAIL.clear();
        nextId = 0;
        nextUser = 0;
    }

    public static synchronized String lastMail(String email) {
        return MAIL.get(email);
    }

    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        try {
            char[] pw = System.getProperty("backend.keystore.password", "mywallet").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            BackendServer s = new BackendServer();
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.createContext("/apinew/", BackendServer::exchange);
            s.https.createContext("/api_v4/", BackendServer::exchange);
            s.https.start();
            instance = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend listening on https://127.0.0.1:443 (/apinew/, /api_v4/)");
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange ex) throws java.io.IOException {
        // The client sends UTF-8 with "charset=UTF-8", or ISO-8859-1 with a bare "application/json"
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String body = new String(ex.getRequestBody().readAllBytes(),
                type.contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        String answer;
        try {
            answer = down ? "<html>Service Unavailable</html>" : handle(new JSONObject(body)).toString();
        } catch (Exception e) {
            answer = "{\"result\":\"failure\",\"message\":\"Bad request\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", down ? "text/html" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(down ? 503 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject answer(String result, String message) throws Exception {
        return new JSONObject().put("result", result).put("message", message);
    }

    static synchronized JSONObject handle(JSONObject req) throws Exception {
        JSONObject u = req.optJSONObject("user");
        if (u == null) u = new JSONObject();
        String op = req.optString("operation"), email = u.optString("email");
        User user = USERS.get(email);
        if (!op.matches("appopen|register|very|ResendCode|PassR|login|data|edite_new|delete|getMonth|getMonthData"
                + "|getTotalData")) return answer("failure", "Unknown operation");
        switch (op) {
            case "appopen":
                return new JSONObject().put("result", "success").put("version", version).put("message", message)
                        .put("pac", pac).put("text", text).put("link", link);
            case "register":
                if (user != null) return answer("failure", "Email already registered");
                user = new User();
                user.name = u.optString("name");
                user.email = email;
                user.password = u.optString("password");
                user.newUser = u.optString("new_user", "1");
                user.uniqueId = "u" + (++nextUser);
                USERS.put(email, user);
                mail(user, "verification code", user.code = secret("0123456789"));
                return answer("success", "Registered: a confirmation code was sent to " + email).put("type", "unverified");
            case "very":
                if (user == null || !user.code.equals(u.optString("code"))) return answer("failure", "Invalid code");
                user.verified = true;
                return answer("success", "Email verified");
            case "ResendCode":
                if (user == null || user.verified) return answer("failure", "Nothing to verify");
                mail(user, "verification code", user.code = secret("0123456789"));
                return answer("success", "Code sent");
            case "PassR":
                if (user == null) return answer("failure", "Not registered");
                mail(user, "new password", user.password = secret("abcdefghijkmnpqrstuvwxyz23456789"));
                return answer("success", "New password sent");
            case "login":
                if (user == null) return answer("notRegister", "Not registered");
                if (!user.password.equals(u.optString("password"))) return answer("incorrect", "Incorrect password");
                if (!user.verified) return answer("unverified", "Email not verified").put("email", user.email);
                return answer("success", "Logged in").put("user", new JSONObject().put("name", user.name)
                        .put("email", user.email).put("unique_id", user.uniqueId).put("new_user", user.newUser));
        }
        // Record and report calls: the owner by email, and by user_id where sent (api_v4)
        if (user == null || u.has("user_id") && !user.uniqueId.equals(u.optString("user_id")))
            return answer("failure", "Unknown user");
        Rec rec = null;
        for (Rec r : RECORDS) if (r.owner.equals(email) && r.id == u.optInt("id", -1)) rec = r;
        switch (op) {
            case "data":
                if (!amount(u.optString("amount"))) return answer("failure", "Invalid amount");
                rec = new Rec();
                rec.id = ++nextId;
                rec.owner = email;
                rec.category = u.optString("category");
                rec.amount = u.optString("amount");
                rec.balanceType = u.optString("balance_type");
                rec.byDay = u.optString("by_day");
                rec.byMonth = u.optString("by_month");
                RECORDS.add(rec);
                return answer("success", "Saved");
            case "edite_new":
                if (rec == null) return answer("failure", "No such record");
                if (!amount(u.optString("amount"))) return answer("failure", "Invalid amount");
                rec.amount = u.optString("amount");
                if (!u.optString("category").equals(".")) rec.category = u.optString("category");
                rec.byDay = u.optString("by_day", rec.byDay);
                rec.byMonth = u.optString("by_month", rec.byMonth);
                return answer("success", "Edited");
            case "delete":
                if (rec == null) return answer("failure", "No such record");
                RECORDS.remove(rec);
                return answer("success", "Deleted");
        }
        if (!user.password.equals(u.optString("password"))) return answer("incorrect", "Incorrect password");
        JSONArray all = new JSONArray(), month = new JSONArray();
        TreeSet<String> months = new TreeSet<>();
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        for (Rec r : RECORDS) {
            if (!r.owner.equals(email)) continue;
            JSONObject o = new JSONObject().put("id", String.valueOf(r.id)).put("category", r.category)
                    .put("amount", r.amount).put("balance_type", r.balanceType).put("by_month", r.byMonth)
                    .put("by_day", r.byDay);
            all.put(o);
            if (r.byMonth.equals(u.optString("month"))) month.put(o);
            months.add(r.byMonth.substring(2) + r.byMonth);
            if (r.balanceType.equals("+")) credit = credit.add(new BigDecimal(r.amount));
            if (r.balanceType.equals("-")) debit = debit.add(new BigDecimal(r.amount));
        }
        JSONObject totals = new JSONObject().put("totalc", credit.toPlainString()).put("totald", debit.toPlainString())
                .put("available", credit.subtract(debit).toPlainString());
        if (all.length() == 0 && !op.equals("getMonthData")) return answer("unavailable", "No records");
        switch (op) {
            case "getMonth":
                JSONArray keys = new JSONArray();
                for (String m : months.descendingSet()) keys.put(new JSONObject().put("by_month", m.substring(4)));
                return new JSONObject().put("result", "success").put("user", keys);
            case "getMonthData":
                return new JSONObject().put("result", "success")
                        .put("user", new JSONObject().put("user2", month).put("alltotal", totals));
            default:
                return new JSONObject().put("result", "success")
                        .put("user", new JSONObject().put("user2", all).put("alltotal", totals));
        }
    }

    static boolean amount(String s) {
        try {
            new BigDecimal(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String secret(String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    static void mail(User user, String what, String secret) {
        MAIL.put(user.email, secret);
        System.out.println("MAIL to " + user.email + ": your " + what + " is " + secret);
    }
}
