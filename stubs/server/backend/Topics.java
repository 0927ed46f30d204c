/*
 * Topic endpoints are registered on the Server, and topics, hearts, replies, joins and per-user
 * collections are kept in static collections guarded by the Topics class lock. Publishing and
 * replying check the user through Users.byId and store the record. They then credit Rewards points
 * outside the lock and report the point count in the response message. Topic and collection lists
 * are walked from the last entry to the first. Each entry is expanded by view with author, heart,
 * join and reply data before Server.page applies paging. An unknown topicId ends the request with
 * a Fail.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: neighbourhood topics (help, call-together, change, jizha, suggest) with hearts, replies, collections and joins. */
final class Topics {
    static final String[] TYPE_NAMES = {"帮帮忙", "召集令", "换一换", "叽叽喳喳", "投诉建议"};
    /** 发帖、评论奖励的积分 */
    static final int PUBLISH_POINTS = 5;
    static final int REPLY_POINTS = 2;

    /** 按发布顺序 */
    private static final List<JSONObject> topics = new ArrayList<JSONObject>();
    private static final Map<String, Set<String>> hearts = new HashMap<String, Set<String>>();
    private static final Map<String, List<JSONObject>> replies = new HashMap<String, List<JSONObject>>();
    private static final Map<String, Set<String>> joins = new HashMap<String, Set<String>>();
    /** regUserId -> 收藏的 topicId (按收藏顺序) */
    private static final Map<String, Set<String>> collections = new HashMap<String, Set<String>>();

