package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: coupons (福利包): coupons from seed.json; claims, use, hearts and comments kept in memory. */
final class Coupons {
    private static List<JSONObject> coupons;
    /** regUserId -> (couponId -> {couponCode, starttimeStamp (领取时间), usetimeStamp}) in claim order */
    private static final Map<String, Map<String, JSONObject>> claims = new HashMap<String, Map<String, JSONObject>>();
    private static final Map<String, Set<String>> hearts = new HashMap<String, Set<String>>();
    private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private static final Random random = new Random();

    static void register(Server s) {
        synchronized (Coupons.class) {
            if (coupons == null) {
                coupons = Shops.seed("coupons");
            }
        }

        // 可领的优惠券 (isClose)
        s.on("coupon/findCouponInfoByPage.htm", r -> {
            synchronized (Coupons.class) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject c : coupons) {
                    if (Shops.match(r, "isClose", c)) {
                        all.add(view(r, c));
                    }
                }
                return Server.page(r, all);
            }
        });

        // 我的优惠券，最新领取的在前
        s.on("coupon/findCouponInfoByUserId.htm", r -> {
            synchronized (Coupons.class) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                Map<String, JSONObject> mine = claims.get(r.get("regUserId"));
                if (mine != null) {
                    for (Map.Entry<String, JSONObject> e : mine.entrySet()) {
                        JSONObject o = view(r, find(e.getKey()));
                        mine(o, e.getValue());
                        all.add(0, o);
                    }
                }
                return Server.page(r, all);
            }
        });

        // 详情：带上这个用户的 isGet / usetimeStamp / couponCode
        s.on("coupon/findCouponInfoById.htm", r -> {
            synchronized (Coupons.class) {
                JSONObject c = find(r.get("couponId"));
                JSONObject o = view(r, c);
                Map<String, JSONObject> mine = claims.get(r.get("regUserId"));
                JSONObject claim = mine == null ? null : mine.get(c.getString("couponId"));
                o.put("isGet", claim == null ? "0" : "1");
                o.put("usetimeStamp", "0");
                o.put("couponCode", "");
                if (claim != null) {
                    mine(o, claim);
                }
                o.put("heartList", Shops.heartList(Shops.set(hearts, c.getString("couponId"))));
                o.put("commentList", new JSONArray(Shops.list(comments, c.getString("couponId"))));
                return o;
            }
        });

        // 领券：每人一张
        s.on("coupon/receivingCoupon.htm", r -> {
            synchronized (Coupons.class) {
                JSONObject user = Shops.user(r, "regUserId");
                JSONObject c = find(r.get("couponId"));
                if (!c.optString("isClose").equals("0")) {
                    throw new Fail("该优惠券已停止领取");
                }
                Map<String, JSONObject> mine = claims.get(user.getString("regUserId"));
                if (mine == null) {
                    mine = new LinkedHashMap<String, JSONObject>();
                    claims.put(user.getString("regUserId"), mine);
                }
                if (mine.containsKey(c.getString("couponId"))) {
                    throw new Fail("您已领取过该优惠券");
                }
                JSONObject claim = new JSONObject();
                claim.put("couponCode", String.format("%08d", random.nextInt(100000000)));
                claim.put("starttimeStamp", Server.now());
                claim.put("usetimeStamp", 0);
                mine.put(c.getString("couponId"), claim);
                return "";
            }
        });

        // 使用：记下使用时间
        s.on("coupon/useCoupon.htm", r -> {
            synchronized (Coupons.class) {
                Map<String, JSONObject> mine = claims.get(r.get("regUserId"));
                JSONObject claim = mine == null ? null : mine.get(r.get("couponId"));
                if (claim == null) {
                    throw new Fail("您还没有领取该优惠券");
                }
                if (claim.getLong("usetimeStamp") != 0) {
                    throw new Fail("您已使用该优惠券");
                }
                claim.put("usetimeStamp", Server.now());
                return "";
            }
        });

        // 打赏 / 取消打赏
        s.on("coupon/addCancelInHeart.htm", r -> {
            synchronized (Coupons.class) {
                Shops.toggleHeart(r, Shops.set(hearts, find(r.get("couponId")).getString("couponId")));
                return "";
            }
        });

        // 评论
        s.on("coupon/addCouponComment.htm", r -> {
            synchronized (Coupons.class) {
                JSONObject user = Shops.user(r, "regUserId");
                JSONObject c = find(r.get("couponId"));
                Shops.list(comments, c.getString("couponId")).add(0, Shops.comment(user, r.get("content")));
                return "";
            }
        });
    }

    private static JSONObject find(String couponId) {
        for (JSONObject c : coupons) {
            if (c.optString("couponId").equals(couponId)) {
                return c;
            }
        }
        throw new Fail("优惠券不存在");
    }

    private static JSONObject view(Req r, JSONObject c) throws Exception {
        JSONObject o = Shops.copy(c);
        o.put("imgFull", Shops.img(r, c.getString("imgFull")));
        return o;
    }

    /** 用户自己的领取记录字段 */
    private static void mine(JSONObject o, JSONObject claim) throws Exception {
        o.put("isGet", "1");
        o.put("couponCode", claim.getString("couponCode"));
        o.put("starttimeStamp", claim.getLong("starttimeStamp"));
        o.put("usetimeStamp", claim.getLong("usetimeStamp"));
    }
}
