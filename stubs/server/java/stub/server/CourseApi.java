package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stub.server.StubServer.*;

/** Course lists, search, categories, live lessons, my courses, trainings, points and credits; shared course rows. */
final class CourseApi {
    private CourseApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getCourseListAction", CourseApi::courseList);
        m.put("getWeekFineCourseAction", CourseApi::weekFine);
        m.put("getDirectionAction", CourseApi::directions);
        m.put("searchCourserAction", CourseApi::search);
        m.put("searchClassAction", CourseApi::searchClass);
        m.put("getAllLiveListAction", CourseApi::lives);
        m.put("getMyCourseListAction", CourseApi::myCourses);
        m.put("getMyPayCourseAction", CourseApi::myPayCourses);
        m.put("myCourseListAction", CourseApi::myCoursesByPrice);
        m.put("getGoldCourseChapterAction", CourseApi::goldChapters);
        m.put("getTrainCourseListAction", CourseApi::trainings);
    }

    // ---- shared course helpers ----

    static List<JsonObject> courses(boolean publishedOnly) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr("courses")) {
            if (!publishedOnly || s(e.getAsJsonObject(), "status").equals("published")) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    static List<JsonObject> tasks(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement ch : arr(c, "chapters")) {
            for (JsonElement t : arr(ch.getAsJsonObject(), "tasks")) {
                l.add(t.getAsJsonObject());
            }
        }
        return l;
    }

    static List<JsonObject> classes(String courseId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr("classes")) {
            if (s(e.getAsJsonObject(), "courseId").equals(courseId)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    /** The user's class in the course, or null when not joined. */
    static JsonObject classOf(String courseId, JsonObject u) {
        if (u != null) {
            for (JsonObject k : classes(courseId)) {
                if (has(arr(k, "members"), s(u, "uid"))) {
                    return k;
                }
            }
        }
        return null;
    }

    static boolean teaches(JsonObject c, JsonObject u) {
        return u != null && has(arr(c, "teachers"), s(u, "uid"));
    }

    static int students(JsonObject c) {
        Set<String> ids = new HashSet<>();
        for (JsonObject k : classes(s(c, "id"))) {
            for (JsonElement m : arr(k, "members")) {
                ids.add(m.getAsString());
            }
        }
        return ids.size();
    }

    static JsonArray teachers(JsonObject c) {
        JsonArray a = new JsonArray();
        for (JsonElement t : arr(c, "teachers")) {
            JsonObject u = user(t.getAsString());
            if (u != null) {
                a.add(o("id", s(u, "uid"), "nickname", s(u, "nickname")));
            }
        }
        return a;
    }

    static String teacherName(JsonObject c) {
        JsonArray a = teachers(c);
        return a.size() == 0 ? "" : s(a.get(0).getAsJsonObject(), "nickname");
    }

    /** The user's study record of a course (learned lessons, points awarded, credit earned), or null. */
    static JsonObject study(JsonObject u, String courseId) {
        if (u != null) {
            for (JsonElement e : arr(u, "study")) {
                if (s(e.getAsJsonObject(), "courseId").equals(courseId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** One course as every list of the app reads it (the union of their fields). */
    static JsonObject row(Req r, JsonObject c, JsonObject u) {
        String id = s(c, "id");
        JsonObject k = classOf(id, u);
        JsonObject st = study(u, id);
        String teacher = teacherName(c);
        String share = r.abs("/Public/share/course/" + id);
        int n = students(c);
        JsonObject row = o("id", id, "courseId", id, "treeid", id, "title", s(c, "title"), "subtitle", s(c, "subtitle"),
                "pic", r.abs(s(c, "pic")), "middlePicture", s(c, "pic"), "lessonNum", String.valueOf(tasks(c).size()),
                "studentNum", String.valueOf(n), "studyNum", String.valueOf(n), "status", s(c, "status"),
                "type", s(c, "type"), "score", s(c, "score"), "publicCourse", s(c, "publicCourse"), "price", i(c, "price"),
                "length", s(c, "length"), "timeLength", s(c, "length"), "point", s(c, "point"), "credit", s(c, "credit"),
                "isCredit", st == null ? "0" : s(st, "isCredit"), "teacher", teacher, "teacherName", teacher,
                "creater", teacher, "teachers", teachers(c), "shareUrl", share, "shareurl", share,
                "classNum", String.valueOf(classes(id).size()), "area", s(c, "area"),
                "courseClassId", k == null ? "" : s(k, "id"), "signInNumber", k == null ? "" : s(k, "signInNumber"),
                "userSignInStatus", k != null && has(arr(k, "signed"), s(u, "uid")) ? "1" : "0",
                "memberLearnedNum", st == null ? "0" : s(st, "learned"));
        return row;
    }

    /** Rows of the published courses that pass the test. */
    static JsonArray rows(Req r, JsonObject u, Predicate<JsonObject> test) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : courses(true)) {
            if (test.test(c)) {
                rows.add(row(r, c, u));
            }
        }
        return rows;
    }

    /** A category id with all ids below it. */
    static Set<String> under(String id, JsonArray nodes, boolean inside, Set<String> out) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            boolean in = inside || s(n, "id").equals(id);
            if (in) {
                out.add(s(n, "id"));
            }
            under(id, arr(n, "children"), in, out);
        }
        return out;
    }

    // ---- lists ----

    /** Published courses of a category given by majorName (top category name) or major_id (any level). */
    static JsonObject courseList(Req r) throws Fail {
        JsonObject u = r.user();
        String id = r.get("major_id");
        if (id.isEmpty() && !r.get("majorName").isEmpty()) {
            JsonObject top = find("categories", "name", r.get("majorName"));
            id = top == null ? "-" : s(top, "id");
        }
        Set<String> cats = id.isEmpty() ? null : under(id, arr("categories"), false, new HashSet<String>());
        return ok(rows(r, u, c -> cats == null || cats.contains(s(c, "categoryId"))));
    }

    static JsonObject weekFine(Req r) throws Fail {
        return ok(rows(r, r.user(), c -> s(c, "fine").equals("true")));
    }

    static JsonObject directions(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("iconUrl", r.abs(s(c, "iconUrl")));
            out.add(c);
        }
        return ok(out);
    }

    /** Published courses whose title, subtitle or teacher contains the keywords. */
    static JsonObject search(Req r) throws Fail {
        r.onFail("totalPage", 0);
        JsonObject u = r.user();
        String kw = r.get("keywords").toLowerCase();
        JsonArray rows = rows(r, u, c -> (s(c, "title") + " " + s(c, "subtitle") + " " + teacherName(c)).toLowerCase().contains(kw));
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1], "msg", rows.size() == 0 ? "没有找到相关课程" : "成功");
    }

    static JsonObject searchClass(Req r) throws Fail {
        r.onFail("totalPage", 0);
        r.user();
        String kw = r.get("keywords").toLowerCase();
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr("classes")) {
            JsonObject k = e.getAsJsonObject();
            JsonObject c = course(s(k, "courseId"));
            if (s(k, "className").toLowerCase().contains(kw) && c != null && s(c, "status").equals("published")) {
                rows.add(TeacherApi.myClassRow(r, k));
            }
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1]);
    }

    /** A live lesson; its state follows the clock (live now, about to begin within an hour). */
    static JsonObject live(Req r, JsonObject l) {
        long start = Long.parseLong(time(l, "startOffset"));
        long end = start + 60L * i(l, "durationMin");
        long now = System.currentTimeMillis() / 1000;
        JsonObject c = course(s(l, "courseId"));
        JsonObject t = user(s(l, "createUid"));
        String id = s(l, "id");
        return o("id", id, "liveTitle", s(l, "liveTitle"), "courseId", s(l, "courseId"), "publicCourse", s(c, "publicCourse"),
                "createUid", s(l, "createUid"), "point", s(l, "point"), "liveUrl", r.abs("/live/" + id + ".m3u8"),
                "liveStatus", now >= start && now < end ? "1" : "0", "aboutBegin", now < start && start - now <= 3600 ? "1" : "0",
                "readyStartTime", String.valueOf(start), "readyEndTime", String.valueOf(end), "identifier", "gk_" + s(l, "createUid"),
                "roomId", id, "chatRoomId", "live_" + id, "chatRoomStatus", s(l, "chatRoomStatus"),
                "teacher", s(t, "nickname"), "coverImage", r.abs(s(l, "coverImage")), "courseTitle", s(c, "title"));
    }

    /** Live lessons that have not ended, soonest first. */
    static JsonArray liveRows(Req r) {
        List<JsonObject> l = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : arr("lives")) {
            JsonObject x = live(r, e.getAsJsonObject());
            if (Long.parseLong(s(x, "readyEndTime")) > now) {
                l.add(x);
            }
        }
        l.sort((a, b) -> Long.compare(Long.parseLong(s(a, "readyStartTime")), Long.parseLong(s(b, "readyStartTime"))));
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject lives(Req r) throws Fail {
        r.user();
        Object[] pg = page(liveRows(r), r, "page", "pageNum");
        return ok(pg[0], "totalPage", pg[1]);
    }

    /**
     * The user's courses: plain; type=point (courses that gave points, with awardNum/awardTime and myTotalPoint);
     * type=credit (courses that carry credit, with myTotalCredit).
     */
    static JsonObject myCourses(Req r) throws Fail {
        r.onFail("totalPage", 0).onFail("myTotalCredit", "0").onFail("myTotalPoint", "0");
        JsonObject u = r.need();
        String type = r.get("type");
        JsonArray rows = new JsonArray();
        for (JsonObject c : courses(true)) {
            JsonObject st = study(u, s(c, "id"));
            boolean in = classOf(s(c, "id"), u) != null;
            if (type.equals("point") ? st != null && i(st, "awardNum") > 0 : type.equals("credit") ? in && i(c, "credit") > 0 : in) {
                JsonObject row = row(r, c, u);
                row.addProperty("awardNum", st == null ? "0" : s(st, "awardNum"));
                row.addProperty("awardTime", st == null ? "" : time(st, "awardOffset"));
                rows.add(row);
            }
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1], "myTotalPoint", s(u, "point"), "myTotalCredit", s(u, "credit"));
    }

    static JsonObject myPayCourses(Req r) throws Fail {
        JsonObject u = r.need();
        return ok(rows(r, u, c -> i(c, "price") > 0 && classOf(s(c, "id"), u) != null));
    }

    /** Joined courses of the publicCourse kind split into {charge, free} by price. */
    static JsonObject myCoursesByPrice(Req r) throws Fail {
        JsonObject u = r.need();
        String pub = r.get("publicCourse");
        Predicate<JsonObject> mine = c -> classOf(s(c, "id"), u) != null && (pub.isEmpty() || s(c, "publicCourse").equals(pub));
        return ok(o("charge", rows(r, u, mine.and(c -> i(c, "price") > 0)), "free", rows(r, u, mine.and(c -> i(c, "price") == 0))));
    }

    /** Courses with tasks the user bought with coins, each with those tasks under "video". */
    static JsonObject goldChapters(Req r) throws Fail {
        JsonObject u = r.need();
        JsonArray rows = new JsonArray(), teacherList = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject c : courses(true)) {
            JsonArray video = new JsonArray();
            for (JsonElement ch : arr(c, "chapters")) {
                for (JsonElement t : arr(ch.getAsJsonObject(), "tasks")) {
                    JsonObject x = t.getAsJsonObject();
                    if (has(arr(u, "goldBuys"), s(x, "id"))) {
                        video.add(o("lessonId", s(x, "id"), "chapterId", s(ch.getAsJsonObject(), "id"), "number", s(x, "id"),
                                "free", s(x, "free"), "status", s(x, "status"), "title", s(x, "title"), "type", s(x, "type"),
                                "mediaId", s(x, "id"), "mediaUri", s(x, "mediaUri"), "friendTm", s(x, "friendTm")));
                    }
                }
            }
            if (video.size() > 0) {
                JsonObject row = row(r, c, u);
                row.addProperty("maxTm", s(c, "length"));
                row.add("video", video);
                rows.add(row);
                for (JsonElement t : arr(c, "teachers")) {
                    JsonObject tu = user(t.getAsString());
                    if (tu != null && seen.add(s(tu, "uid"))) {
                        teacherList.add(CatalogueApi.imContact(r, tu));
                    }
                }
            }
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(o("teacherList", teacherList, "totalPage", pg[1], "data", pg[0]));
    }

    static JsonObject trainings(Req r) throws Fail {
        r.onFail("totalPage", 0);
        Object[] pg = page(rows(r, r.user(), c -> s(c, "type").equals("train")), r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1]);
    }
}
