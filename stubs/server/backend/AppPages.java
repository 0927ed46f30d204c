package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Backend stand-in: the about / user agreement / privacy pages, the version check with its download, and feedback. */
public final class AppPages {
    private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    // 最新发布的版本：起初是种子数据里的那一个
    private static JSONObject release;

    static void register(Server s) {
        s.html("app/about.htm", r -> page("关于我们", "邻里社区：小区业主的邻里互助、便民服务与物业管家。"));
        s.html("app/userAgreement.htm", r -> page("用户协议", "使用本应用即表示您同意遵守本社区的各项规定，文明发言，如实填写房屋信息。"));
        s.html("app/privacyClause.htm", r -> page("隐私条款", "我们只保存您注册时填写的手机号、昵称和房屋信息，用于登录和社区服务，不会提供给第三方。"));
        JSONObject seed = Seed.data().optJSONObject("sysUpdate");
        release = seed == null ? new JSONObject() : seed;
        s.on("sysUpdate/findSysUpdate.htm", r -> {
            JSONObject v = release();
            String name = v.optString("name");
            String fileurl = v.optString("fileurl");
            JSONObject o = new JSONObject();
            o.put("sysType", r.get("sysType"));
            o.put("name", name.length() > 0 ? name : "1.0");
            o.put("fileurl", fileurl.startsWith("http") ? fileurl : r.url("sysUpdate/ddj.apk"));
            return o;
        });
        // 发布新版本 (后台的版本管理)：name 为新的 versionName，fileurl 不给时用本服务器的下载
        s.on("sysUpdate/addSysUpdate.htm", r -> {
            JSONObject v = new JSONObject();
            v.put("sysType", r.get("sysType"));
            v.put("name", r.get("name"));
            v.put("fileurl", r.get("fileurl"));
            synchronized (AppPages.class) {
                release = v;
            }
            return "";
        });
        s.file("sysUpdate/ddj.apk", r -> "stand-in download: no real package\n".getBytes(StandardCharsets.UTF_8));
        s.on("suit/addAfterFell.htm", r -> {
            Map<String, String> f = new HashMap<String, String>();
            f.put("regUserId", r.get("regUserId"));
            f.put("content", r.get("content"));
            f.put("starttimeStamp", String.valueOf(Server.now()));
            synchronized (AppPages.class) {
                feedback.add(f);
            }
            return "";
        });
    }

    private static synchronized JSONObject release() {
        return release;
    }

    /** 已收到的意见反馈 (测试用；每项 regUserId, content, starttimeStamp) */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }
}
