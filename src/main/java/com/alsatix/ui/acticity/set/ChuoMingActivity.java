/*
 * Shows the app's version name on a screen that SetActivity opens. onCreate inflates the layout
 * and sets the title, then fills the TextView with a fixed prefix followed by whatever
 * getVersionName returns.
 */
package com.alsatix.ui.acticity.set;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;

public class ChuoMingActivity extends BaseActivity {

	TextView Verson;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuoming_layout);
		mContext=this;
		setTitle("版本说明");
		Verson=(TextView) getView(R.id.verson);
		Verson.setText("当前版本"+getVersionName(mContext));
		
	}
	
	/**
	 * Reads versionName from this package's own PackageInfo, requested with no flags. If the
	 * lookup throws, the stack trace is printed and null is returned, and onCreate appends that
	 * null to the prefix.
	 */
	@Override
	public String getVersionName(Context context) {
		String versionCode = null;
		try {
			// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
					0);
			versionCode = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
