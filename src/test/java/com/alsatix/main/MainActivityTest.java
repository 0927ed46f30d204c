/*
 * Drives MainActivity under Robolectric and checks four things: the served advert banners on the
 * home screen, the bottom tabs moving the pager and title, the side menu's head sending a
 * logged-out user to login, and the push toggle saving its state. Each test builds a new activity
 * through start(), so no activity state passes between tests. waitFor and API are inherited from
 * AppTestBase.
 */
package com.alsatix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.AppTestBase;
import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible before returning it, so
     * its views exist and its first requests have started when a test begins.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsOnHomeTabWithTheServedBanners() {
        MainActivity main = start();
        LinearLayout board = main.findViewById(R.id.llAdvertiseBoard);
        // The board gets children only after the banner response arrives, so the test waits up to
        // the 5000 bound before it reads the pager.
        assertTrue(waitFor(() -> board.getChildCount() > 0, 5000));
        ViewPager pager = board.findViewById(R.id.vpAdvertise);
        // Two banners are expected from the served data, and the first page's image URL must be
        // the API base plus the image path.
        assertEquals(2, pager.getAdapter().getCount());
        NetworkImageView first = pager.getChildAt(0).findViewById(R.id.ivAdvertise);
        assertEquals(API + "img/ad_home1.png", first.getImageURL());
        // On the home tab the ziti view is shown and the text title is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ziti).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void eachBottomTabSwitchesPageAndTitle() {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.viewpager_);
        TextView title = main.findViewById(R.id.title);
        // tabs, pages and titles are parallel arrays: clicking tabs[i] must select page pages[i]
        // and set title titles[i]. For example, xiangji selects page 2. The home tab comes last,
        // so the loop ends back on page 0.
        int[] tabs = {R.id.bianming, R.id.xiangji, R.id.lingli, R.id.around, R.id.buttom_index};
        int[] pages = {1, 2, 3, 4, 0};
        String[] titles = {"便民服务", "随手拍", "邻里", "周边", "大当家来了"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
        }
        // After the return home the title text is set but hidden, as it is at start-up.
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void sideMenuOpensAndItsHeadOpensLoginWhenLoggedOut() {
        MainActivity main = start();
        View head = main.findViewById(R.id.ivLoginHead);
        View phone = main.findViewById(R.id.phone);
        // The head sits inside the side menu, so it is not shown until person_center opens that
        // menu.
        assertFalse(head.isShown());
        main.findViewById(R.id.person_center).performClick();
        assertTrue(head.isShown());
        assertEquals(View.GONE, phone.getVisibility());
        head.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushToggleFlipsTheStoredSettingAndIcon() {
        MainActivity main = start();
        View toggle = main.findViewById(R.id.dd);
        // Each click must flip both the stored "toggle" string and the icon: "true" with
        // push_close, then "false" with toggle.
        toggle.performClick();
        assertEquals("true", SharedPreferencesConfig.getStringConfig(main, "toggle"));
        assertEquals(R.drawable.push_close, shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals("false", SharedPreferencesConfig.getStringConfig(main, "toggle"));
        assertEquals(R.drawable.toggle, shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
    }
}
