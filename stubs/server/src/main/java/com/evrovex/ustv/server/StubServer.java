// The stand-in for the app's backend, which can't be had here: one small HTTP server (the JDK's
// own) that serves the JSON API, danmu, location, ads, the avatar upload, images and media on one
// port. Content comes from seed.json beside this class; everything users do is kept in memory.
package com.evrovex.ustv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class StubServer {

    /** One request: query and form parameters merged, and the caller's user id ("" when none). */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String uid = "";
        String ip = "";

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int n(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A non-JSON answer (danmu XML, plain "ok"). */
    static final class Raw {
        final String type;
        final String text;

        Raw(String type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    interface Handler {
        Object handle(Req q);
    }

    static final class User {
        String id, mobile = "", psw = "", tfr = "", tcode = "", name = "", img = "", sex = "", des = "";
    }

    static final class Comment {
        String cid, uid, type, code, content;
        long time;
        final Set<String> praises = new HashSet<>();
    }

    static final class Reply {
        String rid, cid, uid, content, prCode, prName;
        long time;
    }

    static final class Danmu {
        String lekuid, text, user;
        double time;
        int type, size, color;
        long unix;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    private final long started = System.currentTimeMillis();

    private final Map<String, Object> seed;
    private final Map<String, Object> config;
    private final Map<String, Map<String, Object>> videos = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> episodes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Set<String>> followers = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Long>> videoFavs = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Long>> artFavs = new HashMap<>();
    private final Map<String, Set<String>> artPraises = new HashMap<>();
    private final Map<String, Integer> reads = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Reply> replies = new ArrayList<>();
    private final List<Danmu> danmu = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private int seq = 100;
    private boolean adsOn;
    private boolean playOn;
    private int scriptVersion;
    private byte[] scriptZip = new byte[0];
    private byte[] dexPlugin = new byte[0];

    // ------------------------------------------------------------------ start, stop, settings

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer s = new StubServer(http);
        http.createContext("/", s::serve);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Turns the ad mix (ad_size weights, house ads, kv isAd) on or off; the seed's config sets the start. */
    public synchronized void setAdsOn(boolean on) {
        adsOn = on;
    }

    public synchronized void setPlayOn(boolean on) {
        playOn = on;
    }

    /**
     * A version above 0 makes every kv name the script zip (script/urlparse.zip) and watch/kv.do also the dex
     * plugin (script/jsDex.apk), each with its md5; 0 = no update.
     */
    public synchronized void setScriptVersion(int version) {
        scriptVersion = version;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("urlparse.js");
            e.setTime(started);
            zip.putNextEntry(e);
            zip.write(("// urlparse.js v" + version + " from the stand-in server\n"
                    + "function parse(url) { return url; }\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        scriptZip = out.toByteArray();
        dexPlugin = ("dex plugin v" + version + " from the stand-in server\n").getBytes(StandardCharsets.UTF_8);
    }

    /** What was logged: behave, scores, seg_error reports, ad requests, ad and other statistics. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.base = "http://127.0.0.1:" + port() + "/";
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        seed = (Map<String, Object>) absolute(Json.parse(text));
        config = map(seed.get("config"));
        adsOn = Boolean.TRUE.equals(config.get("isAd"));
        playOn = Boolean.TRUE.equals(config.get("isPlay"));
        for (Object o : list(seed.get("videos"))) {
            Map<String, Object> v = map(o);
            videos.put(str(v, "vid"), v);
            for (Object e : list(v.get("episodes"))) {
                map(e).put("vid", v.get("vid"));
                episodes.put(str(map(e), "eid"), map(e));
            }
        }
        int k = 0;
        for (Object o : list(seed.get("articles"))) {
            Map<String, Object> a = map(o);
            a.put("addTime", started - num(a, "daysAgo") * 86400000L - k++);
            articles.put(str(a, "aid"), a);
            reads.put(str(a, "aid"), num(a, "readNum"));
        }
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> m = map(o);
            User u = new User();
            u.id = str(m, "userId");
            u.mobile = str(m, "mobile");
            u.psw = str(m, "psw");
            u.name = str(m, "userName");
            u.img = str(m, "userImg");
            u.sex = str(m, "sex");
            u.des = str(m, "memDes");
            users.put(u.id, u);
        }
        for (Object o : list(seed.get("follows"))) {
            followersOf(str(map(o), "to")).add(str(map(o), "from"));
        }
        for (Object o : list(seed.get("comments"))) {
            Map<String, Object> m = map(o);
            Comment c = new Comment();
            c.cid = str(m, "cid");
            c.uid = str(m, "uid");
            c.type = str(m, "type");
            c.code = str(m, "code");
            c.content = str(m, "content");
            c.time = started - num(m, "minutesAgo") * 60000L;
            comments.add(c);
        }
        for (Object o : list(seed.get("replies"))) {
            Map<String, Object> m = map(o);
            Reply r = new Reply();
            r.rid = str(m, "rid");
            r.cid = str(m, "cid");
            r.uid = str(m, "uid");
            r.content = str(m, "content");
            r.prCode = "";
            r.prName = "";
            r.time = started - num(m, "minutesAgo") * 60000L;
            replies.add(r);
        }
        for (Object o : list(seed.get("danmu"))) {
            Map<String, Object> m = map(o);
            Danmu d = new Danmu();
            d.lekuid = str(m, "lekuid");
            d.time = ((Number) m.get("time")).doubleValue();
            d.text = str(m, "text");
            d.color = num(m, "color");
            d.type = 1;
            d.size = 25;
            d.unix = started / 1000;
            d.user = "";
            danmu.add(d);
        }
        setScriptVersion(0);
        routes();
    }

    /** Seed strings starting with "/" (and src="/ in article HTML) are made absolute on this server. */
    private Object absolute(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) e.setValue(absolute(e.getValue()));
        } else if (o instanceof List) {
            List<Object> l = (List<Object>) o;
            for (int i = 0; i < l.size(); i++) l.set(i, absolute(l.get(i)));
        } else if (o instanceof String) {
            String s = (String) o;
            return s.startsWith("/") ? base + s.substring(1) : s.replace("src=\"/", "src=\"" + base);
        }
        return o;
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String rel = path.startsWith("/") ? path.substring(1) : path;
            byte[] body = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            Req q = new Req();
            q.ip = x.getRemoteAddress().getAddress().getHostAddress();
            parseForm(q.p, x.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("multipart/form-data")) {
                if (rel.isEmpty()) {
                    upload(x, body, type);
                    return;
                }
            } else if (body.length > 0) {
                parseForm(q.p, new String(body, StandardCharsets.UTF_8));
            }
            String uid = x.getRequestHeaders().getFirst("X-Uid");
            q.uid = uid != null && !uid.isEmpty() ? uid : q.s("uid");
            Handler h = routes.get(rel);
            if (h != null) {
                Object r;
                synchronized (this) {
                    r = h.handle(q);
                }
                if (r instanceof Raw) {
                    send(x, 200, ((Raw) r).type, ((Raw) r).text.getBytes(StandardCharsets.UTF_8));
                } else {
                    Map<String, Object> env = obj("reCode", "0", "reMsg", "OK", "encode", "false", "data", Json.write(r));
                    send(x, 200, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            staticFile(x, rel);
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        }
        x.close();
    }

    /** Images, media, the script zip and uploaded files; anything else (e.g. lost/...) is 404. */
    private void staticFile(HttpExchange x, String rel) throws IOException {
        byte[] up;
        byte[] zip;
        byte[] dex;
        synchronized (this) {
            up = uploads.get(rel);
            zip = scriptVersion > 0 ? scriptZip : null;
            dex = scriptVersion > 0 ? dexPlugin : null;
        }
        if (up != null) {
            send(x, 200, "image/jpeg", up);
        } else if (rel.startsWith("img/") && rel.endsWith(".png")) {
            send(x, 200, "image/png", png(0x404040 | (rel.hashCode() & 0x7f7f7f)));
        } else if (rel.startsWith("media/") && rel.endsWith(".m3u8")) {
            String stem = base + rel.substring(0, rel.length() - 5);
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) b.append("#EXTINF:4.0,\n").append(stem).append('-').append(i).append(".ts\n");
            send(x, 200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (rel.startsWith("media/") && rel.endsWith(".ts")) {
            byte[] ts = new byte[188 * 4];
            Arrays.fill(ts, (byte) 0xff);
            for (int i = 0; i < ts.length; i += 188) ts[i] = 0x47;
            send(x, 200, "video/mp2t", ts);
        } else if (rel.startsWith("media/") && rel.endsWith(".mp4")) {
            byte[] mp4 = new byte[1024];
            byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2',
                    0, 0, 4, 0, 'f', 'r', 'e', 'e'};
            System.arraycopy(ftyp, 0, mp4, 0, ftyp.length);
            send(x, 200, "video/mp4", mp4);
        } else if (rel.equals("script/urlparse.zip") && zip != null) {
            send(x, 200, "application/zip", zip);
        } else if (rel.equals("script/jsDex.apk") && dex != null) {
            send(x, 200, "application/vnd.android.package-archive", dex);
        } else {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A small solid PNG of the given RGB colour. */
    private static byte[] png(int rgb) throws IOException {
        int w = 16, h = 16;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (1 + w * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Qiniu-style form upload at "/": fields token, key, file; answers {"key","hash"} with X-Reqid. */
    private void upload(HttpExchange x, byte[] body, String type) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int end = indexOf(body, delim, start);
            if (end < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, end - 2));
            }
            at = end;
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        String answer;
        int code;
        synchronized (this) {
            // This stub accepts only the tokens that token.do handed out in this process, and it
            // never reads their deadline or scope. Qiniu instead checks the token's signature
            // against the account's secret key and rejects a token whose deadline has passed.
            if (!tokens.contains(token) || file == null) {
                code = 401;
                answer = Json.write(obj("error", "invalid upload token or no file"));
            } else {
                // In this stub, the hash is the MD5 hex of the file, and it also becomes the key
                // when no key field is sent. Qiniu answers with its own etag instead, a URL-safe
                // Base64 value built on SHA-1, and uses that etag as the default key.
                String hash = md5(file);
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
                uploads.put(key, file);
                event("upload " + key + " " + file.length + " bytes");
                code = 200;
                answer = Json.write(obj("key", key, "hash", hash));
            }
            x.getResponseHeaders().set("X-Reqid", "stand-in-" + (++seq));
        }
        send(x, code, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ small helpers

    private static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("busCode", "0", "busMsg", "操作成功");
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> err(String msg) {
        return obj("busCode", "1", "busMsg", msg);
    }

    private static Map<String, Object> needLogin() {
        return err("请先登录");
    }

    /** One page: page is 1-based, size from count (or pagesize); past the end an empty list. */
    private static <T> List<T> page(Req q, List<T> all, int defCount) {
        int count = q.n("count", q.n("pagesize", defCount));
        if (count <= 0) count = defCount;
        int from = (Math.max(1, q.n("page", 1)) - 1) * count;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void event(String line) {
        events.add(line);
        System.out.println(line);
    }

    private static boolean on(Req q) {
        return "1".equals(q.s("sts"));
    }

    private static boolean set(Set<String> s, String item, boolean on) {
        return on ? s.add(item) : s.remove(item);
    }

    private User me(Req q) {
        return q.uid.isEmpty() ? null : users.get(q.uid);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        return null;
    }

    private Set<String> followersOf(String uid) {
        return followers.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private LinkedHashMap<String, Long> favs(Map<String, LinkedHashMap<String, Long>> all, User u) {
        return u == null ? new LinkedHashMap<>() : all.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    /** Sets or clears a favourite; a new one moves to the end (newest). */
    private static void setFav(LinkedHashMap<String, Long> favs, String id, boolean on) {
        favs.remove(id);
        if (on) favs.put(id, System.currentTimeMillis());
    }

    /** Favourite ids, newest first. */
    private static List<String> newest(LinkedHashMap<String, Long> favs) {
        List<String> l = new ArrayList<>(favs.keySet());
        Collections.reverse(l);
        return l;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // users (memcenter), my comments
        routes.put("memcenter/valid_msg.do", this::sendCode);
        routes.put("memcenter/mobile_register.do", this::register);
        routes.put("memcenter/mobile_login.do", this::login);
        routes.put("memcenter/third_login.do", this::thirdLogin);
        routes.put("memcenter/reset_psw.do", this::resetPassword);
        routes.put("memcenter/mem_base.do", this::memBase);
        routes.put("memcenter/mem_care.do", this::memCare);
        routes.put("memcenter/ed_mem_img.do", q -> edit(q, "memimg"));
        routes.put("memcenter/ed_mem_nick.do", q -> edit(q, "memname"));
        routes.put("memcenter/ed_mem_sex.do", q -> edit(q, "sex"));
        routes.put("memcenter/token.do", this::token);
        routes.put("community/my_comm_list.do", this::myComments);
        // comments and replies
        routes.put("community/add_comm.do", this::addComment);
        routes.put("community/comm_list.do", this::commentList);
        routes.put("community/del_comm.do", this::deleteComments);
        routes.put("community/praise_comm.do", this::praiseComment);
        routes.put("community/add_reply.do", this::addReply);
        routes.put("community/reply_list.do", this::replyList);
        routes.put("community/del_reply.do", this::deleteReply);
        // home: articles, favourites, themes, weekly star
        routes.put("community/art_det.do", this::articleDetail);
        routes.put("community/art_list.do", this::articleList);
        routes.put("community/my_art_list.do", this::myArticles);
        routes.put("community/art_fav.do", q -> articleSet(q, true));
        routes.put("community/art_praise.do", q -> articleSet(q, false));
        routes.put("videos/fav_video.do", this::favVideo);
        routes.put("videos/fav_list.do", this::favList);
        routes.put("videos/weekstar_list.do", this::weekStar);
        routes.put("videos/theme.do", this::theme);
        routes.put("videos/theme_list.do", this::themeList);
        // videos
        routes.put("videos/video_detail.do", this::videoDetail);
        routes.put("videos/epis_list.do", this::episodeList);
        routes.put("videos/epis_det.do", this::episodeDetail);
        routes.put("videos/sched_list.do", this::schedule);
        routes.put("videos/down_seg.do", q -> segList(q, true));
        routes.put("videos/down_url.do", this::downUrl);
        routes.put("videos/rela_v_list.do", this::related);
        routes.put("videos/video_score.do", this::score);
        routes.put("videos/daySign.do", q -> ok("daySign", config.get("daySign")));
        routes.put("videos/search_list.do", this::search);
        routes.put("videos/search_word.do", q -> ok("words", list(seed.get("hotWords"))));
        routes.put("second/main.do", this::videoInfo);
        // watch
        routes.put("watch/hot_list.do", this::hotList);
        routes.put("watch/classic_list.do", this::classicList);
        routes.put("watch/classic_catalogue.do", q -> ok("catalogues", list(seed.get("catalogues"))));
        routes.put("watch/seg_list.do", q -> segList(q, false));
        routes.put("watch/play_list.do", this::playList);
        routes.put("watch/video_switch.do", this::videoSwitch);
        routes.put("watch/kv.do", q -> ok("area", config.get("area"), "isAd", adsOn, "isPlay", playOn,
                "jdk", jdk(), "js", js()));
        // danmu (the danmu base keeps its /danmu/ path)
        routes.put("danmu/querypart.php", this::danmuPart);
        routes.put("danmu/comment_add.php", this::danmuAdd);
        // ads, notice, device
        routes.put("ad/ad_size.do", this::adSize);
        routes.put("ad/ad_info.do", q -> houseAd("ad/ad_info.do", q));
        routes.put("ad/ad_default.do", q -> houseAd("ad/ad_default.do", q));
        routes.put("memcenter/notice.do", q -> ok("notice", config.get("notice")));
        routes.put("memcenter/imei_record.do", q -> {
            logged("imei_record", q);
            return ok("id", "ime" + (++seq));
        });
        // location (the location base keeps its path: the host root)
        Map<String, Object> loc = map(config.get("location"));
        routes.put("hjq/ip/getarea", q -> ok("country", loc.get("country"), "province", loc.get("province"), "city", loc.get("city")));
        routes.put("hjq/ip/getmyip", q -> ok("ip", q.ip, "country", loc.get("country"), "province", loc.get("province"),
                "region", loc.get("province"), "city", loc.get("city")));
        routes.put("location/ip", q -> ok("status", "0",
                "address", "CN|" + loc.get("province") + "|" + loc.get("city") + "|None|None|0|0",
                "content", obj("address_detail", obj("province", loc.get("province"), "city", loc.get("city"),
                        "district", loc.get("district"), "street", loc.get("street"), "street_number", "",
                        "city_code", loc.get("cityCode")), "point", obj("x", loc.get("x"), "y", loc.get("y")))));
        // logged and acknowledged: behaviour, error reports, ad and play statistics
        for (String p : new String[]{"memcenter/behave.do", "videos/seg_error.do", "videos/seg_error_hand.do",
                "ad/ad_behave.do", "ysdq-web/h5_click.do", "upv/pt", "ubv/col/app.do", "UserBehavior/Analysis/Submit"}) {
            routes.put(p, q -> {
                logged(p, q);
                return ok("reCode", "0", "reMsg", "OK", "videoList", new ArrayList<>());
            });
        }
    }

    private void logged(String what, Req q) {
        event(what + " uid=" + q.uid + " " + new TreeMap<>(q.p));
    }

    // ------------------------------------------------------------------ users

    private Map<String, Object> mem(User u) {
        return obj("userId", u.id, "userName", u.name, "userImg", u.img, "sex", u.sex, "memDes", u.des);
    }

    private Object sendCode(Req q) {
        String mobile = q.s("mobile");
        boolean known = byMobile(mobile) != null;
        if (mobile.isEmpty()) return err("请输入手机号");
        if ("c".equals(q.s("tp")) && known) return err("该手机号已注册");
        if ("f".equals(q.s("tp")) && !known) return err("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("sms code for " + mobile + ": " + code);
        return ok();
    }

    private boolean codeOk(Req q) {
        return !q.s("valid").isEmpty() && q.s("valid").equals(codes.get(q.s("mobile")));
    }

    private Object register(Req q) {
        String mobile = q.s("mobile");
        if (!codeOk(q)) return err("验证码错误");
        if (byMobile(mobile) != null) return err("该手机号已注册");
        User u = new User();
        u.id = "u" + (++seq);
        u.mobile = mobile;
        u.psw = q.s("psw");
        u.name = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
        u.img = base + "img/avatar.png";
        users.put(u.id, u);
        codes.remove(mobile);
        return ok("mem", mem(u));
    }

    private Object login(Req q) {
        User u = byMobile(q.s("mobile"));
        if (u == null || !u.psw.equals(q.s("psw"))) return err("账号或密码错误");
        return ok("mem", mem(u));
    }

    private Object thirdLogin(Req q) {
        for (User u : users.values()) {
            if (!u.tfr.isEmpty() && u.tfr.equals(q.s("tfr")) && u.tcode.equals(q.s("tcode"))) return ok("mem", mem(u));
        }
        if (q.s("tcode").isEmpty()) return err("登录失败");
        User u = new User();
        u.id = "u" + (++seq);
        u.tfr = q.s("tfr");
        u.tcode = q.s("tcode");
        u.name = q.s("uname");
        u.img = q.s("uimg");
        u.sex = q.s("sex");
        users.put(u.id, u);
        return ok("mem", mem(u));
    }

    private Object resetPassword(Req q) {
        User u = byMobile(q.s("mobile"));
        if (u == null) return err("该手机号未注册");
        if (!codeOk(q)) return err("验证码错误");
        u.psw = q.s("psw");
        codes.remove(u.mobile);
        return ok();
    }

    private Map<String, Object> memView(User t, User me) {
        Set<String> f = followersOf(t.id);
        return obj("userId", t.id, "userImg", t.img, "userName", t.name, "careNum", f.size(),
                "isCare", me != null && f.contains(me.id));
    }

    private Object memBase(Req q) {
        User me = me(q);
        User t = q.s("qyu").isEmpty() ? me : users.get(q.s("qyu"));
        if (t == null) return q.s("qyu").isEmpty() ? needLogin() : err("用户不存在");
        return ok("mem", memView(t, me));
    }

    private Object memCare(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        User t = users.get(q.s("cu"));
        if (t == null) return err("用户不存在");
        if (t == me) return err("不能关注自己");
        set(followersOf(t.id), me.id, on(q));
        return ok("mem", memView(t, me));
    }

    private Object edit(Req q, String field) {
        User me = me(q);
        if (me == null) return needLogin();
        String v = q.s(field);
        if (field.equals("memimg")) me.img = v;
        else if (field.equals("memname")) me.name = v;
        else me.sex = v;
        return ok();
    }

    /** A Qiniu-style upload token: ak:sign:URL-safe Base64 of {"scope","deadline"}. */
    private Object token(Req q) {
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String policy = b64.encodeToString(Json.write(obj("scope", "ustv-avatar",
                "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
        // In this stub, the sign part is Base64 of an MD5 hex of the policy plus a counter. Qiniu
        // tokens sign the encoded policy with HMAC-SHA1 under the secret key, so a token made here
        // passes only this server's set lookup.
        String sign = b64.encodeToString(md5((policy + seq++).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        String token = "stand-in-ak:" + sign + ":" + policy;
        tokens.add(token);
        return ok("token", token);
    }

    private Object myComments(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment c : newestFirst(me.id, null, null)) {
            boolean art = "art".equals(c.type);
            Map<String, Object> t = map(art ? articles.get(c.code) : videos.get(c.code));
            rows.add(obj("cid", c.cid, "reid", c.code, "retp", c.type, "rePic", str(t, art ? "pic" : "vpic"),
                    "reTitle", str(t, "title"), "reAuthor", str(t, "author"), "content", c.content, "addTime", c.time));
        }
        return ok("commList", page(q, rows, 10));
    }

    // ------------------------------------------------------------------ comments and replies

    /** Comments by user (or on code/type when uid is null), newest first. */
    private List<Comment> newestFirst(String uid, String code, String type) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) {
            if (uid != null ? uid.equals(c.uid) : code.equals(c.code) && type.equals(c.type)) l.add(c);
        }
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(c -> -c.time));
        return l;
    }

    private Comment comment(String cid) {
        for (Comment c : comments) if (c.cid.equals(cid)) return c;
        return null;
    }

    private int replyNum(String cid) {
        int n = 0;
        for (Reply r : replies) if (r.cid.equals(cid)) n++;
        return n;
    }

    private int commNum(String aid) {
        return newestFirst(null, aid, "art").size();
    }

    private Object addComment(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        if (q.s("content").trim().isEmpty()) return err("评论内容不能为空");
        Comment c = new Comment();
        c.cid = "c" + (++seq);
        c.uid = me.id;
        c.type = q.s("type");
        c.code = q.s("code");
        c.content = q.s("content");
        c.time = System.currentTimeMillis();
        comments.add(c);
        return ok("cid", c.cid, "addTime", c.time);
    }

    private Object commentList(Req q) {
        User me = me(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment c : newestFirst(null, q.s("code"), q.s("type"))) {
            User a = users.getOrDefault(c.uid, new User());
            rows.add(obj("cid", c.cid, "memCode", c.uid, "memName", a.name, "memImg", a.img, "content", c.content,
                    "addTime", c.time, "isPraise", me != null && c.praises.contains(me.id),
                    "praiseNum", c.praises.size(), "replyNum", replyNum(c.cid)));
        }
        return ok("commList", page(q, rows, 10));
    }

    private Object deleteComments(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        for (String cid : q.s("cids").split(",")) {
            Comment c = comment(cid.trim());
            if (c != null && c.uid.equals(me.id)) {
                comments.remove(c);
                replies.removeIf(r -> r.cid.equals(c.cid));
            }
        }
        return ok();
    }

    private Object praiseComment(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        Comment c = comment(q.s("cid"));
        if (c == null) return err("评论不存在");
        set(c.praises, me.id, on(q));
        return ok("praiseNum", c.praises.size());
    }

    private Object addReply(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        if (comment(q.s("cid")) == null) return err("评论不存在");
        if (q.s("content").trim().isEmpty()) return err("回复内容不能为空");
        Reply r = new Reply();
        r.rid = "r" + (++seq);
        r.cid = q.s("cid");
        r.uid = me.id;
        r.content = q.s("content");
        r.prCode = q.s("repu");
        r.prName = q.s("repn");
        r.time = System.currentTimeMillis();
        replies.add(r);
        return ok("rid", r.rid, "addTime", r.time);
    }

    private Object replyList(Req q) {
        List<Reply> l = new ArrayList<>();
        for (Reply r : replies) if (r.cid.equals(q.s("cid"))) l.add(r);
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(r -> -r.time));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Reply r : l) {
            User a = users.getOrDefault(r.uid, new User());
            rows.add(obj("rid", r.rid, "memCode", r.uid, "memName", a.name, "memImg", a.img, "prid", "",
                    "prMemCode", r.prCode, "prMemName", r.prName, "content", r.content, "addTime", r.time));
        }
        return ok("replyList", page(q, rows, 10));
    }

    private Object deleteReply(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        boolean gone = replies.removeIf(r -> r.rid.equals(q.s("rid")) && r.uid.equals(me.id));
        return gone ? ok() : err("只能删除自己的回复");
    }

    // ------------------------------------------------------------------ articles and favourites

    private int praiseNum(String aid) {
        return num(articles.get(aid), "praiseNum") + artPraises.getOrDefault(aid, Collections.emptySet()).size();
    }

    private Object articleDetail(Req q) {
        Map<String, Object> a = articles.get(q.s("aid"));
        if (a == null) return err("文章不存在");
        String aid = str(a, "aid");
        reads.merge(aid, 1, Integer::sum);
        User me = me(q);
        return ok("artDetail", obj("aid", aid, "title", a.get("title"), "author", a.get("author"), "authImg", a.get("authImg"),
                "pic", a.get("pic"), "addTime", a.get("addTime"), "readNum", reads.get(aid), "praiseNum", praiseNum(aid),
                "commNum", commNum(aid),
                "isPraise", me != null && artPraises.getOrDefault(aid, Collections.emptySet()).contains(me.id),
                "isFav", favs(artFavs, me).containsKey(aid),
                "content", Base64.getEncoder().encodeToString(str(a, "html").getBytes(StandardCharsets.UTF_8))));
    }

    private Object articleList(Req q) {
        List<Map<String, Object>> l = new ArrayList<>(articles.values());
        if ("hot".equals(q.s("orderby"))) {
            l.sort(Comparator.comparingInt(a -> -(reads.get(str(a, "aid")) + praiseNum(str(a, "aid")) + commNum(str(a, "aid")))));
        } else {
            l.sort(Comparator.comparingLong(a -> -((Number) a.get("addTime")).longValue()));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : page(q, l, 10)) {
            String aid = str(a, "aid");
            rows.add(obj("aid", aid, "author", a.get("author"), "authImg", a.get("authImg"), "title", a.get("title"),
                    "pic", a.get("pic"), "commNum", commNum(aid), "addTime", a.get("addTime"), "showType", a.get("showType"),
                    "readNum", reads.get(aid), "praiseNum", praiseNum(aid)));
        }
        return ok("artList", rows);
    }

    /** The articles that qyu (default: the caller) has favourited, newest favourite first. */
    private Object myArticles(Req q) {
        User u = q.s("qyu").isEmpty() ? me(q) : users.get(q.s("qyu"));
        if (u == null) return q.s("qyu").isEmpty() ? needLogin() : err("用户不存在");
        LinkedHashMap<String, Long> f = favs(artFavs, u);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String aid : newest(f)) {
            Map<String, Object> a = articles.get(aid);
            rows.add(obj("aid", aid, "title", a.get("title"), "pic", a.get("pic"), "addTime", f.get(aid)));
        }
        return ok("artList", page(q, rows, 10));
    }

    private Object articleSet(Req q, boolean fav) {
        User me = me(q);
        if (me == null) return needLogin();
        String aid = q.s("aid");
        if (!articles.containsKey(aid)) return err("文章不存在");
        if (fav) setFav(favs(artFavs, me), aid, on(q));
        else set(artPraises.computeIfAbsent(aid, k -> new HashSet<>()), me.id, on(q));
        return ok("praiseNum", praiseNum(aid));
    }

    private Object favVideo(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        if (!videos.containsKey(q.s("vid"))) return err("视频不存在");
        setFav(favs(videoFavs, me), q.s("vid"), on(q));
        return ok();
    }

    private Object favList(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        LinkedHashMap<String, Long> f = favs(videoFavs, me);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String vid : newest(f)) {
            Map<String, Object> v = videos.get(vid);
            rows.add(obj("vid", vid, "title", v.get("title"), "vpic", v.get("vpic"), "hpic", v.get("hpic"), "desc", v.get("desc"),
                    "tips", v.get("tips"), "addTime", f.get(vid), "vtype", v.get("vtype"), "isSelect", false));
        }
        return ok("videoList", page(q, rows, 10));
    }

    // ------------------------------------------------------------------ video lists

    private boolean isFav(User u, String vid) {
        return favs(videoFavs, u).containsKey(vid);
    }

    private boolean playable(Map<String, Object> v) {
        return !sources(v, 1).isEmpty();
    }

    /** The row every video list sends. */
    private Map<String, Object> row(Map<String, Object> v, User u) {
        return obj("vid", v.get("vid"), "title", v.get("title"), "vpic", v.get("vpic"), "hpic", v.get("hpic"),
                "score", v.get("totalScore"), "desc", v.get("desc"), "tips", v.get("tips"), "vtype", v.get("vtype"),
                "tag", v.get("tag"), "maskLevel", 0, "isPlay", playable(v), "isFav", isFav(u, str(v, "vid")));
    }

    private List<Map<String, Object>> rows(List<?> vs, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : vs) {
            Map<String, Object> v = o instanceof Map ? map(o) : videos.get(String.valueOf(o));
            if (v != null) rows.add(row(v, u));
        }
        return rows;
    }

    private List<Map<String, Object>> byHot() {
        List<Map<String, Object>> l = new ArrayList<>(videos.values());
        l.sort(Comparator.comparingInt(v -> -num(v, "hot")));
        return l;
    }

    private Object hotList(Req q) {
        return ok("kv", obj("isPlay", playOn, "isAd", adsOn), "videoList", rows(page(q, byHot(), 15), me(q)));
    }

    /** Filters by year and by any catalogue type given ("all"/"全部" = no filter); a field "a/b" matches a or b. */
    private Object classicList(Req q) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : byHot()) {
            boolean keep = true;
            for (Object c : list(seed.get("catalogues"))) {
                String type = str(map(c), "type");
                String want = q.s(type);
                if (!want.isEmpty() && !want.equals("all") && !want.equals("全部")
                        && !Arrays.asList(str(v, type).split("/")).contains(want)) keep = false;
            }
            if (keep) l.add(v);
        }
        return ok("videoList", rows(page(q, l, 15), me(q)));
    }

    private Object weekStar(Req q) {
        Map<String, Object> w = map(seed.get("weekStar"));
        return ok("star", w.get("star"), "videoList", rows(page(q, list(w.get("vids")), 15), me(q)));
    }

    private Map<String, Object> themeView(Map<String, Object> t, User u) {
        return obj("tid", t.get("tid"), "title", t.get("title"), "img", t.get("img"), "intro", t.get("intro"),
                "clickNum", t.get("clickNum"), "videoList", rows(list(t.get("vids")), u));
    }

    private Object theme(Req q) {
        for (Object t : list(seed.get("themes"))) {
            if (str(map(t), "tid").equals(seed.get("featuredTheme"))) return ok(themeView(map(t), me(q)));
        }
        return err("专题不存在");
    }

    private Object ok(Map<String, Object> fields) {
        Map<String, Object> m = ok();
        m.putAll(fields);
        return m;
    }

    private Object themeList(Req q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object t : page(q, list(seed.get("themes")), 5)) rows.add(themeView(map(t), me(q)));
        return ok("themeList", rows);
    }

    /** Shows on air on "day" (yyyyMMdd, other digits-only forms tolerated): schedule offsets are days from today. */
    private Object schedule(Req q) {
        String d = q.s("day").replaceAll("\\D", "");
        LocalDate day = LocalDate.now();
        if (d.length() == 8) day = LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)),
                Integer.parseInt(d.substring(6)));
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        User me = me(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : list(seed.get("schedule"))) {
            Map<String, Object> s = map(o);
            Map<String, Object> v = videos.get(str(s, "vid"));
            if (v != null && num(s, "from") <= offset && offset <= num(s, "to")) {
                rows.add(obj("title", v.get("title"), "vid", v.get("vid"), "hpic", v.get("hpic"), "tips", s.get("tips"),
                        "ots", s.get("ots"), "isFav", isFav(me, str(v, "vid"))));
            }
        }
        return ok("videoList", page(q, rows, 10));
    }

    private Object search(Req q) {
        String w = q.s("word").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            List<Object> names = new ArrayList<>(list(v.get("aliases")));
            names.addAll(list(v.get("actors")));
            names.add(v.get("title"));
            boolean hit = false;
            for (Object n : names) hit |= !w.isEmpty() && String.valueOf(n).contains(w);
            if (hit) rows.add(obj("title", v.get("title"), "vpic", v.get("vpic"), "hpic", v.get("hpic"), "vid", v.get("vid")));
        }
        return ok("videoList", rows);
    }

    /** Other videos sharing a genre or an actor, by hot rank. */
    private Object related(Req q) {
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v == null) return err("视频不存在");
        Set<String> keys = new HashSet<>(Arrays.asList(str(v, "genre").split("/")));
        for (Object a : list(v.get("actors"))) keys.add(String.valueOf(a));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : byHot()) {
            Set<String> mine = new HashSet<>(Arrays.asList(str(o, "genre").split("/")));
            for (Object a : list(o.get("actors"))) mine.add(String.valueOf(a));
            mine.retainAll(keys);
            if (o != v && !mine.isEmpty()) l.add(o);
        }
        return ok("videoList", rows(l, me(q)));
    }

    // ------------------------------------------------------------------ one video

    private Object videoDetail(Req q) {
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v == null) return err("视频不存在");
        User me = me(q);
        List<Object> scoreList = new ArrayList<>();
        map(v.get("scores")).forEach((type, s) -> scoreList.add(obj("type", type, "score", s)));
        return ok("videoDetail", obj("vid", v.get("vid"), "title", v.get("title"), "vpic", v.get("vpic"),
                "totalScore", v.get("totalScore"), "intro", v.get("intro"), "genre", v.get("genre"), "tips", v.get("tips"),
                "release", v.get("release"), "seasonNo", v.get("seasonNo"), "scoreList", scoreList,
                "isFav", isFav(me, str(v, "vid")),
                "isScore", me != null && scores.getOrDefault(me.id, Collections.emptyMap()).containsKey(str(v, "vid"))));
    }

    private Object videoInfo(Req q) {
        List<Object> data = new ArrayList<>();
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v != null) {
            data.add(obj("updatetip", v.get("tips"), "datatype", 1, "iscollection", isFav(me(q), str(v, "vid")),
                    "imagelist", "[]", "introduction", v.get("intro"), "score", v.get("totalScore"), "pic", v.get("vpic"),
                    "actor", String.join(",", list(v.get("actors")).stream().map(String::valueOf).toArray(String[]::new)),
                    "year", v.get("year"), "ordertype", 0, "name", v.get("title"), "area", v.get("area"), "director", ""));
        }
        return obj("reCode", "0", "reMsg", "OK", "data", data);
    }

    private Object score(Req q) {
        User me = me(q);
        if (me == null) return needLogin();
        if (!videos.containsKey(q.s("vid"))) return err("视频不存在");
        scores.computeIfAbsent(me.id, k -> new HashMap<>()).put(q.s("vid"), Math.max(0, Math.min(10, q.n("score", 0))));
        logged("videos/video_score.do", q);
        return ok();
    }

    private Object videoSwitch(Req q) {
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v == null) return err("视频不存在");
        return ok("isPlay", playOn && playable(v), "isAd", adsOn, "area", config.get("area"));
    }

    private Object episodeList(Req q) {
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v == null) return err("视频不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : list(v.get("episodes"))) {
            Map<String, Object> e = map(o);
            rows.add(obj("eid", e.get("eid"), "seg", e.get("seg"), "title", "第" + e.get("seg") + "集", "desc", e.get("desc"),
                    "isShow", false));
        }
        return ok("segList", rows);
    }

    /** The synopsis: "synopsis" when the seed has one (the list then shows none), else "desc". */
    private Object episodeDetail(Req q) {
        Map<String, Object> e = episodes.get(q.s("eid"));
        if (e == null) return err("剧集不存在");
        return ok("content", e.containsKey("synopsis") ? e.get("synopsis") : e.get("desc"));
    }

    /** seg_list (all episodes) or down_seg (episodes with a download source). */
    private Object segList(Req q, boolean download) {
        Map<String, Object> v = videos.get(q.s("vid"));
        if (v == null) return err("视频不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : list(v.get("episodes"))) {
            Map<String, Object> e = map(o);
            if (download && downloads(v, num(e, "seg")).isEmpty()) continue;
            rows.add(obj("seg", str(e, "seg"), "title", "第" + e.get("seg") + "集", "eid", e.get("eid"), "hpic", v.get("hpic"),
                    "isMore", false, "isSelect", false, "vtag", 0));
        }
        return ok("playMode", v.get("playMode"), "redirctUrl", v.get("redirctUrl"), "segList", rows);
    }

    private static String fill(String addr, Map<String, Object> v, int seg) {
        return addr.replace("{vid}", str(v, "vid")).replace("{seg}", String.valueOf(seg));
    }

    /** Play sources of one episode: the video's own "sources" or the seed's defaultSources. */
    private List<Map<String, Object>> sources(Map<String, Object> v, int seg) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : list(v.containsKey("sources") ? v.get("sources") : seed.get("defaultSources"))) {
            Map<String, Object> s = new LinkedHashMap<>(map(o));
            s.put("addr", fill(str(s, "addr"), v, seg));
            l.add(s);
        }
        return l;
    }

    private List<Map<String, Object>> downloads(Map<String, Object> v, int seg) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : list(v.containsKey("download") ? v.get("download") : seed.get("defaultDownload"))) {
            l.add(obj("addr", fill(String.valueOf(o), v, seg)));
        }
        return l;
    }

    /** kv.js: the script zip when a version is set, else no update. */
    private Map<String, Object> js() {
        return scriptVersion > 0 ? obj("url", base + "script/urlparse.zip", "m5", md5(scriptZip), "v", String.valueOf(scriptVersion))
                : obj("url", "", "m5", "", "v", "0");
    }

    /** kv.jdk: the dex plugin when a version is set, else no update. */
    private Map<String, Object> jdk() {
        return scriptVersion > 0 ? obj("url", base + "script/jsDex.apk", "m5", md5(dexPlugin), "v", String.valueOf(scriptVersion))
                : obj("url", "", "m5", "", "v", "0");
    }

    private Object playList(Req q) {
        Map<String, Object> e = episodes.get(q.s("eid"));
        if (e == null) return err("剧集不存在");
        return ok("playList", sources(videos.get(str(e, "vid")), num(e, "seg")), "kv", obj("js", js()));
    }

    private Object downUrl(Req q) {
        Map<String, Object> e = episodes.get(q.s("eid"));
        if (e == null) return err("剧集不存在");
        return ok("playList", downloads(videos.get(str(e, "vid")), num(e, "seg")), "kv", obj("js", js()));
    }

    // ------------------------------------------------------------------ danmu

    /** Bilibili-style XML of the danmu of lekuid with begin <= time < begin+step (step defaults to 300). */
    private Object danmuPart(Req q) {
        int begin = q.n("begin", 0);
        int step = q.n("step", 0) <= 0 ? 300 : q.n("step", 300);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i>");
        for (int i = 0; i < danmu.size(); i++) {
            Danmu d = danmu.get(i);
            if (!d.lekuid.equals(q.s("lekuid")) || d.time < begin || d.time >= begin + step) continue;
            String text = d.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            b.append("<d p=\"").append(d.time).append(',').append(d.type).append(',').append(d.size).append(',')
                    .append(d.color).append(',').append(d.unix).append(",0,").append(d.user.isEmpty() ? "0" : d.user)
                    .append(',').append(i + 1).append("\">").append(text).append("</d>");
        }
        return new Raw("text/xml; charset=utf-8", b.append("</i>").toString());
    }

    private Object danmuAdd(Req q) {
        Danmu d = new Danmu();
        d.lekuid = q.s("lekuid");
        d.text = q.s("content");
        try {
            d.time = Double.parseDouble(q.s("livetime").trim());
        } catch (NumberFormatException e) {
            d.time = 0;
        }
        d.type = q.n("type", 1);
        d.size = q.n("fontsize", 25);
        d.color = q.n("fontcolor", -1) & 0xffffff;
        d.unix = q.n("unixtime", (int) (System.currentTimeMillis() / 1000));
        d.user = q.s("userid");
        danmu.add(d);
        return new Raw("text/plain; charset=utf-8", "ok");
    }

    // ------------------------------------------------------------------ ads

    private Object adSize(Req q) {
        List<Object> sizes = new ArrayList<>();
        for (int p = 1; adsOn && p <= 14; p++) {
            sizes.add(obj("position", String.valueOf(p), "adsize", List.of(obj("name", "leku", "size", 100))));
        }
        return ok("defaultSize", obj("name", "leku", "size", "100"), "sizeList", sizes);
    }

    /** One house ad per slot (type) while ads are on; each request is logged. */
    private Object houseAd(String path, Req q) {
        logged(path, q);
        Map<String, Object> a = map(config.get("houseAd"));
        List<Object> detail = new ArrayList<>();
        if (adsOn) {
            detail.add(obj("adid", "leku" + q.s("type"), "ctype", a.get("ctype"), "h5", a.get("h5"), "pkgname", a.get("pkgname"),
                    "title", a.get("title"), "pic", a.get("pic")));
        }
        return ok("adtype", q.n("type", 0), "ratioList", "", "detail", detail);
    }
}
