/*
 * Drives the register-final, find-password, change-password and address screens under Robolectric
 * against the local test backend, and checks that each refusal's message ends up in the latest
 * toast. Each test creates its own user through the base-class helpers, fills fields with
 * AccountTest.type and clicks the screen's submit button. It then polls with waitFor, because the
 * answers arrive asynchronously on the main looper. A wrong code is whichever of 000000 and 111111
 * differs from the backend's last recorded code, so it can never be right by chance.
 */
package com.alsatix.account;

import static com.alsatix.account.AccountTest.type;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.login.FindPasswordActivity;
import com.alsatix.ui.acticity.login.RegisterFinalActivity;
import com.alsatix.ui.acticity.personcenter.UpDataAdressActivity;
import com.alsatix.ui.acticity.personcenter.UpdatePasswordActivity;

/** The refusals the account jobs rest on, shown as the stand-in's message on the screen. */
public class AccountRulesTest extends AppTestBase {

    /** The last register step refuses a wrong code and a number that is already registered. */
    @Test
    public void registrationRefusesWrongCodeAndTakenNumber() {
        // freshMobile has already requested a code for mobile but never registered it, while taken
        // belongs to a user that has just registered, which gives the duplicate case.
        String mobile = freshMobile();
        String taken = loginNewUser().optString("mobileNo");
        wizard(mobile, "000000".equals(lastCode(mobile)) ? "111111" : "000000");
        Activity fin = Robolectric.buildActivity(RegisterFinalActivity.class).setup().get();
        type(fin, R.id.last, "1234");
        type(fin, R.id.name, "李四");
        fin.findViewById(R.id.btn_finish).performClick();
        // The exact toast text is compared, so the test depends on the backend's message wording.
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // fin is reused after the settings are rewritten, so this case only works if the screen
        // reads them when the button is clicked rather than when it is created.
        wizard(taken, "123456");
        fin.findViewById(R.id.btn_finish).performClick();
        assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // No next activity means neither refusal let the flow move past the final step.
        assertNull(shadowOf(fin).getNextStartedActivity());
    }

    /** Find-password refuses a wrong code. */
    @Test
    public void findPasswordRefusesWrongCode() {
        String mobile = loginNewUser().optString("mobileNo");
        // The code is requested directly over HTTP so the backend holds a real code to compare the
        // typed one against.
        call("regUser/createFindPwdCode.htm", "mobileNo", mobile);
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.phone, mobile);
        type(find, R.id.short_message, "000000".equals(lastCode(mobile)) ? "111111" : "000000");
        // Both new-password fields get the same value, so the code is the only thing that differs
        // from a valid request.
        type(find, R.id.word, "x99999");
        type(find, R.id.order_word, "x99999");
        find.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Change-password refuses a wrong old password, then a wrong code. */
    @Test
    public void changePasswordRefusesWrongOldPasswordAndCode() {
        String mobile = loginNewUser().optString("mobileNo");
        call("regUser/createChangePwdCode.htm", "mobileNo", mobile);
        // code is the real one, so the first click can only fail on the old password, because
        // loginNewUser registered the user with 123456.
        String code = lastCode(mobile);
        Activity upd = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(upd, R.id.chushipassword, "999999");
        type(upd, R.id.user_code, code);
        type(upd, R.id.key, "777777");
        type(upd, R.id.order_key, "777777");
        upd.findViewById(R.id.order_update).performClick();
        assertTrue(waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The correct old password is restored and a wrong code swapped in, so the second refusal
        // comes from the code alone.
        type(upd, R.id.chushipassword, "123456");
        type(upd, R.id.user_code, code.equals("000000") ? "111111" : "000000");
        upd.findViewById(R.id.order_update).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Saving an address before a room is picked shows the stand-in's refusal. */
    @Test
    public void addressNeedsRoom() {
        loginNewUser();
        Activity addr = Robolectric.buildActivity(UpDataAdressActivity.class).setup().get();
        // Save is clicked as soon as the screen opens, before any room is picked on it.
        addr.findViewById(R.id.save).performClick();
        assertTrue(waitFor(() -> "请选择房号".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** The settings steps 1 and 2 of the register wizard leave behind (room 111102). */
    private static void wizard(String mobile, String code) {
        // These keys are the settings the earlier wizard steps leave behind; room 111102 differs
        // from the 111101 that loginNewUser registers.
        SharedPreferencesConfig.saveStringConfig(context(), "mobile_no", mobile);
        SharedPreferencesConfig.saveStringConfig(context(), "code", code);
        SharedPreferencesConfig.saveStringConfig(context(), "password", "abc123");
        SharedPreferencesConfig.saveStringConfig(context(), "num_id", "111102");
        SharedPreferencesConfig.saveStringConfig(context(), "nick_name", "李四");
    }
}
