/*
 * Drives the property-manager screens end to end against the backend through the AppTestBase
 * helpers. Each test logs in, walks from MainActivity into the manager screen or one of its
 * entries with manage, and checks the rows, counts or detail pages shown, sometimes cross-checking
 * the same data through call. The tests rely on seeded data: three notices in estate 11, two
 * uncollected parcels for PARCEL_OWNER, and one unpaid bill for household 111101. Repair tests
 * first create their own reports through the API or the form, then read them back, so they depend
 * on the order create, wait, open.
 */
package com.alsatix.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.propertymanager.MyRepairReporterActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 物业管家：通知、快递、账单、报修 */
public class PropertyTest extends AppTestBase {
    /** seed.json 的快递属于这个号码 (小区 11) */
    private static final String PARCEL_OWNER = "13800138000";

    /**
     * One fixed account is reused across tests. Registration runs only when createRegCode answers
     * with header state "0000". On any other state the method goes straight to login with the same
     * number and password.
     */
    private static void loginParcelOwner() {
        JSONObject r = call("regUser/createRegCode.htm", "accessId", "YOUR_ACCESS_ID", "mobileNo", PARCEL_OWNER);
        if (r.optJSONObject("header").optString("state").equals("0000")) {
            register(PARCEL_OWNER, "123456", "收件人", "111101");
        }
        login(PARCEL_OWNER, "123456");
    }

    /** 首页 → 物业管家；entry 非 0 时再点这个入口，返回它打开的界面 */
    private static Activity manage(int entry) {
        // Each call builds a fresh MainActivity, so the manager screen and its badges load anew
        // instead of being carried over from an earlier step.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_manage).performClick();
        Activity m = open(main);
        // Zero means no entry, so callers that want the manager screen itself pass 0. Any real
        // view id is clicked on that screen, and the screen it opens is returned instead.
        if (entry == 0) {
            return m;
        }
        m.findViewById(entry).performClick();
        return open(m);
    }

    /** 等列表的第一页，它须有 count 行 (不算底部“更多”)；返回这个列表 */
    private static ListView rows(Activity a, int count) {
        ListView lv = a.findViewById(R.id.list);
        // A null adapter is treated as not loaded yet. The assertion fails the test if the adapter
        // is still null when the 5000 limit passes.
        assertTrue(waitFor(() -> lv.getAdapter() != null, 5000));
        // Footer rows such as the load-more item count in the adapter, so they are subtracted. For
        // example, three notices plus one footer give 4 - 1 = 3.
        assertEquals(count, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        return lv;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads the whole response body into memory. Try-with-resources closes the stream even if
        // the transfer throws.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(b);
        }
        return b.toByteArray();
    }

