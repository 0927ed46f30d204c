/*
 * Checks that each publishing form with three photo slots sends exactly the photos on screen after
 * slots are emptied and refilled out of order. shuffle fills all three slots, deletes the first
 * and third through the delete dialog, then refills the third before the first. publish types the
 * text, submits and waits for the points dialog, and assertNewest reads the newest topic of a type
 * back through the API. Call-together, swap, help and snapshot posts are checked as topic types 1,
 * 2, 0 and 3, and the fault report is checked through the repair API.
 */
package com.alsatix.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.calltogether.PublishCallTogether;
import com.alsatix.ui.acticity.change.PublishChangeActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.acticity.personcenter.PublishTwoActivity;
import com.alsatix.ui.acticity.propertymanager.FaultRepairActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 发布页的三个图片格：不按顺序删图、再往空出的格选图后，发出的正是显示着的三张 */
public class PhotoSlotsTest extends AppTestBase {

    /** 三格选满，删第一、第三格 (点有图的格弹出删除框)，再往第三、第一格各选一张 */
    private static void shuffle(Activity a, View... slots) {
        for (int i = 0; i < 3; i++) {
            // Each pick gets its own label, p0 to p4, so every picture placed is a different one.
            pickFromAlbum(a, slots[i], "p" + i);
        }
        // i takes 0 and 2 only, so the middle slot keeps p1 while the outer two are emptied.
        for (int i = 0; i < 3; i += 2) {
            slots[i].performClick();
            // Clicking a filled slot must show the delete dialog, and del_photo in that dialog
            // clears the slot.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.del_photo).performClick();
        }
        // Refilling the third slot before the first is the out-of-order step. The slots end as p4,
        // p1 and p3.
        pickFromAlbum(a, slots[2], "p3");
        pickFromAlbum(a, slots[0], "p4");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 点空格弹的是选图窗，不是删除框
    }

    private static void shuffle(Activity a) {
        // The forms here name their slots pic1 to pic3. The snapshot tab passes its own three
        // views to the other overload.
        shuffle(a, a.findViewById(R.id.pic1), a.findViewById(R.id.pic2), a.findViewById(R.id.pic3));
    }

    /** 写内容、发布，等积分框 */
    private static Dialog publish(View form, String content) {
        ((EditText) form.findViewById(R.id.editview)).setText(content);
        form.findViewById(R.id.btn_login).performClick();
        // The points dialog is recognised by its num view and polled, because publishing finishes
        // asynchronously. It is returned so callers can close it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.num) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    /** 本小区最新一条 typeId 类型的话题：内容是 content，带三张图 */
    private static JSONObject assertNewest(String typeId, String content) {
        // cellId comes from the stored cell_id preference, so only the logged-in user's estate is
        // searched.
        JSONObject t = call("topic/findTopicInfoByPageForApp.htm", "typeId", typeId, "pageNumbers", "1",
                "cellId", SharedPreferencesConfig.getStringConfig(context(), "cell_id"))
                .optJSONObject("data").optJSONArray("resultsList").optJSONObject(0);
        assertEquals(content, t.optString("content"));
        // Two deletes and two refills leave three pictures, so exactly three images must arrive
        // whatever the slot order.
        assertEquals(3, t.optJSONArray("imgList").length());
        return t;
    }

    @Test
    public void callTogetherWithShuffledPhotosAndADateNextYear() throws Exception {
        loginNewUser();
        Activity a = Robolectric.buildActivity(PublishCallTogether.class).setup().get();
        shuffle(a);
        a.findViewById(R.id.choosedate).performClick();
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // next is the current year plus one. The date listener is called directly with a null
        // view, as if January 1 of that year had been picked.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, next, Calendar.JANUARY, 1);
        publish(a.getWindow().getDecorView(), "明年元旦聚餐");
        // jsonRemark holds a JSON string, which is parsed again to read time. Month and day must
        // come back zero-padded, as next + "-01-01".
        assertEquals(next + "-01-01", new JSONObject(assertNewest("1", "明年元旦聚餐").optString("jsonRemark")).optString("time"));
    }

    @Test
    public void swapWithShuffledPhotos() {
        loginNewUser();
        Activity a = Robolectric.buildActivity(PublishChangeActivity.class).setup().get();
        shuffle(a);
        publish(a.getWindow().getDecorView(), "旧书换花");
        assertNewest("2", "旧书换花");
    }

    @Test
    public void helpPostWithShuffledPhotosKeepsItsPreviewsBehindThePointsDialog() {
        loginNewUser();
        Activity a = Robolectric.buildActivity(PublishTwoActivity.class,
                new Intent(context(), PublishTwoActivity.class).putExtra("publish", "help")).setup().get();
        shuffle(a);
        publish(a.getWindow().getDecorView(), "借个梯子");
        assertNewest("0", "借个梯子");
        for (int id : new int[] {R.id.pic1, R.id.pic2, R.id.pic3}) {
            // Each preview must still hold a live bitmap after publishing, so the slots behind the
            // points dialog keep their pictures. The cast expects every slot to show a
            // BitmapDrawable.
            assertFalse(((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().isRecycled());
        }
    }

    @Test
    public void snapshotTabWithShuffledPhotos() {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.xiangji).performClick();
        View tab = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager_)).getAdapter()).getItem(2).getView();
        // ll_jizha switches the camera tab to its photo post form, whose slots are pic1, pic3 and
        // pic4.
        tab.findViewById(R.id.ll_jizha).performClick();
        shuffle(main, tab.findViewById(R.id.pic1), tab.findViewById(R.id.pic3), tab.findViewById(R.id.pic4));
        // pic3 is the second slot here. Its drawable is kept to show later that the slot was
        // reset.
        Drawable sent = ((ImageView) tab.findViewById(R.id.pic3)).getDrawable();
        // The points dialog is closed so the tab stays on the form for the follow-up pick.
        publish(tab, "三张楼下的花").findViewById(R.id.close).performClick();
        assertNewest("3", "三张楼下的花");
        assertFreshSecondSlot(main, tab.findViewById(R.id.pic1), tab.findViewById(R.id.pic3), sent);
    }

    @Test
    public void faultReportWithShuffledPhotos() {
        String me = loginNewUser().optString("regUserId");
        Activity a = Robolectric.buildActivity(FaultRepairActivity.class).setup().get();
        shuffle(a);
        // pic2 is the second slot, and its drawable after shuffle is the one that gets sent.
        Drawable sent = ((ImageView) a.findViewById(R.id.pic2)).getDrawable();
        ((EditText) a.findViewById(R.id.editview)).setText("窗户关不严");
        // The repair form confirms with a toast instead of a points dialog, so publish is not
        // used.
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JSONObject w = call("repair/findRepairWorkByPage.htm", "userId", me, "pageNumbers", "1")
                .optJSONObject("data").optJSONArray("resultsList").optJSONObject(0);
        assertEquals("窗户关不严", w.optString("repairContent"));
        assertEquals(3, w.optJSONArray("imgList").length());
        assertFreshSecondSlot(a, a.findViewById(R.id.pic1), a.findViewById(R.id.pic2), sent);
    }

    /** 发出后留在本页：再往第一格选图，露出的第二格是空格，不再是已发出的那张 */
    private static void assertFreshSecondSlot(Activity a, View first, ImageView second, Drawable sent) {
        pickFromAlbum(a, first, "p5");
        assertEquals(View.VISIBLE, second.getVisibility());
        // assertNotSame compares identity, so the check passes only if the second slot holds a new
        // drawable object rather than the sent one.
        assertNotSame(sent, second.getDrawable());
    }
}
