/*
 * Collects a fault-repair report: free text plus up to three photos, each taken with the camera or
 * picked from the gallery, which are then posted as one multipart request. Each of the three image
 * slots opens either a picker popup or a delete dialog, depending on its havepic flag. The click
 * handler stores the slot index in i before the picker launches, and onActivityResult uses that
 * index to fill the slot and reveal the next one. Each photo is compressed and written to the
 * image cache under a timestamp name, and the name is kept in paths in slot order, like bitmaps.
 * On submit, every cached file is found by the MD5 of its name, renamed with a .jpg suffix and
 * attached along with the signed form fields.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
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

/**
 * 故障报修
 * 
 */
public class FaultRepairActivity extends BaseActivity {
	
	/**
	 * Set to this in Initview; used for intents, dialogs, preference reads and the image loader.
	 */
	Context mContext;
	TextView Report,textnum;
	EditText editText;
	/**
	 * Filled in Addlisten in the order img1, img2, img3, so list index 0..2 is the slot index held
	 * in i.
	 */
	List<ImageView> imageViews=new ArrayList<ImageView>();		
	Button btn_order,btn_close;
	ImageView img1,img2,img3;
	/**
	 * Crop output target created in Initview and read only by startPhotoZoom.
	 */
	private  File sdcardTmpFile;
	private  String imageName="";        // label the path of  Image
	/**
	 * Cache file names of the photos added so far, in slot order like bitmaps; upImgeDate turns
	 * each name into a file through its MD5.
	 */
	LinkedList<String> paths=new LinkedList<>();
	private File imageFile=null;
	/**
	 * Decoded photos of the filled slots, in slot order (see getPicIndex).
	 */
	LinkedList<Bitmap> bitmaps=new LinkedList<>();
	/**
	 * Set by camera() to the full path of the camera's output file; read by the request-code-1
	 * branch.
	 */
	private  String strImgPath = "";     //label the name of Image
	/**
	 * getZoomScale keeps halving the decode size until the width is below this and the height
	 * below IMAGE_MAX_HEIGHT.
	 */
	private static int IMAGE_MAX_WIDTH=540;         //the max width of the image
	private static int IMAGE_MAX_HEIGHT=960;        //the max height of the image
    /**
     * Slot flags: "0" means empty, so a tap opens the picker; "1" means filled, so a tap opens the
     * delete dialog.
     */
    String havepic1="0";
    String havepic2="0";
    String havepic3="0";
	/**
	 * Slot index 0..2 of the last tapped image; read by result handling and by the delete action.
	 */
	int i;
	private SelectPicPopupWindow selectPicPopupWindow;
	private CustomerDialog dialog,canneldialog;
	/**
	 * Text shown in the num field of the publish dialog built by Showdialog.
	 */
	String get_jifennum;
	TextView jifennum,del,cannel_del;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Initview looks up views, and Initview must run before
		// Addlisten attaches listeners to them.
		setContentView(R.layout.failtrepaire);
		Initview();
		Addlisten();
	}

	/**
	 * 初始化控件
	 *
	 */
	private void Initview(){
		mContext=this;
		setTitle("故障报修");
		imageName=Constant.ROOT_PATH+"/"+ String.valueOf(System.currentTimeMillis())+".jpg";

		// Name uses the thread's CPU time in milliseconds, under the external storage root.
		sdcardTmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "repair" + SystemClock.currentThreadTimeMillis() + ".jpg");
		dialog=new CustomerDialog(mContext);
		canneldialog=new CustomerDialog(mContext);
		// Overlay made visible while the picture popup is open and hidden again by its dismiss
		// listener.
		mCanversLayout= (RelativeLayout) findViewById(R.id.rl_canvers);
		Report= (TextView) findViewById(R.id.repair);
		Report.setVisibility(View.VISIBLE);
		textnum=(TextView)findViewById(R.id.textnum);
		editText=(EditText)findViewById(R.id.editview);
		img1=(ImageView)findViewById(R.id.pic1);
		img2=(ImageView)findViewById(R.id.pic2);
		img3=(ImageView)findViewById(R.id.pic3);
		// The submit button has the id btn_login, which is why the click handler treats that id as
		// publish.
		btn_order=(Button)findViewById(R.id.btn_login);
	}

	/**
	 * 分析监听
	 */
	private void Addlisten(){
		Report.setOnClickListener(new ButtonClickListener());
		img1.setOnClickListener(new ButtonClickListener());
		img2.setOnClickListener(new ButtonClickListener());
		img3.setOnClickListener(new ButtonClickListener());
		// The add order fixes the mapping from i to slot view, which the result and delete code
		// rely on.
		imageViews.add(img1);
		imageViews.add(img2);
		imageViews.add(img3);
		btn_order.setOnClickListener(new ButtonClickListener());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the character count of the whole text after every edit, e.g. "12" for a
				// 12-character description.
				textnum.setText(editText.getText().toString().length()+"");
			}
		});
	}

	/**
	 * A single handler that dispatches on view id; it serves the activity's buttons and also the
	 * views inflated inside Showdialog and Canneldialog. Every registration creates a new
	 * instance, but all of them share the activity's fields.
	 */
	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.repair:
				Intent intent=new Intent(mContext, MyRepairReporterActivity.class);
				startActivity(intent);
				break;
				case R.id.pic1://第一个框
				     // i must be set before the popup opens, because the activity result arrives
				     // later and only knows the slot through this field.
				     i=0;
				if (havepic1.equals("0")){
					PopulWindown();
				}
				if (havepic1.equals("1")){
					Canneldialog();
				}
					break;
				case R.id.pic2://第二个框
					i=1;
					if (havepic2.equals("0")){
						PopulWindown();
					}
					if (havepic2.equals("1")){
						Canneldialog();
					}
					break;
				case R.id.pic3://第三个框
					i=2;
					if (havepic3.equals("0")){
						PopulWindown();
					}
					if (havepic3.equals("1")){
						Canneldialog();
					}
					break;
				case R.id.del_photo://删除图片
					// Removes this slot's entries at its list position getPicIndex; later
					// entries shift down by one.
					paths.remove(getPicIndex());
					bitmaps.remove(getPicIndex());
					if (i==0){
						havepic1="0";
					}
					if (i==1){
						havepic2="0";
					}
					if (i==2){
						havepic3="0";
					}
					// Puts the add-picture placeholder back into the cleared slot.
					imageViews.get(i).setImageResource(R.drawable.addpic);
					canneldialog.dismiss();
					break;
                case R.id.cancel_phone://取消
					canneldialog.dismiss();
					break;
			case R.id.btn_login://发布
				// An empty stored member_id is treated as logged out and opens the login screen
				// instead of uploading.
				if (SharedPreferencesConfig.getStringConfig(mContext, "member_id").equals("")) {
					Intent intentlogin=new Intent(mContext, LoginActivity.class);
					startActivity(intentlogin);
				} else {
					    upImgeDate();
				}
				break;
			   // Close button of the publish dialog; it dismisses the dialog and ends the
			   // activity.
			   case R.id.close://关闭
				dialog.dismiss();
				finish();
				break;
				default:
					break;
			}
		}
	}

	private RelativeLayout mCanversLayout;

	/**
	 * Shows the camera/album popup at the bottom of the R.id.fault view together with the overlay.
	 * The dismiss listener hides the overlay however the popup is closed.
	 */
	private void PopulWindown() {
		selectPicPopupWindow=new SelectPicPopupWindow(mContext, itemsOnClick);
		selectPicPopupWindow.showAtLocation((View) findViewById(R.id.fault),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mCanversLayout.setVisibility(View.VISIBLE);
		selectPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is camera capture, 2 is gallery pick, 3 is crop.
		switch (requestCode) {
		case Constant.PHOTO_REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				imageFile=new File(strImgPath);
				// Decodes the camera file at a reduced size to limit memory, e.g. a 3000x4000
				// photo gets inSampleSize 8 and decodes to 375x500.
				int scale=getZoomScale(imageFile);
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize = scale;
				Bitmap bitmap=BitmapFactory.decodeFile(strImgPath, options);
				bitmap=BitmapUtils.comp(bitmap);
				// Only the tapped slot is marked filled, and only when a bitmap came back.
				if (i==0&&bitmap!=null){
					havepic1="1";
				}
				try {
					if (i==1&&bitmap!=null){
					havepic2="1";
				    }
					if (i==2&&bitmap!=null){
						havepic3="1";
					}
				}catch (Exception e){
				}
				// Reveals the next slot only when the current one is slot 0 or 1, since there is
				// no fourth slot.
				if (i<2){
					imageViews.get(i+1).setVisibility(View.VISIBLE);
				}

				if (bitmap != null) {
					// The millisecond timestamp name is both the written cache entry and the key
					// saved in paths for the upload.
					String path2 = System.currentTimeMillis() + ".jpg";
					ZImgLoaders.with(mContext).writeImgToSDCard(path2, bitmap, true, 30);
					bitmaps.add(getPicIndex(), bitmap);
					paths.add(getPicIndex(), path2);

						imageViews.get(i).setImageBitmap(bitmap);
				}

			}
			break;

		case Constant.PHOTO_REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// A missing URI means nothing was picked; the early return also skips
				// super.onActivityResult.
				Uri uri = data.getData();
				if (uri == null) {
					showToast("取消上传");
					return;
				}
				if (uri != null || data.getExtras() != null)// 防止没有返回结果
				{
					// The gallery image is decoded from the resolved path at the sample size
					// getZoomScale picks, and then passed through BitmapUtils.comp.
					String realPath = getRealPathFromURI(uri);
					BitmapFactory.Options opts=new BitmapFactory.Options();
					opts.inSampleSize = getZoomScale(new File(realPath));
					Bitmap bitmap = BitmapFactory.decodeFile(realPath, opts);
					bitmap=BitmapUtils.comp(bitmap);
					if (i==0&&bitmap!=null){
						havepic1="1";
					}
					try {
						if (i==1&&bitmap!=null){
							havepic2="1";
						}
						if (i==2&&bitmap!=null){
							havepic3="1";
						}
					}catch (Exception e){
					}
					if (i<2){
						imageViews.get(i+1).setVisibility(View.VISIBLE);
					}
					if (bitmap != null) {
						String path2 = System.currentTimeMillis() + ".jpg";
						ZImgLoaders.with(mContext).writeImgToSDCard(path2, bitmap, true, 30);
						bitmaps.add(getPicIndex(), bitmap);
						paths.add(getPicIndex(), path2);
							imageViews.get(i).setImageBitmap(bitmap);
					}
				}

			}
			break;

		case Constant.PHOTO_REQUEST_CUT:
			// Backing out of the crop screen can return null data, so a toast is shown and nothing
			// is stored.
			if (data == null) {
				// 用户没有截图所以有可能data为null
				showToast("取消上传图片");
				return;
			}
			if (i<2){
				imageViews.get(i+1).setVisibility(View.VISIBLE);
			}
			saveCropPhoto(data);
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void camera() {
		Intent getPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// strImgPath first holds only the directory; it becomes the full file path a few lines
		// below.
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/Sample_PIC/";//image path
		// Timestamp pattern to the second gives a 14-digit file name plus .jpg.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date())
				+ ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;// To get the path of image
		Uri uri = Uri.fromFile(out);
		// With EXTRA_OUTPUT the camera writes to this file, so the result branch reads the file
		// from strImgPath rather than from the returned intent.
		getPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		getPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(getPhoto, Constant.PHOTO_REQUEST_CAMERA);
	}

	public void gallery() {
		// Result comes back as request code 2 with the picked image's URI in the data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
	}

	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as usable, because camera() writes under external
		// storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Requests a 180x180 square crop that arrives as request code 3. Because return-data is true,
	 * saveCropPhoto reads the bitmap from the "data" extra.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(sdcardTmpFile));
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void saveCropPhoto(Intent picdata) {

		// The cropped bitmap gets rounded corners (radius 15), is cached under a timestamp name
		// like the other photos, and is placed into slot i.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo=SystemMethod.toRoundCorner(photo,15);
			if (photo != null) {
				String path2 = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(mContext).writeImgToSDCard(path2, photo, true, 30);
				paths.add(path2);

					imageViews.get(i).setImageBitmap(photo);

			}
		} else {
			showToast("获取裁剪照片错误");
		}

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing first fires the popup's dismiss listener, which hides the overlay before
			// the camera or gallery starts.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.camera:
				try {
					// Exceptions from starting the camera are only printed; the user sees no
					// message in that case.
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

			default:
				break;
			}
		}

	};


	/**
	 * 上传图片
	 */
	private void upImgeDate(){
		// This map is used only as input to the sign; the same four values are sent again as
		// request params, so the two must stay identical.
		Map<String,String> map=new HashMap<String, String>();
		map.put("accessId","YOUR_ACCESS_ID");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		map.put("repairContent",editText.getText().toString());
		map.put("numberId",SharedPreferencesConfig.getStringConfig(mContext, "room_id") );
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client=new AsyncHttpClient();
			// Timeout of 50000 ms, i.e. 50 seconds.
			client.setTimeout(50000);
			String urlphoto=Constant.Repair;
			RequestParams params=new RequestParams();
				// With no photos the request is never sent, and the else branch asks the user to
				// choose a picture.
				if (paths.size() > 0){
					int numfile = paths.size();
					File[] files = null;
					if (numfile >0) {

						files = new File[numfile];
						// Each cached file sits at the cache dir plus the MD5 of its stored name.
						// It is renamed with .jpg appended (on a retry it already is) and placed at
						// the same index; a missing file leaves that array entry null.
						for (int j = numfile-1; j>=0; j--) {
							String filetm =ZImgLoaders.with(mContext).getImgCacheDir()+ ZDevMD5Utils.getMD5(paths.get(j));
							File f=new File(filetm);
							if (f.exists() || new File(filetm+".jpg").exists()){
								File refile=new File(filetm+".jpg");
								f.renameTo(refile);
								files[j]= refile;
							}
						}
					}
					if (files!=null){
						for (int j = numfile-1; j>=0; j--) {
							try {
								// Files are sent as file0, file1, … matching their position in
								// paths.
								params.put("file" + j, files[j]);
							}catch (FileNotFoundException e){
								e.printStackTrace();
							}
						}
					}
			params.put("accessId","YOUR_ACCESS_ID");
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			params.put("repairContent",editText.getText().toString());
			params.put("numberId",SharedPreferencesConfig.getStringConfig(mContext, "room_id"));
			// Signature computed by ZDevMD5Utils.getMd5 from the key and the four-field map above.
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			client.post(urlphoto, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// Loading indicator shown when the request starts; both onSuccess and
					// onFailure dismiss it.
					Showloading();
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						Dissloading();
						// The response's header field is itself a JSON string, which is parsed
						// again to read state; only "0000" takes the success path.
						JSONObject jsonObject=new JSONObject(new String(responseBody));
						JSONObject object=new JSONObject(jsonObject.getString("header"));
						if (object.getString("state").equals("0000")){
							showToast("上传成功");
							Intent intent=new Intent(mContext,MyRepairReporterActivity.class);
							startActivity(intent);
							// On success the form resets for a new report: new empty lists,
							// cleared text, slots 2 and 3 hidden, all three back to the placeholder
							// and all flags set to "0".
							if (paths!=null){
							paths=new LinkedList<>();
							}
							if (bitmaps!=null){
								bitmaps=new LinkedList<>();
							}
							editText.setText("");
							img2.setVisibility(View.INVISIBLE);
							img3.setVisibility(View.INVISIBLE);
							img1.setImageResource(R.drawable.addpic);
							img2.setImageResource(R.drawable.addpic);
							img3.setImageResource(R.drawable.addpic);
                            havepic1="0";
							havepic2="0";
							havepic3="0";
						}else{
							showToast("上传图片失败");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Dissloading();
					// Network or HTTP failure hides the loading indicator and hands off to
					// GetFail.
					GetFail();
				}
			});
				} else {
					showToast("请选择图片");
				}
		}else {
			showNoNet();
		}
		
	}
	/** 
	  * 根据Uri返回文件绝对路径 
	  *  
	  * 兼容了file:///开头的 和 content://开头的情况 
	  */  
	 public String getRealPathFromURI(Uri contentUri) {  
	     String res = null;  
	     try {  
	         String[] proj = { MediaStore.Images.Media.DATA };  
	         // Any exception in the query, such as a null cursor or a missing DATA column, falls
	         // through to the catch, which returns the URI's own path.
	         Cursor cursor = managedQuery(contentUri, proj, null, null, null);   
	         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	         cursor.moveToFirst();  
	         res = cursor.getString(column_index);  
	     } catch (Exception e) {
	         res = contentUri.getPath();  
	     }  
	     
	     return res;  
	  }


	/**
	 * Reads only the bounds of imageFile (inJustDecodeBounds allocates no pixels) and doubles
	 * scale until both sides are under the limits. For example, 1080x1920 gives 2 → 540x960, still
	 * not below the limits, so the result is 4.
	 */
	private int getZoomScale(File imageFile) {
		int scale=1;
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), opts);
		while (opts.outWidth / scale >= this.IMAGE_MAX_WIDTH || opts.outHeight / scale >= this.IMAGE_MAX_HEIGHT) {
			scale *= 2;
		}
		return scale;
	}
	/**
	 * 所点格的图在 paths、bitmaps 中的位置：两个列表按格的顺序，即它前面有图的格数
	 */
	private int getPicIndex() {
		return (i>0&&havepic1.equals("1")?1:0)+(i>1&&havepic2.equals("1")?1:0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加提示
	 *
	 */
	private void Showdialog() {
		// Builds the publish dialog with get_jifennum shown in its num field. Its close button
		// goes through the shared listener, which dismisses the dialog and finishes the activity.
		View view = LayoutInflater.from(mContext).inflate(R.layout.publish_dialog, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);//弹出框不会被取消
		dialog.show();
		jifennum=(TextView)view.findViewById(R.id.num);
		btn_close=(Button)view.findViewById(R.id.close);
		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new ButtonClickListener());
	}
	/**
	 * 删除提示
	 *
	 */
	private void Canneldialog() {
		// Inflates a fresh delete/cancel view on every call. Both buttons go to
		// ButtonClickListener, which acts on whatever slot i currently holds.
		View view = LayoutInflater.from(mContext).inflate(R.layout.cannel_dialog, null);
		canneldialog.setDialogView(view);
		canneldialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		canneldialog.setDialgCancelOutSide(false);//弹出框不会被取消
		canneldialog.show();
		del=(TextView)view.findViewById(R.id.del_photo);
		cannel_del=(TextView)view.findViewById(R.id.cancel_phone);
		del.setOnClickListener(new ButtonClickListener());
		cannel_del.setOnClickListener(new ButtonClickListener());
	}
}