    /** 交了报修后：打开的是我的报修单，最新一单是这段文字、带 photos 张图 (能按 URL 取到) */
    private static void assertReported(Activity from, JSONObject me, String content, int photos) throws Exception {
        // The toast is polled rather than read once because the upload finishes asynchronously.
        // The started activity is checked only after the toast appears.
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Robolectric records the next intent instead of launching it, so the screen opened after
        // the upload is checked by class name only.
        assertEquals(MyRepairReporterActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The first entry of page one is taken as the newest report. This must run right after the
        // report is made, before this user makes any other report.
        JSONObject w = call("repair/findRepairWorkByPage.htm", "userId", me.optString("regUserId"), "pageNumbers", "1")
                .optJSONObject("data").optJSONArray("resultsList").optJSONObject(0);
        assertEquals(content, w.optString("repairContent"));
        JSONArray imgs = w.optJSONArray("imgList");
        assertEquals(photos, imgs.length());
        // photos must be at least 1, because the last image is read at index photos - 1. A
        // non-empty body shows that its full-size URL is served.
        assertTrue(get(imgs.optJSONObject(photos - 1).optString("imgUrlFull")).length > 0);
    }

    @Test
    public void managerShowsLatestNoticeAndCounts() {
        loginParcelOwner();
        Activity m = manage(0);
        TextView notice = m.findViewById(R.id.notice_connect);
        TextView parcels = m.findViewById(R.id.text_kuaidi);
        TextView bills = m.findViewById(R.id.text_jiaofei);
        View repairs = m.findViewById(R.id.text_baoxiu);
        // All four views are awaited in one condition because they may fill at different times.
        // Reading them one by one could catch some still empty.
        assertTrue(waitFor(() -> notice.getText().length() > 0 && parcels.getText().length() > 0
                && bills.getText().length() > 0 && repairs.getVisibility() == View.GONE, 5000)); // 没有未完成的报修
        assertEquals("物业费缴纳提醒", notice.getText().toString());
        assertEquals("2", parcels.getText().toString());
        // The parcel badge must be visible, unlike the repair badge, which must be GONE when no
        // repair is unfinished.
        assertEquals(View.VISIBLE, parcels.getVisibility());
        // 账单角标的请求不带用户和小区：所有小区的未缴账单
        assertEquals("2", bills.getText().toString());
    }

    @Test
    public void browseNoticesOfMyEstateAndOpenOne() throws Exception {
        loginNewUser();
        Activity list = manage(R.id.wytz);
        ListView lv = rows(list, 3); // 小区 11 的三条，别的小区的不在
        // getView with a null convertView builds a fresh row without laying out the list, so row
        // content can be read right after loading.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("物业费缴纳提醒", text(row, R.id.title));
        assertEquals("请于月底前缴纳本季度物业费", text(row, R.id.connect));
        // The expected date goes through the app's own TimetoData, so the check does not depend on
        // its format or time zone.
        assertEquals(BaseActivity.TimetoData("1733500000"), text(row, R.id.date));
        assertEquals("电梯年检", text(lv.getAdapter().getView(1, null, lv), R.id.title));
        // Robolectric's WebView only records the URL it is given and renders nothing. The detail
        // page is therefore fetched over HTTP below.
        lv.performItemClick(row, 0, 0);
        Activity notice = open(list);
        String url = shadowOf((WebView) notice.findViewById(R.id.webview1)).getLastLoadedUrl();
        String html = new String(get(url), StandardCharsets.UTF_8);
        // The detail text differs from the list's summary line, so the page is matched against the
        // full body. html serves as the failure message.
        assertTrue(html, html.contains("物业费缴纳提醒") && html.contains("请于本月底前通过物业服务中心缴纳本季度物业费"));
    }

    @Test
    public void browseMyParcels() {
        loginParcelOwner();
        ListView lv = rows(manage(R.id.kdtz), 2); // 未取的两件，已取的不在
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("快递到了：中通快递", text(row, R.id.title));
        assertEquals("单号ZT2002，请到物业服务中心凭手机号领取", text(row, R.id.connect));
        assertEquals(BaseActivity.TimetoData("1733520000"), text(row, R.id.date));
        assertEquals("快递到了：顺丰速运", text(lv.getAdapter().getView(1, null, lv), R.id.title));
    }

    @Test
    public void browseMyBills() {
        loginNewUser();
        ListView lv = rows(manage(R.id.wyjf), 1); // 本户 (111101) 未缴的一张
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("2024年第四季度物业费", text(row, R.id.title));
        // Money is expected with the ¥ sign and two decimal places.
        assertEquals("¥450.00", text(row, R.id.moneynum));
        assertEquals(BaseActivity.TimetoData("1733000000"), text(row, R.id.data));
    }

    @Test
    public void reportAFaultWithPhotos() throws Exception {
        JSONObject me = loginNewUser();
        Activity repair = manage(R.id.gzbx);
        ((EditText) repair.findViewById(R.id.editview)).setText("厨房水管漏水");
        // Submitting with text but no photo must be refused with a toast before any upload.
        // pickFromAlbum then fills two slots for the real submission.
        repair.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        pickFromAlbum(repair, repair.findViewById(R.id.pic1), "r1");
        pickFromAlbum(repair, repair.findViewById(R.id.pic2), "r2");
        repair.findViewById(R.id.btn_login).performClick();
        assertReported(repair, me, "厨房水管漏水", 2);
    }

    @Test
    public void reportAFaultFromTheSnapshotTab() throws Exception {
        JSONObject me = loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera tab hosts its own repair form. Index 2 of the pager's adapter is that tab's
        // fragment, and its view is the root for every lookup below.
        main.findViewById(R.id.xiangji).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager_);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // ll_baoxiu switches the tab to its repair form before the text is entered.
        tab.findViewById(R.id.ll_baoxiu).performClick();
        ((EditText) tab.findViewById(R.id.editview)).setText("楼道灯不亮");
        tab.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // main is passed as the activity because the fragment lives inside MainActivity. The
        // picker result and the started report list are therefore recorded on main.
        pickFromAlbum(main, tab.findViewById(R.id.pic1), "s1");
        tab.findViewById(R.id.btn_login).performClick();
        assertReported(main, me, "楼道灯不亮", 1);
    }

    /** 经接口交一单报修 (不带图)，等物业一方把它修好 */
    private static void finishedReport(JSONObject me, String content) throws Exception {
        // No photos are attached here. The 1200 ms sleep gives the other side time to mark the
        // report finished before openNewestReport expects the 维修完成 status.
        call("repair/addRepairWork.htm", "accessId", "YOUR_ACCESS_ID", "regUserId", me.optString("regUserId"),
                "repairContent", content, "numberId", "111101");
        Thread.sleep(1200);
    }

    /** 物业管家 → 故障报修 → 我的报修单 → 第一行 */
    private static Activity openNewestReport(String content) {
        Activity repair = manage(R.id.gzbx);
        // The repair view on the fault form opens the user's own report list.
        repair.findViewById(R.id.repair).performClick();
        Activity list = open(repair);
        // A fresh user has only the one report just made, so exactly one row is expected.
        ListView lv = rows(list, 1); // 只有我的
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(content, text(row, R.id.connect));
        assertEquals("维修完成", text(row, R.id.status));
        // The row just checked is clicked at position 0, and the detail screen it starts is
        // returned.
        lv.performItemClick(row, 0, 0);
        return open(list);
    }

