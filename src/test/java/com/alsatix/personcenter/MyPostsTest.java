/*
 * Checks the side menu's "my posts" and "my collection" screens. It covers each type's own list
 * and detail, the login redirect when logged out, the empty-collection toast, and paging that
 * restarts from page 1 on resume. Topics and collections are created through call(), often by one
 * user and viewed after a second login, so a list must show only the viewer's own posts or
 * collections. TYPES, LISTS and DETAILS are parallel arrays indexed by typeId.
 */
package com.alsatix.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.ui.acticity.calltogether.SummonedMessageActivity;
import com.alsatix.ui.acticity.change.ChangeMessageActivity;
import com.alsatix.ui.acticity.help.HelpMesssageActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaMessageActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.MyCallTogetherActivity;
import com.alsatix.ui.acticity.personcenter.MyChangeActivity;
import com.alsatix.ui.acticity.personcenter.MyCollectionActivity;
import com.alsatix.ui.acticity.personcenter.MyHelpActivity;
import com.alsatix.ui.acticity.personcenter.MyJzActivity;
import com.alsatix.ui.acticity.personcenter.MyPublishActivity;
import com.alsatix.ui.acticity.personcenter.MySuggestActivity;
import com.alsatix.ui.acticity.suggest.SuggestMessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** 侧边菜单 → 我的发布 / 我的收藏 */
public class MyPostsTest extends AppTestBase {
    private static final String[] TYPES = {"帮帮忙", "召集令", "换一换", "叽叽喳喳", "投诉建议"};
    private static final Class<?>[] LISTS = {MyHelpActivity.class, MyCallTogetherActivity.class,
            MyChangeActivity.class, MyJzActivity.class, MySuggestActivity.class};
    private static final Class<?>[] DETAILS = {HelpMesssageActivity.class, SummonedMessageActivity.class,
            ChangeMessageActivity.class, JiZhaMessageActivity.class, SuggestMessageActivity.class};

    /** Publishes a topic (no images) as the user; returns its topicId. */
    private static String publish(JSONObject user, int type, String content) {
        // The cellId comes from the user's first house in rhUserHouseList, and the response's
        // "data" is returned as the topic id.
        return call("topic/addTopicInfo.htm", "accessId", "10000001", "userId", user.optString("regUserId"),
                "typeId", "" + type, "content", content, "jsonRemark", "{}",
                "cellId", user.optJSONArray("rhUserHouseList").optJSONObject(0).optString("cellId")).optString("data");
    }

