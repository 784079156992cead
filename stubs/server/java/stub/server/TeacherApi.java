/*
 * Maps teacher action names to handlers that mostly check the caller teaches the course (else
 * 1009), then read or change the classes, members, tests and sign-in fields held in the stub's
 * data.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.*;

/** Teaching courses, classes and their students, homework and exams, sign-in. */
final class TeacherApi {
    private TeacherApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getMyTeachingCourseAction", TeacherApi::teaching);
        m.put("getCourseClassListAction", TeacherApi::courseClasses);
        m.put("getClassMemberListAction", TeacherApi::members);
        m.put("addClassMemberAction", TeacherApi::addMembers);
        m.put("removeUserCourseClassAction", TeacherApi::removeMember);
        m.put("moveUserCourseClassAction", TeacherApi::moveMember);
        m.put("getClassTestListAction", TeacherApi::tests);
        m.put("publishClassTestAction", TeacherApi::publishTest);
        m.put("courseTestShowAction", TeacherApi::showAnswers);
        m.put("getMyClassListAction", TeacherApi::myClasses);
        m.put("startSignInAction", TeacherApi::startSignIn);
        m.put("endSignInAction", TeacherApi::endSignIn);
        m.put("getSignInMemberAction", TeacherApi::signedMembers);
        m.put("signInAction", TeacherApi::signIn);
    }

    /** A course the user teaches, else 1009. */
    static JsonObject myCourse(Req r, JsonObject u) throws Fail {
        JsonObject c = must(course(r.get("courseId", "treeid")), "课程");
        if (!CourseApi.teaches(c, u)) {
            throw new Fail("1009", "您不是该课程的老师");
        }
        return c;
    }

    /** A class of that course. */
    static JsonObject myClass(JsonObject c, String classId) throws Fail {
        JsonObject k = must(find("classes", "id", classId), "班级");
        if (!s(k, "courseId").equals(s(c, "id"))) {
            throw new Fail("1004", "班级不存在");
        }
        return k;
    }

    /** Courses the user teaches, status published/unpublished, publicCourse kind, 20 (pageNum) a page. */
    static JsonObject teaching(Req r) throws Fail {
        r.onFail("totalPage", 0);
        JsonObject u = r.need();
        String status = r.get("status"), pub = r.get("publicCourse");
        JsonArray rows = new JsonArray();
        for (JsonObject c : CourseApi.courses(false)) {
            if (CourseApi.teaches(c, u) && (status.isEmpty() || s(c, "status").equals(status))
                    && (pub.isEmpty() || s(c, "publicCourse").equals(pub))) {
                rows.add(CourseApi.row(r, c, u));
            }
        }
        Object[] pg = page(rows, r, "page", "pageNum");
        return ok(pg[0], "totalPage", pg[1]);
    }

    static JsonObject classRow(JsonObject c, JsonObject k) {
        return o("id", s(k, "id"), "classId", s(k, "id"), "className", s(k, "className"), "classNum", String.valueOf(arr(k, "members").size()),
                "courseId", s(c, "id"), "publicCourse", s(c, "publicCourse"), "status", s(c, "status").equals("published") ? "1" : "0",
                "teachersName", CourseApi.teacherName(c), "teachers", CourseApi.teachers(c), "signInNumber", s(k, "signInNumber"),
                "signInStatus", s(k, "signInStatus"));
    }

    /** Classes of a course the user teaches. */
    static JsonObject courseClasses(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonArray rows = new JsonArray();
        for (JsonObject k : CourseApi.classes(s(c, "id"))) {
            rows.add(classRow(c, k));
        }
        return ok(rows);
    }

    static JsonObject memberRow(Req r, JsonObject m, JsonObject k) {
        return o("userId", s(m, "uid"), "userName", s(m, "nickname"), "userFace", r.abs(s(m, "userface")), "gender", s(m, "sex"),
                "studNum", s(m, "studNum"), "mobile", s(m, "mobile"), "className", s(k, "className"), "classId", s(k, "id"));
    }

    static JsonObject members(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("classId"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(k, "members")) {
            JsonObject m = user(e.getAsString());
            if (m != null) {
                rows.add(memberRow(r, m, k));
            }
        }
        return all(rows, r);
    }

    /** The page asked for (page, preNum), or every row when no page is named. */
    static JsonObject all(JsonArray rows, Req r) {
        if (r.get("page").isEmpty()) {
            return ok(rows, "totalPage", 1);
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1]);
    }

    /** Puts a user into one class of the course (out of its other classes). */
    static void place(JsonObject c, JsonObject k, String uid) {
        for (JsonObject other : CourseApi.classes(s(c, "id"))) {
            remove(arr(other, "members"), uid);
        }
        arr(k, "members").add(Integer.parseInt(uid));
    }

    /**
     * Adds the users named in the text (mobiles, e-mails or accounts; lines, commas or spaces) and the members of the
     * classes in groupIds; unknown names are listed in msg (1004 when nobody was added).
     */
    static JsonObject addMembers(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject c = myCourse(r, u);
        JsonObject k = myClass(c, r.get("classId"));
        List<String> uids = new ArrayList<>(), unknown = new ArrayList<>(), already = new ArrayList<>();
        for (String name : r.get("account", "accounts", "members", "text", "mobile").split("[\\s,;，；、]+")) {
            if (name.isEmpty()) {
                continue;
            }
            JsonObject m = null;
            for (JsonElement e : arr("users")) {
                JsonObject x = e.getAsJsonObject();
                if (name.equals(s(x, "mobile")) || name.equalsIgnoreCase(s(x, "email")) || name.equals(s(x, "account"))) {
                    m = x;
                }
            }
            if (m == null || m == u) {
                unknown.add(name);
            } else if (has(arr(k, "members"), s(m, "uid"))) {
                already.add(name);
            } else {
                uids.add(s(m, "uid"));
            }
        }
        for (String g : r.get("groupIds").split(",")) {
            JsonObject from = g.isEmpty() ? null : find("classes", "id", g.trim());
            if (from != null && from != k) {
                for (JsonElement e : arr(from, "members")) {
                    uids.add(e.getAsString());
                }
            }
        }
        int added = 0;
        for (String id : uids) {
            if (!has(arr(k, "members"), id)) {
                place(c, k, id);
                added++;
            }
        }
        String msg = "成功添加" + added + "名学员" + (unknown.isEmpty() ? "" : "，以下账号不存在：" + String.join("、", unknown))
                + (already.isEmpty() ? "" : "，以下账号已在本班：" + String.join("、", already));
        if (added == 0 && (!unknown.isEmpty() || !already.isEmpty())) {
            throw new Fail("1004", msg);
        }
        return ok(o("added", added, "unknown", String.join(",", unknown)), "msg", msg);
    }

    /** Takes the user out of every class of the course (the call names no class). */
    static JsonObject removeMember(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        String uid = r.get("userId", "uid");
        boolean was = false;
        for (JsonObject k : CourseApi.classes(s(c, "id"))) {
            was |= has(arr(k, "members"), uid);
            remove(arr(k, "members"), uid);
        }
        if (!was) {
            throw new Fail("1004", "该学员不在本课程中");
        }
        return ok(o("userId", uid), "msg", "已移出");
    }

    static JsonObject moveMember(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("toClassId", "classId"));
        String uid = r.get("userId", "uid");
        if (CourseApi.classOf(s(c, "id"), user(uid)) == null) {
            throw new Fail("1004", "该学员不在本课程中");
        }
        place(c, k, uid);
        return ok(o("userId", uid, "classId", s(k, "id")), "msg", "移动成功");
    }

    static JsonObject testRow(JsonObject c, JsonObject t) {
        JsonObject row = o("id", s(t, "id"), "testId", s(t, "testId"), "title", s(t, "title"), "itemCount", s(t, "itemCount"),
                "score", s(t, "score"), "limitedTime", s(t, "limitedTime"), "startTime", time(t, "startOffset"),
                "endTime", time(t, "endOffset"), "perfect", s(t, "perfect"), "release", s(t, "release"), "show", s(t, "show"),
                "publicCourse", s(c, "publicCourse"), "classId", s(t, "classId"), "courseId", s(t, "courseId"), "type", s(t, "kind"));
        return row;
    }

    /** Homework (type 0) or exams (type 1) of a class. */
    static JsonObject tests(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("classId"));
        String kind = r.get("type").isEmpty() ? "0" : r.get("type");
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr("tests")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "classId").equals(s(k, "id")) && s(t, "kind").equals(kind)) {
                rows.add(testRow(c, t));
            }
        }
        return all(rows, r);
    }

    /** A test of a class whose course the user teaches. */
    static JsonObject myTest(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject t = must(find("tests", "id", r.get("id")), "作业");
        if (!CourseApi.teaches(course(s(t, "courseId")), u)) {
            throw new Fail("1009", "您不是该课程的老师");
        }
        return t;
    }

    /** Publishes a homework/exam (id and testId must match); an empty one (no items) cannot be. */
    static JsonObject publishTest(Req r) throws Fail {
        JsonObject t = myTest(r);
        if (!r.get("testId").isEmpty() && !r.get("testId").equals(s(t, "testId"))) {
            throw new Fail("1004", "作业不存在");
        }
        if (i(t, "itemCount") == 0) {
            throw new Fail("1001", "作业没有题目，不能发布");
        }
        if (s(t, "perfect").equals("1")) {
            throw new Fail("1001", "已经发布过了");
        }
        t.addProperty("perfect", "1");
        t.addProperty("release", "1");
        return ok(testRow(course(s(t, "courseId")), t), "msg", "发布成功");
    }

    /** Makes the answers of a published homework/exam public. */
    static JsonObject showAnswers(Req r) throws Fail {
        JsonObject t = myTest(r);
        if (!s(t, "release").equals("1")) {
            throw new Fail("1001", "尚未发布，不能公开答案");
        }
        t.addProperty("show", "1");
        return ok(testRow(course(s(t, "courseId")), t), "msg", "答案已公开");
    }

    static JsonObject myClassRow(Req r, JsonObject k) {
        JsonObject c = course(s(k, "courseId"));
        JsonObject t = user(s(k, "teacher"));
        JsonObject cat = null;
        for (JsonElement e : arr("categories")) {
            if (CourseApi.under(s(e.getAsJsonObject(), "id"), arr("categories"), false, new java.util.HashSet<String>()).contains(s(c, "categoryId"))) {
                cat = e.getAsJsonObject();
            }
        }
        return o("classId", s(k, "id"), "className", s(k, "className"), "logo", r.abs(s(k, "logo")), "ownerId", s(k, "teacher"),
                "memberNum", String.valueOf(arr(k, "members").size()), "createName", s(t, "nickname"), "categoryName", s(cat, "name"),
                "courseId", s(c, "id"), "courseTitle", s(c, "title"), "publicCourse", s(c, "publicCourse"));
    }

    /** Classes the user belongs to, or for a teacher the classes of their courses. */
    static JsonObject myClasses(Req r) throws Fail {
        JsonObject u = r.need();
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr("classes")) {
            JsonObject k = e.getAsJsonObject();
            if (has(arr(k, "members"), s(u, "uid")) || CourseApi.teaches(course(s(k, "courseId")), u)) {
                rows.add(myClassRow(r, k));
            }
        }
        return ok(rows);
    }

    /** Starts a sign-in of a class: a new 6-digit number, nobody signed yet. */
    static JsonObject startSignIn(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("classId"));
        k.addProperty("signInNumber", String.format("%06d", RND.nextInt(1000000)));
        k.addProperty("signInStatus", "1");
        k.add("signed", new JsonArray());
        return ok(classRow(c, k), "msg", "签到已开始");
    }

    /** Ends the sign-in; points (1-100) given go to every member who signed. */
    static JsonObject endSignIn(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("classId"));
        int points = r.num("point", 0);
        if (points < 0 || points > 100) {
            throw new Fail("1001", "请输入范围在1-100之间的整数");
        }
        for (JsonElement e : arr(k, "signed")) {
            JsonObject m = user(e.getAsString());
            if (m != null && points > 0) {
                m.addProperty("point", String.valueOf(i(m, "point") + points));
            }
        }
        k.addProperty("signInStatus", "0");
        k.addProperty("signInNumber", "");
        return ok(classRow(c, k), "msg", "签到已结束");
    }

    /** Members of the class who signed in the current/last sign-in. */
    static JsonObject signedMembers(Req r) throws Fail {
        JsonObject c = myCourse(r, r.need());
        JsonObject k = myClass(c, r.get("classId"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(k, "signed")) {
            JsonObject m = user(e.getAsString());
            if (m != null) {
                rows.add(memberRow(r, m, k));
            }
        }
        return ok(o("signInNumber", s(k, "signInNumber"), "signInStatus", s(k, "signInStatus"), "total", arr(k, "members").size(), "list", rows));
    }

    /** A member signs in with the class's number while the sign-in is open. */
    static JsonObject signIn(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject k = must(find("classes", "id", r.get("classId", "courseClassId")), "班级");
        if (!has(arr(k, "members"), s(u, "uid"))) {
            throw new Fail("1009", "您不是该班级的学员");
        }
        if (!s(k, "signInStatus").equals("1")) {
            throw new Fail("1001", "签到未开始或已结束");
        }
        if (!s(k, "signInNumber").equals(r.get("signInNumber", "number"))) {
            throw new Fail("1006", "签到码错误");
        }
        if (!has(arr(k, "signed"), s(u, "uid"))) {
            arr(k, "signed").add(i(u, "uid"));
        }
        return ok(o("classId", s(k, "id"), "userSignInStatus", "1"), "msg", "签到成功");
    }
}
