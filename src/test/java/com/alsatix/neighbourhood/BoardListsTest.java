/*
 * Checks paging on the five neighbourhood list screens and on the main screen's neighbourhood
 * page, and that each row shows its poster's name. Topics are seeded directly through call(). Each
 * list is then opened, scrolled to the end offline and online, paused and resumed, and its adapter
 * rows are compared with the seeded content. LISTS is indexed by typeId, so entry t must be the
 * screen for the typeId string seeded as t.
 */
package com.alsatix.neighbourhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.calltogether.SummonedActivity;
import com.alsatix.ui.acticity.change.ChangeActivity;
import com.alsatix.ui.acticity.help.HelpActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.suggest.SuggestActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 邻里各列表 (帮帮忙、召集令、换一换、叽叽喳喳、投诉建议按 typeId 0..4，及首页邻里页)：翻页、回到前台、行上的发布人 */
public class BoardListsTest extends AppTestBase {
    /**
     * Java cannot create a generic array, so a raw Class array is built and cast, hence the
     * unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] LISTS = new Class[] {HelpActivity.class, SummonedActivity.class,
            ChangeActivity.class, JiZhaActivity.class, SuggestActivity.class};

    /**
     * Posts with the member_id and cell_id saved in preferences, so a user must be logged in
     * before seeding.
     */
    private static void seed(String typeId, String content) {
        call("topic/addTopicInfo.htm", "accessId", "YOUR_ACCESS_ID", "typeId", typeId, "content", content,
                "userId", SharedPreferencesConfig.getStringConfig(context(), "member_id"),
                "cellId", SharedPreferencesConfig.getStringConfig(context(), "cell_id"), "jsonRemark", "");
    }

    /**
     * Each row is a map, and the topic content is read from its "connect" key.
     */
    private static Object row(GridView grid, int i) {
        return ((Map<?, ?>) grid.getAdapter().getItem(i)).get("connect");
    }

    /** 前 n 行依次是 tag 最新的 n 条 (共发了 11 条，最新的是 tag10) */
    private static boolean newest(GridView grid, String tag, int n) {
        ListAdapter a = grid.getAdapter();
        // A null adapter means nothing has loaded yet; the loop then ends and false is returned.
        // Example: for tag "翻页0-" and n 10, row 0 must be "翻页0-10" and row 9 "翻页0-1".
        for (int i = 0; a != null && i < n; i++) {
            if (i >= a.getCount() || !(tag + (10 - i)).equals(row(grid, i))) {
                return false;
            }
        }
        return a != null;
    }

    /** 第一页 → 断网时滑到底 → 联网再滑到底取第二页 → 离开再回来，回包前点第一行，回包后是第一页 */
    private static void pageAndComeBack(ActivityController<? extends Activity> c, GridView grid, String tag) {
        assertTrue(tag, waitFor(() -> newest(grid, tag, 10), 5000));
        ListAdapter first = grid.getAdapter();
        // Scrolling to the end offline must neither fetch nor replace anything; the assertSame
        // below proves the adapter object was kept.
        offline(() -> scrollToEnd(grid));
        scrollToEnd(grid);
        // The online scroll must append the eleventh and oldest topic, tag + 0, at row 10.
        assertTrue(tag, waitFor(() -> grid.getAdapter().getCount() > 10 && (tag + 0).equals(row(grid, 10)), 5000));
        assertSame(tag, first, grid.getAdapter());
        assertTrue(tag, newest(grid, tag, 10));

        c.pause().resume();
        // The click comes right after resume, before the reload answers, so row 0 still holds the
        // newest topic and the started intent's message must contain tag + 10.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String message = shadowOf(c.get()).getNextStartedActivity().getStringExtra("message");
        assertTrue(tag, message.contains(tag + 10));
        // When the resumed reload answers, the list is cut back to one page of 10.
        assertTrue(tag, waitFor(() -> grid.getAdapter().getCount() == 10 && newest(grid, tag, 10), 5000));
    }

    @Test
    public void eachListPagesOnAndComesBackFromTheFirstPage() {
        loginNewUser();
        for (int t = 0; t < LISTS.length; t++) {
            // Eleven topics, 0 to 10, fill one page of 10 and leave one for page 2. The tag
            // includes t, so each screen's rows are told apart.
            String tag = "翻页" + t + "-";
            for (int i = 0; i <= 10; i++) {
                seed(String.valueOf(t), tag + i);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(LISTS[t]).setup();
            pageAndComeBack(c, c.get().findViewById(R.id.list), tag);
        }
        for (int i = 0; i <= 10; i++) {
            // i % 5 spreads the eleven home-page topics over all five typeIds, since the
            // neighbourhood page lists every type.
            seed(String.valueOf(i % 5), "首页-" + i);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.lingli).performClick();
        ViewPager pager = main.get().findViewById(R.id.viewpager_);
        // Page 3 of the main pager is the fragment opened by the lingli tab; its list is found
        // through that fragment's view.
        pageAndComeBack(main, ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.list), "首页-");
    }

    @Test
    public void rowsShowTheirAuthor() {
        // The first user posts one topic per type and a second login views them, so the name shown
        // must be the poster's, not the viewer's.
        String author = loginNewUser().optString("nickName");
        for (int t = 0; t < LISTS.length; t++) {
            seed(String.valueOf(t), "作者" + t);
        }
        loginNewUser();
        for (int t = 0; t < LISTS.length; t++) {
            GridView grid = Robolectric.buildActivity(LISTS[t]).setup().get().findViewById(R.id.list);
            String content = "作者" + t;
            assertTrue(content, waitFor(() -> grid.getAdapter() != null && content.equals(row(grid, 0)), 5000));
            TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.name);
            assertEquals(content, author, name.getText().toString());
        }
    }
}
