package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stub.server.StubServer.*;

/** Orders. The stand-in never takes a payment: orders stay unpaid; only test code may mark one paid (in the shared map "paid"). */
final class OrderApi {
    private OrderApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("getPurchaseInfoAction", OrderApi::purchaseInfo);
        m.put("submitOrderAction", OrderApi::submit);
        m.put("getMyOrderListAction", OrderApi::orders);
        m.put("getOrderDetailAction", OrderApi::detail);
        m.put("payOrderAction", OrderApi::pay);
    }

    static boolean isPaid(JsonObject order) {
        return map("paid").containsKey(s(order, "orderId"));
    }

    /** Whether the user has a paid order holding this course/service. */
    static boolean paid(JsonObject u, String type, String id) {
        for (JsonElement e : arr("orders")) {
            JsonObject ord = e.getAsJsonObject();
            if (s(ord, "uid").equals(s(u, "uid")) && isPaid(ord)) {
                for (JsonElement it : arr(ord, "items")) {
                    if (s(it.getAsJsonObject(), "targetType").equals(type) && s(it.getAsJsonObject(), "targetId").equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The stored kind ("course" / "service") of a targetType as the app sends it ("1" course, "2" service). */
    static String kind(String targetType) {
        return targetType.equals("2") || targetType.equals("service") ? "service" : "course";
    }

    /**
     * One thing to buy as the order screens read it: targetType and type "1" course / "2" service, source the
     * service's publisher or the course's teacher, check (boolean) whether it is chosen.
     */
    static JsonObject item(Req r, String type, String id) throws Fail {
        if (kind(type).equals("service")) {
            JsonObject sv = must(find("services", "id", id), "服务");
            return o("targetId", id, "targetType", "2", "type", "2", "title", s(sv, "title"), "coverImage", r.abs(s(sv, "coverImage")),
                    "picture", r.abs(s(sv, "coverImage")), "lessonNum", String.valueOf(arr(sv, "videos").size()), "price", s(sv, "price"),
                    "publicCourse", "0", "source", s(sv, "from"), "check", true);
        }
        JsonObject c = must(course(id), "课程");
        return o("targetId", id, "targetType", "1", "type", "1", "title", s(c, "title"), "coverImage", r.abs(s(c, "pic")),
                "picture", r.abs(s(c, "pic")), "lessonNum", String.valueOf(CourseApi.tasks(c).size()), "price", s(c, "price"),
                "publicCourse", s(c, "publicCourse"), "source", CourseApi.teacherName(c), "check", true);
    }

    /** Items named by targets ("1_102,2_401") or targetType + targetId (a course comes with its services, unchosen). */
    static JsonArray items(Req r) throws Fail {
        JsonArray a = new JsonArray();
        if (!r.get("targets").isEmpty()) {
            for (String t : r.get("targets").split(",")) {
                String[] p = t.trim().split("_");
                a.add(item(r, p[0], p.length > 1 ? p[1] : ""));
            }
            return a;
        }
        String type = kind(r.get("targetType"));
        a.add(item(r, type, r.get("targetId", "courseId")));
        if (type.equals("course")) {
            for (JsonElement e : arr(course(r.get("targetId", "courseId")), "services")) {
                JsonObject it = item(r, "service", e.getAsString());
                it.addProperty("check", false);
                a.add(it);
            }
        }
        return a;
    }

    static double total(JsonArray items, boolean checkedOnly) {
        double t = 0;
        for (JsonElement e : items) {
            if (!checkedOnly || e.getAsJsonObject().get("check").getAsBoolean()) {
                t += Double.parseDouble(s(e.getAsJsonObject(), "price"));
            }
        }
        return t;
    }

    static JsonObject purchaseInfo(Req r) throws Fail {
        r.need();
        JsonArray a = items(r);
        return ok(o("purchaseInfo", a, "totalPrice", String.format("%.2f", total(a, true))));
    }

    /** Creates an unpaid order of the named items. */
    static JsonObject submit(Req r) throws Fail {
        JsonObject u = r.need();
        if (r.get("targets").isEmpty() && r.get("targetId", "courseId").isEmpty()) {
            throw new Fail("1001", "请选择要购买的内容");
        }
        JsonArray a = items(r);
        JsonArray keep = new JsonArray();
        for (JsonElement e : a) {
            if (!r.get("targets").isEmpty() || e.getAsJsonObject().get("check").getAsBoolean()) {
                keep.add(o("targetType", kind(s(e.getAsJsonObject(), "targetType")), "targetId", s(e.getAsJsonObject(), "targetId")));
            }
        }
        String id = "GK" + t0 + String.format("%04d", arr("orders").size() + 1);
        arr("orders").add(o("orderId", id, "uid", i(u, "uid"), "status", "0", "createOffset",
                (System.currentTimeMillis() / 1000 - t0) / 60, "items", keep));
        return ok(row(r, find("orders", "orderId", id)), "msg", "订单已提交");
    }

    static JsonObject row(Req r, JsonObject ord) throws Fail {
        JsonArray info = new JsonArray();
        for (JsonElement e : arr(ord, "items")) {
            info.add(item(r, s(e.getAsJsonObject(), "targetType"), s(e.getAsJsonObject(), "targetId")));
        }
        boolean paid = isPaid(ord);
        return o("orderId", s(ord, "orderId"), "status", paid ? "1" : "0", "statusText", paid ? "已支付" : "待支付",
                "totalPrice", String.format("%.2f", total(info, false)), "createTime", time(ord, "createOffset"), "purchaseInfo", info);
    }

    static JsonObject orders(Req r) throws Fail {
        JsonObject u = r.need();
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr("orders")) {
            if (s(e.getAsJsonObject(), "uid").equals(s(u, "uid"))) {
                rows.add(row(r, e.getAsJsonObject()));
            }
        }
        Object[] pg = page(rows, r, "page", "preNum");
        return ok(pg[0], "totalPage", pg[1]);
    }

    static JsonObject mine(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject ord = must(find("orders", "orderId", r.get("orderId")), "订单");
        if (!s(ord, "uid").equals(s(u, "uid"))) {
            throw new Fail("1004", "订单不存在");
        }
        return ord;
    }

    static JsonObject detail(Req r) throws Fail {
        return ok(row(r, mine(r)));
    }

    /** The stand-in takes no payment: an order not marked paid by test code answers 1011 unpaid. */
    static JsonObject pay(Req r) throws Fail {
        JsonObject ord = mine(r);
        if (!isPaid(ord)) {
            throw new Fail("1011", "支付未完成");
        }
        return ok(row(r, ord), "msg", "支付成功");
    }
}
