package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: group buys (实惠团: 天天团 isHot 0, 人气团 isHot 1; isOver 0 running, 1 finished) from seed.json;
 * members, hearts and comments kept in memory. joinCount is the number of members.
 */
final class Groups {
    private static List<JSONObject> groups;
    /** groupId -> regUserIds that joined, in join order */
    private static final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> hearts = new HashMap<String, Set<String>>();
    private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();

    static void register(Server s) {
        synchronized (Groups.class) {
            if (groups == null) {
                groups = Shops.seed("groupBuys");
            }
        }

        // 团购列表：按 isHot、isOver 过滤 (没带就不过滤)
        s.on("groupBuy/findGroupBuyingInfoByPage.htm", r -> {
            synchronized (Groups.class) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject g : groups) {
                    if (Shops.match(r, "isHot", g) && Shops.match(r, "isOver", g)) {
                        all.add(view(r, g));
                    }
                }
                return Server.page(r, all);
            }
        });

        // 详情：带上这个用户的 isJoin
        s.on("groupBuy/findGroupBuyingById.htm", r -> {
            synchronized (Groups.class) {
                JSONObject g = find(r.get("groupId"));
                JSONObject o = view(r, g);
                o.put("isJoin", Shops.set(members, g.getString("groupId")).contains(r.get("regUserId")) ? "1" : "0");
                o.put("heartList", Shops.heartList(Shops.set(hearts, g.getString("groupId"))));
                o.put("commentList", new JSONArray(Shops.list(comments, g.getString("groupId"))));
                return o;
            }
        });

        // 参团 / 取消参团
        s.on("groupBuy/joinAndCancelGroupBuying.htm", r -> {
            synchronized (Groups.class) {
                JSONObject user = Shops.user(r, "regUserId");
                JSONObject g = find(r.get("groupId"));
                Set<String> set = Shops.set(members, g.getString("groupId"));
                if (set.remove(user.getString("regUserId"))) {
                    r.msg("已取消参团");
                    return "";
                }
                if (!g.optString("isOver").equals("0")) {
                    throw new Fail("该团购已结束");
                }
                if (set.size() >= g.getInt("personCount")) {
                    throw new Fail("参团人数已满");
                }
                set.add(user.getString("regUserId"));
                r.msg("参团成功");
                return "";
            }
        });

        // 我参加的团购
        s.on("groupBuy/findGroupBuyingInfoByUserId.htm", r -> {
            synchronized (Groups.class) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject g : groups) {
                    if (Shops.set(members, g.getString("groupId")).contains(r.get("regUserId"))) {
                        all.add(view(r, g));
                    }
                }
                return Server.page(r, all);
            }
        });

        // 打赏 / 取消打赏
        s.on("groupBuy/addCancelInHeart.htm", r -> {
            synchronized (Groups.class) {
                Shops.toggleHeart(r, Shops.set(hearts, find(r.get("groupId")).getString("groupId")));
                return "";
            }
        });

        // 评论
        s.on("groupBuy/addGroupComment.htm", r -> {
            synchronized (Groups.class) {
                JSONObject user = Shops.user(r, "regUserId");
                JSONObject g = find(r.get("groupId"));
                Shops.list(comments, g.getString("groupId")).add(0, Shops.comment(user, r.get("content")));
                return "";
            }
        });
    }

    private static JSONObject find(String groupId) {
        for (JSONObject g : groups) {
            if (g.optString("groupId").equals(groupId)) {
                return g;
            }
        }
        throw new Fail("团购不存在");
    }

    private static JSONObject view(Req r, JSONObject g) throws Exception {
        JSONObject o = Shops.copy(g);
        o.put("titlePageFull", Shops.img(r, g.getString("titlePageFull")));
        o.put("imgFull", Shops.img(r, g.getString("imgFull")));
        o.put("joinCount", Shops.set(members, g.getString("groupId")).size());
        return o;
    }
}
