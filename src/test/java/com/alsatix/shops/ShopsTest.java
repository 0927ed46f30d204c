/*
 * Robolectric tests for browsing shops: they start MainActivity, tap a bottom tab, take the root
 * view of that tab's fragment page, tap rows, then build the activity from the captured intent and
 * check what it shows. Shop details are opened directly with an intent carrying ship_id and name.
 * Lists, spinners and counts fill in after setup, so the helpers poll with waitFor for up to 20
 * seconds, and fixed pauses are written as waitFor with a condition that is never true. Like and
 * comment tests compare counts with the value read before acting, while logged-out tests expect
 * them to stay 0.
 */
package com.alsatix.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.ui.acticity.broadcast.BianMingMessageActivity;
import com.alsatix.ui.acticity.broadcast.ShopMessage;
import com.alsatix.ui.acticity.location.LocationActivity;
import com.alsatix.ui.acticity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopsTest extends AppTestBase {

    /** Starts the app, taps a bottom tab and returns the root view of that tab's page. */
    private static View tab(int tabId, int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager_);
        // getItem(page) indexes the pager adapter; the fragment's view is null if it has not been
        // created by the time the tab click returns.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Taps row `pos` of a list or grid once it has at least `count` rows; returns the activity it started. */
    private static Intent tapRow(AdapterView<?> list, int count, int pos) {
        // Both the adapter and enough rows must exist; e.g. the convenience grid needs 4 cells
        // before cell 1 is tapped.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count, 20000));
        idle();
        // getChildAt counts only children that are laid out, so pos must be a visible row; the row
        // id passed is simply pos.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // The intent is taken off the shadow's queue; it is null if the tap started no activity.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static String row(ListView list, int pos) {
        // Concatenating with "" turns a missing name into the text null instead of throwing.
        return ((Map<?, ?>) list.getAdapter().getItem(pos)).get("name") + "";
    }

    private static ShopMessage openShop(String id, String name) {
        Intent i = new Intent(context(), ShopMessage.class).putExtra("ship_id", id).putExtra("name", name);
        ShopMessage shop = Robolectric.buildActivity(ShopMessage.class, i).setup().get();
        TextView dashang = shop.findViewById(R.id.dashang);
        // An empty like label means the shop details have not arrived yet, so the helper waits for
        // it before returning.
        assertTrue(waitFor(() -> dashang.getText().length() > 0, 20000));
        return shop;
    }

    private static boolean shows(Activity a, int id, String text) {
        TextView v = a.findViewById(id);
        // Gives false after 20 seconds instead of failing, so callers decide whether to assert.
        return waitFor(() -> v.getText().toString().equals(text), 20000);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void browseConvenienceCategoriesAndOpenOneCategorysShops() {
        View page = tab(R.id.bianming, 1);
        // Needs at least 4 grid cells and taps cell 1, which must carry id "2" and name 开锁换锁.
        Intent open = tapRow(page.findViewById(R.id.gridview), 4, 1);
        assertEquals(BianMingMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        assertEquals("开锁换锁", open.getStringExtra("name"));

        BianMingMessageActivity shops = Robolectric.buildActivity(BianMingMessageActivity.class, open).setup().get();
        assertEquals("开锁换锁", ((TextView) shops.findViewById(R.id.title_txt)).getText().toString());
        ListView list = shops.findViewById(R.id.list);
        Intent shop = tapRow(list, 1, 0);
        // Footer views are subtracted, so exactly one real shop row must be listed for this
        // category.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("安心开锁", row(list, 0));
        assertEquals(ShopMessage.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("ship_id"));
    }

    @Test
    public void browseNearbyShopsAndFilterThem() {
        View page = tab(R.id.around, 4);
        ListView list = page.findViewById(R.id.list);
        Spinner type = page.findViewById(R.id.type);
        // 城市→小区→分类 依次选中第一项：杭州 / 阳光花园 / 餐饮美食；等这一串都答完再选分类
        assertTrue(waitFor(() -> type.getAdapter() != null && list.getAdapter() != null
                && list.getAdapter().getCount() > 0, 20000));
        // The condition is never true, so this is a fixed 2-second pause and its result is
        // ignored.
        waitFor(() -> false, 2000);
        // 分类连选两次：先选的答复不混进列表；答复前点一行，打开的是这行显示的店
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1); // 超市便利
        type.getOnItemSelectedListener().onItemSelected(type, null, 0, 0); // 又选回餐饮美食
        // A null view is passed because only the row position matters to the started intent.
        list.performItemClick(null, 0, 0);
        assertEquals("老街面馆", shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("name"));
        waitFor(() -> false, 2000);
        // After the pause the list must still hold one row, the shop of the last category chosen.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("老街面馆", row(list, 0));
        // setSelection goes through the spinner itself, unlike the direct listener calls above.
        type.setSelection(1); // 超市便利
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).equals("邻家超市"), 20000));
        Spinner cell = page.findViewById(R.id.cell);
        cell.setSelection(1); // 翠苑小区：只剩它的店
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0).equals("翠苑小吃"), 20000));
        waitFor(() -> false, 2000);
        // Every row, not just the first, must be the one shop of 翠苑小区, so no rows from the
        // previous area remain.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("翠苑小吃", row(list, i));
        }

        Intent open = tapRow(list, 1, 0);
        assertEquals(ShopMessage.class.getName(), open.getComponent().getClassName());
        // The shop of 翠苑小区 must open with ship_id 7.
        assertEquals("7", open.getStringExtra("ship_id"));
        assertEquals("翠苑小吃", open.getStringExtra("name"));
    }

    @Test
    public void openShopDetails() {
        ShopMessage shop = openShop("3", "快修家电");
        assertEquals("快修家电", ((TextView) shop.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("家电维修", ((TextView) shop.findViewById(R.id.allnum)).getText().toString());
        assertEquals("057186001003", ((TextView) shop.findViewById(R.id.phone)).getText().toString());
        assertEquals("翠苑小区东门1号", ((TextView) shop.findViewById(R.id.adress)).getText().toString());
        // Both counts must be 0 for shop 3; the tests that add likes and comments use shops 4 and
        // 1.
        assertEquals("打赏(0)", ((TextView) shop.findViewById(R.id.dashang)).getText().toString());
        assertEquals("评一评(0)", ((TextView) shop.findViewById(R.id.pinglun)).getText().toString());
    }

    @Test
    public void likeShopThenLikeAgainTakesItBack() {
        loginNewUser();
        ShopMessage shop = openShop("4", "清泉送水");
        String before = ((TextView) shop.findViewById(R.id.dashang)).getText().toString();
        // Strips every non-digit: e.g. 打赏(3) gives n = 3, so the label expected after the first
        // tap is 打赏(4).
        int n = Integer.parseInt(before.replaceAll("\\D", ""));
        click(shop, R.id.dashang);
        assertTrue(shows(shop, R.id.dashang, "打赏(" + (n + 1) + ")"));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        click(shop, R.id.dashang);
        // A second tap must bring the label back to exactly the text read before the first.
        assertTrue(shows(shop, R.id.dashang, before));
        assertEquals("取消打赏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentOnShop() {
        String name = loginNewUser().optString("nickName");
        ShopMessage shop = openShop("1", "好帮手家政");
        String before = ((TextView) shop.findViewById(R.id.pinglun)).getText().toString();
        int n = Integer.parseInt(before.replaceAll("\\D", ""));
        click(shop, R.id.pinglun);
        // The comment dialog is the latest one shown after the tap.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit)).setText("服务很好");
        d.findViewById(R.id.btn_submit).performClick();
        assertTrue(shows(shop, R.id.pinglun, "评一评(" + (n + 1) + ")"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        ListView list = shop.findViewById(R.id.list);
        // Item 0 must be the new comment, so newest comments are expected first, with keys connect
        // for the text and name for the author's nickname.
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("服务很好", first.get("connect"));
        assertEquals(name, first.get("name"));
    }

    @Test
    public void callShopNumberAndCancelClosesTheDialog() {
        ShopMessage shop = openShop("2", "安心开锁");
        // btn_login on the shop page opens the call confirmation dialog.
        click(shop, R.id.btn_login);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("确认拨打057186001002吗",
                ((TextView) d.findViewById(R.id.tv_custom_alertdialog_msg)).getText().toString());
        d.findViewById(R.id.btn_custom_alertdialog_confirm).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        // Confirming must start a direct ACTION_CALL with the shop's number as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057186001002", call.getDataString());

        // Advances the paused main looper's clock by one second and runs what falls due before
        // tapping again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(shop, R.id.btn_login);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.cannel).performClick();
        // Cancel must close the second dialog without a call being checked.
        assertFalse(again.isShowing());
    }

    @Test
    public void openShopLocation() {
        ShopMessage shop = openShop("5", "老街面馆");
        click(shop, R.id.mapzixun);
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
        LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        // Latitude and longitude are shown on two lines, separated by a newline.
        assertEquals("纬度：30.2738\n经度：120.1548", ((TextView) loc.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void likeOrCommentWithoutLoginIsRefusedAndCountsStay() {
        // No user is logged in here, and shop 8 is not changed by any other test, so its counts
        // stay 0.
        ShopMessage shop = openShop("8", "东湖美发");
        click(shop, R.id.dashang);
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(shows(shop, R.id.dashang, "打赏(0)"));
        click(shop, R.id.pinglun);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit)).setText("看看");
        d.findViewById(R.id.btn_submit).performClick();
        // A fixed 500 ms pause gives any reply to the comment time to arrive before the checks.
        waitFor(() -> false, 500);
        assertNotEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The comment count is read once, without waiting, since it must not change at all.
        assertEquals("评一评(0)", ((TextView) shop.findViewById(R.id.pinglun)).getText().toString());
    }
}
