package com.alsatix;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.alsatix.properties.SharedPreferencesConfig;

/**
 * Base of the Robolectric tests. Starts the backend stand-in (stubs/server) once per JVM on a free
 * port and sets the system property {@code ddj.api} to its address before anything loads Constant.
 *
 * The stand-in runs in the JVM's system class loader (outside Robolectric's sandbox: real clock, one
 * copy of its state), so tests reach it only over HTTP or through the helpers here — not by calling
 * {@code backend.*} classes directly (that would be a second, empty copy inside the sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The stand-in's base URL, e.g. http://127.0.0.1:PORT/ddj_api/ */
    protected static final String API;
    private static final Random random = new Random();

    static {
        if (System.getProperty("ddj.api") == null) {
            try {
                Class<?> server = backend();
                Object s = server.getMethod("start", int.class).invoke(null, 0);
                System.setProperty("ddj.api", (String) server.getMethod("base").invoke(s));
            } catch (Exception e) {
                throw new RuntimeException("backend stand-in did not start", e);
            }
        }
        API = System.getProperty("ddj.api");
    }

    /** Runs before Robolectric sets up the application of the first test, so the static block above is done by then. */
    @BeforeClass
    public static void startBackend() {
    }

    private static Class<?> backend() throws Exception {
        return Class.forName("backend.Server", true, ClassLoader.getSystemClassLoader());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is queued on the main looper (async HTTP callbacks land there). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper with short sleeps until cond holds or about ms pass; returns cond's last value. */
    protected static boolean waitFor(BooleanSupplier cond, long ms) {
        // 按次数计时：沙箱里的 System.currentTimeMillis 是 Robolectric 的假时钟
        for (long waited = 0; waited < ms; waited += 20) {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        idle();
        return cond.getAsBoolean();
    }

    /** The last SMS code the stand-in "sent" to this number, or null. */
    protected static String lastCode(String mobileNo) {
        try {
            return (String) backend().getMethod("lastCode", String.class).invoke(null, mobileNo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The feedback the stand-in received (suit/addAfterFell.htm): maps with regUserId, content, starttimeStamp. */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, String>> feedback() {
        try {
            Class<?> pages = Class.forName("backend.AppPages", true, ClassLoader.getSystemClassLoader());
            return (List<Map<String, String>>) pages.getMethod("feedback").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** POSTs form params (name, value, name, value ...) to a stand-in path like "regUser/login.htm"; returns the whole answer. */
    protected static JSONObject call(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(b);
            }
            return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(path, e);
        }
    }

    /** A mobile number no user has yet (passes the app's Isphone check). */
    protected static String freshMobile() {
        while (true) {
            String m = "139" + String.format("%08d", random.nextInt(100000000));
            JSONObject r = call("regUser/createRegCode.htm", "accessId", "YOUR_ACCESS_ID", "mobileNo", m);
            if (r.optJSONObject("header").optString("state").equals("0000")) {
                return m;
            }
        }
    }

    /** Registers a user through the stand-in (SMS code read from its log); returns the regUserId. */
    protected static String register(String mobileNo, String password, String nickName, String numberId) {
        String code = lastCode(mobileNo);
        if (code == null) {
            call("regUser/createRegCode.htm", "accessId", "YOUR_ACCESS_ID", "mobileNo", mobileNo);
            code = lastCode(mobileNo);
        }
        JSONObject r = call("regUser/regUser.htm", "accessId", "YOUR_ACCESS_ID", "mobileNo", mobileNo, "password", password,
                "numberId", numberId, "validateCode", code, "regUserName", nickName, "idCardLast4", "1234",
                "nickName", nickName, "userTypeId", "0");
        if (!r.optJSONObject("header").optString("state").equals("0000")) {
            throw new IllegalStateException("register " + mobileNo + ": " + r);
        }
        return login(mobileNo, password, false).optString("regUserId");
    }

    /** Logs in through the stand-in and stores the settings LoginActivity stores; returns the login data. */
    protected static JSONObject login(String mobileNo, String password) {
        return login(mobileNo, password, true);
    }

    private static JSONObject login(String mobileNo, String password, boolean store) {
        JSONObject r = call("regUser/login.htm", "accessId", "YOUR_ACCESS_ID", "password", password, "mobileNo", mobileNo);
        JSONObject s = r.optJSONObject("data");
        if (s == null) {
            throw new IllegalStateException("login " + mobileNo + ": " + r);
        }
        if (store) {
            Context ctx = context();
            SharedPreferencesConfig.saveStringConfig(ctx, "phone", s.optString("mobileNo"));
            SharedPreferencesConfig.saveStringConfig(ctx, "jifen", s.optString("integral"));
            SharedPreferencesConfig.saveStringConfig(ctx, "member_id", s.optString("regUserId"));
            SharedPreferencesConfig.saveStringConfig(ctx, "user_info", s.toString());
            SharedPreferencesConfig.saveStringConfig(ctx, "user_name", s.optString("nickName"));
            if (!s.optString("photoFull").equals("")) {
                SharedPreferencesConfig.saveStringConfig(ctx, "user_head", s.optString("photoFull"));
            }
            JSONArray houses = s.optJSONArray("rhUserHouseList");
            for (int i = 0; i < houses.length(); i++) {
                SharedPreferencesConfig.saveStringConfig(ctx, "cell_id", houses.optJSONObject(i).optString("cellId"));
                SharedPreferencesConfig.saveStringConfig(ctx, "room_id", houses.optJSONObject(i).optString("numberId"));
            }
        }
        return s;
    }

    /** Registers a fresh user (password "123456", room 111101 of estate 11) and logs in as it; returns the login data. */
    protected static JSONObject loginNewUser() {
        String mobileNo = freshMobile();
        register(mobileNo, "123456", "邻居" + mobileNo.substring(7), "111101");
        return login(mobileNo, "123456");
    }

    /** 建起 from 刚启动的那个界面 (用它收到的 Intent) */
    protected static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** 一张本地图片 (用户在相册里选的)，返回它的 file: Uri */
    protected static Uri photo(String name) {
        try {
            File f = new File(context().getCacheDir(), name + ".png");
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 点图片格 → 弹窗选“相册” → 相册返回所选图片 */
    protected static void pickFromAlbum(Activity a, View slot, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 缓存名取当前毫秒：两次选图不在同一毫秒
        slot.performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo(name)));
    }

    protected static void clickAgain(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** 滑到最后一行并停下 */
    protected static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        stopScroll(list);
    }

    /** 列表停止滚动：触发它的 OnScrollListener */
    protected static void stopScroll(AbsListView list) {
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 断网时运行 r */
    protected static void offline(Runnable r) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            r.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(on);
        }
    }

    /** Runs r and returns what was printed meanwhile, with the stand-in's access log: one "METHOD /path?query" line per request. */
    protected static String accessLog(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }
}
