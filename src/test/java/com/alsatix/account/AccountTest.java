/*
 * Drives the account screens end to end under Robolectric. Each test builds an activity, fills its
 * fields with type, and moves on with next or pick. It then checks the result in the UI (toasts,
 * label texts, queued intents) and again on the server through call. Verification codes are read
 * back with lastCode, but only after the send button's label has switched to its countdown text.
 * Clicks that send passwords run inside accessLog, so the test can check which request paths were
 * hit and that no password appears in them.
 */
package com.alsatix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.login.FindPasswordActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.login.RegisterFinalActivity;
import com.alsatix.ui.acticity.login.RegisteredActivity;
import com.alsatix.ui.acticity.login.RegisteredSecondActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.PersonInfoActivity;
import com.alsatix.ui.acticity.personcenter.UpDataAdressActivity;
import com.alsatix.ui.acticity.personcenter.UpdatePasswordActivity;
import com.alsatix.utils.FileService;

/** The account jobs, each driven through its screens as a user reaches them. */
public class AccountTest extends AppTestBase {

    /** Side menu head image → LoginActivity → link "注册" → the three register steps → LoginActivity. */
    @Test
    public void registerThroughThreeSteps() {
        // The side menu is opened by clicking person_center on a freshly set-up MainActivity. The
        // head image inside it is what leads to LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.person_center).performClick();
        Activity login = next(main, R.id.ivLoginHead, LoginActivity.class);
        // Here the id tv_forget_pwd opens RegisteredActivity, while in findLostPassword
        // tv_go_register opens FindPasswordActivity. Trust the asserted class, not the id name.
        Activity reg = next(login, R.id.tv_forget_pwd, RegisteredActivity.class);
        // The first pass uses a fixed number that the screen must reject. The toast reports a bad
        // phone number and no activity is queued.
        type(reg, R.id.phon_num, "12345678901");
        type(reg, R.id.user_code, "123456");
        type(reg, R.id.key, "abc123");
        type(reg, R.id.order_key, "abc123");
        reg.findViewById(R.id.check).performClick();
        reg.findViewById(R.id.next).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The retry replaces only the phone, with a number from freshMobile. The code, both
        // passwords and the ticked check box stay as typed in the first pass.
        String mobile = freshMobile();
        type(reg, R.id.phon_num, mobile);
        TextView btnCode = reg.findViewById(R.id.btn_code);
        btnCode.performClick();
        // The countdown label starting with "请等待" is the sign that the code request went out, so
        // lastCode is read only after it.
        assertTrue(waitFor(() -> btnCode.getText().toString().startsWith("请等待"), 5000));
        type(reg, R.id.user_code, lastCode(mobile));
        Activity second = next(reg, R.id.next, RegisteredSecondActivity.class);
        // The four rows are picked top-down, and pick waits for a new dialog each time. Index 1 on
        // the room row yields the label "102", which is checked next; the server later reports
        // that house as numberId "111102".
        pick(second, R.id.ll_city, 0);
        pick(second, R.id.ll_loupan, 0);
        pick(second, R.id.ll_donghao, 0);
        pick(second, R.id.ll_room, 1);
        assertEquals("102", ((TextView) second.findViewById(R.id.ll_room)).getText().toString());
        type(second, R.id.nicheng, "小明");
        Activity fin = next(second, R.id.next, RegisterFinalActivity.class);
        fin.findViewById(R.id.ll_shenfen).performClick();
        // The role chooser is a plain Dialog, not an AlertDialog, so it is fetched through
        // ShadowDialog. It is confirmed with its own btn_login after rl_qinshu is selected.
        Dialog role = ShadowDialog.getLatestDialog();
        role.findViewById(R.id.rl_qinshu).performClick();
        role.findViewById(R.id.btn_login).performClick();
        assertEquals("亲属", ((TextView) fin.findViewById(R.id.text_yezhu)).getText().toString());
        type(fin, R.id.last, "4321");
        type(fin, R.id.name, "王小明");
        fin.findViewById(R.id.btn_finish).performClick();
        // Registration ends by starting LoginActivity. started only peeks at the queue, so nothing
        // is consumed.
        assertTrue(waitFor(() -> started(fin, LoginActivity.class), 5000));

        // The server check logs in with the password typed on the first screen. It compares every
        // field the three screens set: the nickname, the real name, the role (reported as
        // userTypeId "1") and the first house.
        JSONObject u = call("regUser/login.htm", "mobileNo", mobile, "password", "abc123").optJSONObject("data");
        assertEquals("小明", u.optString("nickName"));
        assertEquals("王小明", u.optString("regUserName"));
        assertEquals("1", u.optString("userTypeId"));
        assertEquals("111102", u.optJSONArray("rhUserHouseList").optJSONObject(0).optString("numberId"));
    }

