package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import static stub.server.StubServer.*;

/** Home page, discover banners, unread notice count. */
final class HomeApi {
    private HomeApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getHomeAction", HomeApi::home);
        m.put("getDiscoverAction", HomeApi::discover);
        m.put("getUnreadedPushNumAction", HomeApi::unread);
    }

    /**
     * Home sections: projects, live lessons, trainings (offLineCourse), paid courses (payCourse), the normal
     * courses of each top category, and for a teacher the courses they teach (myCourse) with their classes.
     */
    static JsonObject home(Req r) throws Fail {
        r.onFail("totalPage", 0);
        JsonObject u = r.user();
        JsonObject d = new JsonObject();
        if (u != null) {
            d.addProperty("noticeNum", s(u, "unread"));
        }
        JsonArray projects = new JsonArray();
        for (JsonElement e : arr("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "category").equals("project")) {
                projects.add(o("id", s(a, "id"), "title", s(a, "title"), "originalThumb", s(a, "thumb")));
            }
        }
        d.add("projectList", projects);
        d.add("courseLive", CourseApi.liveRows(r));
        d.add("offLineCourse", CourseApi.rows(r, u, c -> s(c, "type").equals("train")));
        d.add("payCourse", CourseApi.rows(r, u, c -> !s(c, "type").equals("train") && i(c, "price") > 0));
        JsonArray cats = new JsonArray(), mine = new JsonArray();
        for (JsonElement e : arr("categories")) {
            JsonObject cat = e.getAsJsonObject();
            Set<String> ids = CourseApi.under(s(cat, "id"), arr("categories"), false, new HashSet<String>());
            cats.add(o("category", o("id", s(cat, "id"), "name", s(cat, "name"), "categoryUrl", s(cat, "iconUrl")),
                    "courses", CourseApi.rows(r, u, c -> ids.contains(s(c, "categoryId")) && s(c, "type").equals("normal"))));
        }
        d.add("categoryCourse", cats);
        if (u != null && i(u, "isTeacher") == 1) {
            for (JsonObject c : CourseApi.courses(true)) {
                if (CourseApi.teaches(c, u)) {
                    JsonObject row = CourseApi.row(r, c, u);
                    JsonArray detail = new JsonArray();
                    for (JsonObject k : CourseApi.classes(s(c, "id"))) {
                        detail.add(o("id", s(k, "id"), "className", s(k, "className"), "signInNumber", s(k, "signInNumber")));
                    }
                    row.add("classDetail", detail);
                    mine.add(row);
                }
            }
            d.add("myCourse", mine);
        }
        return ok(d, "totalPage", 1);
    }

    static JsonObject discover(Req r) throws Fail {
        r.user();
        JsonArray b = new JsonArray();
        for (JsonElement e : arr("banners")) {
            JsonObject x = e.getAsJsonObject();
            b.add(o("title", s(x, "title"), "img", r.abs(s(x, "img")), "url", r.abs(s(x, "url"))));
        }
        return ok(o("banner", b));
    }

    static JsonObject unread(Req r) throws Fail {
        return ok(o("unreadedPushNum", s(r.need(), "unread")));
    }
}
