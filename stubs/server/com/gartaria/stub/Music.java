// Stand-in for the music hosts the music screen calls (the search sources, the random-audio
// feeds and the three playlist providers), which cannot be reached here. It answers from a small
// catalogue it holds, with audio it synthesises, covers it draws and lyrics it writes.
package com.gartaria.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class Music {

    static final String HOST = "www.hhlqilongzhu.cn";
    static final String SDK_HOST = "sdkapi.hhlqilongzhu.cn";
    static final String NETEASE_HOST = "music.163.com";
    private static final String FILES = "https://" + HOST + "/stub/";

    /** title, singer */
    static final String[][] CATALOGUE = {
            {"晴天", "周杰伦"}, {"七里香", "周杰伦"}, {"稻香", "周杰伦"}, {"告白气球", "周杰伦"},
            {"小幸运", "田馥甄"}, {"演员", "薛之谦"}, {"认真的雪", "薛之谦"}, {"光年之外", "邓紫棋"},
            {"泡沫", "邓紫棋"}, {"平凡之路", "朴树"}, {"那些花儿", "朴树"}, {"夜空中最亮的星", "逃跑计划"},
            {"成都", "赵雷"}, {"南方姑娘", "赵雷"}, {"后来", "刘若英"}, {"十年", "陈奕迅"},
            {"孤勇者", "陈奕迅"}, {"起风了", "买辣椒也用券"}, {"海阔天空", "Beyond"}, {"真的爱你", "Beyond"},
    };
    /** Playlists by provider and id: the catalogue entries they hold. */
    private static final Map<String, int[]> PLAYLISTS = Map.of(
            "netease:100", new int[]{0, 1, 2, 3, 9},
            "qq:200", new int[]{4, 5, 6, 7},
            "kugou:300", new int[]{12, 13, 14, 15, 16});

    private Music() {
    }

    static void handle(StubServer.Request request) throws IOException, JSONException {
        String path = request.path;
        if (path.startsWith("/stub/")) {
            files(request, path.substring(6));
        } else if (path.equals("/api/playlist/detail")) {
            netease(request);
        } else if (path.equals("/api/dg_qqlist_sou.php")) {
            qq(request);
        } else if (path.equals("/api/QQmusic_ck/kugou_ids.php")) {
            kugou(request);
        } else if (path.equals("/api/wangyi_hot_review.php")) {
            int id = random();
            request.sendJson(200, new JSONObject().put("code", 200).put("song", CATALOGUE[id][0]).put("singer", CATALOGUE[id][1])
                    .put("url", FILES + "audio/" + id + ".wav").put("img", FILES + "cover/" + id + ".png")
                    .put("link", FILES + "page/" + id).put("content", "热评：" + CATALOGUE[id][0] + " 真好听"));
        } else if (path.startsWith("/api/ximalaya/")) {
            int id = random();
            String category = path.substring(path.lastIndexOf('_') + 1, path.length() - 4);
            request.sendJson(200, new JSONObject().put("code", 200).put("title", category + " · " + CATALOGUE[id][0])
                    .put("nickname", CATALOGUE[id][1]).put("url", FILES + "audio/" + id + ".wav")
                    .put("cover", FILES + "cover/" + id + ".png").put("link", FILES + "page/" + id).put("categoryName", category));
        } else if (path.equals("/api/changya.php")) {
            int id = random();
            request.sendJson(200, new JSONObject().put("code", 200).put("title", CATALOGUE[id][0]).put("singer", CATALOGUE[id][1])
                    .put("nickname", "唱鸭用户" + id).put("url", FILES + "audio/" + id + ".wav")
                    .put("pic", FILES + "cover/" + id + ".png").put("lyrics", lyrics(id)));
        } else if (path.startsWith("/api/")) {
            search(request, path);
        } else {
            request.send(404, "text/plain", new byte[0]);
        }
    }

    private static int random() {
        return ThreadLocalRandom.current().nextInt(CATALOGUE.length);
    }

    /** The catalogue entries whose title and singer hold every word of the keyword. */
    private static List<Integer> matches(String keyword) {
        List<Integer> found = new ArrayList<>();
        String[] words = keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (int id = 0; id < CATALOGUE.length; id++) {
            String text = (CATALOGUE[id][0] + " " + CATALOGUE[id][1]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(id);
            }
        }
        return found;
    }

    /**
     * A search source: without n, the list of matches (numbered lines for the NetEase source,
     * JSON for the others); with n, that match's details as JSON.
     */
    private static void search(StubServer.Request request, String path) throws IOException, JSONException {
        Map<String, String> query = request.query;
        String keyword = query.containsKey("gm") ? query.get("gm") : query.getOrDefault("msg", "");
        if (keyword.trim().isEmpty() || keyword.length() > 40) {
            request.send(400, "text/plain; charset=utf-8", "keyword must be 1 to 40 characters".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Integer> found = matches(keyword);
        String source = path.replaceAll("^/api/(dgMusic_)?|/$|\\.php$", "");
        if (!query.containsKey("n")) {
            if (source.equals("wyy")) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i < found.size(); i++) {
                    lines.append(i + 1).append('、').append(CATALOGUE[found.get(i)][0]).append("--").append(CATALOGUE[found.get(i)][1]).append('\n');
                }
                request.send(200, "text/plain; charset=utf-8", lines.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < found.size(); i++) {
                data.put(new JSONObject().put("n", i + 1).put("title", CATALOGUE[found.get(i)][0]).put("singer", CATALOGUE[found.get(i)][1]));
            }
            request.sendJson(200, new JSONObject().put("code", 200).put("data", data));
            return;
        }
        int n = Integer.parseInt(query.get("n"));
        if (n < 1 || n > found.size()) {
            request.sendJson(200, new JSONObject().put("code", 404).put("msg", "没有第 " + n + " 首"));
            return;
        }
        int id = found.get(n - 1);
        JSONObject data = new JSONObject().put("title", CATALOGUE[id][0]).put("singer", CATALOGUE[id][1])
                .put("quality", source.equals("QQmusic") ? "HQ" : "标准").put("cover", FILES + "cover/" + id + ".png")
                .put("link", FILES + "page/" + id).put("music_url", FILES + "audio/" + id + ".wav");
        // Half the sources give the lyrics as text, half as a file to fetch.
        data.put(id % 2 == 0 ? "lyric" : "lrc_url", id % 2 == 0 ? lyrics(id) : FILES + "lrc/" + id + ".lrc");
        request.sendJson(200, new JSONObject().put("code", 200).put("data", data));
    }

    private static int[] playlist(String provider, String id) {
        return PLAYLISTS.get(provider + ":" + id);
    }

    private static void netease(StubServer.Request request) throws IOException, JSONException {
        String id = request.query.getOrDefault("id", "");
        int[] songs = playlist("netease", id);
        if (songs == null) {
            request.sendJson(200, new JSONObject().put("code", 404).put("msg", "歌单不存在"));
            return;
        }
        JSONArray tracks = new JSONArray();
        for (int song : songs) {
            tracks.put(new JSONObject().put("name", CATALOGUE[song][0])
                    .put("artists", new JSONArray().put(new JSONObject().put("name", CATALOGUE[song][1]))));
        }
        request.sendJson(200, new JSONObject().put("code", 200).put("result",
                new JSONObject().put("id", id).put("name", "网易云歌单 " + id).put("tracks", tracks)));
    }

    private static void qq(StubServer.Request request) throws IOException, JSONException {
        int[] songs = playlist("qq", request.query.getOrDefault("List_id", ""));
        if (songs == null) {
            request.sendJson(200, new JSONObject().put("code", 404).put("msg", "歌单不存在"));
            return;
        }
        JSONArray data = new JSONArray();
        for (int song : songs) {
            data.put(new JSONObject().put("title", CATALOGUE[song][0]).put("singer", CATALOGUE[song][1]));
        }
        request.sendJson(200, new JSONObject().put("code", 200).put("data", data));
    }

    private static void kugou(StubServer.Request request) throws IOException, JSONException {
        int[] songs = playlist("kugou", request.query.getOrDefault("id", ""));
        if (songs == null) {
            request.sendJson(200, new JSONObject().put("status", 404).put("error", "歌单不存在"));
            return;
        }
        JSONArray info = new JSONArray();
        for (int song : songs) {
            info.put(new JSONObject().put("name", CATALOGUE[song][1] + " - " + CATALOGUE[song][0])
                    .put("singerinfo", new JSONArray().put(new JSONObject().put("name", CATALOGUE[song][1]))));
        }
        request.sendJson(200, new JSONObject().put("status", 200).put("body", new JSONObject().put("data", new JSONObject().put("info", info))));
    }

    private static String lyrics(int id) {
        return "[00:00.00]" + CATALOGUE[id][0] + " - " + CATALOGUE[id][1] + "\n[00:01.00]这是第 " + (id + 1) + " 首歌的歌词";
    }

    private static void files(StubServer.Request request, String file) throws IOException {
        String[] parts = file.split("/");
        int id = Integer.parseInt(parts[1].replaceAll("\\..*", ""));
        switch (parts[0]) {
            case "audio":
                // Every audio file is a 30-second sine tone at 440 + id × 20 Hz, not a recording
                // of the song. For example, id 3 gives 500 Hz, and the last catalogue entry, id
                // 19, gives 820 Hz.
                request.send(200, "audio/wav", tone(440 + id * 20));
                break;
            case "cover":
                // Each cover is a drawn square carrying the song title, not the album art. Its hue
                // steps by id / 20 around the colour wheel, so the twenty entries get twenty
                // distinct hues.
                request.send(200, "image/png", StubServer.drawImage(200, 200, new Color(Color.HSBtoRGB(id / 20f, 0.6f, 0.8f)), CATALOGUE[id][0]));
                break;
            case "lrc":
                request.send(200, "text/plain; charset=utf-8", lyrics(id).getBytes(StandardCharsets.UTF_8));
                break;
            default:
                request.send(200, "text/html; charset=utf-8", ("<h1>" + CATALOGUE[id][0] + "</h1>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thirty seconds of a sine tone as 8 kHz, 16-bit mono WAV. */
    static byte[] tone(int frequency) {
        int rate = 8000;
        int samples = rate * 30;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return wav.array();
    }
}
