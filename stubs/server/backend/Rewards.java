/*
 * Keeps grabbed red packets, points entries and sign-in days in static in-memory maps keyed by
 * regUserId, guarded by the Rewards class lock. register has to run before any handler is used,
 * because it loads the rules from the seed data once and then attaches each endpoint to the
 * Server. Handlers report errors by throwing Fail, which the Server turns into a failure envelope.
 * Sign-in feeds addPoints, and total sums those entries for the lottery page.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: red packets, points log, sign-in, lottery page.
 * Red-packet rules come from seed.json with a time window: daily "1" = every day from startTime to endTime (HH:mm:ss),
 * otherwise once from startTime to endTime (yyyy-MM-dd HH:mm:ss). A user grabs each rule once; the amount is drawn
 * between minMoney and maxMoney. Points: every change is one log entry; a user's total is the sum of the log.
 * Users.byId is always called outside this class's lock (Users calls total() while holding its own).
 */
final class Rewards {
    /** 每天签到得的积分 */
    static final int SIGNIN_POINTS = 5;

    private static List<JSONObject> rules;
    /** regUserId -> red packets, in grab order */
    private static final Map<String, List<JSONObject>> packets = new HashMap<String, List<JSONObject>>();
    /** regUserId -> points log, oldest first */
    private static final Map<String, List<JSONObject>> log = new HashMap<String, List<JSONObject>>();
    /** regUserId -> day of the last sign-in */
    private static final Map<String, LocalDate> signins = new HashMap<String, LocalDate>();
    private static final Random random = new Random();

    static void register(Server s) {
        synchronized (Rewards.class) {
            if (rules == null) {
                rules = Shops.seed("redPackageRules");
            }
        }

        // 当前时间段内有效的红包规则
        s.on("redPackage/findRedpackageRuleOnTime.htm", r -> {
            synchronized (Rewards.class) {
                JSONArray arr = new JSONArray();
                for (JSONObject rule : rules) {
                    if (running(rule)) {
                        JSONObject o = Shops.copy(rule);
                        o.put("imgFull", Shops.img(r, rule.getString("imgFull")));
                        arr.put(o);
                    }
                }
                return arr;
            }
        });

        // 抢红包：每个规则每人一次，金额在规则范围内随机；msg 为金额 (元)
        s.on("redPackage/addUserRedpackage.htm", r -> {
            String id = Shops.user(r, "regUserId").getString("regUserId");
            synchronized (Rewards.class) {
                JSONObject rule = null;
                for (JSONObject o : rules) {
                    if (o.getString("rpRuleId").equals(r.get("rpRuleId")) && running(o)) {
                        rule = o;
                    }
                }
                if (rule == null) {
                    throw new Fail("当前没红包可抢");
                }
                List<JSONObject> mine = Shops.list(packets, id);
                for (JSONObject p : mine) {
                    if (p.getString("rpRuleId").equals(rule.getString("rpRuleId"))) {
                        throw new Fail("您已经抢过这个红包了");
                    }
                }
                int min = cents(rule.getString("minMoney"));
                int max = cents(rule.getString("maxMoney"));
                int c = min + random.nextInt(max - min + 1);
                String money = (c / 100) + "." + String.format("%02d", c % 100);
                JSONObject p = new JSONObject();
                p.put("rpRuleId", rule.getString("rpRuleId"));
                p.put("ruleName", rule.optString("ruleName"));
                p.put("money", money);
                p.put("stateId", "0");
                p.put("stateName", "未提现");
                p.put("getTimeStamp", Server.now());
                p.put("useTimeStamp", 0);
                mine.add(p);
                r.msg(money);
                return "";
            }
        });

        // 我的红包，最新的在前
        s.on("redPackage/findRhUserRedpackageByUserId.htm", r -> {
            synchronized (Rewards.class) {
                List<JSONObject> all = new ArrayList<JSONObject>(Shops.list(packets, r.get("regUserId")));
                Collections.reverse(all);
                return Server.page(r, all);
            }
        });

        // 申请提现：rpRuleIds (逗号分隔) 对应的未提现红包改为提现中
        s.on("redPackage/setRhUserRedpackageStateInitiation.htm", r -> {
            synchronized (Rewards.class) {
                List<String> ids = Arrays.asList(r.get("rpRuleIds").split(","));
                int n = 0;
                for (JSONObject p : Shops.list(packets, r.get("regUserId"))) {
                    if (ids.contains(p.getString("rpRuleId")) && p.getString("stateId").equals("0")) {
                        p.put("stateId", "1");
                        p.put("stateName", "提现中");
                        n++;
                    }
                }
                if (n == 0) {
                    throw new Fail("没有可提现的红包");
                }
                return "";
            }
        });

        // 积分记录，最新的在前；没有 regUserId 时为空
        s.on("integral/findIntegralLogByPage.htm", r -> {
            synchronized (Rewards.class) {
                List<JSONObject> all = new ArrayList<JSONObject>(Shops.list(log, r.get("regUserId")));
                Collections.reverse(all);
                return Server.page(r, all);
            }
        });

        // 签到：每人每天一次
        s.on("integral/signin.htm", r -> {
            String id = Shops.user(r, "userId").getString("regUserId");
            synchronized (Rewards.class) {
                if (LocalDate.now().equals(signins.get(id))) {
                    throw new Fail("今天已经签到过了");
                }
                signins.put(id, LocalDate.now());
                addPoints(id, SIGNIN_POINTS, "签到");
                return "";
            }
        });

        // 抽奖页 (WebView)
        s.html("app/lottery.htm", r -> {
            JSONObject user = Users.byId(r.get("userId"));
            if (user == null) {
                return page("积分抽奖", "<p>请先登录</p>");
            }
            int points = total(user.getString("regUserId"));
            return page("积分抽奖", "<p>" + esc(user.optString("nickName")) + "，您当前有 <b>" + points + "</b> 积分。</p>"
                    + "<p>暂无进行中的抽奖活动。</p>");
        });
    }

    /** Adds points to a user's log; the points log and the user's total read them. */
    static synchronized void addPoints(String regUserId, int points, String remark) {
        JSONObject e = new JSONObject();
        try {
            e.put("integralLogId", Server.nextId());
            e.put("integral", String.valueOf(points));
            e.put("remark", remark);
            e.put("starttimeStamp", Server.now());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        Shops.list(log, regUserId).add(e);
    }

    /** The user's points total. */
    static synchronized int total(String regUserId) {
        int sum = 0;
        for (JSONObject e : Shops.list(log, regUserId)) {
            sum += Integer.parseInt(e.optString("integral"));
        }
        return sum;
    }

    private static boolean running(JSONObject rule) throws Exception {
        String start = rule.getString("startTime");
        String end = rule.getString("endTime");
        if (rule.optString("daily").equals("1")) {
            LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.SECONDS);
            return !now.isBefore(LocalTime.parse(start)) && !now.isAfter(LocalTime.parse(end));
        }
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(LocalDateTime.parse(start.replace(' ', 'T')))
                && !now.isAfter(LocalDateTime.parse(end.replace(' ', 'T')));
    }

    /** "1.5" -> 150 */
    private static int cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).intValue();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
