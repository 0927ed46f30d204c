/*
 * Robolectric tests for the settings screen, reached through the main screen's set button. Each
 * test clicks an entry, checks that the intent captured by the shadow names the expected activity,
 * then builds that activity from the same intent and inspects its views, toasts, dialogs, stored
 * preferences or downloaded file. Tests that need a newer version on offer change it with
 * call(...) first and send name 1.0 back in a finally block, so the version check ends as the
 * other tests expect. Pages and the update file are fetched over the network with URL streams to
 * compare with what the app shows or saves.
 */
package com.alsatix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.broadcast.CustomNotification;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.set.ChuoMingActivity;
import com.alsatix.ui.acticity.set.FanKuiActivity;
import com.alsatix.ui.acticity.set.SetActivity;
import com.alsatix.ui.acticity.set.SetMessageActivity;

public class SettingsTest extends AppTestBase {

    /** 侧滑菜单的设置按钮 → SetActivity */
    private SetActivity openSettings() {
        // Each call builds a new MainActivity through the full lifecycle, so every test reaches
        // settings from a newly created main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.set).performClick();
        return (SetActivity) open(main, SetActivity.class);
    }

    /** 上一次点击启动的界面：检查类名后按同一个 Intent 启动它 */
    private static Activity open(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so one click can be
        // opened only once; if the click started nothing it returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building from the captured Intent rather than a new one passes on whatever extras the
        // clicked screen put there.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Reads the whole response body and decodes it as UTF-8; try-with-resources closes the stream
     * even when reading fails, and any IOException fails the calling test.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutAgreementAndPrivacyShowTheirPages() throws Exception {
        SetActivity set = openSettings();
        // The two arrays are paired by index: entry i must open a page whose heading is titles[i],
        // e.g. ll_user_xieyi must lead to a page containing <h3>用户协议</h3>.
        int[] entries = {R.id.ll_aboout, R.id.ll_user_xieyi, R.id.ll_yinsi};
        String[] titles = {"关于我们", "用户协议", "隐私条款"};
        for (int i = 0; i < entries.length; i++) {
            set.findViewById(entries[i]).performClick();
            SetMessageActivity page = (SetMessageActivity) open(set, SetMessageActivity.class);
            // The shadow WebView only records the URL it was asked to load, so the test fetches
            // that URL itself to check the content.
            String url = shadowOf((WebView) page.findViewById(R.id.set_web)).getLastLoadedUrl();
            // Passing url as the message shows the actual address when it does not start with API.
            assertTrue(url, url.startsWith(API));
            assertTrue(get(url).contains("<h3>" + titles[i] + "</h3>"));
        }
    }

    @Test
    public void instructionsShowTheInstalledVersion() {
        SetActivity set = openSettings();
        set.findViewById(R.id.ll_shuoming).performClick();
        ChuoMingActivity page = (ChuoMingActivity) open(set, ChuoMingActivity.class);
        // The version label must read 当前版本1.0, which is the name the update tests send back in
        // their finally blocks.
        assertEquals("当前版本1.0", ((TextView) page.findViewById(R.id.verson)).getText().toString());
    }

    @Test
    public void feedbackIsStoredByTheStandIn() {
        // optString gives an empty string when the user JSON has no regUserId.
        String userId = loginNewUser().optString("regUserId");
        SetActivity set = openSettings();
        set.findViewById(R.id.fankui).performClick();
        FanKuiActivity page = (FanKuiActivity) open(set, FanKuiActivity.class);
        // Appending the user id makes the text unique to this login, so the search below cannot be
        // satisfied by feedback left by an earlier run.
        String text = "楼道灯坏了 " + userId;
        ((EditText) page.findViewById(R.id.fankui_edit)).setText(text);
        page.findViewById(R.id.btn_fankui).performClick();
        // The feedback page is expected to finish itself after a successful submit; waitFor allows
        // up to 5000 ms.
        assertTrue(waitFor(page::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        // The |= accumulates over every stored entry, so one entry matching both content and user
        // is enough, whatever the order or the number of other entries.
        for (Map<String, String> f : feedback()) {
            stored |= f.get("content").equals(text) && f.get("regUserId").equals(userId);
        }
        assertTrue(stored);
    }

    @Test
    public void versionCheckWhenNoNewerVersionIsOffered() {
        SetActivity set = openSettings();
        set.findViewById(R.id.ll_check).performClick();
        // Besides the toast, no dialog may have been shown, since a dialog here is how a newer
        // version is offered.
        assertTrue(waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionCheckOffersAndDownloadsANewerVersion() throws Exception {
        // The newer version must be registered before settings opens, so that the click below
        // finds it.
        call("sysUpdate/addSysUpdate.htm", "sysType", "1", "name", "1.1");
        try {
            SetActivity set = openSettings();
            set.findViewById(R.id.ll_check).performClick();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
            // apkurl is a static field, so the URL the check chose can be read without going
            // through the dialog.
            assertEquals(API + "sysUpdate/ddj.apk", SetActivity.apkurl);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // After the positive button, the latest dialog must be one that contains a progress
            // view.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progress) != null);
            assertTrue(waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The download is expected at update.apk in the activity's files directory.
            byte[] apk = Files.readAllBytes(new File(set.getFilesDir(), "update.apk").toPath());
            // Both sides are decoded as UTF-8, so this compares the saved file with a fresh fetch
            // of the same URL.
            assertEquals(get(SetActivity.apkurl), new String(apk, StandardCharsets.UTF_8));
        } finally {
            // Runs even when an assertion fails, so a leftover 1.1 cannot turn the
            // no-newer-version test into a failure.
            call("sysUpdate/addSysUpdate.htm", "sysType", "1", "name", "1.0");
        }
    }

    @Test
    public void notificationSettingsTurnPushOffAndOn() {
        SetActivity set = openSettings();
        set.findViewById(R.id.ll_xiazai).performClick();
        CustomNotification page = (CustomNotification) open(set, CustomNotification.class);
        ImageView toggle = page.findViewById(R.id.toggle_button);
        toggle.performClick();
        // The setting is stored as the strings true and false, not as a boolean.
        assertEquals("true", SharedPreferencesConfig.getStringConfig(page, "toggle"));
        // getCreatedFromResId reports which drawable resource the image came from: push_close
        // after the first tap, toggle again after the second.
        assertEquals(R.drawable.push_close, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals("false", SharedPreferencesConfig.getStringConfig(page, "toggle"));
        assertEquals(R.drawable.toggle, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logOutShowsTheLoggedOutMenuAndGatesEntries() {
        JSONObject user = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checking the nickname while logged in shows that the 未登录 label below comes from
        // quitting, not from an empty account.
        assertEquals(user.optString("nickName"), ((TextView) main.findViewById(R.id.name)).getText().toString());
        main.findViewById(R.id.set).performClick();
        SetActivity set = (SetActivity) open(main, SetActivity.class);
        set.findViewById(R.id.quit).performClick();
        MainActivity after = (MainActivity) open(set, MainActivity.class);
        // Quitting must leave member_id as an empty string.
        assertEquals("", SharedPreferencesConfig.getStringConfig(after, "member_id"));
        assertEquals("未登录", ((TextView) after.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, after.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.jifen).getVisibility());
        // Every one of these entries must send a logged-out user to LoginActivity.
        int[] gated = {R.id.ivLoginHead, R.id.jifen, R.id.tuangou, R.id.main_page, R.id.youhuiquand, R.id.myfabu};
        for (int id : gated) {
            after.findViewById(id).performClick();
            // Because the intent is removed from the queue, each iteration checks the intent its
            // own click started.
            assertEquals(LoginActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void failedDownloadIsReported() {
        // fileurl points the offered version at a file the server does not have, so the download
        // must fail.
        call("sysUpdate/addSysUpdate.htm", "sysType", "1", "name", "1.2", "fileurl", API + "sysUpdate/missing.apk");
        try {
            SetActivity set = openSettings();
            set.findViewById(R.id.ll_check).performClick();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Only the failure toast is checked; the finally block restores name 1.0 as in the
            // download test.
            assertTrue(waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            call("sysUpdate/addSysUpdate.htm", "sysType", "1", "name", "1.0");
        }
    }
}
