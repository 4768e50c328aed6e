// Stand-in for the app's own backend (BaseOkHttpX.serviceUrl), which cannot be reached here:
// accounts, tokens, coins, sign-in, card keys, profile edits, avatars and coin charges, all held
// in memory.
package com.gartaria.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Backend implements StubServer.Host {

    static final String PREFIX = "/api";
    static final String BASE_URL = "https://your-api-host.example" + PREFIX;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int LANZOU_COST = 2;
    static final int RANDOM_ANIME_COST = 1;
    static final int SHORT_VIDEO_COST = 2;
    /** The platforms the short video parser takes, by the host their links carry. */
    static final String[][] PLATFORMS = {{"抖音", "douyin.com"}, {"快手", "kuaishou.com"}, {"哔哩哔哩", "bilibili.com"}};

    static final class User {
        final String username;
        final String password;
        String displayName;
        String bio = "";
        String avatarUrl = "";
        int coins;
        int totalEarned;
        int signInStreak;
        LocalDate lastSignIn;
        boolean admin;
        boolean banned;
        String banUntil = "";
        int downloads;
        final List<JSONObject> records = new ArrayList<>();

        User(String username, String password, String displayName, int coins) {
            this.username = username;
            this.password = password;
            this.displayName = displayName;
            this.coins = coins;
            this.totalEarned = coins;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> cardKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    /** The author's posts; tests may empty it to see the empty state. */
    final List<String[]> authorPosts = new ArrayList<>();

    Backend() {
        add(new User("demo", "demo123", "演示用户", 20));
        add(new User("alice", "alice123", "爱丽丝", 30));
        add(new User("bob", "bob123", "鲍勃", 30));
        add(new User("carol", "carol123", "卡罗尔", 0));
        add(new User("poor", "poor123", "穷用户", 0));
        User admin = add(new User("admin", "admin123", "管理员", 500));
        admin.admin = true;
        User banned = add(new User("banned", "banned123", "违规用户", 10));
        banned.banned = true;
        banned.banUntil = "2099-12-31 00:00:00";
        cardKeys.put("CARD-100", 100);
        cardKeys.put("CARD-50", 50);
        cardKeys.put("VIP-2026", 200);
        try {
            files.put("/files/author.png", StubServer.drawImage(128, 128, new Color(0x3F51B5), "作者"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        authorPosts.add(new String[]{"新版本上线", "工具箱新增了短视频解析和随机动漫图。", "2026-11-20 10:00:00"});
        authorPosts.add(new String[]{"壁纸更新", "本周新增了一批横屏壁纸。", "2026-12-01 09:30:00"});
    }

    private User add(User user) {
        users.put(user.username, user);
        return user;
    }

    @Override
    public void handle(StubServer.Request request) throws IOException {
        String path = request.path.startsWith(PREFIX) ? request.path.substring(PREFIX.length()) : request.path;
        try {
            route(request, path);
        } catch (JSONException e) {
            request.sendJson(500, fail("SERVER_ERROR", String.valueOf(e)));
        }
    }

    private void route(StubServer.Request request, String path) throws IOException, JSONException {
        if (path.startsWith("/files/")) {
            byte[] bytes = files.get(path);
            if (bytes == null) {
                request.send(404, "text/plain", new byte[0]);
            } else {
                request.send(200, path.endsWith(".mp4") ? "video/mp4" : "image/png", bytes);
            }
            return;
        }
        if (path.equals("/auth/login") && request.method.equals("POST")) {
            Map<String, String> form = request.params();
            User user = users.get(form.getOrDefault("username", ""));
            if (user == null || !user.password.equals(form.get("password"))) {
                request.sendJson(401, fail("INVALID_CREDENTIALS", "用户名或密码错误"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.username);
            request.sendJson(200, ok(new JSONObject().put("token", token).put("user", profile(user))));
            return;
        }
        if (Catalog.handle(request, path)) {
            return;
        }
        switch (path) {
            case "/author":
                author(request);
                return;
            case "/help":
                help(request);
                return;
            case "/leaderboard":
                leaderboard(request);
                return;
            default:
        }
        User user = authorized(request);
        if (user == null) {
            request.sendJson(401, fail("UNAUTHORIZED", "登录已失效，请重新登录"));
            return;
        }
        synchronized (user) {
            switch (path) {
                case "/users/me":
                    request.sendJson(200, ok(profile(user)));
                    break;
                case "/users/me/sign-in":
                    signIn(request, user);
                    break;
                case "/users/card-keys/redeem":
                    redeem(request, user);
                    break;
                case "/users/me/update":
                    update(request, user);
                    break;
                case "/users/me/avatar":
                    avatar(request, user);
                    break;
                case "/downloads/lanzou/consume":
                    charge(request, user, LANZOU_COST, "蓝奏云解析：" + request.params().getOrDefault("action", ""));
                    break;
                case "/users/me/coin-records":
                    request.sendJson(200, ok(new JSONArray(user.records)));
                    break;
                case "/coin-tasks":
                    request.sendJson(200, ok(tasks(user)));
                    break;
                case "/feedback":
                    feedback(request, user);
                    break;
                case "/video-tools/short-video/config":
                    shortVideoConfig(request, user);
                    break;
                case "/video-tools/short-video/parse":
                    shortVideoParse(request, user);
                    break;
                case "/random-anime/consume":
                    charge(request, user, RANDOM_ANIME_COST, "保存随机动漫图");
                    break;
                default:
                    request.sendJson(404, fail("NOT_FOUND", "接口不存在"));
            }
        }
    }

    /** The user behind the request's bearer token, or null. */
    User authorized(StubServer.Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String username = tokens.get(header.substring(7).trim());
        return username == null ? null : users.get(username);
    }

    private void signIn(StubServer.Request request, User user) throws IOException, JSONException {
        LocalDate today = LocalDate.now();
        if (today.equals(user.lastSignIn)) {
            request.sendJson(409, fail("ALREADY_SIGNED_IN", "今日已签到"));
            return;
        }
        user.signInStreak = today.minusDays(1).equals(user.lastSignIn) ? user.signInStreak + 1 : 1;
        user.lastSignIn = today;
        int reward = Math.min(5 + user.signInStreak - 1, 10);
        earn(user, reward, "sign_in", "每日签到");
        request.sendJson(200, ok(new JSONObject().put("reward", reward).put("balance", user.coins)
                .put("streak", user.signInStreak)));
    }

    private void redeem(StubServer.Request request, User user) throws IOException, JSONException {
        String code = request.params().getOrDefault("code", "").trim();
        Integer value = cardKeys.remove(code);
        if (value == null) {
            request.sendJson(400, fail("CARD_KEY_INVALID", "卡密无效或已被使用"));
            return;
        }
        earn(user, value, "redeem", "兑换卡密 " + code);
        request.sendJson(200, ok(new JSONObject().put("reward", value).put("balance", user.coins)));
    }

    private void update(StubServer.Request request, User user) throws IOException, JSONException {
        JSONObject body = request.json();
        String displayName = body.optString("displayName", "").trim();
        if (displayName.isEmpty()) {
            request.sendJson(400, fail("INVALID_DISPLAY_NAME", "昵称不能为空"));
            return;
        }
        user.displayName = displayName;
        user.bio = body.optString("bio", user.bio);
        user.avatarUrl = body.optString("avatarUrl", user.avatarUrl);
        request.sendJson(200, ok(profile(user)));
    }

    private void avatar(StubServer.Request request, User user) throws IOException, JSONException {
        byte[] image = request.multipartFile();
        if (image == null || image.length == 0) {
            request.sendJson(400, fail("INVALID_FILE", "未收到图片"));
            return;
        }
        String path = "/files/avatars/" + user.username + "-" + UUID.randomUUID() + ".png";
        files.put(path, image);
        request.sendJson(200, ok(new JSONObject().put("url", BASE_URL + path)));
    }

    private void shortVideoConfig(StubServer.Request request, User user) throws IOException, JSONException {
        JSONArray names = new JSONArray();
        for (String[] platform : PLATFORMS) {
            names.put(platform[0]);
        }
        request.sendJson(200, ok(new JSONObject().put("cost", SHORT_VIDEO_COST).put("balance", user.coins).put("platforms", names)));
    }

    /** A link of a listed platform yields a video made for it, for the cost in coins. */
    private void shortVideoParse(StubServer.Request request, User user) throws IOException, JSONException {
        String url = request.params().getOrDefault("url", "").trim();
        String platform = null;
        for (String[] candidate : PLATFORMS) {
            if (url.matches("https?://([\\w-]+\\.)*" + candidate[1].replace(".", "\\.") + "(/.*)?")) {
                platform = candidate[0];
            }
        }
        if (platform == null) {
            request.sendJson(400, fail("UNSUPPORTED_PLATFORM", "暂不支持该链接，请粘贴抖音、快手或哔哩哔哩的分享链接"));
            return;
        }
        if (user.coins < SHORT_VIDEO_COST) {
            request.sendJson(402, fail("INSUFFICIENT_BALANCE", "金币不足"));
            return;
        }
        user.coins -= SHORT_VIDEO_COST;
        record(user, -SHORT_VIDEO_COST, "consume", "短视频解析");
        // Nothing is fetched from the link. Instead, the returned video is built from the link's
        // hash: the same link always gives the same key, file name and tone, and two links with
        // the same hash share one file.
        String key = Integer.toHexString(url.hashCode());
        files.put("/files/videos/" + key + ".mp4", video(key));
        JSONObject result = new JSONObject().put("title", platform + "视频 " + key).put("type", platform)
                .put("cover", BASE_URL + "/images/" + Math.abs(url.hashCode() % 200 + 1) + "-0.png")
                .put("downloadUrl", BASE_URL + "/files/videos/" + key + ".mp4");
        request.sendJson(200, ok(new JSONObject().put("balance", user.coins).put("cost", SHORT_VIDEO_COST).put("result", result)));
    }

    /**
     * A playable MP4 file: one track of raw 16-bit PCM ('sowt'), the tone of Music.tone at a pitch
     * made from the key, which players read without a decoder.
     */
    private static byte[] video(String key) {
        // The pitch is derived from the key, not from any video behind the link. It is 220 +
        // floorMod(hash, 40) × 20 Hz, so it always falls between 220 and 1000 Hz in steps of 20.
        // For example, a remainder of 7 gives 360 Hz.
        byte[] wav = Music.tone(220 + Math.floorMod(key.hashCode(), 40) * 20);
        int rate = 8000;
        int samples = (wav.length - 44) / 2;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] sampleEntry = box("sowt", ints(0, 1, 0, 0, 1 << 16 | 16, 0, rate << 16));
        byte[] table = box("stbl", box("stsd", ints(0, 1), sampleEntry), box("stts", ints(0, 1, samples, 1)),
                box("stsc", ints(0, 1, 1, samples, 1)), box("stsz", ints(0, 2, samples)), box("stco", ints(0, 1, 0)));
        byte[] media = box("mdia", box("mdhd", ints(0, 0, 0, rate, samples, 0x55C40000)),
                box("hdlr", ints(0, 0, 0x736F756E, 0, 0, 0), new byte[1]),
                box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), table));
        byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, rate, samples, 0x10000, 0x01000000, 0, 0), ints(matrix), ints(0, 0, 0, 0, 0, 0, 2)),
                box("trak", box("tkhd", ints(7, 0, 0, 1, 0, samples, 0, 0, 0, 0x01000000), ints(matrix), ints(0, 0)), media));
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200),
                "isommp41".getBytes(StandardCharsets.US_ASCII));
        // stco, the last box of moov, points at the samples inside mdat, which follows moov.
        ByteBuffer.wrap(moov).putInt(moov.length - 4, ftyp.length + moov.length + 8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(ftyp);
        file.writeBytes(moov);
        file.writeBytes(box("mdat", Arrays.copyOfRange(wav, 44, wav.length)));
        return file.toByteArray();
    }

    /** An MP4 box of the given type holding the parts. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        out.writeBytes(ints(size));
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer out = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    /** Deducts the cost, or refuses with INSUFFICIENT_BALANCE; banned users are refused. */
    void charge(StubServer.Request request, User user, int cost, String description) throws IOException, JSONException {
        if (user.banned) {
            request.sendJson(403, fail("USER_BANNED", "账号已被封禁"));
            return;
        }
        if (user.coins < cost) {
            request.sendJson(402, fail("INSUFFICIENT_BALANCE", "金币不足，需要 " + cost + " 金币，当前余额 " + user.coins));
            return;
        }
        user.coins -= cost;
        if (cost == LANZOU_COST) {
            user.downloads++;
        }
        record(user, -cost, "consume", description);
        request.sendJson(200, ok(new JSONObject().put("cost", cost).put("balance", user.coins)));
    }

    private void author(StubServer.Request request) throws IOException, JSONException {
        JSONArray posts = new JSONArray();
        for (String[] post : authorPosts) {
            posts.put(new JSONObject().put("title", post[0]).put("content", post[1]).put("publishedAt", post[2]));
        }
        request.sendJson(200, ok(new JSONObject().put("name", "酷软工坊作者").put("bio", "独立开发者，做一些好玩的小工具。")
                .put("avatarUrl", BASE_URL + "/files/author.png").put("posts", posts)));
    }

    private void help(StubServer.Request request) throws IOException, JSONException {
        JSONArray entries = new JSONArray()
                .put(new JSONObject().put("title", "如何获得金币").put("content", "每日签到、兑换卡密都可以获得金币。"))
                .put(new JSONObject().put("title", "下载的文件在哪里").put("content", "在“我的-下载管理”中查看、导出或删除已下载的文件。"))
                .put(new JSONObject().put("title", "账号被封禁怎么办").put("content", "封禁期间无法使用金币功能，到期后自动解封。"));
        request.sendJson(200, ok(entries));
    }

    /** Users ranked by the board's figure; the banned board lists banned users. */
    private void leaderboard(StubServer.Request request) throws IOException, JSONException {
        String type = request.query.getOrDefault("type", "sign_in");
        List<User> ranked = new ArrayList<>();
        for (User user : users.values()) {
            if (user.banned == type.equals("banned")) {
                ranked.add(user);
            }
        }
        ranked.sort((a, b) -> Integer.compare(metric(b, type), metric(a, type)));
        JSONArray rows = new JSONArray();
        for (User user : ranked) {
            rows.put(new JSONObject().put("rank", rows.length() + 1).put("username", user.username)
                    .put("displayName", user.displayName).put("avatarUrl", user.avatarUrl)
                    .put("isAdmin", user.admin).put("value", type.equals("banned") ? user.banUntil : String.valueOf(metric(user, type))));
        }
        request.sendJson(200, ok(rows));
    }

    private static int metric(User user, String type) {
        switch (type) {
            case "earned":
                return user.totalEarned;
            case "downloads":
                return user.downloads;
            default:
                return user.signInStreak;
        }
    }

    /** The ways to earn coins, with the user's progress on each. */
    private JSONArray tasks(User user) throws JSONException {
        boolean signedToday = LocalDate.now().equals(user.lastSignIn);
        return new JSONArray()
                .put(new JSONObject().put("title", "每日签到").put("description", "每天签到一次，连续签到奖励更多")
                        .put("reward", 5).put("completed", signedToday ? 1 : 0).put("limit", 1)
                        .put("lastCompletedAt", user.lastSignIn == null ? "" : user.lastSignIn.toString()))
                .put(new JSONObject().put("title", "兑换卡密").put("description", "输入卡密兑换对应金币")
                        .put("reward", 50).put("completed", 0).put("limit", 0).put("lastCompletedAt", ""));
    }

    /** POST stores a feedback text; GET lists the user's own. */
    private void feedback(StubServer.Request request, User user) throws IOException, JSONException {
        if (request.method.equals("GET")) {
            JSONArray mine = new JSONArray();
            synchronized (feedback) {
                for (JSONObject item : feedback) {
                    if (item.getString("username").equals(user.username)) {
                        mine.put(item);
                    }
                }
            }
            request.sendJson(200, ok(mine));
            return;
        }
        String content = request.params().getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            request.sendJson(400, fail("EMPTY_CONTENT", "反馈内容不能为空"));
            return;
        }
        synchronized (feedback) {
            feedback.add(new JSONObject().put("username", user.username).put("content", content)
                    .put("createdAt", LocalDateTime.now().format(TIME)));
        }
        request.sendJson(200, ok(new JSONObject().put("received", true)));
    }

    private void earn(User user, int amount, String type, String description) throws JSONException {
        user.coins += amount;
        user.totalEarned += amount;
        record(user, amount, type, description);
    }

    private void record(User user, int amount, String type, String description) throws JSONException {
        user.records.add(0, new JSONObject().put("type", type).put("amount", amount)
                .put("description", description).put("createdAt", LocalDateTime.now().format(TIME))
                .put("balance", user.coins));
    }

    static JSONObject profile(User user) throws JSONException {
        return new JSONObject()
                .put("username", user.username)
                .put("displayName", user.displayName)
                .put("bio", user.bio)
                .put("avatarUrl", user.avatarUrl)
                .put("coins", user.coins)
                .put("totalEarned", user.totalEarned)
                .put("signInStreak", user.signInStreak)
                .put("lastSignInAt", user.lastSignIn == null ? "" : user.lastSignIn + " 08:00:00")
                .put("isAdmin", user.admin)
                .put("isBanned", user.banned)
                .put("banUntil", user.banUntil);
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("code", "OK").put("message", "").put("data", data);
    }

    static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("success", false).put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
