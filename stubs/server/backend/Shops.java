/*
 * Five shop endpoints are registered on the Server, and each one runs under the Shops class lock,
 * so the seeded lists and the heart and comment maps are read and changed one request at a time.
 * The seed lists load once, on the first register call. Shop and type rows are copied before URLs,
 * type names and heart counts are added, so the seeded objects stay unchanged. An unknown shopId
 * ends the request with a Fail. The shop list passes its filtered results through Server.page.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: shops (便民 / 周边): shop types and shops from seed.json, hearts and comments kept in memory.
 * The small helpers at the bottom (seed copies, comments, login check) are also used by the other parts of the stand-in.
 */
final class Shops {
    private static List<JSONObject> types;
    private static List<JSONObject> shops;
    /** shopId -> regUserIds that gave a heart */
    private static final Map<String, Set<String>> hearts = new HashMap<String, Set<String>>();
    /** shopId -> comments, newest first */
    private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();

    static void register(Server s) {
        synchronized (Shops.class) {
            if (shops == null) {
                types = seed("shopTypes");
                shops = seed("shops");
            }
        }

        // 商家分类：classType 1 便民，0 周边
        s.on("shop/findShopTypeList.htm", r -> {
            synchronized (Shops.class) {
                JSONArray arr = new JSONArray();
                for (JSONObject t : types) {
                    if (match(r, "classType", t)) {
                        JSONObject o = copy(t);
                        o.put("imgUrlFull", img(r, t.getString("imgUrlFull")));
                        arr.put(o);
                    }
                }
                return arr;
            }
        });

        // 商家列表：按 classType、cityId、cellId、shopTypeId 过滤 ("" 或 "null" 不过滤)
        s.on("shop/findShopInfoByPage.htm", r -> {
            synchronized (Shops.class) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject shop : shops) {
                    if (match(r, "classType", shop) && match(r, "cityId", shop) && match(r, "cellId", shop)
                            && match(r, "shopTypeId", shop)) {
                        all.add(view(r, shop));
                    }
                }
                return Server.page(r, all);
            }
        });

        // 商家详情 (打赏数、评论)
        s.on("shop/findShopInfoById.htm", r -> {
            synchronized (Shops.class) {
                JSONObject shop = find(r.get("shopId"));
                JSONObject o = view(r, shop);
                o.put("commentList", new JSONArray(list(comments, shop.getString("shopId"))));
                return o;
            }
        });

        // 打赏 / 取消打赏
        s.on("shop/addCancelInHeart.htm", r -> {
            synchronized (Shops.class) {
                toggleHeart(r, set(hearts, find(r.get("shopId")).getString("shopId")));
                return "";
            }
        });

        // 评论 (sorce 为评分)
        s.on("shop/addShopComment.htm", r -> {
            synchronized (Shops.class) {
                JSONObject user = user(r, "regUserId");
                JSONObject shop = find(r.get("shopId"));
                JSONObject c = comment(user, r.get("content"));
                c.put("sorce", r.get("sorce"));
                list(comments, shop.getString("shopId")).add(0, c);
                return "";
            }
        });
    }

    private static JSONObject find(String shopId) {
        for (JSONObject shop : shops) {
            if (shop.optString("shopId").equals(shopId)) {
                return shop;
            }
        }
        throw new Fail("商家不存在");
    }

    /** 列表与详情共用的字段：seed 的字段 + 分类名 + 图片 URL + 打赏数 */
    private static JSONObject view(Req r, JSONObject shop) throws Exception {
        JSONObject o = copy(shop);
        o.put("imgUrlFull", img(r, shop.getString("imgUrlFull")));
        o.put("shopTypeName", "");
        for (JSONObject t : types) {
            if (t.getString("shopTypeId").equals(shop.getString("shopTypeId"))) {
                o.put("shopTypeName", t.getString("shopTypeName"));
            }
        }
        o.put("heartNum", set(hearts, shop.getString("shopId")).size());
        return o;
    }

    // ---- helpers shared with the other parts of the stand-in ----

    /** seed.json 中某个数组的副本 (各区在自己的副本上改状态) */
    static List<JSONObject> seed(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            JSONArray arr = Seed.data().getJSONArray(key);
            for (int i = 0; i < arr.length(); i++) {
                list.add(copy(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new RuntimeException("seed " + key, e);
        }
        return list;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** seed 里的图片文件名 -> 绝对 URL */
    static String img(Req r, String name) {
        return r.url("img/" + name);
    }

    /** 请求带了这个参数 ("" 和 "null" 不算) 时，对象的同名字段须相同 */
    static boolean match(Req r, String param, JSONObject o) {
        String v = r.get(param);
        return v.equals("") || v.equals("null") || v.equals(o.optString(param));
    }

    /** 登录用户；没有或找不到时拒绝 */
    static JSONObject user(Req r, String param) {
        JSONObject user = Users.byId(r.get(param));
        if (user == null) {
            throw new Fail("请先登录");
        }
        return user;
    }

    /** 一条评论 {regUserId, regUserName, content, starttimeStamp, photoFull} */
    static JSONObject comment(JSONObject user, String content) throws Exception {
        JSONObject c = new JSONObject();
        c.put("regUserId", user.getString("regUserId"));
        c.put("regUserName", user.optString("nickName"));
        c.put("content", content);
        c.put("starttimeStamp", Server.now());
        c.put("photoFull", user.optString("photoFull"));
        return c;
    }

    /** 打赏 / 取消打赏：登录用户在 set 里就取消，不在就加入；结果放进 msg */
    static void toggleHeart(Req r, Set<String> set) throws Exception {
        String id = user(r, "regUserId").getString("regUserId");
        if (set.remove(id)) {
            r.msg("取消打赏");
        } else {
            set.add(id);
            r.msg("打赏成功");
        }
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(key, set);
        }
        return set;
    }

    static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
        List<JSONObject> list = map.get(key);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            map.put(key, list);
        }
        return list;
    }

    /** heartList：[{regUserId, regUserName}]，长度即打赏数 */
    static JSONArray heartList(Set<String> ids) throws Exception {
        JSONArray arr = new JSONArray();
        for (String id : ids) {
            JSONObject user = Users.byId(id);
            JSONObject h = new JSONObject();
            h.put("regUserId", id);
            h.put("regUserName", user == null ? "" : user.optString("nickName"));
            arr.put(h);
        }
        return arr;
    }
}
