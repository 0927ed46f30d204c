/*
 * Base activity that the screens here extend to share setup and helpers. onCreate hides the title
 * bar, initializes the map SDK, locks portrait orientation, registers the activity in the
 * application's activities list and rebuilds the shared static image options. Subclasses call
 * super.onCreate before their own setContentView. The remaining methods are helpers: toasts, a
 * loading dialog held in hDialog, list selectors and footers, input checks, a JSON prefix check,
 * timestamp formatting and a great-circle distance.
 */
package com.alsatix.ui.acticity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.alsatix.R;
import com.alsatix.application.AlsaTixApplication;
import com.alsatix.ui.views.ShouYeView;
import com.alsatix.utils.NetLoadDialog;
import com.alsatix.utils.ToastManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Static, so every activity shares one loader; images are shown with the options built in
     * cache.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    public static DisplayImageOptions options = null;    // 声明一个显示图片options参数
    public NetLoadDialog hDialog;
   
    LocationClient mLocClient;
    ShouYeView showyeDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, so it goes here, ahead
		// of the subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		SDKInitializer.initialize(getApplicationContext());
		// 强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AlsaTixApplication.getInstance().activities.add(this);// 加入链表表示存活
		// Rebuilds the static options on every activity creation, so all screens use the most
		// recently built instance.
		cache();
	}
   
    public static void cache(){
    	// With memory and disc caching both off, images are fetched again each time they are
    	// shown; RGB_565 uses two bytes per pixel against four for ARGB_8888.
    	options = new DisplayImageOptions.Builder()
		        .showStubImage(R.drawable.ic_empty)          //设置图片下载期间显示的图片
		        .showImageForEmptyUri(R.drawable.ic_empty)  //设置图片Uri为空或是错误的时候显示的图片
		        .showImageOnFail(R.drawable.ic_empty)       //设置图片加载或解码过程中发生错误显示的图片
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		        .cacheInMemory(false)                  
		        .cacheOnDisc(false)                     
		        .cacheOnDisc(false)                         
		        .build();   	
    }

    public void ListviewCannelbg(ListView listview) {
        listview.setSelector(R.drawable.list_cannelbg);
    }

    public void GridetviewCannelbg(GridView gridview) {
        gridview.setSelector(R.drawable.list_cannelbg);
    }

    /**
     * Empty so subclasses override only the clicks they handle.
     */
    public void onClick(View v) {
    }

    // 显示提示框
    public void showToast(String s) {
        ToastManager.getInstance(this).showToast(s);
    }

    public void setTitle(String title) {
        // Needs a layout containing R.id.title_txt to be set first; otherwise findViewById returns
        // null and setText throws.
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(title);
    }

    // 通用按钮的返回
    public void leftbuttonclick(View view) {
        this.finish();
    }

    public void showNoNet() {
        ToastManager.getInstance(this).showToast("当前无网络连接");
    }

    public void GetFail() {
        ToastManager.getInstance(this).showToast("获取失败");
    }

    // 获取当前软件的版本信息
    public String getVersionName(Context context) {
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 电话号码规则正则表达式
     */
    public boolean Isphone(String phone) {
        // Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus any
        // digit, then eight more digits; 13812345678 matches and 15412345678 does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    public static boolean CheckEditViewNull(EditText edit) {
        boolean flag = false;
        // Only a truly empty text returns true; a text of spaces returns false.
        String info = edit.getText().toString();
        if (info.equals(""))
            flag = true;
        return flag;
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            // The result is typed as whatever View subtype the caller assigns it to, so callers
            // can skip an explicit cast.
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("FUBAO", "Can't cast the View.", ex);
            throw ex;
        }
    }

    public View listsetFoot(ListView listview) {

        // Inflated with no parent and attached only when a list is given; the view is returned
        // either way so callers can look up its child views.
        View v = LayoutInflater.from(this).inflate(R.layout.list_foot, null);
        if (listview != null) {
            listview.addFooterView(v);
        }
        return v;
    }

    public static String CheckJson(byte[] resut) {
        String tempString = "";
        // The empty check comes first, so substring(0, 1) never runs on an empty string; only
        // bodies starting with [ or { are returned, so "[1]" comes back whole and "ok" gives "".
        if (!new String(resut).equals("") && new String(resut) != null
                && (new String(resut).substring(0, 1).equals("[") || new String(resut).substring(0, 1).equals("{"))) {
            tempString = new String(resut);
        }
        return tempString;
    }

    /**
     * 时间戳转化日期
     */
    public static String TimetoData(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        // The input is in seconds; times 1000 gives the milliseconds Date expects, formatted in
        // the default time zone. A non-numeric str throws NumberFormatException.
        long lcc_time = Long.valueOf(str);
        return sdf.format(new Date(lcc_time * 1000L));
    }

    public void Showloading() {
        // Each call creates a new dialog and overwrites hDialog, so Dissloading closes only the
        // latest one and needs Showloading to have run first.
        hDialog = new NetLoadDialog(this);
        hDialog.SetMessage("玩命加载中...");
        hDialog.showDialog();
    }

    public void Dissloading() {
        hDialog.dismissDialog();
    }
    
    public void ShouYe(){
    	 // Same pattern as Showloading, kept in showyeDialog; DissShouye needs this call to have
    	 // run first.
    	 showyeDialog = new ShouYeView(this);
         showyeDialog.SetMessage("玩命加载中...");
         showyeDialog.showDialog();
    }
    
    public void DissShouye(){
    	showyeDialog.dismissDialog();
    }

    /**
     * In metres, so gps2m returns metres.
     */
    public final double EARTH_RADIUS = 6378137.0;

    /**
     * 得到两个地点直接的距离
     */
    public String  gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine formula: s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round returns a long, so dividing by 10000 is integer division and drops the
        // fraction: 1234.5678 m gives 12345678 / 10000 = 1234, returned as "1234.0".
        s = (double) (Math.round(s * 10000) / 10000);
        return String.valueOf(s);
    }
}