    @Test
    public void seeMyRepairReportsAndOpenOne() throws Exception {
        finishedReport(loginNewUser(), "阳台门关不上");
        Activity detail = openNewestReport("阳台门关不上");
        TextView man = detail.findViewById(R.id.name);
        // A filled name is taken as the sign that the detail has loaded. The other fields are then
        // read without waiting.
        assertTrue(waitFor(() -> man.getText().length() > 0, 5000));
        // text takes a View, so the window's decor view serves as the root for ids on an activity.
        assertEquals("阳台门关不上", text(detail.getWindow().getDecorView(), R.id.content));
        assertEquals("王师傅", man.getText().toString());
        assertEquals("13600001111", text(detail.getWindow().getDecorView(), R.id.phone));
        assertEquals("已修复", text(detail.getWindow().getDecorView(), R.id.ee));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_finish).getVisibility());
    }

    @Test
    public void rateAFinishedRepairAndSeeTheScoresInItsDetail() throws Exception {
        finishedReport(loginNewUser(), "卫生间地漏堵了");
        Activity detail = openNewestReport("卫生间地漏堵了");
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.name)).getText().length() > 0, 5000));
        detail.findViewById(R.id.pic1).performClick(); // 先看一眼图片，评价仍记在这一单上
        // bars and scores pair by index, so bars[i] gets scores[i]; for example, R.id.speed gets
        // 5.
        int[] bars = {R.id.zhiliang, R.id.speed, R.id.jishi, R.id.jiage};
        int[] scores = {4, 5, 3, 2};
        for (int i = 0; i < 4; i++) {
            ((RatingBar) detail.findViewById(bars[i])).setRating(scores[i]);
        }
        ((EditText) detail.findViewById(R.id.edit_pingjia)).setText("师傅很专业");
        detail.findViewById(R.id.btn_pingjia).performClick();
        assertTrue(waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Rebuilding the detail from the same class and intent loads the report anew. The checks
        // below therefore read what was stored, not what was just typed.
        Activity again = Robolectric.buildActivity(detail.getClass(), detail.getIntent()).setup().get();
        EditText comment = again.findViewById(R.id.edit_pingjia);
        assertTrue(waitFor(() -> comment.getText().length() > 0, 5000));
        assertEquals("师傅很专业", comment.getText().toString());
        // A rated report comes back read-only: the comment box is disabled, each bar is an
        // indicator, and the submit button is gone.
        assertFalse(comment.isEnabled());
        for (int i = 0; i < 4; i++) {
            RatingBar bar = again.findViewById(bars[i]);
            // getRating returns a float, which is cast to int to compare with the whole-number
            // scores.
            assertEquals(scores[i], (int) bar.getRating());
            assertTrue(bar.isIndicator());
        }
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_finish).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_pingjia).getVisibility());
    }

    @Test
    public void secondRatingIsRefusedAndEmptyParcelList() throws Exception {
        // 评过的单子不能再评：评价成功后按钮还在，再点一次是服务端的拒绝
        finishedReport(loginNewUser(), "门铃坏了");
        Activity detail = openNewestReport("门铃坏了");
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.name)).getText().length() > 0, 5000));
        // The first submission goes through with no bars touched and no comment, and it still
        // succeeds.
        detail.findViewById(R.id.btn_pingjia).performClick();
        assertTrue(waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        detail.findViewById(R.id.btn_pingjia).performClick();
        assertTrue(waitFor(() -> "已评价过".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // 没有快递的用户：列表为空，提示没有数据
        Activity parcels = manage(R.id.kdtz);
        // A user without parcels gets only a toast, and the list keeps a null adapter. rows cannot
        // be used here because it waits for a non-null adapter.
        assertTrue(waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(((ListView) parcels.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void repairListLoadsTheNextPageAfterAnOfflineTry() {
        String me = loginNewUser().optString("regUserId");
        // i runs 0 through 10, making eleven reports. That is one more than the ten rows of the
        // first page, so one report lands on page two.
        for (int i = 0; i <= 10; i++) {
            call("repair/addRepairWork.htm", "accessId", "YOUR_ACCESS_ID", "regUserId", me, "repairContent", "报修" + i, "numberId", "111101");
        }
        // The report list is started directly, without going through the manager screen.
        Activity a = Robolectric.buildActivity(MyRepairReporterActivity.class).setup().get();
        ListView lv = rows(a, 10);
        offline(() -> scrollToEnd(lv)); // 断网时滑到底
        // The offline scroll only toasts, and the toast is read at once with no wait.
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
        stopScroll(lv); // 联网后再滑到底
        // getCount includes the footer, so 12 is all eleven reports plus one footer row.
        assertTrue(waitFor(() -> lv.getCount() == 12, 5000)); // 第 2 页的那一单
        // Index 10 is the eleventh row and holds 报修0, the first report created. The list runs
        // newest first, and page two is appended after page one.
        assertEquals("报修0", text(lv.getAdapter().getView(10, null, lv), R.id.connect));
    }
}