    static void register(Server s) {
        s.on("topic/addTopicInfo.htm", Topics::add);
        s.on("topic/findTopicInfoByPageForApp.htm", r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            synchronized (Topics.class) {
                for (int i = topics.size() - 1; i >= 0; i--) {
                    JSONObject t = topics.get(i);
                    if (match(r, t, "typeId") && match(r, t, "cellId") && match(r, t, "stateId") && match(r, t, "regUserId")) {
                        out.add(view(t, r.get("userId")));
                    }
                }
            }
            return Server.page(r, out);
        });
        s.on("topic/findRegUserTopicType.htm", r -> {
            JSONArray out = new JSONArray();
            synchronized (Topics.class) {
                for (int type = 0; type < TYPE_NAMES.length; type++) {
                    int count = 0;
                    for (JSONObject t : topics) {
                        if (t.getString("typeId").equals(String.valueOf(type)) && t.getString("regUserId").equals(r.get("regUserId"))) {
                            count++;
                        }
                    }
                    JSONObject o = new JSONObject();
                    o.put("typeId", String.valueOf(type));
                    o.put("typeName", TYPE_NAMES[type]);
                    o.put("imgUrlFull", r.url("img/topic_type" + type + ".png"));
                    o.put("topicCount", count);
                    out.put(o);
                }
            }
            return out;
        });
        s.on("topic/findUserCollectionTopic.htm", r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            synchronized (Topics.class) {
                List<String> ids = new ArrayList<String>(Shops.set(collections, r.get("regUserId")));
                for (int i = ids.size() - 1; i >= 0; i--) {
                    out.add(view(topic(ids.get(i)), r.get("regUserId")));
                }
            }
            return Server.page(r, out);
        });
        s.on("topic/findTopicCollection.htm", r -> {
            synchronized (Topics.class) {
                if (!Shops.set(collections, r.get("regUserId")).contains(r.get("topicId"))) {
                    throw new Fail("未收藏");
                }
            }
            return "";
        });
        s.on("topic/addTopicCollection.htm", r -> {
            String user = user(r.get("regUserId"));
            synchronized (Topics.class) {
                topic(r.get("topicId"));
                Shops.set(collections, user).add(r.get("topicId"));
            }
            r.msg("收藏成功");
            return "";
        });
        s.on("topic/delTopicCollection.htm", r -> {
            synchronized (Topics.class) {
                Shops.set(collections, r.get("regUserId")).remove(r.get("topicId"));
            }
            r.msg("取消收藏");
            return "";
        });
        s.on("topic/addTopicHeart.htm", r -> {
            String user = user(r.get("userId"));
            synchronized (Topics.class) {
                Shops.set(hearts, topic(r.get("topicId")).getString("topicId")).add(user);
            }
            return "";
        });
        s.on("topic/delTopicHeart.htm", r -> {
            synchronized (Topics.class) {
                Shops.set(hearts, topic(r.get("topicId")).getString("topicId")).remove(r.get("userId"));
            }
            return "";
        });
        s.on("topic/addTopicReply.htm", r -> {
            String user = user(r.get("regUserId"));
            synchronized (Topics.class) {
                topic(r.get("topicId"));
                JSONObject reply = new JSONObject();
                reply.put("replyId", Server.nextId());
                reply.put("regUserId", user);
                reply.put("replyContent", r.get("replyContent"));
                reply.put("replyTimeStamp", Server.now());
                Shops.list(replies, r.get("topicId")).add(reply);
            }
            Rewards.addPoints(user, REPLY_POINTS, "评论奖励");
            r.msg(String.valueOf(REPLY_POINTS));
            return "";
        });
        s.on("topic/joinAndCancelTopic.htm", r -> {
            String user = user(r.get("regUserId"));
            synchronized (Topics.class) {
                Set<String> joined = Shops.set(joins, topic(r.get("topicId")).getString("topicId"));
                if (joined.remove(user)) {
                    r.msg("取消成功");
                } else {
                    joined.add(user);
                    r.msg("参加成功");
                }
            }
            return "";
        });
        s.on("topic/findRhTopicUserPageByTopicId.htm", r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            synchronized (Topics.class) {
                for (String id : Shops.set(joins, topic(r.get("topicId")).getString("topicId"))) {
                    JSONObject u = Users.byId(id);
                    JSONObject o = new JSONObject();
                    o.put("regUserId", id);
                    o.put("regUserName", u.getString("regUserName").length() > 0 ? u.getString("regUserName") : u.getString("nickName"));
                    o.put("nickName", u.getString("nickName"));
                    o.put("mobileNo", u.getString("mobileNo"));
                    o.put("photoFull", u.getString("photoFull"));
                    out.add(o);
                }
            }
            return Server.page(r, out);
        });
    }

    /** 发布话题：file0..file2 为图片，积分奖励放在 header.msg */
    private static Object add(Req r) throws Exception {
        String user = user(r.get("userId"));
        int type = Server.toInt(r.get("typeId"), -1);
        if (type < 0 || type >= TYPE_NAMES.length) {
            throw new Fail("类型错误");
        }
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < 3; i++) {
            String url = r.saveFile("file" + i);
            if (url.length() > 0) {
                imgs.put(new JSONObject().put("imgUrlFull", url));
            }
        }
        long now = Server.now();
        JSONObject t = new JSONObject();
        t.put("topicId", Server.nextId());
        t.put("typeId", String.valueOf(type));
        t.put("typeName", TYPE_NAMES[type]);
        t.put("content", r.get("content"));
        t.put("cellId", r.get("cellId"));
        t.put("regUserId", user);
        t.put("stateId", "0");
        t.put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now * 1000)));
        t.put("starttimeStamp", now);
        t.put("jsonRemark", r.get("jsonRemark"));
        t.put("imgList", imgs);
        synchronized (Topics.class) {
            topics.add(t);
        }
        Rewards.addPoints(user, PUBLISH_POINTS, "发布" + TYPE_NAMES[type]);
        r.msg(String.valueOf(PUBLISH_POINTS));
        return t.getString("topicId");
    }

    /** 请求没带这个参数 (或为空) 时不过滤 */
    private static boolean match(Req r, JSONObject t, String key) throws Exception {
        return r.get(key).length() == 0 || r.get(key).equals(t.getString(key));
    }

    /** 给客户端的完整话题：作者、点赞 (对 viewer)、评论列表 */
    private static JSONObject view(JSONObject t, String viewer) throws Exception {
        String id = t.getString("topicId");
        JSONObject o = new JSONObject(t.toString());
        JSONObject author = Users.byId(t.getString("regUserId"));
        o.put("nickName", author.getString("nickName"));
        o.put("photoFull", author.getString("photoFull"));
        Set<String> h = Shops.set(hearts, id);
        o.put("heartCount", h.size());
        o.put("isHeart", h.contains(viewer) ? "1" : "0");
        o.put("joinCount", Shops.set(joins, id).size());
        JSONArray list = new JSONArray();
        List<JSONObject> rs = replies.get(id);
        if (rs != null) {
            for (JSONObject reply : rs) {
                JSONObject u = Users.byId(reply.getString("regUserId"));
                JSONObject c = new JSONObject(reply.toString());
                c.put("nickName", u.getString("nickName"));
                c.put("photoFull", u.getString("photoFull"));
                list.put(c);
            }
        }
        o.put("replyList", list);
        o.put("replyCount", list.length());
        return o;
    }

    private static JSONObject topic(String topicId) throws Exception {
        for (JSONObject t : topics) {
            if (t.getString("topicId").equals(topicId)) {
                return t;
            }
        }
        throw new Fail("话题不存在");
    }

    private static String user(String regUserId) {
        if (Users.byId(regUserId) == null) {
            throw new Fail("请先登录");
        }
        return regUserId;
    }
}
