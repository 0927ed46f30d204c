/*
 * Registration, login, password changes and nickname, avatar and house updates run against
 * in-memory maps guarded by the Users class lock. code() makes a six-digit code from 100000 to
 * 999999, stores it under a kind prefix plus the mobile number, and sends it through Server.sms.
 * checkCode removes a code once it matches, so each registration or password change needs a fresh
 * code. byId is the lookup the other classes use; it returns a copy with integral taken from
 * Rewards.total, so changes made to that copy are not stored.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: users — register with an SMS code, login, passwords, nickname, avatar, house. */
final class Users {
    /** regUserId -> 用户 (登录返回的各项，不含密码) */
    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    /** "reg:"/"find:"/"change:" + 手机号 -> 验证码 */
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    static void register(Server s) {
        s.on("regUser/createRegCode.htm", r -> {
            if (byMobile(r.get("mobileNo")) != null) {
                throw new Fail("该手机号已注册");
            }
            return code("reg:", r.get("mobileNo"));
        });
        s.on("regUser/createFindPwdCode.htm", r -> {
            if (byMobile(r.get("mobileNo")) == null) {
                throw new Fail("该手机号未注册");
            }
            return code("find:", r.get("mobileNo"));
        });
        s.on("regUser/createChangePwdCode.htm", r -> {
            if (byMobile(r.get("mobileNo")) == null) {
                throw new Fail("该手机号未注册");
            }
            return code("change:", r.get("mobileNo"));
        });
        s.on("regUser/regUser.htm", Users::regUser);
        s.on("regUser/login.htm", r -> {
            String id;
            synchronized (Users.class) {
                JSONObject u = byMobile(r.get("mobileNo"));
                if (u == null || !passwords.get(u.getString("regUserId")).equals(r.get("password"))) {
                    throw new Fail("手机号或密码错误");
                }
                id = u.getString("regUserId");
            }
            return byId(id);
        });
        s.on("regUser/findPassword.htm", r -> {
            synchronized (Users.class) {
                JSONObject u = byMobile(r.get("mobileNo"));
                if (u == null) {
                    throw new Fail("该手机号未注册");
                }
                checkCode("find:", r.get("mobileNo"), r.get("validateCode"));
                passwords.put(u.getString("regUserId"), r.get("newPassword"));
            }
            return "";
        });
        s.on("regUser/modiUserPwd.htm", r -> {
            synchronized (Users.class) {
                JSONObject u = users.get(r.get("regUserId"));
                if (u == null) {
                    throw new Fail("用户不存在");
                }
                if (!passwords.get(r.get("regUserId")).equals(r.get("oldPassword"))) {
                    throw new Fail("原密码错误");
                }
                checkCode("change:", u.getString("mobileNo"), r.get("validateCode"));
                passwords.put(r.get("regUserId"), r.get("password"));
            }
            return "";
        });
        s.on("regUser/modiUserNick.htm", r -> {
            synchronized (Users.class) {
                user(r.get("regUserId")).put("nickName", r.get("nickName"));
            }
            return "";
        });
        s.on("regUser/changeUserPhoto.htm", r -> {
            String url = r.saveFile("avatar");
            if (url.length() == 0) {
                throw new Fail("没有头像文件");
            }
            synchronized (Users.class) {
                user(r.get("regUserId")).put("photoFull", url);
            }
            return url;
        });
        s.on("regUser/changeUserHouse.htm", r -> {
            JSONObject house = Params.house(r.get("numberId"));
            if (house == null) {
                throw new Fail("请选择房号");
            }
            synchronized (Users.class) {
                user(r.get("regUserId")).put("rhUserHouseList", new JSONArray().put(house));
            }
            r.msg("修改成功");
            return "";
        });
    }

    private static synchronized String code(String kind, String mobileNo) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(kind + mobileNo, code);
        Server.sms(mobileNo, code);
        return "";
    }

    private static void checkCode(String kind, String mobileNo, String code) {
        if (code.length() == 0 || !code.equals(codes.get(kind + mobileNo))) {
            throw new Fail("验证码错误");
        }
        codes.remove(kind + mobileNo);
    }

    private static synchronized Object regUser(Req r) throws Exception {
        String mobileNo = r.get("mobileNo");
        if (mobileNo.length() == 0 || r.get("password").length() == 0) {
            throw new Fail("手机号和密码不能为空");
        }
        if (byMobile(mobileNo) != null) {
            throw new Fail("该手机号已注册");
        }
        JSONObject house = Params.house(r.get("numberId"));
        if (house == null) {
            throw new Fail("请选择房号");
        }
        checkCode("reg:", mobileNo, r.get("validateCode"));
        String id = Server.nextId();
        JSONObject u = new JSONObject();
        u.put("regUserId", id);
        u.put("mobileNo", mobileNo);
        u.put("nickName", r.get("nickName"));
        u.put("regUserName", r.get("regUserName"));
        u.put("idCardLast4", r.get("idCardLast4"));
        u.put("userTypeId", r.get("userTypeId"));
        u.put("photoFull", "");
        u.put("rhUserHouseList", new JSONArray().put(house));
        users.put(id, u);
        passwords.put(id, r.get("password"));
        return "";
    }

    private static synchronized JSONObject byMobile(String mobileNo) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getString("mobileNo").equals(mobileNo)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject user(String regUserId) {
        JSONObject u = users.get(regUserId);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    /** 用户 (登录返回的各项，integral 取自积分记录)；没有时为 null */
    static JSONObject byId(String regUserId) {
        JSONObject copy;
        synchronized (Users.class) {
            JSONObject u = users.get(regUserId);
            if (u == null) {
                return null;
            }
            try {
                copy = new JSONObject(u.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        try {
            copy.put("integral", Rewards.total(regUserId));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return copy;
    }
}
