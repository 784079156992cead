/*
 * Maps user action names to handlers that log in against the stub's users list, return and edit
 * profile fields, and run the picture-code then SMS-code steps for changing the phone number.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stub.server.StubServer.*;

/** Login, user info, profile, address, phone change with picture/SMS code, coin and balance. */
final class UserApi {
    private UserApi() {
    }

    static void register(Map<String, Api> m) {
        m.put("loginAction", UserApi::login);
        m.put("getUserInfoAction", UserApi::info);
        m.put("setUserFaceAction", UserApi::setFace);
        m.put("setUserInfoAction", UserApi::setInfo);
        m.put("getAddressAction", UserApi::address);
        m.put("getNearbyPlaceAction", UserApi::nearbyPlace);
        m.put("getMobileCodeAction", UserApi::mobileCode);
        m.put("modifyAccountAction", UserApi::modifyAccount);
        m.put("getCoinAction", UserApi::coin);
    }

    /** Account, mobile, e-mail or student number with password: 1005 unknown account, 1003 wrong password. */
    static JsonObject login(Req r) throws Fail {
        String acc = r.get("account", "username", "userName", "mobile", "email", "loginName");
        String pwd = r.get("password", "pwd", "passWord");
        if (acc.isEmpty() || pwd.isEmpty()) {
            throw new Fail("1001", "请输入账号和密码");
        }
        JsonObject u = null;
        for (JsonElement e : arr("users")) {
            JsonObject x = e.getAsJsonObject();
            if (acc.equals(s(x, "account")) || acc.equals(s(x, "mobile")) || acc.equalsIgnoreCase(s(x, "email"))
                    || (acc.equals(s(x, "studNum")) && !acc.equals("0"))) {
                u = x;
            }
        }
        if (u == null) {
            throw new Fail("1005", s(db.getAsJsonObject("config"), "TIP_LOGIN_NO_ACCOUNT"));
        }
        if (!pwd.equals(s(u, "password"))) {
            throw new Fail("1003", s(db.getAsJsonObject("config"), "TIP_LOGIN_ERR_PWD"));
        }
        String[] tok = StubServer.login(s(u, "uid"), r.get("deviceId"));
        JsonObject d = profile(r, u);
        d.addProperty("uid", s(u, "uid"));
        d.addProperty("openId", s(u, "openId"));
        d.addProperty("account", s(u, "account"));
        d.addProperty("oauth_token", tok[0]);
        d.addProperty("oauth_token_secret", tok[1]);
        d.addProperty("isTeacher", i(u, "isTeacher"));
        return ok(d, "msg", "登录成功");
    }