    /** Clicks the side-menu entry and returns the intent it starts. */
    private static Intent menu(int id) {
        // A new MainActivity is built for each call, so every menu click starts from a new screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent it) {
        // The intent's target is checked before c is built with it, so a wrong target fails here
        // with a clear message.
        assertEquals(c.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static AbsListView list(Activity a, int rows) {
        AbsListView list = a.findViewById(R.id.list);
        assertTrue(a.getClass().getSimpleName(),
                waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000));
        return list;
    }

    private static String text(AbsListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, AbsListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // getNextStartedActivity returns the intent the click started and removes it from the
        // queue.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void myPostsByTypeOpenTheirListsAndDetails() {
        JSONObject other = loginNewUser();
        publish(other, 3, "别人的叽喳");
        JSONObject me = loginNewUser();
        String[] ids = new String[5];
        for (int t = 0; t < 5; t++) {
            ids[t] = publish(me, t, "我的" + TYPES[t]);
        }
        MyPublishActivity pub = open(MyPublishActivity.class, menu(R.id.myfabu));
        AbsListView types = list(pub, 5);
        for (int row = 0; row < 5; row++) {
            int t = 4 - row; // 服务器顺序倒着显示
            assertEquals(TYPES[t], text(types, row, R.id.title));
            // The LISTS entry is cast unchecked; open() has already confirmed the intent's target
            // is that class.
            Activity mine = open((Class<? extends Activity>) LISTS[t], click(pub, types, row));
            AbsListView posts = list(mine, 1); // 只有自己的一条
            assertEquals("我的" + TYPES[t], text(posts, 0, R.id.connect));
            Intent detail = click(mine, posts, 0);
            assertEquals(DETAILS[t].getName(), detail.getComponent().getClassName());
            // The detail's "message" extra must contain the topic id that publish returned.
            assertTrue(detail.getStringExtra("message").contains(ids[t]));
        }
    }

    @Test
    public void myPostsMenuOpensLoginWhenLoggedOut() {
        // No user is logged in here, so the menu entry must lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), menu(R.id.myfabu).getComponent().getClassName());
    }

    @Test
    public void myCollectionListsCollectedPostsAndOpensOne() {
        JSONObject other = loginNewUser();
        String help = publish(other, 0, "别人的求助");
        String suggest = publish(other, 4, "别人的建议");
        publish(other, 3, "没收藏的");
        String me = loginNewUser().optString("regUserId");
        for (String id : new String[] {help, suggest}) {
            // Help is collected first and the suggestion second, so the suggestion is newer and
            // sits at row 0.
            call("topic/addTopicCollection.htm", "accessId", "10000001", "topicId", id, "regUserId", me);
        }
        MyCollectionActivity col = open(MyCollectionActivity.class, menu(R.id.myshouvang));
        AbsListView list = list(col, 2);
        assertEquals("投诉建议", text(list, 0, R.id.typename)); // 最近收藏的在前
        assertEquals("别人的求助", text(list, 1, R.id.connect));
        SuggestMessageActivity detail = open(SuggestMessageActivity.class, click(col, list, 0));
        assertEquals("别人的建议", ((TextView) detail.findViewById(R.id.connect)).getText().toString());
    }

    @Test
    public void emptyCollectionSaysNoMoreData() {
        loginNewUser();
        Robolectric.buildActivity(MyCollectionActivity.class).setup();
        // With nothing collected, the first load must end with the "没有数据了" toast.
        assertTrue(waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** 等下一次回答 (换了适配器)，它有 rows 行，按 “帖子10” … 的顺序 */
    private static void next(AbsListView list, Adapter old, int rows) {
        // Each answer installs a new adapter, so a different adapter object marks the next
        // response. With 11 rows, for example, the rows read "帖子10" down to "帖子0".
        assertTrue(waitFor(() -> list.getAdapter() != old, 5000));
        assertEquals(rows, list.getAdapter().getCount());
        for (int r = 0; r < rows; r++) {
            assertEquals("帖子" + (10 - r), text(list, r, R.id.connect));
        }
    }

    @Test
    public void myListsPageToTheEndAndStartAgainOnResume() {
        JSONObject me = loginNewUser();
        for (int t = 0; t < 5; t++) {
            // Eleven posts per type fill page 1 with 10 and leave one for page 2.
            for (int i = 0; i <= 10; i++) {
                publish(me, t, "帖子" + i);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(LISTS[t].asSubclass(Activity.class)).setup();
            AbsListView list = list(c.get(), 10);
            scrollToEnd(list);
            next(list, list.getAdapter(), 11); // 第 2 页
            scrollToEnd(list);
            // Page 3 is empty, so the answer still holds 11 rows but comes with a new adapter.
            next(list, list.getAdapter(), 11); // 第 3 页是空的
            Adapter old = list.getAdapter();
            c.pause();
            // onResume is called through reflection, and its first-page reload has not answered
            // when row 10 is clicked, so the click opens the row still shown.
            ReflectionHelpers.callInstanceMethod(c.get(), "onResume"); // 回来：从第 1 页重新取
            assertTrue(click(c.get(), list, 10).getStringExtra("message").contains("帖子0")); // 回答到之前点：打开的是看到的那行
            // Once the reload answers, the list is back to 10 rows, and paging to the end gives 11
            // again.
            next(list, old, 10);
            scrollToEnd(list);
            next(list, list.getAdapter(), 11);
        }
    }

    @Test
    public void myCollectionLoadsOnlyAtTheEndAndStartsAgainOnResume() {
        JSONObject other = loginNewUser();
        String[] ids = new String[11];
        for (int i = 0; i <= 10; i++) {
            ids[i] = publish(other, 0, "帖子" + i);
        }
        String me = loginNewUser().optString("regUserId");
        for (String id : ids) {
            call("topic/addTopicCollection.htm", "accessId", "10000001", "topicId", id, "regUserId", me);
        }
        ActivityController<MyCollectionActivity> c = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        AbsListView list = list(c.get(), 10);
        // Not all 10 rows fit on screen, so the last visible position is below 9 and the end has
        // not been reached.
        assertTrue(list.getLastVisiblePosition() < 9);
        stopScroll(list); // 停在中间：不取下一页
        // For the whole 1500 wait the count must stay at 10, since stopping mid-list must not load
        // page 2.
        assertFalse(waitFor(() -> list.getAdapter().getCount() != 10, 1500));
        scrollToEnd(list);
        next(list, list.getAdapter(), 11);
        Adapter old = list.getAdapter();
        c.pause();
        ReflectionHelpers.callInstanceMethod(c.get(), "onResume");
        // The click comes before the resumed reload answers, so row 10 still opens "帖子0".
        assertTrue(click(c.get(), list, 10).getStringExtra("message").contains("帖子0"));
        next(list, old, 10);
    }
}
