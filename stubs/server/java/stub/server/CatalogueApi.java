package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.*;

/** Course page: catalogue tree, intro, announcements, joining, coin exchange of tasks, service videos. */
final class CatalogueApi {
    private CatalogueApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getTreeVideoAction", CatalogueApi::tree);
        m.put("getCourserIntroAction", CatalogueApi::intro);
        m.put("announcements", CatalogueApi::announcements);
        m.put("joinStudyAction", CatalogueApi::join);
        m.put("exchargeCourseWithGoldAction", CatalogueApi::exchange);
        m.put("getServiceVideosAction", CatalogueApi::serviceVideos);
    }

    /** A published course, or an unpublished one for its teacher. */
    static JsonObject visible(String id, JsonObject u) throws Fail {
        JsonObject c = must(course(id), "课程");
        if (!s(c, "status").equals("published") && !CourseApi.teaches(c, u)) {
            throw new Fail("1004", "课程不存在");
        }
        return c;
    }

    static JsonObject imContact(Req r, JsonObject u) {
        return o("identifier", "gk_" + s(u, "uid"), "userName", s(u, "nickname"), "userFace", r.abs(s(u, "userface")));
    }

    static boolean inCourse(JsonObject c, JsonObject u) {
        return CourseApi.classOf(s(c, "id"), u) != null || CourseApi.teaches(c, u);
    }

    /** Chapters with the tasks of the asked types, the user's join state, class and sign-in state. */
    static JsonObject tree(Req r) throws Fail {
        JsonObject u = r.user();
        JsonObject c = visible(r.get("treeid", "courseId"), u);
        JsonObject mine = CourseApi.classOf(s(c, "id"), u);
        boolean teacher = CourseApi.teaches(c, u);
        String classId = r.get("classId");
        JsonObject cur = mine;
        JsonArray classList = new JsonArray();
        for (JsonObject k : CourseApi.classes(s(c, "id"))) {
            if (teacher || k == mine) {
                if (teacher && s(k, "id").equals(classId)) {
                    cur = k;
                }
                classList.add(o("classId", s(k, "id"), "className", s(k, "className"), "isCurrent", "0"));
            }
        }
        for (JsonElement e : classList) {
            if (cur != null && s(e.getAsJsonObject(), "classId").equals(s(cur, "id"))) {
                e.getAsJsonObject().addProperty("isCurrent", "1");
            }
        }
        JsonArray chapters = new JsonArray();
        for (JsonElement ch : arr(c, "chapters")) {
            JsonObject x = ch.getAsJsonObject();
            JsonArray video = new JsonArray();
            for (JsonElement t : arr(x, "tasks")) {
                JsonObject k = t.getAsJsonObject();
                // types are matched as parts of the asked text, so "mk" courseware comes with "mkpics"
                if (!r.get("type").isEmpty() && !r.get("type").contains(s(k, "type"))) {
                    continue;
                }
                JsonObject v = o("id", s(k, "id"), "free", s(k, "free"),
                        "isGoldBuy", u != null && has(arr(u, "goldBuys"), s(k, "id")) ? "1" : "0",
                        "supportGoldBuy", s(k, "supportGoldBuy"), "needGoldNum", s(k, "needGoldNum"), "number", String.valueOf(video.size() + 1),
                        // 360° videos come with their full address: the VR player plays and downloads it as it is
                        "title", s(k, "title"), "mediaUri", s(k, "type").equals("vr") ? r.abs(s(k, "mediaUri")) : s(k, "mediaUri"),
                        "status", s(k, "status"), "type", s(k, "type"),
                        "friendTm", s(k, "friendTm"), "mediaId", s(k, "id"));
                if (k.has("pics")) {
                    v.addProperty("polyvExtra", k.get("pics").toString());
                }
                video.add(v);
            }
            // a chapter without tasks comes without "video"
            JsonObject chapter = o("id", s(x, "id"), "title", s(x, "title"), "sort", s(x, "sort"));
            if (video.size() > 0) {
                chapter.add("video", video);
            }
            chapters.add(chapter);
        }
        return ok(o("isJoinStudy", inCourse(c, u) ? "1" : "0", "courseClassId", cur == null ? "" : s(cur, "id"),
                "signInNumber", cur == null ? "" : s(cur, "signInNumber"), "signInStatus", cur == null ? "0" : s(cur, "signInStatus"),
                "shareUrl", r.abs("/Public/share/course/" + s(c, "id")), "classList", classList, "data", chapters));
    }

    /** Course intro as the course page and the training page read it. */
    static JsonObject intro(Req r) throws Fail {
        JsonObject u = r.user();
        JsonObject c = visible(r.get("treeid", "courseId"), u);
        JsonObject row = CourseApi.row(r, c, u);
        JsonArray teacher = new JsonArray(), teacherList = new JsonArray(), services = new JsonArray();
        for (JsonElement t : arr(c, "teachers")) {
            JsonObject tu = user(t.getAsString());
            if (tu != null) {
                teacher.add(o("id", s(tu, "uid"), "teacherName", s(tu, "nickname"), "teacherImage", r.abs(s(tu, "userface"))));
                teacherList.add(imContact(r, tu));
            }
        }
        for (JsonElement e : arr(c, "services")) {
            JsonObject sv = find("services", "id", e.getAsString());
            if (sv != null) {
                services.add(o("id", s(sv, "id"), "relId", s(sv, "id"), "serviceTitle", s(sv, "title"), "from", s(sv, "from"),
                        "credit", s(sv, "credit"), "brief", s(sv, "brief"), "coverImage", r.abs(s(sv, "coverImage")),
                        "price", i(sv, "price"), "joined", u != null && has(arr(sv, "joined"), s(u, "uid")) ? "1" : "0"));
            }
        }
        boolean closed = s(c, "apply_end").equals("1");
        row.addProperty("studNum", s(row, "studentNum"));
        row.addProperty("info", s(c, "info"));
        row.addProperty("isJoinStudy", inCourse(c, u) ? "1" : "0");
        row.addProperty("buyStatus", closed ? "0" : "1");
        row.addProperty("chatRoomStatus", i(c, "chatRoomStatus"));
        row.addProperty("isTurnPrivate", s(c, "isTurnPrivate"));
        row.addProperty("area", s(c, "area"));
        row.addProperty("startTime", c.has("startOffset") ? time(c, "startOffset") : "");
        row.addProperty("endTime", c.has("endOffset") ? time(c, "endOffset") : "");
        row.addProperty("apply_end", closed ? "1" : "0");
        row.addProperty("isTeachEnd", s(c, "isTeachEnd").isEmpty() ? "0" : s(c, "isTeachEnd"));
        JsonObject k = CourseApi.classOf(s(c, "id"), u);
        row.addProperty("signInStatus", k == null ? "0" : s(k, "signInStatus"));
        row.add("teacher", teacher);
        row.add("teacherList", teacherList);
        row.add("relServices", services);
        return ok(row);
    }

    static JsonObject announcements(Req r) throws Fail {
        JsonObject u = r.user();
        JsonObject c = visible(r.get("courseId", "treeid"), u);
        JsonArray a = new JsonArray();
        int count = r.num("count", 10);
        for (JsonElement e : arr(c, "announcements")) {
            if (a.size() < count) {
                a.add(o("content", s(e.getAsJsonObject(), "content"), "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date(1000 * Long.parseLong(time(e.getAsJsonObject(), "createOffset"))))));
            }
        }
        return ok(a);
    }

    /**
     * Joins the course (into its first class, made when it has none). A training past its deadline answers 1009;
     * a paid course needs a paid order first (1010; the stand-in takes no payments).
     */
    static JsonObject join(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject c = visible(r.get("courseId", "treeid"), u);
        if (inCourse(c, u)) {
            return ok(o("isJoinStudy", "1"), "msg", "您已加入该课程");
        }
        if (s(c, "apply_end").equals("1")) {
            throw new Fail("1009", "报名已截止");
        }
        if (i(c, "price") > 0 && !OrderApi.paid(u, "course", s(c, "id"))) {
            throw new Fail("1010", "请先购买该课程");
        }
        List<JsonObject> ks = CourseApi.classes(s(c, "id"));
        JsonObject k = ks.isEmpty() ? null : ks.get(0);
        if (k == null) {
            k = o("id", nextId("classes", "id"), "courseId", i(c, "id"), "className", s(c, "title") + "默认班",
                    "logo", s(c, "pic"), "teacher", arr(c, "teachers").size() > 0 ? arr(c, "teachers").get(0) : null,
                    "members", new JsonArray(), "signInNumber", "", "signInStatus", "0", "signed", new JsonArray());
            arr("classes").add(k);
        }
        arr(k, "members").add(i(u, "uid"));
        return ok(o("isJoinStudy", "1", "courseClassId", s(k, "id")), "msg", "加入成功");
    }

    /** Buys one task with coins: 1008 too few coins, 1009 task not for coins; answers the coins left. */
    static JsonObject exchange(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject c = visible(r.get("treeid", "courseId"), u);
        String tid = r.get("taskId", "lessonId", "id");
        JsonObject task = null;
        for (JsonObject t : CourseApi.tasks(c)) {
            if (s(t, "id").equals(tid)) {
                task = t;
            }
        }
        must(task, "课时");
        if (has(arr(u, "goldBuys"), tid)) {
            return ok(o("userGoldNum", s(u, "gold")), "msg", "已兑换过该课时");
        }
        if (s(task, "free").equals("1") || s(task, "supportGoldBuy").equals("0")) {
            throw new Fail("1009", "该课时不支持金币兑换");
        }
        int left = i(u, "gold") - i(task, "needGoldNum");
        if (left < 0) {
            throw new Fail("1008", "金币不足");
        }
        u.addProperty("gold", String.valueOf(left));
        arr(u, "goldBuys").add(tid);
        return ok(o("userGoldNum", String.valueOf(left)), "msg", "兑换成功");
    }

    /** Videos of a service (relId), paged; totalPage as text. */
    static JsonObject serviceVideos(Req r) throws Fail {
        r.user();
        JsonObject sv = must(find("services", "id", r.get("relId")), "服务");
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(sv, "videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("videoUri", r.abs(s(v, "videoUri")));
            v.addProperty("servicePic", r.abs(s(sv, "coverImage")));
            v.addProperty("serviceId", s(sv, "id"));
            v.addProperty("serviceName", s(sv, "title"));
            rows.add(v);
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", String.valueOf(pg[1]));
    }
}
