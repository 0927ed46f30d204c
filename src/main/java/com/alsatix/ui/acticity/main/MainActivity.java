/*
 * Runs the app's main screen: a five-page pager of fragments driven by a bottom tab bar, and a
 * left sliding menu holding account rows, the push toggle, the avatar and a points total. onCreate
 * registers for XG push, then Initview finds the views and builds the pager, initSlideMenu
 * attaches the inflated menu, and Addlisten hands every clickable view to one listen class that
 * dispatches by view id. currentPageIndex is shared by the pager listener, the tab clicks and
 * setTextColor, which repaints the bar and header from it. onResume refreshes account details from
 * SharedPreferencesConfig, loads the avatar from a local file or its URL, and requests the points
 * list. An empty member_id stands for "not logged in" throughout: it hides the points label, stops
 * avatar caching and sends gated menu rows to LoginActivity.
 */
package com.alsatix.ui.acticity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.application.AlsaTixApplication;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.personcenter.MyCollectionActivity;
import com.alsatix.ui.acticity.personcenter.MyCouponsActivity;
import com.alsatix.ui.acticity.personcenter.MyGroupBuyActivity;
import com.alsatix.ui.acticity.personcenter.MyIntegralActivity;
import com.alsatix.ui.acticity.personcenter.MyPublishActivity;
import com.alsatix.ui.acticity.personcenter.PersonInfoActivity;
import com.alsatix.ui.acticity.personcenter.QianDaoActivity;
import com.alsatix.ui.acticity.personcenter.RedPackageActivity;
import com.alsatix.ui.acticity.set.SetActivity;
import com.alsatix.ui.adapter.IndexFregentAdapter;
import com.alsatix.ui.fragment.AroundFragment;
import com.alsatix.ui.fragment.CameraFragment;
import com.alsatix.ui.fragment.ConvenientPeopleFragment;
import com.alsatix.ui.fragment.IndexFaragment;
import com.alsatix.ui.fragment.NeighborhoodFragment;
import com.alsatix.ui.views.CircleImageView;
import com.alsatix.ui.views.NoScrollViewPager;
import com.alsatix.ui.views.ShouYeView;
import com.alsatix.utils.FileService;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;
import com.alsatix.utils.getURL;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity {
    /**
     * Bottom tab buttons; listen.onClick maps their ids to pages: buttom_index 0, bianming 1,
     * xiangji 2, lingli 3, around 4.
     */
    private ImageButton Index, ConvenientPeople, Around, Camera, Neighborhood;
    /**
     * Pager fragments; a fragment's position in this list is the page index used by
     * currentPageIndex, setTextColor and the tab clicks, so reordering the list means changing all
     * three.
     */
    private ArrayList<Fragment> list;
    /**
     * Selected page, 0 to 4; written by the pager listener and by tab clicks, read by
     * setTextColor, which changes nothing for any other value.
     */
    private int currentPageIndex = 0;
    NoScrollViewPager viewPager;
    TextView shouye, bianming, lingli, around;
    ImageView set, side, ziti, location, delete;
    TextView title;
    LinearLayout person_center;
    /**
     * sMenuView is inflated in Initview and passed to sMenu in initSlideMenu, so the menu rows
     * below are looked up in it, not in the activity layout.
     */
    private SlidingMenu sMenu;
    private View sMenuView;
    RelativeLayout Coupons_youhui, Collection, Grouppurchase, Redbag, Fabu;
    CircleImageView head_img;
    TextView name, phone, jifen;
    Context mContext;
    private TimeCount time;
    /**
     * Created in onCreate on the main thread; receives the avatar bitmap downloaded by the worker
     * thread that onResume starts.
     */
    Handler handler;
    /**
     * Rebuilt on each onResume; it reads the user_head URL when it runs, not when it is built.
     */
    Runnable runnable;
    ImageView push_toggle;
    /**
     * Null until ShouYe runs; TimeCount.onFinish checks it before DissShouye uses it.
     */
    ShouYeView showyeDialog = null;
    /**
     * Sum of the integral values from the last successful points response; reset to zero before
     * each sum so that repeated resumes do not add up.
     */
    double alljifen = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Context context = getApplicationContext();
        // Registers the device with XG push using the application context and starts the push
        // service; Initview then registers again under the stored phone, or unregisters, according
        // to the toggle flag.
        XGPushManager.registerPush(context);
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
        // Order matters: Initview finds every view and inflates sMenuView, which initSlideMenu
        // attaches and Addlisten wires up, so calling either of those first would hit null fields.
        Initview();
        initSlideMenu();
        Addlisten();// 设置监听
        // Built on the main thread, so handleMessage runs on the UI thread even though its
        // messages come from the download thread started in onResume.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Code 1 is the only one sent, by the avatar runnable; obj holds whatever bitmap
                // returnBitMap produced.
                if (msg.what == 1) {
                    System.out.println("网络获取");
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Writes the avatar to the "DDJHead" file only while member_id is non-empty;
                    // onResume reads that file first the next time.
                    if (!SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        new FileService().savePhoto(bitmap, "DDJHead");
                    }
                }

                super.handleMessage(msg);
            }

        };

        // Keeps currentPageIndex and the tab bar in step whenever the pager reports a new page;
        // the two scroll callbacks do nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                setTextColor();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化
     */
    private void Initview() {
        // Set first because every SharedPreferencesConfig read, here and in the other methods,
        // goes through mContext.
        mContext = this;
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("alsatix");
        ziti = (ImageView) findViewById(R.id.ziti);
        side = (ImageView) findViewById(R.id.side);
        title = (TextView) findViewById(R.id.title);
        location = (ImageView) findViewById(R.id.location);
        delete = (ImageView) findViewById(R.id.delete);
        // Adds this activity to the application's list, which quitAllActivity closes on the double
        // back press.
        AlsaTixApplication.getInstance().activities.add(this);
        // home
        Index = (ImageButton) this.findViewById(R.id.buttom_index);
        // 便民服务
        ConvenientPeople = (ImageButton) this.findViewById(R.id.bianming);
        // 周边
        Around = (ImageButton) this.findViewById(R.id.around);
        // 相机
        Camera = (ImageButton) this.findViewById(R.id.xiangji);
        // 邻里
        Neighborhood = (ImageButton) this.findViewById(R.id.lingli);
        // 首页字
        shouye = (TextView) this.findViewById(R.id.shouye);
        // 便民字
        bianming = (TextView) this.findViewById(R.id.text_bianming);
        // 邻里字
        lingli = (TextView) this.findViewById(R.id.text_linli);
        // 周边字
        around = (TextView) this.findViewById(R.id.text_around);
        // 右上角
        person_center = (LinearLayout) this.findViewById(R.id.person_center);
        // 侧滑menu
        sMenuView = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.left_layout_menu, null);
        // Redbag is bound to view main_page, which listen.onClick routes to RedPackageActivity.
        Redbag = (RelativeLayout) sMenuView.findViewById(R.id.main_page);
        phone = (TextView) sMenuView.findViewById(R.id.phone);
        name = (TextView) sMenuView.findViewById(R.id.name);
        // View dd in the menu; its icon reflects the stored "toggle" flag.
        push_toggle = (ImageView) sMenuView.findViewById(R.id.dd);
        Coupons_youhui = (RelativeLayout) sMenuView
                .findViewById(R.id.youhuiquand);
        Grouppurchase = (RelativeLayout) sMenuView.findViewById(R.id.tuangou);
        Collection = (RelativeLayout) sMenuView.findViewById(R.id.myshouvang);
        Fabu = (RelativeLayout) sMenuView.findViewById(R.id.myfabu);
        head_img = (CircleImageView) sMenuView.findViewById(R.id.ivLoginHead);
        set = (ImageView) sMenuView.findViewById(R.id.set);
        jifen = (TextView) sMenuView.findViewById(R.id.jifen);
        viewPager = (NoScrollViewPager) this.findViewById(R.id.viewpager_);

        viewPager.setOffscreenPageLimit(0);// 关键，设置页数

        // Adding order fixes the page indices: 0 IndexFaragment, 1 ConvenientPeopleFragment, 2
        // CameraFragment, 3 NeighborhoodFragment, 4 AroundFragment, matching the tab ids and the
        // setTextColor branches.
        list = new ArrayList<Fragment>();
        list.add(new IndexFaragment());
        list.add(new ConvenientPeopleFragment());
        list.add(new CameraFragment());
        list.add(new NeighborhoodFragment());
        list.add(new AroundFragment());
        IndexFregentAdapter adapter = new IndexFregentAdapter(
                getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // currentPageIndex is still 0 here, so the pager opens on the first page.
        viewPager.setCurrentItem(currentPageIndex);
        time = new TimeCount(1500, 1000);
        // The "toggle" flag reads "false" or empty for push on and "true" for push off; any other
        // value matches neither branch, so the icon keeps its layout default and no push call is
        // made.
        if (SharedPreferencesConfig.getStringConfig(mContext, "toggle")
                .equals("false")
                || SharedPreferencesConfig.getStringConfig(mContext, "toggle")
                .equals("")) {
            push_toggle.setImageResource(R.drawable.toggle);
            // Registers with the stored phone as the account; both callbacks only log the outcome.
            XGPushManager.registerPush(mContext, SharedPreferencesConfig
                    .getStringConfig(mContext, "phone"), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    System.out.println("注册成功，设备Token" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    System.out.println("注册失败错误信息" + msg);
                }
            });
        } else if (SharedPreferencesConfig.getStringConfig(mContext, "toggle")
                .equals("true")) {
            push_toggle.setImageResource(R.drawable.push_close);
            // Unregisters the device while the flag is "true".
            XGPushManager.unregisterPush(mContext);
        }
        // Runs whichever toggle branch was taken, tagging the device with the stored cell_id.
        XGPushManager.setTag(mContext, SharedPreferencesConfig
                .getStringConfig(mContext, "cell_id"));
    }

    // 侧滑menu
    public void initSlideMenu() {
        // configure the SlidingMenu
        sMenu = new SlidingMenu(this);
        // 设置菜单从左边侧出现
        sMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_MARGIN makes only a drag from the screen edge open the menu, so horizontal
        // swipes over the content do not; a click on person_center also toggles it.
        sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sMenu.setBehindWidthRes(R.dimen.text_line_spacing);
        sMenu.setFadeDegree(1.0f);
        // 注册view,使sMenu能够监听view来滑动或进入
        sMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The menu shows the view inflated in Initview; Addlisten later sets the listeners on its
        // rows.
        sMenu.setMenu(sMenuView);
    }

    /**
     * Each view gets its own listen instance; the instances share only the activity's fields, and
     * a single switch on the view id handles them all.
     */
    private void Addlisten() {
        Index.setOnClickListener(new listen());
        ConvenientPeople.setOnClickListener(new listen());
        Around.setOnClickListener(new listen());
        Camera.setOnClickListener(new listen());
        Neighborhood.setOnClickListener(new listen());
        person_center.setOnClickListener(new listen());
        Redbag.setOnClickListener(new listen());
        Grouppurchase.setOnClickListener(new listen());
        Collection.setOnClickListener(new listen());
        Fabu.setOnClickListener(new listen());
        Coupons_youhui.setOnClickListener(new listen());
        head_img.setOnClickListener(new listen());
        set.setOnClickListener(new listen());
        jifen.setOnClickListener(new listen());
        location.setOnClickListener(new listen());
        push_toggle.setOnClickListener(new listen());
    }

    /**
     * Repaints the tab labels, tab icons and header from currentPageIndex; each branch sets every
     * one of these views, so the result never depends on the page shown before. The selected label
     * gets #aac557 and the rest #dedede.
     */
    private void setTextColor() {
        // The first page alone shows the side and location icons and the ziti image; its title
        // text is set but kept hidden.
        if (currentPageIndex == 0) {
            shouye.setTextColor(Color.parseColor("#aac557"));
            bianming.setTextColor(Color.parseColor("#dedede"));
            lingli.setTextColor(Color.parseColor("#dedede"));
            around.setTextColor(Color.parseColor("#dedede"));
            side.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            title.setText("大当家来了");
            title.setVisibility(View.GONE);
            ziti.setVisibility(View.VISIBLE);
            Index.setBackgroundResource(R.drawable.shouye_click);
            ConvenientPeople.setBackgroundResource(R.drawable.bianming);
            Around.setBackgroundResource(R.drawable.around);
            Camera.setBackgroundResource(R.drawable.xiangji);
            Neighborhood.setBackgroundResource(R.drawable.lingli);

        }
        if (currentPageIndex == 1) {
            shouye.setTextColor(Color.parseColor("#dedede"));
            bianming.setTextColor(Color.parseColor("#aac557"));
            lingli.setTextColor(Color.parseColor("#dedede"));
            around.setTextColor(Color.parseColor("#dedede"));
            side.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            title.setText("便民服务");
            title.setVisibility(View.VISIBLE);
            ziti.setVisibility(View.GONE);
            Index.setBackgroundResource(R.drawable.shouye);
            ConvenientPeople.setBackgroundResource(R.drawable.bianming_click);
            Around.setBackgroundResource(R.drawable.around);
            Camera.setBackgroundResource(R.drawable.xiangji);
            Neighborhood.setBackgroundResource(R.drawable.lingli);
        }
        // The camera tab has no text label, so all four labels turn grey and only its icon is
        // highlighted.
        if (currentPageIndex == 2) {
            shouye.setTextColor(Color.parseColor("#dedede"));
            bianming.setTextColor(Color.parseColor("#dedede"));
            lingli.setTextColor(Color.parseColor("#dedede"));
            around.setTextColor(Color.parseColor("#dedede"));
            side.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            title.setText("随手拍");
            title.setVisibility(View.VISIBLE);
            ziti.setVisibility(View.GONE);
            Index.setBackgroundResource(R.drawable.shouye);
            ConvenientPeople.setBackgroundResource(R.drawable.bianming);
            Around.setBackgroundResource(R.drawable.around);
            Camera.setBackgroundResource(R.drawable.xiangji_click);
            Neighborhood.setBackgroundResource(R.drawable.lingli);

        }
        if (currentPageIndex == 3) {
            shouye.setTextColor(Color.parseColor("#dedede"));
            bianming.setTextColor(Color.parseColor("#dedede"));
            lingli.setTextColor(Color.parseColor("#aac557"));
            around.setTextColor(Color.parseColor("#dedede"));
            side.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            title.setText("邻里");
            title.setVisibility(View.VISIBLE);
            ziti.setVisibility(View.GONE);
            Index.setBackgroundResource(R.drawable.shouye);
            ConvenientPeople.setBackgroundResource(R.drawable.bianming);
            Around.setBackgroundResource(R.drawable.around);
            Camera.setBackgroundResource(R.drawable.xiangji);
            Neighborhood.setBackgroundResource(R.drawable.lingli_ckick);
        }
        if (currentPageIndex == 4) {
            side.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            title.setText("周边");
            shouye.setTextColor(Color.parseColor("#dedede"));
            bianming.setTextColor(Color.parseColor("#dedede"));
            lingli.setTextColor(Color.parseColor("#dedede"));
            around.setTextColor(Color.parseColor("#aac557"));
            delete.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            ziti.setVisibility(View.GONE);
            Index.setBackgroundResource(R.drawable.shouye);
            ConvenientPeople.setBackgroundResource(R.drawable.bianming);
            Around.setBackgroundResource(R.drawable.around_click);
            Camera.setBackgroundResource(R.drawable.xiangji);
            Neighborhood.setBackgroundResource(R.drawable.lingli);

        }
    }

    @Override
    protected void onResume() {
        // Reapplies the tab state whenever the screen returns to the front.
        setTextColor();
        // The phone row shows the stored phone and hides when it is empty; name is only
        // overwritten when user_name is non-empty, so otherwise it keeps its earlier text.
        if (!SharedPreferencesConfig.getStringConfig(mContext, "phone")
                .equals("")) {
            phone.setVisibility(View.VISIBLE);
            phone.setText(SharedPreferencesConfig.getStringConfig(mContext,
                    "phone"));

        } else if (SharedPreferencesConfig.getStringConfig(mContext, "phone")
                .equals("")) {
            phone.setVisibility(View.GONE);
        }
        if (!SharedPreferencesConfig.getStringConfig(mContext, "user_name")
                .equals("")) {
            name.setText(SharedPreferencesConfig.getStringConfig(mContext,
                    "user_name"));
        }
        // 下载头像并交给handler保存到本地
        runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getURL.returnBitMap(SharedPreferencesConfig
                        .getStringConfig(mContext, "user_head"));
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        };
        // Avatar source order: the local "DDJHead" file first; only when it is absent and
        // user_head is non-empty does the image loader show the URL while a download thread caches
        // the image for later resumes. With neither, head_img keeps its current image.
        Bitmap bmp = new FileService().readPhoto("DDJHead");
        if (bmp != null) {
            head_img.setImageBitmap(bmp);
            System.out.println("读取本地");
        } else if (!SharedPreferencesConfig.getStringConfig(mContext,
                "user_head").equals("")) {
            BaseActivity.imageLoader.displayImage(SharedPreferencesConfig
                    .getStringConfig(mContext, "user_head"), head_img,
                    BaseActivity.options);
            new Thread(runnable).start();

        }
        // The points request is queued before super.onResume, which runs last.
        GetJifen();
        super.onResume();
    }

    /**
     * Requests the points records and shows their total on the jifen label. The parameters ask for
     * page 1 with up to 1000 records, and regUserId is added only when member_id is set. The label
     * is hidden when member_id is empty, but the request is still sent when online.
     */
    private void GetJifen() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessId", "YOUR_ACCESS_ID");
        params.put("countPerPages", "1000");
        params.put("pageNumbers", "1");
        if (!SharedPreferencesConfig.getStringConfig(mContext, "member_id")
                .equals("")) {
            jifen.setVisibility(View.VISIBLE);
            params.put("regUserId", SharedPreferencesConfig.getStringConfig(
                    mContext, "member_id"));
        }
        if (SharedPreferencesConfig.getStringConfig(mContext, "member_id")
                .equals("")) {
            jifen.setVisibility(View.GONE);
        }
        // Offline, no request is made and the label keeps its previous text.
        if (NetworkUtil.isOnline(mContext)) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The URL is Constant.MyJifen, then "&", then the parameters joined by
            // ZDevMD5Utils.PJ, then a sign that getMd5 derives from the signing key and the same
            // map. The parameters travel in the query string of a POST, so any change to params
            // has to happen before both calls.
            String url = Constant.MyJifen
                    + "&"
                    + ZDevMD5Utils.PJ(params)
                    + "&sign="
                    + ZDevMD5Utils
                    .getMd5("YOUR_SIGN_KEY", params);
            System.out.println("积分地址" + url);
            httpClient.post(url, new AsyncHttpResponseHandler() {

                // Failures are ignored, leaving the label as it was.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("我的积分" + new String(responseBody));
                    // When BaseActivity.CheckJson returns an empty string, parsing is skipped and
                    // the label is unchanged.
                    if (!BaseActivity.CheckJson(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(
                                    responseBody));
                            // "data" is read with getString and parsed again, so it works whether
                            // it arrives as a nested object or as a JSON-encoded string.
                            JSONObject object = new JSONObject(jsonObject
                                    .getString("data"));
                            JSONArray array = object
                                    .getJSONArray("resultsList");
                            // Trace: integral values "12.5" and "3" sum to 15.5, the int cast
                            // truncates this to 15, and the label shows "15积分"; an empty
                            // resultsList shows "0积分".
                            alljifen = 0;
                            for (int i = 0; i < array.length(); i++) {
                                String num = array.getJSONObject(i)
                                        .getString("integral");
                                alljifen = alljifen + Double.valueOf(num);

                            }
                            int poins = (int) alljifen;
                            jifen.setText(poins + "积分");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }
            });
        }
    }

    /**
     * One click handler for every wired view, chosen by id. Tab ids switch pages and person_center
     * toggles the menu. set, location and myshouvang open their screens directly, while
     * ivLoginHead, jifen, tuangou, main_page, youhuiquand and myfabu open LoginActivity when
     * member_id is empty and their own screen otherwise.
     */
    class listen implements View.OnClickListener {
        /**
         * Reassigned on each click; the earlier value is never read.
         */
        Intent intent = null;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.buttom_index:
                    currentPageIndex = 0;
                    setTextColor();
                    // Repaints before moving the pager; when the page actually changes,
                    // onPageSelected repaints again with the same index and the same result.
                    viewPager.setCurrentItem(currentPageIndex);
                    break;
                case R.id.bianming:
                    currentPageIndex = 1;
                    setTextColor();
                    viewPager.setCurrentItem(currentPageIndex);
                    break;
                case R.id.xiangji:
                    currentPageIndex = 2;
                    setTextColor();
                    viewPager.setCurrentItem(currentPageIndex);
                    break;
                case R.id.lingli:
                    currentPageIndex = 3;
                    setTextColor();
                    viewPager.setCurrentItem(currentPageIndex);
                    break;
                case R.id.around:
                    currentPageIndex = 4;
                    setTextColor();
                    viewPager.setCurrentItem(currentPageIndex);
                    break;
                case R.id.person_center:
                    sMenu.toggle();
                    break;
                case R.id.location:// 签到
                    intent = new Intent(mContext, QianDaoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.set:
                    intent = new Intent(mContext, SetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ivLoginHead:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, PersonInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.jifen:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, MyIntegralActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.myshouvang:
                    intent = new Intent(mContext, MyCollectionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tuangou:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, MyGroupBuyActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.main_page:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, RedPackageActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.youhuiquand:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, MyCouponsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.myfabu:
                    if (SharedPreferencesConfig.getStringConfig(mContext,
                            "member_id").equals("")) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, MyPublishActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Flips only the stored flag and the icon, leaving any other stored value
                // unchanged; the register and unregister calls in Initview act on the new flag the
                // next time this activity is created.
                case R.id.dd:
                    if (SharedPreferencesConfig
                            .getStringConfig(mContext, "toggle").equals("false")
                            || SharedPreferencesConfig.getStringConfig(mContext,
                            "toggle").equals("")) {
                        SharedPreferencesConfig.saveStringConfig(mContext,
                                "toggle", "true");
                        push_toggle.setImageResource(R.drawable.push_close);
                    } else if (SharedPreferencesConfig.getStringConfig(mContext,
                            "toggle").equals("true")) {
                        SharedPreferencesConfig.saveStringConfig(mContext,
                                "toggle", "false");
                        push_toggle.setImageResource(R.drawable.toggle);
                    }
                    break;

            }

        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 at the start, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace: a press at 10000 ms gives 10000 − 0 > 2000, so the toast shows and exitTime
        // becomes 10000; a press at 11500 gives 1500, which is not above 2000, so quitAllActivity
        // runs. Returning true consumes back in both branches, so default back handling never runs
        // for this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                ToastManager.getInstance(mContext).showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AlsaTixApplication.getInstance().quitAllActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the loading dialog on the first tick and dismisses it when the count ends. tag limits
     * ShouYe to one call per run however many ticks arrive, and onFinish resets it so a later run
     * shows the dialog again.
     */
    class TimeCount extends CountDownTimer {
        int tag = 0;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Checked because DissShouye uses showyeDialog without a null check.
            if (showyeDialog != null) {
                DissShouye();
                tag = 0;
                System.out.println("结束展示");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (tag == 0) {
                System.out.println("展示期间");
                ShouYe();
                tag++;
            }

        }
    }

    /**
     * Builds a new ShouYeView on each call and replaces the reference, so DissShouye only reaches
     * the latest dialog.
     */
    public void ShouYe() {
        showyeDialog = new ShouYeView(mContext);
        showyeDialog.SetMessage("玩命加载中...");
        showyeDialog.showDialog();
    }

    /**
     * Requires ShouYe to have run first; before that showyeDialog is null.
     */
    public void DissShouye() {
        showyeDialog.dismissDialog();
    }
}
