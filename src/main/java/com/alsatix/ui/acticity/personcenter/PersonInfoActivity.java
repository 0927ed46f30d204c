/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone and house address, all
 * read from values kept in SharedPreferences. To change the avatar, a popup offers camera or
 * gallery, and the chosen image goes through the system crop screen. The crop result is posted
 * with a signed request, and only after the server accepts it is the avatar shown, saved locally
 * and broadcast. Camera, gallery and crop results all come back through onActivityResult, routed
 * by request codes 1, 2 and 3. Saving the nickname posts a signed request and stores the new name
 * locally on success; loading prefers that stored name.
 */
package com.alsatix.ui.acticity.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.CircleImageView;
import com.alsatix.ui.views.SelectPicPopupWindow;
import com.alsatix.utils.CircleImage;
import com.alsatix.utils.FileService;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.SystemMethod;
import com.alsatix.utils.ZDevMD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {

	CircleImageView Head_img;
	TextView Update_head;
	LinearLayout ll_updatekey;
	LinearLayout ll_adress;
	TextView adress;
	TextView phone;
	EditText nick;
	/* 头像部分 */
	private File sdcardTmpFile;// 临时的辅助头像
	/**
	 * Built anew on every avatar click; itemsOnClick dismisses it before acting on the chosen
	 * item.
	 */
	private SelectPicPopupWindow selectPicPopupWindow; // 头像选择
	/**
	 * Fixed once per activity instance by initImgPath, so every camera shot in this screen's
	 * lifetime writes to the same path.
	 */
	private String imageName = "";
	/**
	 * Made visible while the avatar popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	private RelativeLayout mCanversLayout;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		// Initview must run first, because Addlistrn attaches listeners to fields that Initview
		// assigns.
		Initview();
		Addlistrn();
	}

	private void Addlistrn() {
		Update_head.setOnClickListener(new PersonInfoClickListener());
		TextView save=(TextView)findViewById(R.id.save);
		save.setOnClickListener(new PersonInfoClickListener());
		ll_updatekey.setOnClickListener(new PersonInfoClickListener());
		ll_adress.setOnClickListener(new PersonInfoClickListener());
	}

	private void Initview() {
		// Assigned before initImgPath and LodingData, which read preferences through mContext.
		mContext=this;
		setTitle("个人信息");
		initImgPath();
		 TextView save=(TextView)findViewById(R.id.save);
		save.setVisibility(View.VISIBLE);
		Update_head=(TextView)findViewById(R.id.update_head);
		Head_img=(CircleImageView)findViewById(R.id.ivLoginHead);
		mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);
		nick=(EditText)findViewById(R.id.nick);
		adress=(TextView)findViewById(R.id.adress);
		phone=(TextView)findViewById(R.id.phone);
		ll_updatekey=(LinearLayout)findViewById(R.id.ll_updatekey);
		ll_adress = (LinearLayout) getView(R.id.ll_adress);
		LodingData();
	}
	/**
	 * Fills the views from stored data. If the user_info JSON cannot be parsed or lacks a key, the
	 * exception is printed and the remaining fields stay unset.
	 */
	private void LodingData() {
		System.out.println("用户信息"+SharedPreferencesConfig.getStringConfig(mContext,"user_info"));
		// A locally saved avatar (written by updateAvatar) wins over the remote URL kept under
		// "user_head".
		Bitmap bitmap=(new FileService()).readPhoto("DDJHead");
		if (bitmap!=null) {
			Head_img.setImageBitmap(CircleImage.toRoundBitmap(bitmap));
			
		}else {
			imageLoader.displayImage(
					SharedPreferencesConfig.getStringConfig(mContext, "user_head"),Head_img,
					options);
		}
		try {
			JSONObject member=new JSONObject(SharedPreferencesConfig.getStringConfig(mContext,"user_info"));
			// A nickname saved by UpdateNick after a successful change takes precedence over the
			// nickName inside the cached user_info.
			if(SharedPreferencesConfig.getStringConfig(mContext, "user_name").equals("")){
				nick.setText(member.getString("nickName"));
			}else{
				nick.setText(SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
			}
			
			phone.setText(member.getString("mobileNo"));
			JSONArray addressList=member.getJSONArray("rhUserHouseList");
			// Each pass replaces the text, so the label ends up showing
			// cellName+buildingName+numberName of the last house in the list. An empty list leaves
			// it untouched.
			for (int i = 0; i < addressList.length(); i++) {
				adress.setText(addressList.getJSONObject(i).getString("cellName")+addressList.getJSONObject(i).getString("buildingName")+addressList.getJSONObject(i).getString("numberName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}

	/**
	 * 初始化路径
	 */
	private void initImgPath() {
		// The crop output always goes to this fixed file, and saveCropPhoto uploads this same
		// file.
		sdcardTmpFile = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/", "AlsaTix_Head.jpg");

		// For example, a currentTimeMillis of 1234567890123 gives Constant.ROOT_PATH +
		// "/1234567890123.jpg".
		imageName = Constant.ROOT_PATH + "/"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes come from camera() (1), gallery() (2) and startPhotoZoom (3). Any other
		// code only reaches the super call.
		switch (requestCode) {
		case Constant.PHOTO_REQUEST_CAMERA:// 照相
			if (resultCode == Activity.RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					showToast("SD卡不可用");
					return;
				}
				// The camera returns no data Intent, because it wrote the photo to the
				// EXTRA_OUTPUT path built from imageName; that file is read back here.
				startPhotoZoom(Uri.fromFile(new File(imageName)));
			} else {
				showToast("取消上传图片");
			}
			break;
		case Constant.PHOTO_REQUEST_GALLERY:// 系统图库
			// Checked before resultCode, because a cancelled pick arrives with a null Intent.
			if (data == null) {
				showToast("取消上传");
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					showToast("SD卡不可用");
					return;
				}
				startPhotoZoom(data.getData());

			} else {
				showToast("获取照片失败");
			}
			break;
		case Constant.PHOTO_REQUEST_CUT: // 裁剪照片

			// The crop result is not checked against resultCode; only a null Intent counts as
			// cancellation.
			if (data == null) {
				showToast("取消上传图片");
				return;
			}
			saveCropPhoto(data);

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪的头像
	 * 
	 * @param data
	 */
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Present because startPhotoZoom asked for return-data, so a small bitmap travels
			// inside the extras.
			Bitmap head = extras.getParcelable("data");

			// A radius of 36 is applied to a bitmap that the crop request sized at 180x180.
			head = SystemMethod.toRoundCorner(head, 36);
			if (head != null) {
				// The upload sends the crop file written to sdcardTmpFile, not the rounded bitmap.
				// The rounded bitmap is only displayed after the server accepts the upload.
				File files = new File(sdcardTmpFile.getAbsolutePath());

				upImgeDate(files,head);

			}
		} else {
			showToast("获取裁剪照片错误");
		}
	}
	/**
	 * Keeps the rounded bitmap for the asynchronous success callback. Each new upload overwrites
	 * it.
	 */
	Bitmap btmap;
	private void upImgeDate(File files,Bitmap bitmap) {
		// The signature covers only accessId and regUserId. The avatar file is not part of the
		// signed map.
		Map<String, String> map=new HashMap<String, String>();
		map.put("accessId","YOUR_ACCESS_ID");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		btmap=bitmap;
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client=new AsyncHttpClient();
			String key=Constant.upDateHead;
			System.out.println("返回头像地址"+key);
			RequestParams params=new RequestParams();
			try {
				params.put("avatar",files);
				params.put("accessId","YOUR_ACCESS_ID");
				params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			client.post(key, params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						// The response body is JSON with a nested "header" object, and the code
						// reads its "state" field.
						JSONObject data=new JSONObject(new String(responseBody));
						JSONObject header=new JSONObject(data.getString("header"));
						// Only the state "0000" leads to updateAvatar; any other value shows a
						// failure toast.
						if (header.getString("state").equals("0000")) {	
							if(btmap!=null){
							updateAvatar(btmap);
							}
						}else {
							showToast("修改头像失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Network or HTTP failures go to GetFail from the base activity; nothing is
					// retried.
					GetFail();
				}});
			
			
			
		}else {
			showNoNet();
		}
	}
	// 更新头像
		private void updateAvatar(Bitmap bitmap) {
		
			// Saving under "DDJHead" lets LodingData show this image next time without the
			// network. The "alsatix" broadcast tells any registered receiver that the avatar
			// changed.
			Head_img.setImageBitmap(CircleImage.toRoundBitmap(bitmap));
			(new FileService()).savePhoto(bitmap,"DDJHead");
			Intent intent=new Intent();
			 intent.setAction("alsatix");
			 sendBroadcast(intent); 
			
		}
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 拍照获取图片
	 */
	public void camera() {
		// The photo is written to imageName, and mkdirs creates the directories under
		// Constant.ROOT_PATH first. The result arrives with request code 1.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(imageName);
		file.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CAMERA);
	}

	/**
	 * @Title: startPhotoZoom
	 * @Description: 截取图片
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// Asks for a square 1:1 crop scaled to 180x180 JPEG. The result is both written to
		// sdcardTmpFile and returned inline, and it arrives with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTmpFile));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}

	/**
	 * 获取系统图库图片
	 */
	public void gallery() {
		// Picks from external image storage. The chosen item's Uri comes back in data.getData()
		// under request code 2.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
	}

	/*
	 * 选择照片popuwindow的点击监听方法
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Dismissing first also hides mCanversLayout through the dismiss listener set when the
		// popup was shown.
		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.camera:
				try {
					// The camera is started only when external storage is mounted, since its
					// output file lives there.
					if (hasSdcard()) {
						camera();
					} else {
						showToast("内存卡不存在!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.album:
				gallery();
				break;
			}
		}
	};
	class PersonInfoClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save:
				UpdateNick();
				break;
			case R.id.update_head:
				// The popup's item clicks go to itemsOnClick, which starts the camera or gallery
				// flow.
				selectPicPopupWindow = new SelectPicPopupWindow(mContext,
						itemsOnClick);
				selectPicPopupWindow.showAtLocation(
						(View) findViewById(R.id.info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
				
				mCanversLayout.setVisibility(View.VISIBLE);
				selectPicPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								mCanversLayout.setVisibility(View.GONE);
							}
						});
				break;
			case R.id.ll_updatekey:
				Intent intent=new Intent(mContext,UpdatePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_adress:
				Intent intent1=new Intent(mContext,UpDataAdressActivity.class);
				startActivity(intent1);
				break;

			default:
				break;
			}
		}

		private void UpdateNick() {
			if (NetworkUtil.isOnline(mContext)) {
				// Holds the same fields as the request params, minus the sign, so the MD5
				// signature is computed over exactly what is sent.
				Map<String, String> map=new HashMap<String, String>();
				map.put("accessId", Constant.AccessId);
				map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				map.put("nickName", nick.getText().toString());
				AsyncHttpClient client=new AsyncHttpClient();
				RequestParams params=new  RequestParams();
				params.put("accessId", Constant.AccessId);
				params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				params.put("nickName", nick.getText().toString());
				params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
				String key=Constant.UpdateNick;
				client.post(key,params, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("修改昵称"+new String(responseBody));
						try {
							JSONObject data=new JSONObject(new String(responseBody));
							JSONObject header=new JSONObject(data.getString("header"));
							// On success the new name is stored under "user_name", which
							// LodingData prefers over the cached user_info nickname.
							if (header.getString("state").equals("0000")) {
								SharedPreferencesConfig.saveStringConfig(mContext, "user_name",nick.getText().toString());
								showToast("修改成功");
							}else {
								showToast("修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						GetFail();
					}});
			}else {
				showNoNet();
			}
			
		}

	}
}