    /** The user's fields as the app reads them (pictures absolute, address names and ids). */
    static JsonObject profile(Req r, JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"nickname", "mobile", "email", "sex", "cash", "gold", "signature", "studNum",
                "point", "credit", "province_id", "city_id", "district_id"}) {
            d.addProperty(k, s(u, k));
        }
        d.addProperty("userface", r.abs(s(u, "userface")));
        d.addProperty("idPhoto", r.abs(s(u, "idPhoto")));
        d.addProperty("province", regionName(s(u, "province_id")));
        d.addProperty("city", regionName(s(u, "city_id")));
        d.addProperty("district", regionName(s(u, "district_id")));
        return d;
    }

    /** Name of a province, city or area id ("" if unknown). */
    static String regionName(String id) {
        JsonObject x = region(id, arr("regions"));
        return x == null ? "" : s(x, "name");
    }

    static JsonObject region(String id, JsonArray list) {
        for (JsonElement e : list) {
            JsonObject x = e.getAsJsonObject();
            JsonObject f = s(x, "id").equals(id) ? x : x.has("list") ? region(id, x.getAsJsonArray("list")) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static JsonObject info(Req r) throws Fail {
        JsonObject u = r.need();
        JsonObject d = profile(r, u);
        JsonArray path = new JsonArray();
        String pid = "0";
        for (String k : new String[]{"province_id", "city_id", "district_id"}) {
            if (!s(u, k).isEmpty()) {
                path.add(o("area_id", s(u, k), "pid", pid));
                pid = s(u, k);
            }
        }
        d.add("provinceArr", path);
        return ok(d);
    }

    /** Multipart avatar ("original"/"big"): stored and served back under a new path. */
    static JsonObject setFace(Req r) throws Fail {
        JsonObject u = r.need();
        byte[] f = r.files.containsKey("original") ? r.files.get("original") : r.files.get("big");
        if (f == null || f.length == 0) {
            throw new Fail("1001", "请选择头像图片");
        }
        String path = "Uploads/face/" + s(u, "uid") + "_" + hex(4) + ".jpg";
        uploads.put("/" + path, f);
        u.addProperty("userface", path);
        return ok(o("userface", r.abs(path)), "msg", "头像已更新");
    }

    static JsonObject setInfo(Req r) throws Fail {
        JsonObject u = r.need();
        String p = r.get("province_id", "provinceId", "province");
        String c = r.get("city_id", "cityId", "city");
        String d = r.get("district_id", "districtId", "district", "area_id");
        if (!p.isEmpty() && !p.equals("0")) {
            if (region(p, arr("regions")) == null) {
                throw new Fail("1001", "所选地区不存在");
            }
            u.addProperty("province_id", p);
            u.addProperty("city_id", c.equals("0") ? "" : c);
            u.addProperty("district_id", d.equals("0") ? "" : d);
        }
        if (!r.get("nickname").isEmpty()) {
            u.addProperty("nickname", r.get("nickname"));
        }
        if (r.p.containsKey("signature")) {
            u.addProperty("signature", r.get("signature"));
        }
        if (!r.get("sex").isEmpty()) {
            u.addProperty("sex", r.get("sex"));
        }
        return ok(profile(r, u), "msg", "保存成功");
    }

    /** Region tree: provinces, cities, areas as [{id, name, list}]. */
    static JsonObject address(Req r) throws Fail {
        r.user();
        return ok(arr("regions"));
    }

    /**
     * The places within 5 km of latitude/longitude, nearest first (at most 10): {address (the nearest one's
     * title), pois [{id, title, snippet, latitude, longitude}]}; 1004 when none is near.
     */
    static JsonObject nearbyPlace(Req r) throws Fail {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lng = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            throw new Fail("1001", "缺少位置");
        }
        java.util.List<JsonObject> near = new java.util.ArrayList<>();
        for (JsonElement e : arr("places")) {
            if (km(e.getAsJsonObject(), lat, lng) <= 5) {
                near.add(e.getAsJsonObject());
            }
        }
        if (near.isEmpty()) {
            throw new Fail("1004", "附近没有地点");
        }
        near.sort(java.util.Comparator.comparingDouble(p -> km(p, lat, lng)));
        JsonArray pois = new JsonArray();
        for (JsonObject p : near.subList(0, Math.min(10, near.size()))) {
            pois.add(p);
        }
        return ok(o("address", s(near.get(0), "title"), "pois", pois));
    }

    /** Distance in km between a place and a point (equirectangular; fine at these distances). */
    static double km(JsonObject p, double lat, double lng) {
        double dLat = Math.toRadians(p.get("latitude").getAsDouble() - lat);
        double dLng = Math.toRadians(p.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    /** Checks the picture code of the device (one use), then sends a 6-digit SMS code to the number. */
    static JsonObject mobileCode(Req r) throws Fail {
        String mobile = r.get("mobile", "phone");
        String img = r.get("captcha", "verify", "imgCode", "img_code", "code").replace(" ", "");
        String want = map("captcha").remove(r.get("deviceId"));
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的手机号");
        }
        if (want == null || !want.equalsIgnoreCase(img)) {
            throw new Fail("1006", "图片验证码错误");
        }
        JsonObject other = find("users", "mobile", mobile);
        if (other != null) {
            throw new Fail("1007", "该手机号已被绑定");
        }
        String code = String.format("%06d", RND.nextInt(1000000));
        map("sms").put(mobile, code);
        // This stub sends no SMS: the code only goes to standard output, while the doc above says
        // the code is sent to the number.
        System.out.println("[stub sms] " + mobile + " code " + code);
        return ok(o("mobile", mobile), "msg", "验证码已发送");
    }

    /** Binds the new number when the SMS code sent to it matches. */
    static JsonObject modifyAccount(Req r) throws Fail {
        JsonObject u = r.need();
        String mobile = r.get("mobile", "phone");
        String code = r.get("code", "mobileCode", "smsCode", "verify");
        String want = map("sms").get(mobile);
        if (want == null || !want.equals(code)) {
            throw new Fail("1008", "短信验证码错误");
        }
        if (find("users", "mobile", mobile) != null) {
            throw new Fail("1007", "该手机号已被绑定");
        }
        map("sms").remove(mobile);
        u.addProperty("mobile", mobile);
        return ok(o("mobile", mobile), "msg", "手机号修改成功");
    }

    static JsonObject coin(Req r) throws Fail {
        JsonObject u = r.need();
        return ok(o("cash", s(u, "cash"), "gold", s(u, "gold")));
    }
}
