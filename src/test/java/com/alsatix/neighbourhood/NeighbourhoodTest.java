/*
 * Tests neighbourhood posts end to end against the server: browsing the board, publishing with
 * photos from each entry point, joining a call-together, liking, commenting and collecting. It
 * also covers paging photos full screen, and the guest and offline paths on all five detail
 * screens. Data is seeded through call(), and screens are driven by clicks, with each started
 * intent opened as the next activity by open(). Stored state is read back with newest(), so
 * assertions cover both what the screen shows and what the server holds. details, DETAILS and
 * HEARTS are ordered by typeId 0 to 4.
 */
package com.alsatix.neighbourhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.calltogether.SummonedActivity;
import com.alsatix.ui.acticity.calltogether.SummonedMessageActivity;
import com.alsatix.ui.acticity.change.ChangeActivity;
import com.alsatix.ui.acticity.change.ChangeMessageActivity;
import com.alsatix.ui.acticity.help.HelpActivity;
import com.alsatix.ui.acticity.help.HelpMesssageActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaMessageActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.PublishTwoActivity;
import com.alsatix.ui.acticity.suggest.SuggestMessageActivity;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NeighbourhoodTest extends AppTestBase {

    /** 经接口发一条话题 (不带图)，作为浏览的数据 */
    private static String seed(String typeId, String content, String jsonRemark) {
        // The response's "data" field is returned;
        // heartsAreCountedPerViewerAndPublishingNeedsALogin passes it to addTopicHeart as the
        // topicId.
        JSONObject r = call("topic/addTopicInfo.htm", "accessId", "YOUR_ACCESS_ID", "typeId", typeId, "content", content,
                "userId", SharedPreferencesConfig.getStringConfig(context(), "member_id"),
                "cellId", SharedPreferencesConfig.getStringConfig(context(), "cell_id"), "jsonRemark", jsonRemark);
        return r.optString("data");
    }

    @Test
    public void browseTheBoardAndOpenEachTypeInItsDetailScreen() {
        loginNewUser();
        // Entry t is the screen a row of typeId t must open.
        Class<?>[] details = {HelpMesssageActivity.class, SummonedMessageActivity.class, ChangeMessageActivity.class,
                JiZhaMessageActivity.class, SuggestMessageActivity.class};
        for (int t = 0; t < 5; t++) {
            // Seeded in typeId order 0 to 4, so type 4, posted last, lands in row 0.
            seed(String.valueOf(t), "浏览" + t, "{\"connect\":\"张\",\"money\":\"5\",\"phone\":\"1\",\"time\":\"明天\",\"adress\":\"一号楼\"}");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lingli).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager_);
        GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.list);
        // Only the first five rows are checked, so the wait needs at least five rows rather than
        // exactly five.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 5, 5000));
        for (int t = 0; t < 5; t++) {
            // For example, t 0 was posted first and sits at row 4.
            int pos = 4 - t; // 最新的在前
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) grid.getAdapter().getItem(pos);
            assertEquals("浏览" + t, row.get("connect"));
            grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
            // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so
            // open(main) can still start it.
            assertEquals(details[t].getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
            Activity detail = open(main);
            // The suggestion screen (typeId 4) shows its content in connect; the other screens use
            // theme.
            TextView text = detail.findViewById(t == 4 ? R.id.connect : R.id.theme);
            assertEquals("浏览" + t, text.getText().toString());
        }
    }

    /** 在发布页选图 (每个名字一张)、写内容、提交，等积分框并关掉它 */
    private static void submit(Activity publish, String content, String... photos) {
        // photos fill the three slots in order, so at most three names fit.
        int[] slots = {R.id.pic1, R.id.pic2, R.id.pic3};
        for (int i = 0; i < photos.length; i++) {
            pickFromAlbum(publish, publish.findViewById(slots[i]), photos[i]);
        }
        ((EditText) publish.findViewById(R.id.editview)).setText(content);
        publish.findViewById(R.id.btn_login).performClick();
        // The wait also needs the dialog to be showing and to hold num, so an earlier dialog
        // without it is not taken for the points box.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.num) != null, 5000));
        Dialog points = ShadowDialog.getLatestDialog();
        // A published post must award 5 points.
        assertEquals("5", ((TextView) points.findViewById(R.id.num)).getText().toString());
        points.findViewById(R.id.close).performClick();
        // Closing the points box must finish the publish screen.
        assertTrue(publish.isFinishing());
    }

    /** 帮帮忙列表回到前台 (onResume 重新取第一页)，等第一行是 content */
    private static GridView backToList(ActivityController<HelpActivity> list, String content) {
        // pause then resume starts the first-page reload, and the wait passes only once row 0
        // holds the new content.
        list.pause().resume();
        GridView grid = list.get().findViewById(R.id.list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && content.equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("connect")), 5000));
        return grid;
    }

    @Test
    public void publishAHelpPostWithPhotosAndSeeItOnTopOfTheList() {
        loginNewUser();
        ActivityController<HelpActivity> list = Robolectric.buildActivity(HelpActivity.class).setup();
        list.get().findViewById(R.id.fabu).performClick();
        Activity publish = open(list.get());
        ((EditText) publish.findViewById(R.id.editview)).setText("谁有梯子借用一下");
        publish.findViewById(R.id.btn_login).performClick();
        // Without a picture the submit is refused with this toast, so the form stays open for the
        // real submit with photos below.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        submit(publish, "谁有梯子借用一下", "a", "b");
        GridView grid = backToList(list, "谁有梯子借用一下");
        String img = (String) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("img");
        // Row 0's image must be an uploaded file under API + "upload/", which shows the picked
        // photos were sent.
        assertTrue(img, img.startsWith(API + "upload/"));
    }

    /** 第一页最新一条 typeId 类型的话题 (本小区、按当前用户看) */
    private static JSONObject newest(String typeId) {
        // Queries page 1 with stateId "0" for the user's cell and takes resultsList[0], the newest
        // topic of that type.
        return call("topic/findTopicInfoByPageForApp.htm", "typeId", typeId, "stateId", "0", "pageNumbers", "1",
                "cellId", SharedPreferencesConfig.getStringConfig(context(), "cell_id"),
                "userId", SharedPreferencesConfig.getStringConfig(context(), "member_id"))
                .optJSONObject("data").optJSONArray("resultsList").optJSONObject(0);
    }

    @Test
    public void publishFromTheSnapshotTab() {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The xiangji tab is pager page 2, and its fragment holds its own publish form.
        main.findViewById(R.id.xiangji).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager_);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // ll_jizha selects the chatter type, which the server check below reads back as typeId
        // "3".
        tab.findViewById(R.id.ll_jizha).performClick();
        pickFromAlbum(main, tab.findViewById(R.id.pic1), "c");
        ((EditText) tab.findViewById(R.id.editview)).setText("楼下花开了");
        tab.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.num) != null, 5000));
        assertEquals("5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // On this tab, closing the points box starts the JiZhaActivity list.
        assertEquals(JiZhaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        JSONObject t = newest("3");
        assertEquals("楼下花开了", t.optString("content"));
        // One photo was picked, so imgList has exactly one entry.
        assertEquals(1, t.optJSONArray("imgList").length());
    }

    /** 在列表页点“发布”，选一张图，按 ids/values 填表，提交，关掉积分框 */
    private static Activity publishFrom(Class<? extends Activity> listScreen, int[] ids, String... values) {
        Activity list = Robolectric.buildActivity(listScreen).setup().get();
        list.findViewById(R.id.fabu).performClick();
        Activity publish = open(list);
        // Index 0 is the main content, which submit types in, so the loop starts at 1. ids and
        // values must line up; for example, money gets values[2], "50".
        for (int i = 1; i < ids.length; i++) {
            ((EditText) publish.findViewById(ids[i])).setText(values[i]);
        }
        submit(publish, values[0], "d");
        return publish;
    }

    @Test
    public void publishASwapAndACallTogether() throws Exception {
        loginNewUser();
        // The same field ids serve both the swap form and the call-together form.
        int[] ids = {R.id.editview, R.id.time, R.id.money, R.id.tele, R.id.connect};
        publishFrom(ChangeActivity.class, ids, "旧自行车换书", "三号楼", "50", "13900000000", "王");
        JSONObject swap = newest("2");
        assertEquals("旧自行车换书", swap.optString("content"));
        // On the swap, the text typed into the time view is stored in the jsonRemark string as
        // "adress". On the call-together below, the same view comes back as "time".
        assertEquals("三号楼", new JSONObject(swap.optString("jsonRemark")).optString("adress"));
        assertEquals(1, swap.optJSONArray("imgList").length());

        publishFrom(SummonedActivity.class, ids, "周六爬山", "周六8点", "20", "13900000001", "李");
        JSONObject call = newest("1");
        assertEquals("周六爬山", call.optString("content"));
        assertEquals("周六8点", new JSONObject(call.optString("jsonRemark")).optString("time"));
    }

    /** 当前用户从帮帮忙列表打开刚发的一条 (content) 的详情 */
    private static Activity openNewHelpPost(String content, String... photos) {
        ActivityController<HelpActivity> list = Robolectric.buildActivity(HelpActivity.class).setup();
        list.get().findViewById(R.id.fabu).performClick();
        // Publishes as the current user and resumes the list so the new post is row 0. That row is
        // then clicked and its detail opened.
        submit(open(list.get()), content, photos);
        GridView grid = backToList(list, content);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return open(list.get());
    }

    @Test
    public void joinACallTogetherAndSeeYourselfAmongItsParticipants() {
        loginNewUser();
        seed("1", "一起包饺子", "{\"connect\":\"赵\",\"money\":\"0\",\"phone\":\"1\",\"time\":\"周日\"}");
        // The call-together was posted by the first user and is joined by a second one, so the
        // participant list must hold only the joiner.
        JSONObject me = loginNewUser();
        Activity list = Robolectric.buildActivity(SummonedActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity detail = open(list);
        TextView want = detail.findViewById(R.id.wantjoin);
        TextView joined = detail.findViewById(R.id.already_join);
        // The count must start at 0, then move to 1 after the join.
        assertTrue(waitFor(() -> "已有0人参加".equals(joined.getText().toString()), 5000));
        want.performClick();
        assertTrue(waitFor(() -> "已参加".equals(want.getText().toString()), 5000));
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> "已有1人参加".equals(joined.getText().toString()), 5000));
        // 参加人员在重新取人数 (GetNum) 回来后才可看
        assertTrue(waitFor(() -> joined.performClick() && shadowOf(detail).peekNextStartedActivity() != null, 5000));
        // The queued participants screen must list one row with the joiner's nickName and
        // mobileNo.
        Activity people = open(detail);
        ListView rows = people.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(me.optString("nickName"), ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(me.optString("mobileNo"), ((TextView) row.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void likeAndUnlikeAPost() {
        loginNewUser();
        Activity detail = openNewHelpPost("点赞测试", "h");
        TextView heart = detail.findViewById(R.id.dashang);
        // A new post starts at 0 hearts, and the label shows the count.
        assertEquals("打赏(0)", heart.getText().toString());
        heart.performClick();
        assertTrue(waitFor(() -> "打赏(1)".equals(heart.getText().toString()), 5000));
        // isHeart "1" marks that the current viewer has liked the post.
        assertEquals("1", newest("0").optString("isHeart"));
        assertEquals(1, newest("0").optInt("heartCount"));
        clickAgain(heart);
        assertTrue(waitFor(() -> "打赏(0)".equals(heart.getText().toString()), 5000));
        // The second tap unlikes, dropping the count back to 0 with this toast.
        assertEquals("取消打赏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, newest("0").optInt("heartCount"));
    }

    @Test
    public void commentOnAPost() {
        JSONObject me = loginNewUser();
        Activity detail = openNewHelpPost("评论测试", "i");
        detail.findViewById(R.id.pinglun).performClick();
        // The comment editor is a dialog, taken as the latest shown after the click.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit)).setText("我有一把");
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.num) != null, 5000));
        // A comment must award 2 points, and the detail's count must read 1.
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num)).getText().toString());
        assertEquals("评论(1)", ((TextView) detail.findViewById(R.id.pinglun)).getText().toString());
        ListView comments = detail.findViewById(R.id.list);
        // The new comment must appear both as row 0 of the detail's list and in the server's
        // replyList, with the commenter's nickName.
        assertEquals("我有一把", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.connect)).getText().toString());
        JSONObject reply = newest("0").optJSONArray("replyList").optJSONObject(0);
        assertEquals("我有一把", reply.optString("replyContent"));
        assertEquals(me.optString("nickName"), reply.optString("nickName"));
    }

    @Test
    public void collectAndUncollectAPost() {
        String me = loginNewUser().optString("regUserId");
        Activity detail = openNewHelpPost("收藏测试", "j");
        ImageView mark = detail.findViewById(R.id.img_collect);
        // Tapping collect before its icon is set does nothing (see
        // tapsOnADetailOpenedOfflineDoNothing), so the test waits for the drawable first.
        assertTrue(waitFor(() -> mark.getDrawable() != null, 5000));
        detail.findViewById(R.id.collect).performClick();
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JSONObject mine = call("topic/findUserCollectionTopic.htm", "regUserId", me, "pageNumbers", "1").optJSONObject("data");
        assertEquals("收藏测试", mine.optJSONArray("resultsList").optJSONObject(0).optString("content"));
        clickAgain(detail.findViewById(R.id.collect));
        assertTrue(waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After uncollecting, the user's collection must report totalRecord 0.
        assertEquals(0, call("topic/findUserCollectionTopic.htm", "regUserId", me).optJSONObject("data").optInt("totalRecord"));
    }

    @Test
    public void openAPostsPhotoFullScreenAndPageThroughThem() {
        loginNewUser();
        Activity detail = openNewHelpPost("三张图", "k", "l", "m");
        // Three photos fill img1 to img3, and img2 is tapped.
        detail.findViewById(R.id.img2).performClick();
        Intent show = shadowOf(detail).peekNextStartedActivity();
        JSONArray urls = newest("0").optJSONArray("imgList");
        // 三张图时详情依次显示第 2、3、1 张
        String[] expected = {urls.optJSONObject(1).optString("imgUrlFull"), urls.optJSONObject(2).optString("imgUrlFull"),
                urls.optJSONObject(0).optString("imgUrlFull")};
        // The URLs travel in that extra as a string array, in the order above, and must equal the
        // server's imgUrlFull values.
        assertEquals(Arrays.asList(expected),
                Arrays.asList(show.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES")));
        Activity viewer = open(detail);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer must start at item 1 of that order.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        // The page change is flushed with idle() before the position is checked.
        assertEquals(2, pager.getCurrentItem());
        // ViewPager keeps neighbouring pages attached, so the current page and at least one
        // neighbour are children.
        assertTrue(pager.getChildCount() >= 2);
    }

    @Test
    public void heartsAreCountedPerViewerAndPublishingNeedsALogin() {
        String other = loginNewUser().optString("regUserId");
        // Another user hearts a new chatter topic by a direct call, so the next viewer sees a
        // count of 1 without having liked it.
        call("topic/addTopicHeart.htm", "topicId", seed("3", "各看各的赞", ""), "userId", other);
        loginNewUser();
        Activity list = Robolectric.buildActivity(JiZhaActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TextView heart = open(list).findViewById(R.id.dashang);
        assertEquals("打赏(1)", heart.getText().toString());
        heart.performClick(); // 别人点过赞，对我仍是“未赞”：这一下是点赞
        assertTrue(waitFor(() -> "打赏(2)".equals(heart.getText().toString()), 5000));
        // The server count must rise to 2: one heart from each user.
        assertEquals(2, newest("3").optInt("heartCount"));

        // Clearing member_id logs the user out before the publish check.
        SharedPreferencesConfig.saveStringConfig(context(), "member_id", "");
        // PublishTwoActivity is started directly with the "publish" extra set to "jijizhazha".
        Activity publish = Robolectric.buildActivity(PublishTwoActivity.class,
                new Intent(context(), PublishTwoActivity.class).putExtra("publish", "jijizhazha")).setup().get();
        pickFromAlbum(publish, publish.findViewById(R.id.pic1), "n");
        publish.findViewById(R.id.btn_login).performClick();
        // With a photo picked but no login, the submit must start LoginActivity instead of
        // posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 五个详情页 (typeId 0..4) 的打赏、收藏、评论 ----
    private static final Class<?>[] DETAILS = {HelpMesssageActivity.class, SummonedMessageActivity.class,
            ChangeMessageActivity.class, JiZhaMessageActivity.class, SuggestMessageActivity.class};
    /** 各页“打赏”的 id */
    private static final int[] HEARTS = {R.id.dashang, R.id.dasahng, R.id.dasahng, R.id.dashang, R.id.dasahng};

    /** 当前用户每种类型各发一条，按 typeId 返回各自的话题 JSON */
    private static JSONObject[] onePerType() {
        // Each topic is read back right after it is seeded, so topics[t] is the post just made for
        // typeId t.
        JSONObject[] topics = new JSONObject[5];
        for (int t = 0; t < 5; t++) {
            seed(String.valueOf(t), "详情" + t, "{}");
            topics[t] = newest(String.valueOf(t));
        }
        return topics;
    }

    /** 像列表页那样，用话题 JSON 打开 typeId 为 t 的详情页 */
    private static ActivityController<? extends Activity> detail(int t, JSONObject topic) {
        // asSubclass turns the Class<?> entry into an Activity class and throws at once if the
        // entry is not one.
        Class<? extends Activity> c = DETAILS[t].asSubclass(Activity.class);
        // The topic JSON is passed in the "message" extra, the same extra the list clicks put on
        // their intents.
        return Robolectric.buildActivity(c, new Intent(context(), c).putExtra("message", topic.toString())).setup();
    }

    private static void comment(Activity detail, String text) {
        detail.findViewById(R.id.pinglun).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void tapsOnADetailOpenedOfflineDoNothing() {
        loginNewUser();
        JSONObject[] topics = onePerType();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        for (int t = 0; t < 5; t++) {
            // The network is removed only while the detail is created, so its start-up requests
            // fail. It is restored before the taps, so any change after a tap would come from the
            // screen itself.
            shadowOf(cm).setActiveNetworkInfo(null);
            Activity detail = detail(t, topics[t]).get();
            shadowOf(cm).setActiveNetworkInfo(net);
            // 收藏状态、打赏状态都还没有：点了什么也不做
            detail.findViewById(R.id.collect).performClick();
            TextView heart = detail.findViewById(HEARTS[t]);
            String before = heart.getText().toString();
            heart.performClick();
            idle();
            // The heart text must be unchanged, which shows the tap was ignored.
            assertEquals(before, heart.getText().toString());
        }
    }

    @Test
    public void aGuestsLikeAndCommentAreRefusedAndChangeNothing() {
        loginNewUser();
        JSONObject[] topics = onePerType();
        SharedPreferencesConfig.saveStringConfig(context(), "member_id", ""); // 退出登录 (如 SetActivity)
        for (int t = 0; t < 5; t++) {
            Activity detail = detail(t, topics[t]).get();
            TextView heart = detail.findViewById(HEARTS[t]);
            // Earlier toasts are cleared so the wait can match only a toast caused by this tap.
            ShadowToast.reset();
            heart.performClick();
            assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Both counts stay at 0 for the guest.
            assertEquals("打赏(0)", heart.getText().toString());
            ShadowToast.reset();
            comment(detail, "路过");
            assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals("评论(0)", ((TextView) detail.findViewById(R.id.pinglun)).getText().toString());
        }
    }

    @Test
    public void commentOnAPostWhoseJsonHasNoReplyList() {
        loginNewUser();
        JSONObject[] topics = onePerType();
        for (int t = 0; t < 5; t++) {
            // The reply list is removed from the JSON the screen starts with, yet the first
            // comment must still be added and counted.
            topics[t].remove("replyList");
            Activity detail = detail(t, topics[t]).get();
            comment(detail, "第一条");
            TextView count = detail.findViewById(R.id.pinglun);
            assertTrue(waitFor(() -> "评论(1)".equals(count.getText().toString()), 5000));
            assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
        }
    }

    @Test
    public void aCallTogethersLikeAndCommentStayAfterLeavingAndComingBack() {
        loginNewUser();
        seed("1", "周末烧烤", "{}");
        // The typeId 1 detail is opened straight from the server's JSON, without going through the
        // list.
        ActivityController<? extends Activity> screen = detail(1, newest("1"));
        Activity detail = screen.get();
        TextView heart = detail.findViewById(R.id.dasahng);
        heart.performClick();
        assertTrue(waitFor(() -> "打赏(1)".equals(heart.getText().toString()), 5000));
        comment(detail, "我带炭");
        TextView count = detail.findViewById(R.id.pinglun);
        assertTrue(waitFor(() -> "评论(1)".equals(count.getText().toString()), 5000));
        screen.pause().resume(); // 如看大图后返回
        idle();
        // After the resume, the heart count, the comment count and the comment row must all
        // remain, rather than revert to the JSON the screen was started with.
        assertEquals("打赏(1)", heart.getText().toString());
        assertEquals("评论(1)", count.getText().toString());
        assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
    }
}