    /** A wrong password shows the stand-in's message; success opens MainActivity whose side menu shows name, phone, points. */
    @Test
    public void logIn() {
        String mobile = freshMobile();
        // register returns the new user's id. The sign-in call uses that id to give the account
        // the points later expected as "5积分" in the side menu.
        String id = register(mobile, "pw1111", "阿强", "111101");
        call("integral/signin.htm", "accessId", "YOUR_ACCESS_ID", "userId", id); // 签到得 5 分

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name, mobile);
        type(login, R.id.password, "wrong");
        // The error toast is awaited rather than read at once, because it appears only after the
        // login request answers.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(login, R.id.password, "pw1111");
        // The successful click runs inside accessLog, so the later check can inspect the requests
        // that this click made.
        String log = accessLog(() -> {
            login.findViewById(R.id.btn_login).performClick();
            assertTrue(waitFor(() -> started(login, MainActivity.class), 5000));
        });
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(log, log.contains("regUser/login.htm") && !log.contains("pw1111")); // 密码在请求体里，不在地址上

        // MainActivity is built from the intent that LoginActivity queued. started only peeked, so
        // that intent is still there to be taken.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView jifen = main.findViewById(R.id.jifen);
        // The points label fills in later than the rest, so it is waited for; the name and phone
        // are then read straight away.
        assertTrue(waitFor(() -> jifen.getText().toString().equals("5积分"), 5000));
        assertEquals("阿强", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(mobile, ((TextView) main.findViewById(R.id.phone)).getText().toString());
        assertEquals(View.VISIBLE, jifen.getVisibility());
    }

