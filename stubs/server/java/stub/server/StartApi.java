package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stub.server.StubServer.*;

/** Start-up calls (splash ad, remote config), the picture code and the HTML pages. */
final class StartApi {
    private StartApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getAdsAction", StartApi::ads);
        m.put("getInfoCfgAction", StartApi::config);
    }

    /** The first ad: {img, url, lefttime}; none configured answers 1004. */
    static JsonObject ads(Req r) throws Fail {
        if (arr("ads").size() == 0) {
            throw new Fail("1004", "暂无广告");
        }
        JsonObject ad = arr("ads").get(0).getAsJsonObject();
        return ok(o("img", r.abs(s(ad, "img")), "url", r.abs(s(ad, "url")), "lefttime", i(ad, "lefttime")));
    }

    /** The config keys; values that are server paths become absolute URLs. */
    static JsonObject config(Req r) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("config").entrySet()) {
            String v = e.getValue().getAsString();
            data.addProperty(e.getKey(), v.startsWith("/") ? r.abs(v) : v);
        }
        return ok(data);
    }

    /** 3x5 dot font for the digits of the picture code. */
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** captchaAction: a new 4-digit code for the device (parameter l digits, w x h pixels) as a PNG. */
    static byte[] captcha(Req r) throws Exception {
        int len = Math.min(8, Math.max(1, r.num("l", 4)));
        int w = Math.min(600, Math.max(40, r.num("w", 120))), h = Math.min(300, Math.max(20, r.num("h", 40)));
        StringBuilder code = new StringBuilder();
        for (int k = 0; k < len; k++) {
            code.append(RND.nextInt(10));
        }
        map("captcha").put(r.get("deviceId"), code.toString());
        byte[] px = new byte[w * h];
        for (int k = 0; k < px.length; k++) {
            px[k] = (byte) (230 + RND.nextInt(26));
        }
        int cell = Math.max(1, Math.min(w / (len * 4 + 1), h / 7));
        for (int d = 0; d < len; d++) {
            String g = FONT[code.charAt(d) - '0'];
            int x0 = cell + d * 4 * cell, y0 = (h - 5 * cell) / 2;
            for (int k = 0; k < 15; k++) {
                if (g.charAt(k) == '1') {
                    for (int y = 0; y < cell; y++) {
                        for (int x = 0; x < cell; x++) {
                            px[(y0 + k / 3 * cell + y) * w + x0 + k % 3 * cell + x] = (byte) 40;
                        }
                    }
                }
            }
        }
        return png(w, h, px);
    }

    /** The HTML pages the app opens (articles, agreements, task contents, share pages); null if none. */
    static String page(Req r) {
        String p = r.path;
        String[] seg = p.split("/");
        String last = seg[seg.length - 1].replaceAll("\\.html?$", "");
        if (p.startsWith("/Content/Article/detailAction/id/")) {
            JsonObject a = find("articles", "id", seg[5]);
            return a == null ? null : html(s(a, "title"), s(a, "body"));
        }
        if (p.startsWith("/Content/Article/categoryAction/categoryCode/")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonElement e : arr("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (s(a, "category").equals(last)) {
                    b.append("<li><a href=\"/Content/Article/detailAction/id/").append(s(a, "id")).append("\">")
                            .append(s(a, "title")).append("</a></li>");
                }
            }
            return html("文章列表", b.append("</ul>").toString());
        }
        if (p.startsWith("/Content/Task/")) {
            for (JsonElement c : arr("courses")) {
                for (JsonElement ch : arr(c.getAsJsonObject(), "chapters")) {
                    for (JsonElement t : arr(ch.getAsJsonObject(), "tasks")) {
                        if (s(t.getAsJsonObject(), "id").equals(last)) {
                            return html(s(t.getAsJsonObject(), "title"), s(t.getAsJsonObject(), "content"));
                        }
                    }
                }
            }
            return null;
        }
        if (p.startsWith("/Public/share/course/")) {
            JsonObject c = course(last);
            return c == null ? null : html(s(c, "title"), "<p>" + s(c, "subtitle") + "</p>" + s(c, "info"));
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
