/*
 * Stand-in for the game's passport server, which can't be had here. It runs in-process on
 * 127.0.0.1 for tests and tries: point the SDK at it with the game's txwy_server setting.
 * It keeps apps, accounts and passwords in memory, issues tokens, captchas and SMS codes, answers
 * the app settings and inventory a caller gives it, and serves plain pages.
 */
package passportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import socialplatform.SocialPlatform;

public class PassportServer implements HttpHandler {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, String> inventories = new HashMap<>();
    /** Accounts by their sign-in key: "account:name", "guest:device", "phone:number", "facebook:uid". */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> captchas = new HashSet<>();
    private String nextPage;

    private static class Account {
        int userid;
        String type, name, password, token;
    }

    private PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static PassportServer start() throws IOException {
        return new PassportServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addApp(String appId, String appKey, JSONObject appSettings) {
        appKeys.put(appId, appKey);
        settings.put(appId, appSettings);
    }

    public synchronized void setInventory(String appId, String json) {
        inventories.put(appId, json);
    }

    /** The last SMS code sent to the phone, as the player would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The next sign-in answer carries the notice page ("notice") or the queue page ("queue"). */
    public synchronized void answerNextSignInWith(String page) {
        nextPage = page;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(read(exchange.getRequestBody())));
        try {
            if (path.startsWith("/page/")) {
                String page = path.substring(6);
                String body = "<html><head><title>" + page + "</title></head><body>" + page;
                if (page.equals("captcha")) {
                    String captcha = String.valueOf(1000 + random.nextInt(9000));
                    captchas.add(captcha);
                    body += " <a id=\"captcha\" href=\"comet://sdk_web_captcha?code=" + captcha + "\">" + captcha + "</a>";
                }
                send(exchange, 200, "text/html", body + "</body></html>");
            } else if (path.startsWith("/app_defines/") && path.endsWith(".json")) {
                String json = inventories.get(path.substring(13, path.length() - 5));
                send(exchange, json == null ? 404 : 200, "application/json", json == null ? "[]" : json);
            } else if (!appKeys.containsKey(p.get("app_id")) || !appKeys.get(p.get("app_id")).equals(p.get("app_key"))) {
                refuse(exchange, 403, "wrong app key");
            } else if (path.equals("/app/settings")) {
                send(exchange, 200, "application/json", settings.get(p.get("app_id")).toString());
            } else {
                api(exchange, path, p);
            }
        } catch (JSONException e) {
            refuse(exchange, 500, e.toString());
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> p) throws IOException, JSONException {
        Account account;
        switch (path) {
            case "/user/guest":
                if (empty(p.get("device_id"))) {
                    refuse(exchange, 400, "no device id");
                    return;
                }
                account = account("guest", p.get("device_id"));
                break;
            case "/user/register":
                if (empty(p.get("name")) || empty(p.get("pwd"))) {
                    refuse(exchange, 400, "name and password are needed");
                    return;
                }
                if (accounts.containsKey("account:" + p.get("name"))) {
                    refuse(exchange, 409, "name is taken");
                    return;
                }
                account = account("account", p.get("name"));
                account.password = p.get("pwd");
                break;
            case "/user/login":
                account = accounts.get("account:" + p.get("name"));
                if (account == null || !account.password.equals(p.get("pwd"))) {
                    refuse(exchange, 401, "wrong name or password");
                    return;
                }
                break;
            case "/user/sms":
                if (empty(p.get("phone")) || !captchas.remove(p.get("captcha"))) {
                    refuse(exchange, 400, "wrong captcha");
                    return;
                }
                smsCodes.put(p.get("phone"), String.valueOf(100000 + random.nextInt(900000)));
                send(exchange, 200, "application/json", new JSONObject().put("sent", true).toString());
                return;
            case "/user/phone":
                String code = smsCodes.get(p.get("phone"));
                if (code == null || !code.equals(p.get("code"))) {
                    refuse(exchange, 401, "wrong code");
                    return;
                }
                smsCodes.remove(p.get("phone"));
                account = account("phone", p.get("phone"));
                break;
            case "/user/platform":
                String uid = SocialPlatform.userOf(p.get("platform"), p.get("platform_token"));
                if (uid == null) {
                    refuse(exchange, 401, "wrong platform token");
                    return;
                }
                account = account(p.get("platform"), uid);
                break;
            case "/user/token":
            case "/user/bind":
                account = byId.get(Integer.parseInt("0" + p.get("userid")));
                if (account == null || !account.token.equals(p.get("token"))) {
                    refuse(exchange, 401, "wrong token");
                    return;
                }
                if (path.equals("/user/bind")) {
                    String platformUid = SocialPlatform.userOf(p.get("platform"), p.get("platform_token"));
                    if (!account.type.equals("guest") || platformUid == null || accounts.containsKey(p.get("platform") + ":" + platformUid)) {
                        refuse(exchange, 409, "can't bind");
                        return;
                    }
                    account.type = p.get("platform");
                    accounts.put(account.type + ":" + platformUid, account);
                }
                break;
            default:
                refuse(exchange, 404, "no such call");
                return;
        }
        account.token = UUID.randomUUID().toString();
        JSONObject answer = new JSONObject().put("userid", account.userid).put("token", account.token)
                .put("type", account.type).put("name", account.name);
        if (nextPage != null && !path.equals("/user/bind")) {
            answer.put(nextPage + "_url", url() + "/page/" + nextPage);
            nextPage = null;
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private Account account(String type, String name) {
        Account account = accounts.get(type + ":" + name);
        if (account == null) {
            account = new Account();
            account.userid = 10000 + byId.size();
            account.type = type;
            account.name = name;
            accounts.put(type + ":" + name, account);
            byId.put(account.userid, account);
        }
        return account;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private void refuse(HttpExchange exchange, int status, String error) throws IOException {
        try {
            send(exchange, status, "application/json", new JSONObject().put("error", error).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
