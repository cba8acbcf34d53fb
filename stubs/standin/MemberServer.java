package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okio.ByteString;

/**
 * Stand-in for the app's member and content server (the hosts www.game-service.example,
 * www.game-server.example and www.maker.example). A small HTTP server on 127.0.0.1 that keeps
 * accounts, sessions, captcha and SMS codes, uploads and share records in memory. It has no phone:
 * smsCode(mobile) gives the code it "sent"; captchaCode(session) gives the text it drew. The
 * catalogue (test class path /standin/config.json) is published at /game/res/config.json; the
 * firmware revisions it lists are the firmware files published.
 *
 * API: start() starts it and sets the system property program.server to http://127.0.0.1:port
 * (HttpClient sends the requests for the code's hosts there); stop() stops it and clears the
 * property; putFile(path, body) publishes a file; smsCode(mobile); captchaCode(sessionId).
 *
 * Endpoints (paths as the code's URLs give them; "cookie" = header Cookie: PHPSESSID=id; every
 * member call also carries channel=n; text replies are plain, unknown paths give 404):
 * GET  /game/member/session.php          new session id (the whole body).
 * GET  /game/member/captcha.php?role=login|reg|rec, cookie: a PNG of a new 4-digit captcha for
 *      the session; 403 for an unknown session.
 * GET  /game/member/send_sms.php?role=login|reg|rec&mobile&captchaCode, cookie: issues a 6-digit
 *      code for mobile and role -> "OK"; or "session error", "captcha code error", "mobile error",
 *      "mobile registered error" (reg), "mobile not registered error" (login, rec).
 * GET  /game/member/login_account.php?mobile&password&mobileCode, cookie: by the SMS code when
 *      mobileCode is given, else by password; logs the session in -> "OK"; or "session error",
 *      "mobile error", "mobile not registered error", "mobile code error", "password error",
 *      "account error" (neither given).
 * GET  /game/member/reg_account.php?mobile&password&repeatPassword&mobileCode&reset=0|1, cookie:
 *      creates the account (reset=0, code of role reg) or sets its password (reset=1, role rec) and
 *      logs the session in -> "OK"; or "session error", "mobile error", "mobile code error",
 *      "mobile registered error", "mobile not registered error", "password error",
 *      "repeat password error".
 * GET  /game/member/activate_pc_game.php?code, cookie: "login error" when the session is not
 *      logged in, else always "code error" (a licence check: every code is refused).
 * POST /game/member/upload_share.php, cookie, body a share record (AccountManager.ReportRequest
 *      JSON): "OK"; or "login error", "data error", "code error" (its code is no upload's id).
 * GET  /game/device/ping.php?action=s|u&device&address&app: "OK", or "param error".
 * GET  /game/config/configs.php?resolution=WxH&package&shared&shared2&shared4[&device][&name]:
 *      JSON array of the configs uploaded for that package and resolution.
 * POST the same URL, cookie, body one config JSON object: stores it -> "OK|<share id>"; or
 *      "login error", "data error".
 * GET and POST /game/macro/macros.php?resolution&package&...: the same for macros.
 * POST /game/res/intensity_upload.php?package&shared&listed, cookie, body one intensity JSON
 *      object -> "OK|<share id>"; or "login error", "data error".
 * GET  /game/res/intensity_list.php?package: JSON array of the listed=1 intensities of package.
 * GET  /game/res/weapon_version.php: {"version":n,"url":...} for the highest n published as
 *      /game/res/weapon/<n>.zip; {"version":0,"url":""} when none is.
 * GET  /game/res/firmware_version.php?dev: JSON array of the revisions published as
 *      /game/res/firmware/<dev>.v<version>.zip, each {length, md5, desc, time, url, devName, name,
 *      code}: the zip's length and md5, the note published as <dev>.v<version>.txt ("" when none),
 *      the time it was published (seconds), its url, dev, the version, and the code the version
 *      gives (major * 10000 + minor * 100 + patch).
 * GET  any path published with putFile (firmware /game/res/firmware/<dev>.v<ver>.zip, FAQ
 *      /game/res/hotquestion.json, catalogue /game/res/config.json, weapon resources): its bytes.
 */
