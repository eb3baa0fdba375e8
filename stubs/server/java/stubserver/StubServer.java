// Stand-in for the app's servers: one HTTPS server on a loopback address that answers, for every host the app
// calls, the endpoints the app uses. Answers are computed from data.json (loaded at start and by reset())
// and from the requests seen since; uploads are kept in memory and served under /files/ with the files beside
// data.json. Users are told apart by the sso_token they send.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final String LOGIN = "请先登录";
    private static StubServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path dataFile = Path.of(System.getProperty("stub.data", "stubs/server/data.json"));
    private final Path filesDir = dataFile.resolveSibling("files");
    /** The port as URLs must carry it: empty on 443. */
    private final String port;
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Videos already served to a short-video feed, by token and section. */
    private final Map<String, Set<String>> feeds = new HashMap<>();
    private JsonObject data;
    private int nextId;

    private record Part(String filename, byte[] bytes) {
    }

    private StubServer(int port) {
        this.port = port == 443 ? "" : ":" + port;
        reset();
    }

    /** Starts the server once per JVM (address stub.host, port stub.port, keystore stub.keystore) and returns it. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        int port = Integer.getInteger("stub.port", 443);
        String host = System.getProperty("stub.host", "127.0.0.1");
        StubServer stub = new StubServer(port);
        try {
            char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/stub-keystore.p12")))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ServerSocket server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host));
            ExecutorService connections = Executors.newCachedThreadPool(r -> daemon(r, "stub-connection"));
            daemon(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        connections.execute(() -> stub.serve(socket));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "stub-server").start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("stub: listening on " + host + ":" + port);
        return instance = stub;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Reloads data.json and forgets everything learnt from requests. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        nextId = data.get("next_id").getAsInt();
        uploads.clear();
        feeds.clear();
    }

    /** Replaces one top-level entry of the data (e.g. "version") until the next reset. */
    public synchronized StubServer set(String key, String json) {
        data.add(key, JsonParser.parseString(json));
        return this;
    }

    /**
     * HTTP/1.1 on one connection, request after request. The JDK's HttpServer is not used: it refuses request
     * paths that begin with "//", and the app posts to "https://api.example//v2/user_channel/updateChannelConfig".
     */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (String line = line(in); line != null && !line.isEmpty(); line = line(in)) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
                    out.flush();
                }
                byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? chunked(in)
                        : in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
                String target = request[1];
                String path = target.replaceAll("\\?.*", "").replaceAll("/+", "/");
                int status = 200;
                Object answer;
                try {
                    Map<String, String> p = new HashMap<>();
                    Map<String, Part> files = new HashMap<>();
                    form(p, target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
                    String type = headers.getOrDefault("content-type", "");
                    if (type.startsWith("multipart/")) {
                        multipart(new String(body, ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
                    } else if (type.contains("json")) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet()) {
                            p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    } else {
                        form(p, new String(body, UTF_8));
                    }
                    synchronized (this) {
                        answer = route(host, path, p, files);
                    }
                    if (answer == null) {
                        status = 404;
                        answer = "not found";
                    }
                } catch (RuntimeException e) {
                    status = 500;
                    answer = e.toString();
                }
                byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(UTF_8);
                String type = answer instanceof JsonElement ? "application/json;charset=utf-8"
                        : answer instanceof String ? "text/plain;charset=utf-8" : URLConnection.guessContentTypeFromName(path);
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                        + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                        + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(ISO_8859_1));
                out.write(bytes);
                out.flush();
                System.out.println("stub: " + request[0] + " https://" + host + path + " -> " + status);
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away or the handshake failed: the connection ends
        }
    }

    /** Answers one request: a JSON element, the bytes of a file, or null (404). */
    private Object route(String host, String path, Map<String, String> p, Map<String, Part> files) {
        String token = p.getOrDefault("sso_token", "");
        JsonObject user = user(token);
        switch (path) {
            case "/v2/page/menu_list":
                return ok(menu(user));
            case "/v2/user_channel/updateChannelConfig":
                if (user == null) return fail(LOGIN);
                user.addProperty("channel_ids", p.getOrDefault("channel_ids", ""));
                return ok(null);
            case "/v3/index/adv": {
                JsonArray pics = new JsonArray();
                for (JsonObject a : list(data, "adv")) {
                    pics.add(obj("img_path", url(s(a, "image")), "duration", s(a, "duration")));
                }
                return ok(pics);
            }
            case "/v3/page/quick_btn": {
                JsonObject q = data.getAsJsonObject("quick_btn");
                return ok(obj("image", url(s(q, "image")), "url", s(q, "url")));
            }
            case "/api/download/android": {
                JsonObject v = data.getAsJsonObject("version");
                return ok(obj("version", s(v, "version"), "subject", s(v, "subject"), "is_forced", v.get("is_forced"),
                        "url", "https://download.example" + port + "/app/" + s(v, "file")));
            }
            case "/v2/user/bindRegistrationId":
                if (user == null) return fail(LOGIN);
                user.addProperty("registration_id", p.getOrDefault("registration_id", ""));
                return ok(null);
            case "/v3/upload/index": {
                Part file = files.get("file");
                if (file == null) return fail("请选择文件");
                String name = nextId++ + file.filename().replaceFirst(".*?(\\.\\w+)?$", "$1").toLowerCase();
                uploads.put(name, file.bytes());
                return ok(obj("url", "https://api.example" + port + "/files/" + name));
            }
            case "/v2/live/liveDetail": {
                JsonObject live = find("lives", "id", p.get("liveid"));
                if (live == null) return fail("直播不存在");
                JsonObject owner = find("users", "userId", s(live, "owner"));
                return ok(obj("live", live(live), "user_info", obj("userId", s(owner, "userId"), "nickname", s(owner, "nickname"),
                        "avatar", url(s(owner, "avatar")), "userSig", s(owner, "userSig")), "hkList", arr(live, "replays")));
            }
            case "/v2/live/RonghehaoLiveDetail": {
                if (user == null) return fail(LOGIN);
                JsonObject mine = null;
                for (JsonObject live : list(data, "lives")) {
                    if (s(live, "owner").equals(s(user, "userId"))) mine = live;
                }
                return mine == null ? fail("暂无直播") : ok(live(mine));
            }
            case "/v2/live/createLive": {
                if (user == null) return fail(LOGIN);
                if (p.getOrDefault("title", "").isEmpty()) return fail("请输入标题");
                if (p.getOrDefault("thumb", "").isEmpty()) return fail("请上传封面");
                int id = nextId++;
                arr(data, "lives").add(obj("id", id, "owner", user.get("userId"), "live_type", p.get("live_type"), "name", p.get("title"),
                        "thumb", p.get("thumb"), "pushurl", s(data, "push_url") + id, "pushing", 0, "goods", goodsIds(p.get("goods_list"))));
                return ok(obj("id", id));
            }
            case "/v2/ronghehao/publishShortVideo":
                return publishVideo(user, p);
            case "/v3/page/short_video_list":
                return ok(obj("list_rows", videoPage(token, p)));
            case "/v2/info/recordShare": {
                String id = p.getOrDefault("info_id", "");
                if (id.isEmpty()) return fail("缺少info_id");
                JsonObject shares = data.getAsJsonObject("shares");
                shares.addProperty(id, shares(id) + 1);
                return ok(obj("share_num", shares(id)));
            }
            case "/v2/comment/index":
                return ok(comments(p));
            case "/v2/comment/publish": {
                if (user == null) return fail(LOGIN);
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) return fail("评论内容不能为空");
                if (find("videos", "infoid", p.get("info_id")) == null) return fail("内容不存在");
                int id = nextId++;
                arr(data, "comments").add(obj("id", id, "info_id", p.get("info_id"), "parent_id", p.getOrDefault("parent_id", "0"),
                        "user_id", user.get("userId"), "content", content, "time", System.currentTimeMillis() / 1000));
                return ok(obj("id", id));
            }
            case "/v2/like/opt":
            case "/v2/like/unopt": {
                if (user == null) return fail(LOGIN);
                JsonObject video = find("videos", "infoid", p.get("info_id"));
                if (video == null) return fail("内容不存在");
                boolean like = path.endsWith("/opt");
                JsonArray likedBy = arr(video, "liked_by");
                if (likedBy.contains(new JsonPrimitive(token)) == like) return fail(like ? "已经点过赞了" : "还没有点赞");
                if (like) likedBy.add(token);
                else likedBy.remove(new JsonPrimitive(token));
                video.addProperty("like_num", video.get("like_num").getAsInt() + (like ? 1 : -1));
                return ok(obj("like_num", video.get("like_num")));
            }
            case "/v2/ronghehao/subscribe": {
                if (user == null) return fail(LOGIN);
                String id = p.getOrDefault("ronghehao_id", "");
                if (find("ronghehao", "id", id) == null) return fail("融合号不存在");
                if (!arr(user, "subscribes").contains(new JsonPrimitive(id))) arr(user, "subscribes").add(id);
                return ok(null);
            }
            case "/v2/ronghehao/subscribeInfo": {
                JsonPrimitive id = new JsonPrimitive(p.getOrDefault("ronghehao_id", ""));
                return ok(obj("is_subscribe", user != null && arr(user, "subscribes").contains(id) ? 1 : 0));
            }
            case "/fenxiao/api/goods/list":
                return ok(goodsPage(token, p));
            case "/fenxiao/api/goodscollect/add": {
                if (user == null) return fail(LOGIN);
                if (find("goods", "goods_id", p.get("goods_id")) == null) return fail("商品不存在");
                JsonObject collect = collect(token, p.get("goods_id"), p.get("sku_id"));
                if (collect == null) {
                    collect = obj("collect_id", nextId++, "token", token, "goods_id", p.get("goods_id"), "sku_id", p.get("sku_id"),
                            "site_id", p.get("site_id"));
                    arr(data, "collects").add(collect);
                }
                return ok(s(collect, "collect_id"));
            }
            case "/fenxiao/api/goodscollect/delete": {
                if (user == null) return fail(LOGIN);
                JsonObject collect = find("collects", "collect_id", p.get("collect_id"));
                if (collect == null || !s(collect, "token").equals(token)) return fail("收藏不存在");
                arr(data, "collects").remove(collect);
                return ok(null);
            }
            case "/api/pay/order":
                return order(p);
            default:
                if (path.startsWith("/files/")) return file(path.substring(7));
                if (path.startsWith("/radio/")) return wav();
                if (host.equals("download.example") && path.equals("/app/" + s(data.getAsJsonObject("version"), "file"))) return apk();
                return null;
        }
    }

    /** The menu; entries marked "channels" carry the channels, in the order the user saved. */
    private JsonArray menu(JsonObject user) {
        JsonArray channels = data.getAsJsonArray("channels");
        if (user != null && user.has("channel_ids")) {
            channels = new JsonArray();
            for (String id : s(user, "channel_ids").split(",")) {
                JsonObject channel = find("channels", "id", id.trim());
                if (channel != null) channels.add(channel);
            }
        }
        JsonArray menu = new JsonArray();
        for (JsonObject m : list(data, "menu")) {
            JsonObject entry = m.deepCopy();
            if (entry.has("channels")) {
                entry.remove("channels");
                entry.add("pages", channels);
            }
            menu.add(entry);
        }
        return menu;
    }

    /**
     * One page of the short-video feed. The first page (section_content_id) starts at that video and goes on with
     * its section; later pages (section_id, ronghehao_id) go on with that section's videos of that ronghehao. Each
     * video is served once per feed.
     */
    private JsonArray videoPage(String token, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        List<JsonObject> page = new ArrayList<>();
        String section;
        String ronghehao = null;
        Set<String> seen;
        if (p.containsKey("section_content_id")) {
            JsonObject first = find("videos", "section_content_id", p.get("section_content_id"));
            if (first == null) return new JsonArray();
            section = s(first, "section_id");
            seen = new HashSet<>(Set.of(s(first, "infoid")));
            feeds.put(token + "|" + section, seen);
            page.add(first);
        } else {
            section = p.getOrDefault("section_id", "");
            ronghehao = p.getOrDefault("ronghehao_id", "");
            seen = feeds.computeIfAbsent(token + "|" + section, k -> new HashSet<>());
        }
        for (JsonObject v : list(data, "videos")) {
            if (page.size() < size && s(v, "section_id").equals(section)
                    && (ronghehao == null || s(v, "ronghehao_id").equals(ronghehao)) && seen.add(s(v, "infoid"))) {
                page.add(v);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject v : page) {
            String id = s(v, "infoid");
            JsonObject r = find("ronghehao", "id", s(v, "ronghehao_id"));
            int comments = 0;
            for (JsonObject c : list(data, "comments")) {
                if (s(c, "info_id").equals(id)) comments++;
            }
            JsonObject info = obj("id", v.get("infoid"), "thumb", url(s(v, "thumb")), "comment_num", comments,
                    "like_num", v.get("like_num"), "share_num", shares(id), "ronghehao_id", v.get("ronghehao_id"),
                    "ronghehao", obj("id", r.get("id"), "name", s(r, "name"), "image", url(s(r, "image"))),
                    "video", obj("video", url(s(v, "video"))), "goods", goodsBeans(arr(v, "goods")));
            rows.add(obj("infoid", v.get("infoid"), "section_id", v.get("section_id"), "section_content_id", v.get("section_content_id"),
                    "title", s(v, "title"), "description", s(v, "description"),
                    "is_like", arr(v, "liked_by").contains(new JsonPrimitive(token)) ? 1 : 0, "info", info));
        }
        return rows;
    }

    private JsonElement publishVideo(JsonObject user, Map<String, String> p) {
        if (user == null) return fail(LOGIN);
        if (p.getOrDefault("title", "").isEmpty()) return fail("请输入标题");
        if (p.getOrDefault("cover_url", "").isEmpty()) return fail("请上传封面");
        if (p.getOrDefault("video_url", "").isEmpty()) return fail("请上传视频");
        JsonArray goods = goodsIds(p.get("goods_list"));
        int id = nextId++;
        arr(data, "videos").add(obj("infoid", id, "section_id", data.get("publish_section_id"), "section_content_id", id,
                "title", p.get("title"), "description", p.getOrDefault("description", ""), "thumb", p.get("cover_url"),
                "video", p.get("video_url"), "ronghehao_id", user.get("ronghehao_id"), "goods", goods, "like_num", 0,
                "video_duration", p.get("video_duration"), "video_size", p.get("video_size")));
        return ok(obj("infoid", id, "section_content_id", id));
    }

    /** Comments of info_id, newest first, page by page (page, size). */
    private JsonObject comments(Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : list(data, "comments")) {
            if (s(c, "info_id").equals(p.getOrDefault("info_id", ""))) all.add(c);
        }
        all.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong()).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject c : page(all, p.get("page"), p.get("size"))) {
            JsonObject u = find("users", "userId", s(c, "user_id"));
            rows.add(obj("id", c.get("id"), "info_id", c.get("info_id"), "parent_id", c.get("parent_id"), "content", s(c, "content"),
                    "updatetime", c.get("time"), "user", obj("user_id", u.get("userId"), "nickname", s(u, "nickname"), "avatar", url(s(u, "avatar")))));
        }
        return obj("list_rows", rows, "total", all.size());
    }

    /** Goods sorted by order (sale_num, date, discount_price; sort asc or desc, default desc), one page of them. */
    private JsonObject goodsPage(String token, Map<String, String> p) {
        List<JsonObject> goods = list(data, "goods");
        String order = p.getOrDefault("order", "");
        if (List.of("sale_num", "date", "discount_price").contains(order)) {
            Comparator<JsonObject> c = order.equals("date") ? Comparator.comparing((JsonObject g) -> s(g, "date"))
                    : Comparator.comparingDouble((JsonObject g) -> g.get(order).getAsDouble());
            goods.sort("asc".equals(p.get("sort")) ? c : c.reversed());
        }
        JsonArray rows = new JsonArray();
        for (JsonObject g : page(goods, p.get("page"), p.get("page_size"))) {
            JsonObject row = g.deepCopy();
            JsonObject collect = collect(token, s(g, "goods_id"), s(g, "sku_id"));
            row.addProperty("sku_image", url(s(g, "sku_image")));
            row.addProperty("is_collect", collect == null ? 0 : 1);
            row.addProperty("collect_id", collect == null ? -1 : collect.get("collect_id").getAsInt());
            row.addProperty("is_selected", 0);
            rows.add(row);
        }
        return obj("list", rows, "total", goods.size());
    }

    /** Creates an unpaid order for the amount in the posted config; the payment answer is not wrapped. */
    private JsonObject order(Map<String, String> p) {
        String amount = p.getOrDefault("payAmount", "");
        if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            return obj("returnCode", "9999", "returnMsg", "金额错误");
        }
        int id = nextId++;
        JsonObject order = obj("outTradeNo", "T" + id, "orderToken", UUID.randomUUID().toString(),
                "payAmount", amount, "status", "unpaid");
        arr(data, "orders").add(order);
        return obj("returnCode", "0000", "returnMsg", "success", "outTradeNo", s(order, "outTradeNo"),
                "orderToken", s(order, "orderToken"), "status", "unpaid");
    }

    private JsonObject live(JsonObject live) {
        return obj("id", live.get("id"), "name", s(live, "name"), "thumb", url(s(live, "thumb")), "pushurl", s(live, "pushurl"),
                "pushing", live.get("pushing"), "goods", goodsBeans(arr(live, "goods")));
    }

    /** The goods_id of each goods in a posted goods_list (the app's RelatedCommodityResp list items as JSON). */
    private static JsonArray goodsIds(String goodsList) {
        JsonArray ids = new JsonArray();
        for (JsonElement g : JsonParser.parseString(goodsList == null ? "[]" : goodsList).getAsJsonArray()) {
            ids.add(g.getAsJsonObject().get("goods_id"));
        }
        return ids;
    }

    /** The goods of the given ids as the app's GoodsBean (gimg, gurl, gprice). */
    private JsonArray goodsBeans(JsonArray ids) {
        JsonArray beans = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject g = find("goods", "goods_id", id.getAsString());
            beans.add(obj("gimg", url(s(g, "sku_image")), "gurl", s(g, "url"), "gprice", s(g, "discount_price")));
        }
        return beans;
    }

    /** The user of a token, made on first sight with an own ronghehao; null for no token. */
    private JsonObject user(String token) {
        if (token.isEmpty()) return null;
        JsonObject user = find("users", "token", token);
        if (user == null) {
            int id = nextId++;
            String avatar = s(data, "default_avatar");
            arr(data, "ronghehao").add(obj("id", id, "name", "用户" + id, "image", avatar));
            user = obj("token", token, "userId", id, "nickname", "用户" + id, "avatar", avatar, "userSig", "sig-" + id, "ronghehao_id", id);
            arr(data, "users").add(user);
        }
        return user;
    }

    private JsonObject collect(String token, String goodsId, String skuId) {
        for (JsonObject c : list(data, "collects")) {
            if (s(c, "token").equals(token) && s(c, "goods_id").equals(goodsId) && s(c, "sku_id").equals(skuId)) return c;
        }
        return null;
    }

    private int shares(String infoId) {
        JsonObject shares = data.getAsJsonObject("shares");
        return shares.has(infoId) ? shares.get(infoId).getAsInt() : 0;
    }

    private byte[] file(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        try {
            Path file = filesDir.resolve(name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : name.endsWith(".wav") ? wav() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A radio stream or a missing .wav (the seed videos), made here: one second of a 440 Hz tone (16-bit mono PCM, 8 kHz). */
    private static byte[] wav() {
        int rate = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(ISO_8859_1)).putInt(2 * rate);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    /** The update's apk: a zip holding the version it announces. */
    private byte[] apk() {
        JsonObject v = data.getAsJsonObject("version");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((s(v, "version") + "\n" + s(v, "subject") + "\n").getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private String url(String file) {
        return file.isEmpty() || file.startsWith("http") ? file : "https://api.example" + port + "/files/" + file;
    }

    private JsonObject ok(Object data) {
        return obj("code", 1, "msg", "success", "data", data);
    }

    private JsonObject fail(String msg) {
        return obj("code", 0, "msg", msg);
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(data, key)) {
            if (s(o, field).equals(value)) return o;
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, String page, String size) {
        int n = Integer.parseInt(size == null ? "10" : size);
        int from = Math.min(all.size(), (Integer.parseInt(page == null ? "1" : page) - 1) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data; body is the raw bytes read as ISO-8859-1 so that offsets are byte offsets. */
    private static void multipart(String body, String boundary, Map<String, String> p, Map<String, Part> files) {
        String delimiter = "--" + boundary;
        for (int i = body.indexOf(delimiter); i >= 0 && !body.startsWith("--", i + delimiter.length()); ) {
            int start = body.indexOf("\r\n\r\n", i) + 4;
            int end = body.indexOf("\r\n" + delimiter, start);
            String head = new String(body.substring(i, start).getBytes(ISO_8859_1), UTF_8);
            byte[] content = body.substring(start, end).getBytes(ISO_8859_1);
            String filename = attribute(head, "filename");
            if (filename != null) files.put(attribute(head, "name"), new Part(filename, content));
            else p.put(attribute(head, "name"), new String(content, UTF_8));
            i = end + 2;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** One header line without its CRLF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return line.size() == 0 ? null : line.toString(ISO_8859_1);
            if (b != '\r') line.write(b);
        }
        return line.toString(ISO_8859_1);
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(line(in).replaceAll(";.*", "").trim(), 16)) > 0; line(in)) {
            body.write(in.readNBytes(size));
        }
        for (String trailer = line(in); trailer != null && !trailer.isEmpty(); trailer = line(in)) {
            // trailers are not used
        }
        return body.toByteArray();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
