/*
 * Tests the coupon screens: the list in FuLiActivity, the detail in MyCouponsMessageActivity and
 * the owned list in MyCouponsActivity. Screens are reached through the static helpers of
 * GroupBuyTest. Claim, use and code lookup also go straight to the API, so each test can set up or
 * verify server state around the UI. The lingquan button text follows the coupon's state: "立即领券"
 * before claiming, "已领券" after, and "已使用" once used.
 */
package com.alsatix.groupbuy;

import static com.alsatix.groupbuy.GroupBuyTest.fromMain;
import static com.alsatix.groupbuy.GroupBuyTest.next;
import static com.alsatix.groupbuy.GroupBuyTest.rows;
import static com.alsatix.groupbuy.GroupBuyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.ui.acticity.benefitspackage.FuLiActivity;
import com.alsatix.ui.acticity.personcenter.MyCouponsActivity;
import com.alsatix.ui.acticity.personcenter.MyCouponsMessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponsTest extends AppTestBase {

    private static MyCouponsMessageActivity detail(String couponId) {
        Intent i = new Intent(context(), MyCouponsMessageActivity.class).putExtra("couponId", couponId);
        // Opens a coupon by id without going through a list, so the test can see the state a
        // freshly opened screen gets.
        return loaded(Robolectric.buildActivity(MyCouponsMessageActivity.class, i).setup().get());
    }

    private static MyCouponsMessageActivity loaded(MyCouponsMessageActivity a) {
        // A like label starting with "打赏(" is taken as the sign that the detail request has filled
        // the screen.
        assertTrue(waitFor(() -> text(a, R.id.dasahng).startsWith("打赏("), 5000));
        return a;
    }

    private static JSONObject claim(String regUserId, String couponId) {
        return call("coupon/receivingCoupon.htm", "accessId", "YOUR_ACCESS_ID", "couponId", couponId, "regUserId", regUserId);
    }

    @Test
    public void browseClaimAndSeeInMyCoupons() {
        loginNewUser();
        FuLiActivity fuli = fromMain(FuLiActivity.class, R.id.ll_fuli);
        ListView list = fuli.findViewById(R.id.list);
        // The list holds three coupons; row 1 is the one whose detail is then checked by its
        // title.
        assertTrue(waitFor(() -> rows(list) == 3, 5000));
        shadowOf(list).performItemClick(1);
        MyCouponsMessageActivity d = next(fuli, MyCouponsMessageActivity.class);
        assertTrue(waitFor(() -> text(d, R.id.title).equals("老街面馆8折券"), 5000));
        assertEquals("立即领券", text(d, R.id.lingquan));
        // The code view stays hidden until the coupon is claimed.
        assertEquals(View.GONE, d.findViewById(R.id.code).getVisibility());

        d.findViewById(R.id.lingquan).performClick();
        assertTrue(waitFor(() -> text(d, R.id.lingquan).equals("已领券"), 5000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.code).getVisibility());

        MyCouponsActivity mine = fromMain(MyCouponsActivity.class, R.id.youhuiquand);
        ListView minelist = mine.findViewById(R.id.list);
        // The owned list is opened from a new MainActivity and must show exactly the one coupon
        // just claimed.
        assertTrue(waitFor(() -> rows(minelist) == 1, 5000));
        View row = minelist.getAdapter().getView(0, null, minelist);
        assertEquals("老街面馆8折券", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void openUseLikeAndComment() {
        String me = loginNewUser().optString("regUserId");
        // Coupon "3" is claimed through the API, so the UI path can start at the owned list.
        claim(me, "3");
        MyCouponsActivity mine = fromMain(MyCouponsActivity.class, R.id.youhuiquand);
        ListView minelist = mine.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows(minelist) == 1, 5000));
        shadowOf(minelist).performItemClick(0);
        MyCouponsMessageActivity d = loaded(next(mine, MyCouponsMessageActivity.class));
        // The code on screen must match the one the server returns for this user and coupon.
        String code = claimCode(me, "3");
        assertEquals("已领券", text(d, R.id.lingquan));
        assertEquals(code, text(d, R.id.code));
        assertEquals("领取后60天内有效", text(d, R.id.date));

        d.findViewById(R.id.lingquan).performClick();
        // Clicking lingquan on a claimed coupon asks for confirmation, and the dialog's confirm
        // button performs the use.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_alertdialog_confirm).performClick();
        assertTrue(waitFor(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已使用", text(d, R.id.lingquan));
        // A newly opened detail also shows "已使用", so the used state comes from the server and not
        // only from this screen.
        assertEquals("已使用", text(detail("3"), R.id.lingquan));

        String hearts = text(d, R.id.dasahng);
        d.findViewById(R.id.dasahng).performClick();
        assertTrue(waitFor(() -> !text(d, R.id.dasahng).equals(hearts), 5000));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());

        // The count is read by stripping non-digits, so "评论(4)" gives 4. After a successful submit
        // the label must read "评论(5)".
        int comments = Integer.parseInt(text(d, R.id.pinglun).replaceAll("\\D", ""));
        d.findViewById(R.id.pinglun).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        ((EditText) c.findViewById(R.id.edit)).setText("很实惠");
        c.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> text(d, R.id.pinglun).equals("评论(" + (comments + 1) + ")"), 5000));
        ListView list = d.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 of the comment list holds the comment just sent, so the newest comment is listed
        // first.
        assertEquals("很实惠", ((TextView) row.findViewById(R.id.connect)).getText().toString());
    }

    @Test
    public void claimAndUseRules() {
        String me = loginNewUser().optString("regUserId");
        FuLiActivity fuli = fromMain(FuLiActivity.class, R.id.ll_fuli);
        ListView list = fuli.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows(list) == 3, 5000));
        shadowOf(list).performItemClick(0);
        MyCouponsMessageActivity d = loaded(next(fuli, MyCouponsMessageActivity.class));
        d.findViewById(R.id.lingquan).performClick();
        assertTrue(waitFor(() -> text(d, R.id.lingquan).equals("已领券"), 5000));
        // 领券成功后再点一次，是确认使用，不是第二次领取
        d.findViewById(R.id.lingquan).performClick();
        assertEquals("确认使用该优惠券吗",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_alertdialog_msg)).getText().toString());

        // Coupon "1" is used through the API. A fresh detail for it must then answer a click with
        // the toast "您已使用该优惠券".
        call("coupon/useCoupon.htm", "accessId", "YOUR_ACCESS_ID", "couponId", "1", "regUserId", me);
        MyCouponsMessageActivity used = detail("1");
        used.findViewById(R.id.lingquan).performClick();
        assertEquals("您已使用该优惠券", ShadowToast.getTextOfLatestToast());
    }

    private static String claimCode(String me, String couponId) {
        return call("coupon/findCouponInfoById.htm", "accessId", "YOUR_ACCESS_ID", "couponId", couponId, "regUserId", me)
                .optJSONObject("data").optString("couponCode");
    }
}
