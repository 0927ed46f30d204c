/*
 * Covers red packets, points, daily sign-in, the lottery page and withdrawal by mixing UI steps
 * with direct API calls. State is usually seeded through call, then the screen is built either
 * directly or through open. open asserts the intent a click produced and starts exactly that
 * activity. Results are read from toasts, dialogs, laid-out list rows or the API, and one test
 * also checks that a page missed while offline is requested again.
 */
package com.alsatix.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.ui.acticity.benefitspackage.FuLiActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.ChouJiangActivity;
import com.alsatix.ui.acticity.personcenter.MyIntegralActivity;
import com.alsatix.ui.acticity.personcenter.QianDaoActivity;
import com.alsatix.ui.acticity.personcenter.RedPackageActivity;

/** Red packets, points, sign-in and lottery, reached from the app's start. */
public class RewardsTest extends AppTestBase {

    /** Clicks view id in from and starts the activity that the click asked for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        // Robolectric records rather than launches started activities. The recorded intent is
        // checked for the target class, then used to build the activity so any extras the click
        // added are kept.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals checks inside
        // waitFor never throw before any toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grabRedPacketInFuLiAndSeeItUnderHongbao() {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FuLiActivity fuli = open(main, R.id.ll_fuli, FuLiActivity.class);
        // youxiaoid is read by reflection, and a non-null value is taken as the packet being ready
        // to grab.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fuli, "youxiaoid") != null, 5000));
        fuli.findViewById(R.id.qiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        // start in the newest dialog begins the grab. The result dialog is recognised by its
        // result view.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.result) != null, 5000));
        Dialog result = ShadowDialog.getLatestDialog();
        String got = ((TextView) result.findViewById(R.id.result)).getText().toString();
        // The regex keeps only the amount between the fixed prefix and suffix; for example,
        // 恭喜您抢到1.50元红包 gives 1.50. Any other text is left whole, and parseDouble then throws.
        String money = got.replaceAll("^恭喜您抢到(.*)元红包$", "$1");
        double yuan = Double.parseDouble(money);
        // The amount must lie between 0.5 and 5.0 inclusive, with got as the failure message.
        assertTrue(got, yuan >= 0.5 && yuan <= 5.0);

        RedPackageActivity mine = open(main, R.id.main_page, RedPackageActivity.class);
        ListView list = mine.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        // The list is laid out by hand at 480 by 2000 so that getChildAt returns real rows.
        list.layout(0, 0, 480, 2000);
        // The row shows the amount exactly as the dialog gave it, while the total below goes
        // through float. An amount of 1.50 would show 1.50元 in the row but 1.5元 as the total.
        assertEquals(money + "元", ((TextView) list.getChildAt(0).findViewById(R.id.num)).getText().toString());
        assertEquals("未提现", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
        // A packet not yet withdrawn has an empty use time.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.usetime)).getText().toString());
        assertEquals((float) yuan + "元", text(mine, R.id.money));
    }

    @Test
    public void pointsLogTotalMatchesSideMenuLabel() {
        JSONObject user = loginNewUser();
        String id = user.optString("regUserId");
        // Three point-earning actions go through the API: sign-in, a help topic in the estate of
        // the user's first house, and a reply to it using the new topic id from data.
        call("integral/signin.htm", "accessId", "YOUR_ACCESS_ID", "userId", id);
        JSONObject topic = call("topic/addTopicInfo.htm", "accessId", "YOUR_ACCESS_ID", "userId", id, "typeId", "0",
                "content", "求助", "cellId", user.optJSONArray("rhUserHouseList").optJSONObject(0).optString("cellId"));
        call("topic/addTopicReply.htm", "accessId", "YOUR_ACCESS_ID", "regUserId", id, "topicId",
                topic.optString("data"), "replyContent", "好的");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 12积分 is the sum of the three rewards. The side-menu label is polled because it fills
        // after the screen is built.
        assertTrue(waitFor(() -> text(main, R.id.jifen).equals("12积分"), 5000));

        MyIntegralActivity log = open(main, R.id.jifen, MyIntegralActivity.class);
        assertTrue(waitFor(() -> text(log, R.id.current_jifen).equals("12"), 5000));
        ListView list = log.findViewById(R.id.list);
        assertEquals(3 + 1, list.getAdapter().getCount()); // 三条记录加底部的加载更多
        list.layout(0, 0, 480, 2000);
        // The reply reward is the first row, worth 2 of the 12 points.
        assertEquals("评论奖励", ((TextView) list.getChildAt(0).findViewById(R.id.connect)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void signInOncePerDayFromMainScreenIcon() {
        JSONObject user = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QianDaoActivity qiandao = open(main, R.id.location, QianDaoActivity.class);
        qiandao.findViewById(R.id.qiandao).performClick();
        assertTrue(waitFor(() -> toast().equals("签到成功"), 5000));
        // A second tap on the same day must be refused with a toast.
        qiandao.findViewById(R.id.qiandao).performClick();
        assertTrue(waitFor(() -> toast().equals("今天已经签到过了"), 5000));
        // countPerPages 1000 fetches the whole log on one page. Exactly one 签到 entry shows that
        // the refused tap added no points.
        JSONArray log = call("integral/findIntegralLogByPage.htm", "accessId", "YOUR_ACCESS_ID", "countPerPages", "1000",
                "pageNumbers", "1", "regUserId", user.optString("regUserId")).optJSONObject("data").optJSONArray("resultsList");
        assertEquals(1, log.length());
        assertEquals("签到", log.optJSONObject(0).optString("remark"));
    }

    @Test
    public void openLotteryPageFromSignIn() throws Exception {
        JSONObject user = loginNewUser();
        // Sign-in is done through the API first, and the sign-in screen is then built directly
        // rather than from the start screen.
        call("integral/signin.htm", "accessId", "YOUR_ACCESS_ID", "userId", user.optString("regUserId"));
        QianDaoActivity qiandao = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        ChouJiangActivity lottery = open(qiandao, R.id.choujiang, ChouJiangActivity.class);
        String url = shadowOf((WebView) lottery.findViewById(R.id.webview)).getLastLoadedUrl();
        // The lottery URL must start with the API base and carry the user id. The URL serves as
        // the failure message.
        assertTrue(url, url.startsWith(API + "app/lottery.htm?") && url.contains("userId=" + user.optString("regUserId")));
        String html;
        // The WebView renders nothing under Robolectric, so the page is fetched over HTTP. It is
        // checked for the lottery title and the 5-point cost.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("积分抽奖") && html.contains("<b>5</b> 积分"));
    }

    /** 我的红包：点一个申请提现 (再点是后端的拒绝)；离线时没取到的下一页，联网后再滑还取它 */
    @Test
    public void withdrawRedPacketAndRefetchAMissedPage() {
        String id = loginNewUser().optString("regUserId");
        // Rule 1 gives the new user one packet to withdraw.
        call("redPackage/addUserRedpackage.htm", "accessId", "YOUR_ACCESS_ID", "regUserId", id, "rpRuleId", "1");
        RedPackageActivity mine = Robolectric.buildActivity(RedPackageActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null, 5000));
        list.layout(0, 0, 480, 2000);
        // Position 0, the first packet, is clicked with no row view.
        list.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> toast().equals("申请提款成功"), 5000));
        // The API must show the packet as 提现中 right after the request.
        assertEquals("提现中", call("redPackage/findRhUserRedpackageByUserId.htm", "accessId", "YOUR_ACCESS_ID", "countPerPages", "10",
                "pageNumbers", "1", "regUserId", id).optJSONObject("data").optJSONArray("resultsList").optJSONObject(0).optString("stateName"));
        list.performItemClick(null, 0, 0);
        // A second click finds nothing left to withdraw and is refused.
        assertTrue(waitFor(() -> toast().equals("没有可提现的红包"), 5000));

        // Calling the activity's scroll listener with SCROLL_STATE_IDLE takes the place of
        // reaching the list's end. While offline, that fetch does not succeed.
        offline(() -> mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        String log = accessLog(() -> {
            mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(waitFor(() -> toast().equals("没有数据"), 5000));
        });
        // accessLog captures the requests made during the online retry. pageNumbers=2& shows page
        // 2 was asked for again, and the trailing ampersand keeps it from matching pageNumbers=20.
        assertTrue(log, log.contains("pageNumbers=2&"));
    }

    /** Each user grabs a packet once: a second grab in FuLiActivity shows the stand-in's refusal. */
    @Test
    public void secondGrabOfTheSamePacketIsRefused() {
        String id = loginNewUser().optString("regUserId");
        // The packet is given through the API first, so the grab in FuLiActivity is this user's
        // second.
        call("redPackage/addUserRedpackage.htm", "accessId", "YOUR_ACCESS_ID", "regUserId", id, "rpRuleId", "1");
        FuLiActivity fuli = Robolectric.buildActivity(FuLiActivity.class).setup().get();
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fuli, "youxiaoid") != null, 5000));
        fuli.findViewById(R.id.qiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        assertTrue(waitFor(() -> toast().equals("您已经抢过这个红包了"), 5000));
    }
}
