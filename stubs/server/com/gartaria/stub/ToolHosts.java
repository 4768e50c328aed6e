// Stand-ins for the third-party hosts the tool screens call, which cannot be reached here: the
// agreement image generator, the random image API and the comic chapter API. Every answer is
// made by this code from the request.
package com.gartaria.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

final class ToolHosts {

    static final String COMIC_HOST = "your-comic-api.example";
    private static final AtomicInteger NEXT_PID = new AtomicInteger(100000);

    private ToolHosts() {
    }

    /** api.dragonlongzhu.cn: the agreement image, drawn with both names. */
    static void agreement(StubServer.Request request) throws IOException {
        String n1 = request.query.getOrDefault("n1", "");
        String n2 = request.query.getOrDefault("n2", "");
        if (!request.path.equals("/api/tu_xieyishu.php") || n1.isEmpty() || n2.isEmpty()) {
            request.send(400, "text/plain", "missing n1 or n2".getBytes(StandardCharsets.UTF_8));
            return;
        }
        request.send(200, "image/jpeg", StubServer.drawImage(360, 480, new Color(0xD81B60), "Agreement\n" + n1 + " & " + n2, "jpg"));
    }

    /** api.yaohud.cn: a random image's details, and the image itself. */
    static void randomImage(StubServer.Request request) throws IOException, JSONException {
        if (request.path.startsWith("/images/setu-")) {
            int pid = Integer.parseInt(request.path.replaceAll("\\D", ""));
            request.send(200, "image/jpeg", StubServer.drawImage(300, 400, new Color(Color.HSBtoRGB(pid * 0.07f % 1f, 0.5f, 0.9f)), "#" + pid, "jpg"));
            return;
        }
        if (!request.path.equals("/api/v2/setu") || request.query.getOrDefault("key", "").isEmpty()) {
            request.sendJson(200, new JSONObject().put("code", 403).put("msg", "key required"));
            return;
        }
        int pid = NEXT_PID.incrementAndGet();
        JSONObject data = new JSONObject().put("pid", pid).put("title", "随机插画 " + pid).put("author", "画师" + pid % 17)
                .put("width", 300).put("height", 400).put("url", "https://api.yaohud.cn/images/setu-" + pid + ".jpg")
                .put("tags", new JSONArray().put("原创").put(pid % 2 == 0 ? "风景" : "少女"));
        request.sendJson(200, new JSONObject().put("code", 200).put("msg", "ok").put("data", data));
    }

    /** The comic chapter API: a chapter's pages by item_id, and the page images. */
    static void comic(StubServer.Request request) throws IOException, JSONException {
        if (request.path.startsWith("/pages/")) {
            request.send(200, "image/png", StubServer.drawImage(240, 360, new Color(0x455A64), request.path.substring(7)));
            return;
        }
        String item = request.query.getOrDefault("item_id", "");
        if (!item.matches("\\d+")) {
            request.sendJson(200, new JSONObject().put("code", 404).put("msg", "章节不存在"));
            return;
        }
        JSONArray images = new JSONArray();
        for (int page = 1; page <= 4; page++) {
            images.put("https://" + COMIC_HOST + "/pages/" + item + "-" + page + ".png");
        }
        request.sendJson(200, new JSONObject().put("code", 200).put("book_name", "示例漫画 " + item.charAt(0))
                .put("title", "第 " + item + " 话").put("data", new JSONObject().put("images", images)));
    }
}