public final class MemberServer {

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};
    private static final String PASSWORD = "^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',./]{6,20}$";
    private static final String MOBILE = "^1[0-9]{10}$|^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Path to the time (seconds) it was published. */
    private final Map<String, Long> published = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Session id to the logged-in mobile ("" while not logged in). */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** Mobile to {code, role} of the last SMS. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** Share id to the upload: {kind, package, resolution, listed, body}. */
    private final Map<String, String[]> uploads = new LinkedHashMap<>();
    private final ArrayList<String> shares = new ArrayList<>();

    private MemberServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static MemberServer start() {
        try (InputStream in = MemberServer.class.getResourceAsStream("/standin/config.json")) {
            MemberServer s = new MemberServer();
            s.putFile("/game/res/config.json", in.readAllBytes());
            s.server.start();
            System.setProperty("program.server", "http://127.0.0.1:" + s.server.getAddress().getPort());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("member server stand-in failed to start", e);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("program.server");
    }

    public synchronized void putFile(String path, byte[] body) {
        files.put(path, body);
        published.put(path, System.currentTimeMillis() / 1000L);
    }

    public synchronized String smsCode(String mobile) {
        String[] sms = smsCodes.get(mobile);
        return sms == null ? null : sms[0];
    }

    public synchronized String captchaCode(String sessionId) {
        return captchas.get(sessionId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String session = cookie != null && cookie.startsWith("PHPSESSID=") ? cookie.substring(10) : "";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = "POST".equals(ex.getRequestMethod());
            synchronized (this) {
                if (path.equals("/game/member/captcha.php")) {
                    if (!sessions.containsKey(session) || !q.get("role").matches("login|reg|rec")) {
                        reply(ex, 403, "text/plain", new byte[0]);
                    } else {
                        reply(ex, 200, "image/png", captcha(session));
                    }
                    return;
                }
                String text = answer(path, q, session, post ? body : null);
                if (text != null) {
                    reply(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                } else if (!post && files.containsKey(path)) {
                    reply(ex, 200, "application/octet-stream", files.get(path));
                } else {
                    reply(ex, 404, "text/plain", new byte[0]);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** The text reply of an endpoint, or null when the path is none. */
    private String answer(String path, Map<String, String> q, String session, String body) {
        String mobile = q.get("mobile");
        boolean known = sessions.containsKey(session);
        boolean loggedIn = known && !sessions.get(session).isEmpty();
        switch (path) {
            case "/game/member/session.php":
                String id = new BigInteger(130, random).toString(32);
                sessions.put(id, "");
                return id;
            case "/game/member/send_sms.php":
                String role = q.get("role");
                if (!known) return "session error";
                if (!q.get("captchaCode").equalsIgnoreCase(captchas.get(session))) return "captcha code error";
                if (!mobile.matches(MOBILE) || !role.matches("login|reg|rec")) return "mobile error";
                if (role.equals("reg") && passwords.containsKey(mobile)) return "mobile registered error";
                if (!role.equals("reg") && !passwords.containsKey(mobile)) return "mobile not registered error";
                smsCodes.put(mobile, new String[]{String.format("%06d", random.nextInt(1000000)), role});
                return "OK";
            case "/game/member/login_account.php":
                if (!known) return "session error";
                if (!mobile.matches(MOBILE)) return "mobile error";
                if (!passwords.containsKey(mobile)) return "mobile not registered error";
                String code = q.get("mobileCode");
                if (!code.isEmpty()) {
                    if (!codeMatches(mobile, code, "login")) return "mobile code error";
                    smsCodes.remove(mobile);
                } else if (q.get("password").isEmpty()) {
                    return "account error";
                } else if (!q.get("password").equals(passwords.get(mobile))) {
                    return "password error";
                }
                sessions.put(session, mobile);
                return "OK";
            case "/game/member/reg_account.php":
                boolean reset = "1".equals(q.get("reset"));
                String password = q.get("password");
                if (!known) return "session error";
                if (!mobile.matches(MOBILE)) return "mobile error";
                if (!reset && passwords.containsKey(mobile)) return "mobile registered error";
                if (reset && !passwords.containsKey(mobile)) return "mobile not registered error";
                if (!codeMatches(mobile, q.get("mobileCode"), reset ? "rec" : "reg")) return "mobile code error";
                if (!password.matches(PASSWORD)) return "password error";
                if (!password.equals(q.get("repeatPassword"))) return "repeat password error";
                passwords.put(mobile, password);
                smsCodes.remove(mobile);
                sessions.put(session, mobile);
                return "OK";
            case "/game/member/activate_pc_game.php":
                return loggedIn ? "code error" : "login error";
            case "/game/member/upload_share.php":
                if (!loggedIn) return "login error";
                if (!isObject(body)) return "data error";
                if (!uploads.containsKey(new Gson().fromJson(body, Map.class).get("code"))) return "code error";
                shares.add(body);
                return "OK";
            case "/game/device/ping.php":
                boolean valid = q.get("action").matches("[su]") && !q.get("device").isEmpty();
                return valid ? "OK" : "param error";
            case "/game/config/configs.php":
                return body == null ? list("c", q.get("package"), q.get("resolution"))
                        : upload("c", q.get("package"), q.get("resolution"), true, loggedIn, body);
            case "/game/macro/macros.php":
                return body == null ? list("m", q.get("package"), q.get("resolution"))
                        : upload("m", q.get("package"), q.get("resolution"), true, loggedIn, body);
            case "/game/res/intensity_upload.php":
                return upload("i", q.get("package"), "", "1".equals(q.get("listed")), loggedIn, body);
            case "/game/res/intensity_list.php":
                return list("i", q.get("package"), "");
            case "/game/res/weapon_version.php":
                int version = 0;
                for (String file : files.keySet()) {
                    if (file.matches("/game/res/weapon/[0-9]+\\.zip")) {
                        version = Math.max(version, Integer.parseInt(file.substring(17, file.length() - 4)));
                    }
                }
                String url = version == 0 ? ""
                        : "http://127.0.0.1:" + server.getAddress().getPort() + "/game/res/weapon/" + version + ".zip";
                return "{\"version\":" + version + ",\"url\":\"" + url + "\"}";
            case "/game/res/firmware_version.php":
                return new Gson().toJson(firmware(q.get("dev")));
            default:
                return null;
        }
    }

    private boolean codeMatches(String mobile, String code, String role) {
        String[] sms = smsCodes.get(mobile);
        return sms != null && sms[0].equals(code) && sms[1].equals(role);
    }

    private String upload(String kind, String pkg, String resolution, boolean listed, boolean loggedIn, String body) {
        if (!loggedIn) return "login error";
        if (!isObject(body)) return "data error";
        String id = Integer.toString(uploads.size() + 1);
        uploads.put(id, new String[]{kind, pkg, resolution, listed ? "1" : "0", body});
        return "OK|" + id;
    }

    private String list(String kind, String pkg, String resolution) {
        StringBuilder out = new StringBuilder("[");
        for (String[] u : uploads.values()) {
            if (u[0].equals(kind) && u[1].equals(pkg) && u[2].equals(resolution) && u[3].equals("1")) {
                out.append(out.length() > 1 ? "," : "").append(u[4]);
            }
        }
        return out.append("]").toString();
    }

    private List<Map<String, Object>> firmware(String dev) {
        List<Map<String, Object>> revisions = new ArrayList<>();
        String prefix = "/game/res/firmware/" + dev + ".v";
        for (String file : files.keySet()) {
            if (file.startsWith(prefix) && file.endsWith(".zip")) {
                String version = file.substring(prefix.length(), file.length() - 4);
                String[] parts = (version + ".0.0").split("\\.");
                byte[] note = files.get(file.substring(0, file.length() - 4) + ".txt");
                Map<String, Object> revision = new LinkedHashMap<>();
                revision.put("length", files.get(file).length);
                revision.put("md5", ByteString.of(files.get(file)).md5().hex());
                revision.put("desc", note == null ? "" : new String(note, StandardCharsets.UTF_8));
                revision.put("time", published.get(file));
                revision.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + file);
                revision.put("devName", dev);
                revision.put("name", version);
                revision.put("code", Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]));
                revisions.add(revision);
            }
        }
        return revisions;
    }

    private static boolean isObject(String body) {
        try {
            return body != null && JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Draws four new digits (3x5 cells scaled 6 times) on white and keeps them for the session. */
    private byte[] captcha(String session) throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(session, text);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) {
                int digit = (x - 6) / 24, cx = (x - 6) % 24 / 6, cy = (y - 5) / 6;
                boolean ink = x >= 6 && digit < 4 && cx < 3 && y >= 5 && cy < 5
                        && DIGITS[text.charAt(digit) - '0'].charAt(cy * 3 + cx) == '1';
                image.setRGB(x, y, ink ? 0x202020 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        // A parameter that is not given reads as "".
        Map<String, String> q = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