    /** LoginActivity → link "忘记密码" → code → new password; the next login takes the new password. */
    @Test
    public void findLostPassword() {
        // The account starts with "old111", and the flow must replace it with "new222".
        String mobile = freshMobile();
        register(mobile, "old111", "阿丽", "111101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity find = next(login, R.id.tv_go_register, FindPasswordActivity.class);
        type(find, R.id.phone, mobile);
        TextView btnCode = find.findViewById(R.id.btn_code);
        btnCode.performClick();
        assertTrue(waitFor(() -> btnCode.getText().toString().startsWith("请等待"), 5000));
        type(find, R.id.short_message, lastCode(mobile));
        type(find, R.id.word, "new222");
        type(find, R.id.order_word, "new222");
        // Unlike registration, success here starts MainActivity directly and toasts "修改成功". The
        // new password must not appear in any logged request path.
        String log = accessLog(() -> {
            find.findViewById(R.id.btn_login).performClick();
            assertTrue(waitFor(() -> started(find, MainActivity.class), 5000));
        });
        assertTrue(log, log.contains("regUser/findPassword.htm") && !log.contains("new222"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // State "0000" on a server login with the new password shows the change was stored.
        assertEquals("0000", state(call("regUser/login.htm", "mobileNo", mobile, "password", "new222")));
    }

    /** PersonInfoActivity → 修改密码 → code to the own phone → new password. */
    @Test
    public void changePassword() {
        // loginNewUser leaves a user whose password is "123456". That value is typed as the old
        // password here, and relogin assumes it too.
        String mobile = loginNewUser().optString("mobileNo");
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        Activity upd = next(info, R.id.ll_updatekey, UpdatePasswordActivity.class);
        type(upd, R.id.chushipassword, "123456");
        TextView btnCode = upd.findViewById(R.id.btn_code);
        // The code goes to the logged-in user's own phone, so lastCode is read for the mobileNo
        // that loginNewUser returned.
        btnCode.performClick();
        assertTrue(waitFor(() -> btnCode.getText().toString().startsWith("请等待"), 5000));
        type(upd, R.id.user_code, lastCode(mobile));
        type(upd, R.id.key, "654321");
        type(upd, R.id.order_key, "654321");
        String log = accessLog(() -> {
            upd.findViewById(R.id.order_update).performClick();
            assertTrue(waitFor(() -> started(upd, MainActivity.class), 5000));
        });
        // Besides the new password, the parameter name oldPassword must not show up in the logged
        // request paths either.
        assertTrue(log, log.contains("regUser/modiUserPwd.htm") && !log.contains("654321") && !log.contains("oldPassword"));
        assertEquals("0000", state(call("regUser/login.htm", "mobileNo", mobile, "password", "654321")));
        // Both directions are checked: the new password now logs in with "0000", and the old one
        // no longer does.
        assertNotEquals("0000", state(call("regUser/login.htm", "mobileNo", mobile, "password", "123456")));
    }

    /** PersonInfoActivity shows the nickname; 保存 stores the new one locally and on the stand-in. */
    @Test
    public void changeNickname() {
        JSONObject me = loginNewUser();
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        EditText nick = info.findViewById(R.id.nick);
        // The screen pre-fills the nick field and the phone label from the logged-in user.
        assertEquals(me.optString("nickName"), nick.getText().toString());
        assertEquals(me.optString("mobileNo"), ((TextView) info.findViewById(R.id.phone)).getText().toString());
        nick.setText("新昵称");
        info.findViewById(R.id.save).performClick();
        assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After saving, the nickname must be stored in SharedPreferences under "user_name" and
        // also be returned by a fresh server login.
        assertEquals("新昵称", SharedPreferencesConfig.getStringConfig(context(), "user_name"));
        assertEquals("新昵称", relogin(me).optString("nickName"));
    }

    /** 修改头像 → popup → album → crop → upload; the head is shown, cached, and returned by the next login. */
    @Test
    public void changeHeadPhoto() throws Exception {
        JSONObject me = loginNewUser();
        // Storage is marked as mounted before the activity is built, so the photo flow sees it
        // from its first use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        info.findViewById(R.id.update_head).performClick();
        // Clicking update_head shows a popup and the rl_canvers overlay; choosing album hides the
        // overlay again.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_canvers).getVisibility());
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.rl_canvers).getVisibility());
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album result is fed back by hand with a content URI. The activity answers by
        // starting a crop intent, whose action is then checked.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // the crop screen writes its output file and returns the small bitmap
        Bitmap head = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        head.eraseColor(0xff3366cc);
        // The crop target comes from EXTRA_OUTPUT on the crop intent. Its parent folders are
        // created first because the path may not exist yet in the test file system.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            head.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The crop result carries the same 180×180 bitmap under "data". Local storage is then
        // checked through readPhoto("DDJHead"), and the upload through photoFull pointing at API.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        assertTrue(waitFor(() -> new FileService().readPhoto("DDJHead") != null, 5000));
        String url = relogin(me).optString("photoFull");
        assertTrue(url, url.startsWith(API));
    }

    /** PersonInfoActivity → 地址 → city, estate, building, room → 保存; the next login returns the new house. */
    @Test
    public void changeAddress() {
        JSONObject me = loginNewUser();
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // The address line starts as the house that loginNewUser gave the user.
        assertEquals("阳光花园1幢101", ((TextView) info.findViewById(R.id.adress)).getText().toString());
        Activity addr = next(info, R.id.ll_adress, UpDataAdressActivity.class);
        // Index 1 on the city row changes the city, and index 0 on each later row takes the first
        // estate, building and room under it.
        pick(addr, R.id.ll_city, 1);
        pick(addr, R.id.ll_loupan, 0);
        pick(addr, R.id.ll_donghao, 0);
        pick(addr, R.id.ll_room, 0);
        addr.findViewById(R.id.save).performClick();
        assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JSONObject house = relogin(me).optJSONArray("rhUserHouseList").optJSONObject(0);
        assertEquals("东湖家园", house.optString("cellName"));
        // The room label shown after picking must equal the numberName that the server now
        // reports.
        assertEquals(((TextView) addr.findViewById(R.id.ll_room)).getText().toString(), house.optString("numberName"));
    }

    // ---- helpers ----

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks view id on a and builds the activity of class c that the click started. */
    static Activity next(Activity a, int id, Class<? extends Activity> c) {
        // getNextStartedActivity removes the intent from the queue. A second next on the same
        // activity without another click therefore fails the not-null check.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the new screen's startup requests are
        // already under way when it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Clicks a picker row, waits for its list dialog and picks item; then lets the 1 s click guard pass. */
    static void pick(Activity a, int id, int item) {
        // The dialog shown before the click is kept so waitFor can tell, by identity, a new dialog
        // from one left over by the previous pick.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(id).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // idleFor moves the main looper's clock forward a second and runs whatever was posted
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static boolean started(Activity a, Class<? extends Activity> c) {
        // Peeking leaves the intent queued, so it can still be taken afterwards with
        // getNextStartedActivity or next; an empty queue gives false.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(c.getName());
    }

    static String state(JSONObject r) {
        // optJSONObject returns null when there is no header, so such a response throws
        // NullPointerException here instead of giving an empty state.
        return r.optJSONObject("header").optString("state");
    }

    static JSONObject relogin(JSONObject me) {
        // This only fits users whose password is still "123456"; it returns the response's data
        // object.
        return call("regUser/login.htm", "mobileNo", me.optString("mobileNo"), "password", "123456").optJSONObject("data");
    }
}
