package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: property management (物业管家): notices, parcels and bills from seed.json; repair orders kept in
 * memory. Repair states: 0 待受理, 1 维修派单, 2 维修完成, 3 已评价. The app cannot move an order on, so the stand-in
 * plays the property side: an order still 待受理 is finished (维修完成, by seed.json's "repairman") as soon as it is
 * read (list or detail) at least FINISH_AFTER_MS after it was submitted. Only then can the resident rate it.
 */
final class Property {
    static final long FINISH_AFTER_MS = 1000;
    private static final String[] STATES = {"待受理", "维修派单", "维修完成", "已评价"};

    private static List<JSONObject> notices;
    private static List<JSONObject> expresses;
    private static List<JSONObject> bills;
    /** repair orders, oldest first */
    private static final List<JSONObject> repairs = new ArrayList<JSONObject>();
    /** repairWorkId -> time it was submitted (ms) */
    private static final Map<String, Long> submitted = new HashMap<String, Long>();

    static void register(Server s) {
        synchronized (Property.class) {
            if (notices == null) {
                notices = newestFirst(Shops.seed("pushNotices"));
                expresses = newestFirst(Shops.seed("expresses"));
                bills = newestFirst(Shops.seed("bills"));
            }
        }

        // 物业通知 (按小区)
        s.on("push/findPushInfoByPage.htm", r -> {
            synchronized (Property.class) {
                return Server.page(r, filter(r, notices, "cellId"));
            }
        });

        // 通知正文 (WebView)
        s.html("app/pushDetail.htm", r -> {
            synchronized (Property.class) {
                for (JSONObject n : notices) {
                    if (n.getString("pushId").equals(r.get("pushId"))) {
                        return Rewards.page(Rewards.esc(n.getString("title")),
                                "<p>" + Instant.ofEpochSecond(n.getLong("starttimeStamp")).atZone(ZoneId.systemDefault()).toLocalDate()
                                        + "</p>"
                                        + n.getString("content"));
                    }
                }
                return Rewards.page("物业通知", "<p>通知不存在</p>");
            }
        });

        // 快递通知 (按小区、手机号、状态)
        s.on("express/findExpressInfoByPage.htm", r -> {
            synchronized (Property.class) {
                return Server.page(r, filter(r, expresses, "cellId", "mobileNo", "stateId"));
            }
        });

        // 账单 (按状态；带了小区、房号时也按它们)
        s.on("bill/findBillDetailsByPage.htm", r -> {
            synchronized (Property.class) {
                return Server.page(r, filter(r, bills, "stateId", "cellId", "numberId"));
            }
        });

        // 报修：文字 + 图片 file0..file2
        s.on("repair/addRepairWork.htm", r -> {
            JSONObject user = Shops.user(r, "regUserId");
            synchronized (Property.class) {
                String cellId = "";
                JSONArray houses = user.optJSONArray("rhUserHouseList");
                for (int i = 0; houses != null && i < houses.length(); i++) {
                    if (cellId.equals("") || houses.getJSONObject(i).optString("numberId").equals(r.get("numberId"))) {
                        cellId = houses.getJSONObject(i).optString("cellId");
                    }
                }
                JSONArray imgs = new JSONArray();
                for (int i = 0; i < 3; i++) {
                    String url = r.saveFile("file" + i);
                    if (!url.equals("")) {
                        imgs.put(new JSONObject().put("imgUrlFull", url));
                    }
                }
                long now = Server.now();
                JSONObject w = new JSONObject();
                w.put("repairWorkId", Server.nextId());
                w.put("regUserId", user.getString("regUserId"));
                w.put("cellId", cellId);
                w.put("numberId", r.get("numberId"));
                w.put("repairContent", r.get("repairContent"));
                w.put("starttimeStamp", now);
                w.put("imgList", imgs);
                w.put("repairRunList", new JSONArray().put(new JSONObject().put("starttimeStamp", now).put("runContent", "提交报修")));
                w.put("repairmanName", "");
                w.put("mobileNo", "");
                w.put("cost", "0");
                w.put("repairResult", new JSONArray());
                w.put("userRecontent", "");
                state(w, 0);
                repairs.add(w);
                submitted.put(w.getString("repairWorkId"), System.currentTimeMillis());
                return "";
            }
        });

        // 我的报修单，最新的在前；stateId 可为逗号分隔的多个状态
        s.on("repair/findRepairWorkByPage.htm", r -> {
            synchronized (Property.class) {
                List<String> states = Arrays.asList(r.get("stateId").split(","));
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject w : repairs) {
                    advance(w);
                    if (w.getString("regUserId").equals(r.get("userId")) && Shops.match(r, "cellId", w)
                            && (r.get("stateId").equals("") || states.contains(w.getString("stateId")))) {
                        all.add(0, w);
                    }
                }
                return Server.page(r, all);
            }
        });

        // 报修单详情
        s.on("repair/findRepairWorkDetail.htm", r -> {
            synchronized (Property.class) {
                JSONObject w = find(r.get("repairWorkId"));
                advance(w);
                return Shops.copy(w);
            }
        });

        // 评价：sorce = "0,q;1,s;2,t;3,p"
        s.on("repair/modiRepairWorkOver.htm", r -> {
            synchronized (Property.class) {
                JSONObject w = find(r.get("repairWorkId"));
                advance(w);
                if (w.getString("stateId").equals("3")) {
                    throw new Fail("已评价过");
                }
                if (!w.getString("stateId").equals("2")) {
                    throw new Fail("维修完成后才能评价");
                }
                JSONArray result = new JSONArray();
                for (int i = 0; i < 4; i++) {
                    result.put(new JSONObject().put("score", 0));
                }
                for (String item : r.get("sorce").split(";")) {
                    String[] kv = item.split(",");
                    if (kv.length == 2) {
                        result.getJSONObject(Integer.parseInt(kv[0].trim())).put("score", Integer.parseInt(kv[1].trim()));
                    }
                }
                w.put("repairResult", result);
                w.put("userRecontent", r.get("userRecontent"));
                state(w, 3);
                return "";
            }
        });
    }

    private static JSONObject find(String repairWorkId) throws Exception {
        for (JSONObject w : repairs) {
            if (w.getString("repairWorkId").equals(repairWorkId)) {
                return w;
            }
        }
        throw new Fail("报修单不存在");
    }

    /** 物业一方：待受理的单子提交满 FINISH_AFTER_MS 后由维修师傅修好 */
    private static void advance(JSONObject w) throws Exception {
        if (w.getString("stateId").equals("0")
                && System.currentTimeMillis() - submitted.get(w.getString("repairWorkId")) >= FINISH_AFTER_MS) {
            JSONObject man = Seed.data().getJSONObject("repairman");
            w.put("repairmanName", man.getString("repairmanName"));
            w.put("mobileNo", man.getString("mobileNo"));
            w.getJSONArray("repairRunList").put(new JSONObject().put("starttimeStamp", Server.now()).put("runContent", "已修复"));
            state(w, 2);
        }
    }

    private static void state(JSONObject w, int state) throws Exception {
        w.put("stateId", String.valueOf(state));
        w.put("stateName", STATES[state]);
    }

    /** 请求带了的参数 ("" 和 "null" 除外) 都须与对象的同名字段相同 */
    private static List<JSONObject> filter(Req r, List<JSONObject> from, String... params) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject o : from) {
            boolean ok = true;
            for (String p : params) {
                ok = ok && Shops.match(r, p, o);
            }
            if (ok) {
                all.add(o);
            }
        }
        return all;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("starttimeStamp"), a.optLong("starttimeStamp"));
            }
        });
        return list;
    }
}
