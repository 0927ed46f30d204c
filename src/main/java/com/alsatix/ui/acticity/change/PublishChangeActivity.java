/*
 * Lets a logged-in user fill in an exchange post (theme, address, money, phone, contact), attach
 * up to three pictures and upload everything in one multipart request. Tapping a picture slot
 * opens a camera/gallery popup when the slot is empty, or a bottom dialog offering deletion when
 * it is filled. Camera and gallery results return through onActivityResult, where the bitmap is
 * shrunk, written to the image cache under a timestamp name, and that name is put into paths at
 * the slot's place.
 * On publish, upImgeDate turns each name back into its cache file through an MD5 lookup and posts
 * the files with signed parameters. currentImageIndex is the shared state that tells every
 * callback which slot is being worked on.
 */
package com.alsatix.ui.acticity.change;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.ui.views.SelectPicPopupWindow;
import com.alsatix.utils.BitmapUtils;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.SystemMethod;
import com.alsatix.utils.ZDevMD5Utils;
import com.alsatix.utils.ZImgLoaders;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishChangeActivity extends BaseActivity{
	Context mContext;
	/**
	 * The three slot views in order, filled in Addlisten, so positions 0 to 2 line up with
	 * currentImageIndex.
	 */
	List<ImageView> imageViews=new ArrayList<ImageView>();
	/**
	 * The decoded bitmaps of the filled slots, in slot order (see getPicIndex).
	 */
	LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	private String imageName="";
	/**
	 * Names handed to writeImgToSDCard, in slot order like bitmaps; upImgeDate resolves each
	 * one to a cache file and uploads it as file0, file1 and so on.
	 */
	LinkedList<String> paths=new LinkedList<String>();
	
	/**
	 * Set by camera() to the full path the camera app must write to, then read back when request
	 * code 1 returns.
	 */
	private String strImgPath="";
	private CustomerDialog dialog,canneldialog;
	EditText theme,adress,money,phone,connect;
	ImageView img1,img2,img3;
	Button btn_fabu,btn_close;
	private SelectPicPopupWindow selectPicPopupWindow;
	private RelativeLayout mCanversLayout;
	TextView del,cannel_del;
	
	/**
	 * Slot being edited, set when a slot is tapped and read by the result handlers and by the
	 * delete button.
	 */
	int currentImageIndex;
	/**
	 * Output file given to the crop intent.
	 */
	private File sdcardTmpFile;
	TextView textnum;
	String get_jifennum;
	TextView jifennum;
	/**
	 * "0" means the slot is empty and a tap opens the picker; "1" means it is filled and a tap
	 * opens the delete dialog.
	 */
	String havepic1="0",havepic2="0",havepic3="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishchange_layout);
		Initview();
		Addlisten();
	}

	/**
	 * Must run before Addlisten, which attaches listeners to the fields assigned here.
	 */
	private void Initview() {
		mContext=this;
		setTitle("换一换发布");
		imageName=Constant.ROOT_PATH + "/" + System.currentTimeMillis() + ".jpg";

		dialog = new CustomerDialog(mContext);
		canneldialog =new CustomerDialog(mContext);
		sdcardTmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "publish" + System.currentTimeMillis() + ".jpg");
		mCanversLayout= (RelativeLayout) findViewById(R.id.rl_canvers);
		theme=(EditText) getView(R.id.editview);
		adress=(EditText) getView(R.id.time);
		money=(EditText) getView(R.id.money);
		phone=(EditText) getView(R.id.tele);
		connect=(EditText) getView(R.id.connect);
		img1=(ImageView) getView(R.id.pic1);
		img2=(ImageView) getView(R.id.pic2);
		img3=(ImageView) getView(R.id.pic3);
		btn_fabu=(Button) getView(R.id.btn_login);
		textnum=(TextView) getView(R.id.textnum);
		
	}

	/**
	 * Slots and the publish button share the ClickHandler class, which dispatches on view id.
	 */
	private void Addlisten() {
		img1.setOnClickListener(new ClickHandler());
		img2.setOnClickListener(new ClickHandler());
		img3.setOnClickListener(new ClickHandler());
		imageViews.add(img1);
		imageViews.add(img2);
		imageViews.add(img3);
		
		btn_fabu.setOnClickListener(new ClickHandler());
		
		theme.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the theme's current length, so typing "abc" displays 3.
				textnum.setText(theme.getText().toString().length()+"");
				
			}
		});
		
	}

	/**
	 * Also wired to the delete, cancel and close buttons of the dialogs; every instance acts on
	 * activity fields, so a fresh instance per view behaves the same.
	 */
	class ClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_login:
					// An empty stored member_id means nobody is logged in, so the user is sent to
					// LoginActivity instead of uploading.
					if(SharedPreferencesConfig.getStringConfig(mContext, "member_id").equals("")){
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					}else{
						upImgeDate();
					}
					break;
				case R.id.pic1:
					// The index is set before the popup opens so the later result knows which
					// image view to fill.
					currentImageIndex = 0;
					if(havepic1.equals("0")){
						PopulWindown();
					}
					if(havepic1.equals("1")){
						Canneldialog();
					}

					break;
				case R.id.pic2:
					currentImageIndex = 1;
					if (havepic2.equals("0")) {
						PopulWindown();
					}
					if (havepic2.equals("1")) {
						Canneldialog();
					}

					break;

				case R.id.pic3:
					currentImageIndex = 2;
					if (havepic3.equals("0")) {
						PopulWindown();
					}
					if (havepic3.equals("1")) {
						Canneldialog();
					}
					break;

				case R.id.del_photo:
					// Removes the slot's bitmap and name, clears that slot's flag and
					// restores the add-picture placeholder.
					bitmaps.remove(getPicIndex());
					paths.remove(getPicIndex());
					if (currentImageIndex==0){
						havepic1="0";
					}
					if (currentImageIndex==1){
						havepic2="0";
					}
					if (currentImageIndex==2){
						havepic3="0";
					}
					imageViews.get(currentImageIndex).setImageResource(R.drawable.addpic);
					canneldialog.dismiss();
					break;

				case R.id.cancel_phone:

					canneldialog.dismiss();
					break;
				// Close button of the points dialog; it also ends this screen.
				case R.id.close:
					dialog.dismiss();
					finish();
					break;
		
				default:
					break;
				}
		}

		/**
		 * Shows the picker at the bottom, anchored on the help view, and shows the overlay layout,
		 * which the dismiss listener hides again.
		 */
		private void PopulWindown() {
			selectPicPopupWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			selectPicPopupWindow.showAtLocation((View) PublishChangeActivity.this.findViewById(R.id.help),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mCanversLayout.setVisibility(View.VISIBLE);
			selectPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mCanversLayout.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * The popup is dismissed first. The camera is started only when external storage is mounted,
	 * and exceptions from starting it are only printed.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.camera:
				try{
					if (hasSdcard()) {
						camera();
					} else {
						showToast("内存卡不存在!");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.album:
				gallery();
				break;
			}
		}
	};

	/**
	 * Size limits used by getZoomScale when choosing a decode sample size.
	 */
	private static int IMAGE_MAX_WIDTH = 540;
	private static int IMAGE_MAX_HEIGHT = 960;
	private File imageFile=null;

	/**
	 * Builds a fourteen-digit timestamp name plus ".jpg" under the Xiong_PIC folder on external
	 * storage, creating the folder when needed, and asks the camera app to write the photo there
	 * under request code 1.
	 */
	public void camera() {
		Intent getPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/Xiong_PIC/";
		String fileName = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		fileName = dateFormat.format(date) + ".jpg";
		File file_path = new File(strImgPath);
		if (!file_path.exists())
			file_path.mkdirs();
		File outputImage = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		Uri imageUri = Uri.fromFile(outputImage);
		getPhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		getPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(getPhoto, Constant.PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Request code 2; the chosen image comes back as a content Uri in the result data.
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
	}

	/*
	 * 剪切图片
	 */
	@SuppressWarnings("deprecation")
	private void startPhotoZoom(Uri uri) {
		// Request code 3 crop: square 1:1 aspect, 180 by 180 output, and return-data true so
		// saveCropPhoto can read the bitmap from the extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTmpFile));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}

	@SuppressWarnings("deprecation")
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			bitmap = SystemMethod.toRoundCorner(bitmap,15);
			if (bitmap != null) {
				String path=System.currentTimeMillis()+".jpg";
				ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap ,true,30);
				paths.add(path);
				imageViews.get(currentImageIndex).setImageBitmap(bitmap);
			}
		} else {
			showToast("获取裁剪照片错误");
		}
	}


	/*
	 * 判断sdcard是否存在
	 */
	private boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; any other state, including read-only, gives false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Constant.PHOTO_REQUEST_CAMERA://相机
				if (resultCode == RESULT_OK) {
					if (resultCode == RESULT_OK) {
						imageFile = new File(strImgPath);
						// The sample size is computed before decoding so a large photo is decoded
						// at reduced size rather than in full.
						int scale = getZoomScale(imageFile);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = scale;
						Bitmap bitmap = BitmapFactory.decodeFile(strImgPath, options);
						bitmap=BitmapUtils.comp(bitmap);

						// Reveals the next slot; index 2 is the last, so nothing follows it.
						if(currentImageIndex<2){
							imageViews.get(currentImageIndex+1).setVisibility(View.VISIBLE);
						}
						if (bitmap != null) {
							String path=System.currentTimeMillis()+".jpg";
							ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap,true,30);
							bitmaps.add(getPicIndex(), bitmap);
							paths.add(getPicIndex(), path);
							imageViews.get(currentImageIndex).setImageBitmap(bitmap);
							// Only the tapped slot is marked filled.
							try {
								if (currentImageIndex==0){
									havepic1="1";
								}
								if (currentImageIndex==1){
									havepic2="1";
								}
								if (currentImageIndex==2){
									havepic3="1";
								}
							}catch (Exception e){

							}
						}
					}
				}
				break;
			case Constant.PHOTO_REQUEST_GALLERY:
				if(resultCode == RESULT_OK) {
					// A null Uri is treated as a cancelled pick and returns before the super call.
					Uri uri = data.getData();
					if (uri == null ) {
						showToast("取消上传");
						return ;
					}
					if (uri!=null) {
						// The content Uri is resolved to a file path and decoded at the sample
						// size getZoomScale picks for it before comp shrinks it.
						String path=getRealPathFromURI(uri);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = getZoomScale(new File(path));
						Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						bitmap=BitmapUtils.comp(bitmap);
						if(currentImageIndex<2){
							imageViews.get(currentImageIndex+1).setVisibility(View.VISIBLE);
						}
						if (bitmap != null) {
							String paths1=System.currentTimeMillis()+".jpg";
							ZImgLoaders.with(mContext).writeImgToSDCard(paths1, bitmap,true,30);
							bitmaps.add(getPicIndex(), bitmap);
							paths.add(getPicIndex(), paths1);
							imageViews.get(currentImageIndex).setImageBitmap(bitmap);
							// Only the tapped slot is marked filled.
							if (currentImageIndex==0){
								havepic1="1";
							}
							try {
								if (currentImageIndex==1){
									havepic2="1";
								}
								if (currentImageIndex==2){
									havepic3="1";
								}
							}catch (Exception e){

							}
						}
					}
				}
				break;
			case Constant.PHOTO_REQUEST_CUT: //处理裁剪后的图片
				// A cancelled crop delivers null data; the method returns before the super call.
				if (data == null) {
					showToast("取消上传图片");
					return;
				}
				if(currentImageIndex<2){
					imageViews.get(currentImageIndex+1).setVisibility(View.VISIBLE);
				}
				saveCropPhoto(data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 将图片和文字一并上传到服务器
	 */
	private void upImgeDate(){
		// Field values go in as one JSON string under jsonRemark.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("teme",theme.getText().toString());
			jsonObject.put("adress",adress.getText().toString());
			jsonObject.put("money",money.getText().toString());
			jsonObject.put("phone",phone.getText().toString());
			jsonObject.put("connect",connect.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// This map is used only to compute sign, so its entries must match the plain params sent
		// below; change both together.
		final Map<String, String> map = new HashMap<>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("userId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
		map.put("typeId", "2");
		map.put("content", theme.getText().toString());
		map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
		map.put("jsonRemark", jsonObject.toString());

		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is 50000 milliseconds.
			client.setTimeout(50000);
			String url = Constant.Publish_tiezi;
			RequestParams params = new RequestParams();
			File[] fiLes = null;

			// At least one picture is required; otherwise only a toast is shown.
			if (paths.size() > 0) {
				int size=paths.size();
				if(size>0) {
					fiLes = new File[size];
					for (int i = 0; i < size; i++) {
						// A cached file's name is the cache directory plus the MD5 of the stored
						// name; it is renamed with a .jpg suffix before upload (on a retry it already
						// carries it), and a missing file leaves its array slot null.
						String filePath = ZImgLoaders.with(mContext).getImgCacheDir() + ZDevMD5Utils.getMD5(paths.get(i));
						File temp = new File(filePath);
						if (temp.exists() || new File(filePath + ".jpg").exists()) {
							File rename = new File(filePath + ".jpg");
							temp.renameTo(rename);
							fiLes[i] = rename;
						}
					}
				}
				if(fiLes != null) {
					for (int i = 0; i < size; i++) {
						try {
							// Parts are named file0, file1 and so on, following the order of
							// paths.
							params.put("file" + i, fiLes[i]);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				params.put("accessId", "YOUR_ACCESS_ID");
				params.put("userId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
				params.put("typeId", "2");
				params.put("content",theme.getText().toString());
				params.put("cellId", SharedPreferencesConfig.getStringConfig(mContext,"cell_id"));
				// The signature is computed from the key and the map built above.
				params.put("sign",ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
				params.put("jsonRemark",jsonObject.toString());
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Showloading();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println("上传多张图片" + new String(responseBody));
						Dissloading();
						try {
							JSONObject body = new JSONObject(
									new String(responseBody));
							// The body's "header" field is itself a JSON string. State "0000"
							// means success, and msg carries the points earned: "0" opens
							// ChangeActivity, any other value shows the points dialog.
							JSONObject heads = new JSONObject(body.getString("header"));
							if (heads.getString("state").equals("0000")) {
								showToast("上传成功");

								get_jifennum = heads.getString("msg");
								if(!get_jifennum.equals("0")){
									Showdialog();
								}

								if (get_jifennum.equals("0")){
									Intent intent=new Intent(mContext, ChangeActivity.class);
									startActivity(intent);
								}

							} else {
								showToast("上传图片失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						Dissloading();
						GetFail();
					}
				});
			} else {
				showToast("请选择图片");
			}
		} else {
			showNoNet();
		}

	}

	/**
	 * The points dialog is centred and wrap-sized (-2 is WRAP_CONTENT), cannot be dismissed by
	 * touching outside, and its close button ends the screen through ClickHandler.
	 */
	private void Showdialog() {
		View view=	LayoutInflater.from(mContext).inflate(R.layout.publish_dialog, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);
		dialog.show();

		jifennum=(TextView) view.findViewById(R.id.num);
		btn_close=(Button) view.findViewById(R.id.close);

		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new ClickHandler());
	}

	/**
	 * Reads the DATA column of the first row. Any exception, such as a null cursor or a missing
	 * column, falls back to the Uri's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Reads only the bounds of the image imageFile, then doubles the scale until both
	 * dimensions fall below the limits. For 3000 by 4000, scales 1, 2 and 4 still give a width of
	 * at least 540; at 8 the size is 375 by 500, so 8 is returned.
	 */
	private int getZoomScale(File imageFile) {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), options);
		while (true) {
			if (options.outWidth / scale >= IMAGE_MAX_WIDTH
					|| options.outHeight / scale >= IMAGE_MAX_HEIGHT) {
				scale *= 2;
			} else
				break;
		}
		return scale;
	}

	/**
	 * 所点格的图在 paths、bitmaps 中的位置：两个列表按格的顺序，即它前面有图的格数
	 */
	private int getPicIndex() {
		return (currentImageIndex>0&&havepic1.equals("1")?1:0)+(currentImageIndex>1&&havepic2.equals("1")?1:0);
	}

	/**
	 * The delete dialog sits at the bottom at full width (-1) and wrap height, and its two buttons
	 * are wired to ClickHandler.
	 */
	private void Canneldialog() {
		View view=	LayoutInflater.from(mContext).inflate(R.layout.cannel_dialog, null);
		canneldialog.setDialogView(view);
		canneldialog.setDialogPostion(Gravity.BOTTOM,0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		canneldialog.setDialgCancelOutSide(false);
		canneldialog.show();



		del=(TextView) view.findViewById(R.id.del_photo);
		cannel_del=(TextView) view.findViewById(R.id.cancel_phone);

		del.setOnClickListener(new ClickHandler());
		cannel_del.setOnClickListener(new ClickHandler());

	}
}
