/*
 * Tests the group-buy screens. AffordAbleGroupActivity, opened from the home screen, holds the
 * horizonlist list, whose rows open HotGroupActivity, and the grideview grid, whose cells open
 * EveryDayGroup. MyGroupBuyActivity lists the user's joined groups and AlreadyGroup the past ones.
 * Joining, liking and commenting go through the UI, and the results are checked by reopening
 * screens. Paging is driven by calling the scroll callbacks directly, with offline mode and a
 * broken URL used to make a page request fail.
 */
package com.alsatix.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.affordableroup.AffordAbleGroupActivity;
import com.alsatix.ui.acticity.affordableroup.AlreadyGroup;
import com.alsatix.ui.acticity.affordableroup.EveryDayGroup;
import com.alsatix.ui.acticity.affordableroup.HotGroupActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.MyGroupBuyActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GroupBuyTest extends AppTestBase {

    /** Clicks a view of MainActivity (home tile or side-menu entry) and starts the screen it asks for. */
    static <T extends Activity> T fromMain(Class<T> cls, int id) {
        // Every call sets up a new MainActivity, so each screen opened this way starts from a
        // fresh home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        return next(main, cls);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Unlike AccountTest.next, there is no null check. If nothing was started, this fails with
        // NullPointerException on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(AdapterView<?> list) {
        // A ListView with footers reports an adapter count that includes them, so they are
        // subtracted: four entries with one footer count as 3. A missing adapter counts as 0, and
        // a GridView is taken at its full count.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
    }

    private static EveryDayGroup daily(String groupId) {
        Intent i = new Intent(context(), EveryDayGroup.class).putExtra("group_id", groupId);
        EveryDayGroup g = Robolectric.buildActivity(EveryDayGroup.class, i).setup().get();
        // Waiting for the like label means the detail has loaded before the caller reads any
        // field.
        assertTrue(waitFor(() -> text(g, R.id.dasahng).startsWith("打赏("), 5000));
        return g;
    }

    /** 首页 → 实惠团，等人气团和天天团都加载好 */
    private static AffordAbleGroupActivity affordable() {
        AffordAbleGroupActivity a = fromMain(AffordAbleGroupActivity.class, R.id.ll_shihuigroup);
        AdapterView<?> hot = a.findViewById(R.id.horizonlist);
        AdapterView<?> grid = a.findViewById(R.id.grideview);
        // The two lists fill separately, so the wait lasts until each one shows its two items.
        assertTrue(waitFor(() -> rows(hot) == 2 && rows(grid) == 2, 5000));
        return a;
    }

    @Test
    public void browseFromHomeTabAndOpenOneOfEachKind() {
        AffordAbleGroupActivity a = affordable();
        AdapterView<?> hot = a.findViewById(R.id.horizonlist);
        AdapterView<?> grid = a.findViewById(R.id.grideview);
        // Adapter items are Maps keyed by field name, here "title".
        assertEquals("空调清洗套餐", ((Map<?, ?>) hot.getAdapter().getItem(0)).get("title"));

        // performItemClick on the AdapterView takes a null view; both the position and the id are
        // the index.
        grid.performItemClick(null, 0, 0);
        EveryDayGroup daily = next(a, EveryDayGroup.class);
        assertTrue(waitFor(() -> text(daily, R.id.title).equals("有机蔬菜每日配送"), 5000));
        assertEquals("057186002001", text(daily, R.id.phone));

        hot.performItemClick(null, 1, 1);
        HotGroupActivity hotGroup = next(a, HotGroupActivity.class);
        assertTrue(waitFor(() -> text(hotGroup, R.id.allnum).equals("30人"), 5000));
        assertEquals("东湖家园物业服务中心", text(hotGroup, R.id.adress));
    }

    @Test
    public void joinShowsUnderMyGroupBuysThenCancel() {
        JSONObject user = loginNewUser();
        AffordAbleGroupActivity a = affordable();
        ((AdapterView<?>) a.findViewById(R.id.grideview)).performItemClick(null, 1, 1);
        EveryDayGroup g = next(a, EveryDayGroup.class);
        assertTrue(waitFor(() -> text(g, R.id.title).equals("土鸡蛋30枚"), 5000));
        // The label is "已报名人数" followed by the count, so removing the prefix leaves the number to
        // compare after joining.
        int before = Integer.parseInt(text(g, R.id.joined).replace("已报名人数", ""));
        g.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "参团成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已参团", text(g, R.id.btn_login));
        g.findViewById(R.id.btn_login).performClick(); // 再点不会退团
        assertEquals("请联系物业取消", ShadowToast.getTextOfLatestToast());
        // daily("2") opens a fresh detail for group "2", the group at grid position 1, and reads
        // the count the server now holds.
        assertEquals("已报名人数" + (before + 1), text(daily("2"), R.id.joined));

        MyGroupBuyActivity mine = fromMain(MyGroupBuyActivity.class, R.id.tuangou);
        ListView list = mine.findViewById(R.id.list);
        // The joined group is the only row under my group buys. Reopening it from there must still
        // show the joined state.
        assertTrue(waitFor(() -> rows(list) == 1, 5000));
        shadowOf(list).performItemClick(0);
        EveryDayGroup again = next(mine, EveryDayGroup.class);
        assertTrue(waitFor(() -> text(again, R.id.btn_login).equals("已参团"), 5000));
        again.findViewById(R.id.btn_login).performClick();
        assertEquals("请联系物业取消", ShadowToast.getTextOfLatestToast());

        // 取消由物业办理
        call("groupBuy/joinAndCancelGroupBuying.htm", "accessId", "YOUR_ACCESS_ID", "groupId", "2",
                "regUserId", user.optString("regUserId"));
        // The API call above hits the endpoint that joins a group elsewhere in this class; for a
        // user already in group "2" it removes the join. After that the list is empty, "没有数据了" is
        // shown and the count is back to its value before joining.
        MyGroupBuyActivity after = fromMain(MyGroupBuyActivity.class, R.id.tuangou);
        assertTrue(waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, rows(after.findViewById(R.id.list)));
        assertEquals("已报名人数" + before, text(daily("2"), R.id.joined));
    }

    @Test
    public void likeAndCommentOnHotGroupBuy() {
        loginNewUser();
        AffordAbleGroupActivity a = affordable();
        ((AdapterView<?>) a.findViewById(R.id.horizonlist)).performItemClick(null, 1, 1);
        HotGroupActivity g = next(a, HotGroupActivity.class);
        assertTrue(waitFor(() -> text(g, R.id.pinglun).startsWith("评论("), 5000));
        String hearts = text(g, R.id.dasahng);
        // The comment count is parsed the same way as in CouponsTest, by dropping every non-digit.
        int comments = Integer.parseInt(text(g, R.id.pinglun).replaceAll("\\D", ""));

        g.findViewById(R.id.dasahng).performClick();
        assertTrue(waitFor(() -> !text(g, R.id.dasahng).equals(hearts), 5000));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());

        g.findViewById(R.id.pinglun).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit)).setText("什么时候发货？");
        d.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> text(g, R.id.pinglun).equals("评论(" + (comments + 1) + ")"), 5000));
        ListView list = g.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("什么时候发货？", ((TextView) row.findViewById(R.id.connect)).getText().toString());

        g.findViewById(R.id.dasahng).performClick();
        // A second like click undoes the first, so the label returns to its starting text with the
        // toast "取消打赏".
        assertTrue(waitFor(() -> text(g, R.id.dasahng).equals(hearts), 5000));
        assertEquals("取消打赏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsePastGroupBuys() {
        AffordAbleGroupActivity a = affordable();
        a.findViewById(R.id.already_buy).performClick();
        AlreadyGroup past = next(a, AlreadyGroup.class);
        ListView list = past.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows(list) > 0, 5000));
        // Exactly two past group buys must be listed, in this order, with items keyed by "name".
        assertEquals(2, rows(list));
        assertEquals("中秋月饼礼盒", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
        assertEquals("年货大礼包", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
    }

    /** 详情没取到 (离线) 时点参团：不崩；人气团参团后再点不会退团 */
    @Test
    public void joinTappedWithoutTheDetail() {
        loginNewUser();
        Intent i = new Intent(context(), HotGroupActivity.class).putExtra("groupId", "3");
        // Both details are built and their join buttons clicked while offline, so neither detail
        // has loaded; these clicks only need to complete without throwing.
        offline(() -> {
            Robolectric.buildActivity(EveryDayGroup.class, new Intent(context(), EveryDayGroup.class).putExtra("group_id", "1"))
                    .setup().get().findViewById(R.id.btn_login).performClick();
            Robolectric.buildActivity(HotGroupActivity.class, i).setup().get().findViewById(R.id.btn_login).performClick();
        });
        // Back online, a fresh screen from the same intent loads group "3" and joining works. The
        // second click must not cancel the join.
        HotGroupActivity hot = Robolectric.buildActivity(HotGroupActivity.class, i).setup().get();
        assertTrue(waitFor(() -> text(hot, R.id.allnum).equals("20人"), 5000));
        hot.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "参团成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        hot.findViewById(R.id.btn_login).performClick();
        assertEquals("请联系物业取消", ShadowToast.getTextOfLatestToast());
    }

    /** 实惠团滑到底：离线时没取到的那页，联网后再滑还取它；取到后表格留在原处 (不换适配器) */
    @Test
    public void affordableGridNextPage() {
        AffordAbleGroupActivity a = affordable();
        GridView grid = a.findViewById(R.id.grideview);
        // The adapter is kept so the test can later prove the next page was added to it rather
        // than set as a new adapter.
        ListAdapter shown = grid.getAdapter();
        // The first scroll to the end happens offline, so page 2 is not fetched. The online one
        // must ask for page 2 again, as "pageNumbers=2&isHot=0" in the log shows.
        offline(() -> stopScroll(grid));
        String log = accessLog(() -> {
            stopScroll(grid);
            // haveshuju is a private field read by reflection; the wait ends when it turns false
            // after the online page request.
            assertTrue(waitFor(() -> !(Boolean) ReflectionHelpers.getField(a, "haveshuju"), 5000));
        });
        assertTrue(log, log.contains("pageNumbers=2&isHot=0"));
        assertSame(shown, grid.getAdapter());
    }

    /** 我的团购滑到底：离线或出错没取到的那页，之后再滑还取它 */
    @Test
    public void myGroupBuysRefetchAFailedPage() {
        String me = loginNewUser().optString("regUserId");
        call("groupBuy/joinAndCancelGroupBuying.htm", "accessId", "YOUR_ACCESS_ID", "groupId", "1", "regUserId", me);
        MyGroupBuyActivity mine = Robolectric.buildActivity(MyGroupBuyActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows(list) == 1, 5000));
        // The list is laid out at 480×2000, giving it measured bounds before onScrollStateChanged
        // is called by hand with SCROLL_STATE_IDLE.
        list.layout(0, 0, 480, 2000);
        offline(() -> mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        // Offline, the screen shows "当前无网络连接", and nextPage then confirms that page 2 is still the
        // page requested.
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(nextPage(mine, list).contains("pageNumbers=2&"));
        String url = Constant.JoinEDGroup;
        // Constant.JoinEDGroup is a shared static URL. It is swapped only inside try and restored
        // in finally, so later requests and later tests never go to the missing path.
        Constant.JoinEDGroup = API + "none.htm?"; // 服务器答 404
        try {
            mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            Constant.JoinEDGroup = url;
        }
        // After the server error the next scroll must again ask for page 2, not move on to page 3.
        assertTrue(nextPage(mine, list).contains("pageNumbers=2&"));
    }

    private static String nextPage(MyGroupBuyActivity mine, ListView list) {
        return accessLog(() -> {
            // Scrolls once and waits for "没有数据了", which here means page 2 came back empty for a
            // user with one joined group. It returns the request log of that scroll.
            mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        });
    }

    /** 参团标记按用户：别人参了团，我打开这个团仍是“我要报名” */
    @Test
    public void anotherUsersJoinIsNotMine() {
        // A second user is registered and joined to group "1" through the API before loginNewUser
        // switches to a new user.
        String other = register(freshMobile(), "123456", "邻居", "111101");
        call("groupBuy/joinAndCancelGroupBuying.htm", "accessId", "YOUR_ACCESS_ID", "groupId", "1", "regUserId", other);
        loginNewUser();
        AffordAbleGroupActivity a = affordable();
        ((AdapterView<?>) a.findViewById(R.id.grideview)).performItemClick(null, 0, 0);
        EveryDayGroup g = next(a, EveryDayGroup.class);
        assertTrue(waitFor(() -> text(g, R.id.title).equals("有机蔬菜每日配送"), 5000));
        // "我要报名" is the label for a group the current user has not joined, so the other user's
        // join must not count as this user's.
        assertEquals("我要报名", text(g, R.id.btn_login));
    }
}
