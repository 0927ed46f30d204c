/*
 * Lets a signed-in user write a post, attach up to three photos and upload everything as one
 * multipart request. The "publish" intent extra sets the title and typeId. Tapping an empty slot
 * opens a camera/gallery popup, and onActivityResult decodes, shrinks, caches and displays the
 * chosen picture. The lists bitmaps and paths keep slot order, alongside the havepic flags and
 * currentImageIndex, which records the slot last tapped. On submit, upImgeDate turns each cached
 * name back into a file, signs the text fields and posts them; the server reply then either shows
 * a points dialog or closes the screen.
 */
package com.alsatix.ui.acticity.personcenter;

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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖子第二部分（帮帮忙，召集令，换一换）
 */
public class PublishTwoActivity extends BaseActivity {
	Context mContext;
	EditText editText;
	TextView del, cannel_del;// 删除图片
	TextView textnum;// 个数
	ImageView img1, img2, img3;
	EditText adress;
	/**
	 * Slot views in display order, so currentImageIndex 0, 1 and 2 maps to img1, img2 and img3
	 * once Addlisten has filled the list.
	 */
	LinkedList<ImageView> imageViews = new LinkedList<ImageView>();
	private String imageName = "";
	/**
	 * Cache names passed to ZImgLoaders.writeImgToSDCard, one per attached picture, in slot
	 * order like bitmaps; upImgeDate turns each back into a cache file through its MD5.
	 */
	LinkedList<String> paths = new LinkedList<String>();
	/**
	 * Absolute path of the pending camera photo; camera() sets it before launching the camera, and
	 * case 1 of onActivityResult reads it back.
	 */
	private String strImgPath = "";  
	Intent intent;
	Button btn_order;
	Button btn_close;
	TextView title;
	/**
	 * Decoded previews of the filled slots, in slot order (see getPicIndex); recycled in onDestroy.
	 */
	LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	private File imageFile = null;
	TextView jifennum;
	String get_jifennum;
	/**
	 * "1" marks a slot as filled, so tapping it opens the delete dialog instead of the picker.
	 */
	String havepic1 = "0" ,havepic2 = "0" ,havepic3 = "0" ;
	/**
	 * Bounds for the photos: getZoomScale keeps doubling the sample size until both sides fall
	 * below these.
	 */
	private static int IMAGE_MAX_WIDTH = 540;
	private static int IMAGE_MAX_HEIGHT = 960;
	
	/**
	 * 弹出来popuwindunw的按钮点击事件
	 *
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, so its onDismiss hides the cover layer before the
			// camera or gallery screen opens.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.camera:
				try {
					if (hasSdcard()) {
						camera();
					} else {
						showToast("内存卡不存在!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 相册
			case R.id.album:
				gallery();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the slot tap before the picker or delete dialog opens; onActivityResult and the
	 * delete branch rely on it still naming that slot.
	 */
	int currentImageIndex; // 当前显示的上传图标索引
	String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishhelp_layout);
		Initview();
		Addlisten();
	}
  
	private void Initview() { 
		mContext = PublishTwoActivity.this;
		intent = getIntent();
		title = (TextView) findViewById(R.id.publish_titlt);
		imageName = Constant.ROOT_PATH + "/" + (System.currentTimeMillis() + ".jpg");
		dialog = new CustomerDialog(mContext);
		canneldialog = new CustomerDialog(mContext);
		// Crop output target handed to the crop intent in startPhotoZoom.
		sdcardTmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "publish"
				+ System.currentTimeMillis() + ".jpg");
		mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);
		textnum = (TextView) findViewById(R.id.textnum);
		editText = (EditText) findViewById(R.id.editview);
		img1 = (ImageView) findViewById(R.id.pic1);
		img2 = (ImageView) findViewById(R.id.pic2);
		img3 = (ImageView) findViewById(R.id.pic3);
		btn_order = (Button) findViewById(R.id.btn_login);
		adress = (EditText) findViewById(R.id.edit_adress);
		
		// "help" gives typeId "0", "jijizhazha" "3", "召集令" "1", "换一换" "2" and "投诉建议" "4"; any
		// other value leaves typeId null and the layout's default title.
		if(intent.getStringExtra("publish").equals("help")){
			setTitle("帮帮忙");
			title.setText("帮帮忙内容");
			typeId = "0";
		}else if(intent.getStringExtra("publish").equals("jijizhazha")){
			setTitle("叽叽喳喳");
			title.setText("叽喳内容");
			typeId = "3";
		}
		
		if(intent.getStringExtra("publish").equals("召集令")){
			setTitle("召集令");
			title.setText("召集令内容");
			typeId = "1";
		}
		if(intent.getStringExtra("publish").equals("换一换")){
			setTitle("换一换");
			title.setText("换一换内容");
			typeId = "2";
		}
		if(intent.getStringExtra("publish").equals("投诉建议")){
			setTitle("投诉建议");
			title.setText("建议内容");
			typeId = "4";
		}
	} 

	/**
	 * A single listener class serves the slots, the submit button and, later, the dialog buttons,
	 * dispatching on view id; the order of the adds below fixes the slot index mapping.
	 */
	private void Addlisten() {
		img1.setOnClickListener(new ImageClickListener());
		img2.setOnClickListener(new ImageClickListener());
		img3.setOnClickListener(new ImageClickListener());
		imageViews.add(img1);
		imageViews.add(img2);
		imageViews.add(img3);
		btn_order.setOnClickListener(new ImageClickListener());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the content's character count after every edit.
				textnum.setText(editText.getText().toString().length() + "");
			}
		});
	}

	/**
	 * 弹出窗口
	 */
	private SelectPicPopupWindow selectPicPopupWindow;

	/**
	 * A new popup is built on every call; the full-screen cover shown with it is hidden in
	 * onDismiss, so every way of closing the popup clears the cover.
	 */
	private void PopulWindown() {
		selectPicPopupWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
		selectPicPopupWindow.showAtLocation((View) findViewById(R.id.help), Gravity.BOTTOM, 0, 0);
		mCanversLayout.setVisibility(View.VISIBLE);
		selectPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/* 上传图片点击 */
	class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pic1:
				// An empty slot opens the picker; a filled one offers deletion.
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
				if(havepic2.equals("0")){
					PopulWindown();
				}
				if(havepic2.equals("1")){
					Canneldialog();
				}
				break;
			case R.id.pic3:
				currentImageIndex = 2;
				if(havepic3.equals("0")){
					PopulWindown();
				}
				if(havepic3.equals("1")){
					Canneldialog();
				}
				break;
				//删除图片
			case R.id.del_photo:
				// Removes this slot's entries, found at its position getPicIndex.
				paths.remove(getPicIndex());
				bitmaps.remove(getPicIndex());
				if(currentImageIndex == 0){
					havepic1 = "0";
				}
				if(currentImageIndex == 1){
					havepic2 = "0";
				}
				if(currentImageIndex == 2){
					havepic3 = "0";
				}
				// Resets the preview to the add icon; the view stays visible.
				imageViews.get(currentImageIndex).setImageResource(R.drawable.addpic);
				canneldialog.dismiss();
				break;
			case R.id.cancel_phone:
				canneldialog.dismiss();
				break;
			//提交订单
			case R.id.btn_login:
				//判断是否已登录
				if(SharedPreferencesConfig.getStringConfig(mContext, "member_id").equals("")){
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
				}else{
					
						upImgeDate();
					
				}
				break;
			// Close button of the points dialog: closes both the dialog and the screen.
			case R.id.close:
				dialog.dismiss();
				finish();
				break;
			}
		}
	}
	/**
	 * 启动摄像头拍照
	 */
	public void camera()    
    {
         Intent getPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
         // The folder is created if missing, and the photo is named with a 14-digit timestamp.
         strImgPath = Environment.getExternalStorageDirectory().toString()+ "/Xiong_PIC/";// 存放照片的文件夹
         String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";// 照片命名  
         File out = new File(strImgPath);  
         if (!out.exists())   
         {  
             out.mkdirs();  
         }  
         out = new File(strImgPath, fileName);  
         strImgPath = strImgPath + fileName;// 该照片的绝对路径  
         Uri uri = Uri.fromFile(out);  
         getPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
         getPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);  
         // Request code 1 sends the result to case 1; EXTRA_OUTPUT makes the camera write the full
         // image to the file rather than returning it in the intent.
         startActivityForResult(getPhoto, Constant.PHOTO_REQUEST_CAMERA);  
    }
	/**
	 * 从图库获取照片
	 */
	public void gallery() 
    {  
		 Intent intent = new Intent(Intent.ACTION_PICK, null);  
		 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
         // Request code 2 sends the picked URI to case 2.
         startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);  
    }  
	
	 
	 @Override
	 protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	     {
	         Bitmap bitmap = null;
	         switch (requestCode)
	         {
	             // 拍照返回
	             case Constant.PHOTO_REQUEST_CAMERA:
	             	// The break sits inside this block, so other result codes
	             	// continue into case 3.
	             	if (resultCode == RESULT_OK)
	                 {
	            	 if (resultCode == RESULT_OK) {
	            		 imageFile = new File(strImgPath);
	            		// Sampled decoding keeps memory bounded before BitmapUtils.comp shrinks
	            		// the picture further.
	            		int scale = getZoomScale(imageFile) ;
	            		 BitmapFactory.Options options = new BitmapFactory.Options();
	            		 options.inSampleSize = scale;   
	            		 Bitmap photoBmp = BitmapFactory.decodeFile(strImgPath,options);  
	            		 photoBmp = BitmapUtils.comp(photoBmp);
		            		 // Only the tapped slot is marked filled, and only when a bitmap
		            		 // came back.
		            		 if(currentImageIndex == 0 && photoBmp != null){
								 havepic1 = "1";
							  }
		            		 try{
		            			 if(currentImageIndex == 1 && photoBmp != null){
									 havepic2 = "1";
								  }
		            			 if(currentImageIndex == 2 && photoBmp != null){
		            				 havepic3 = "1";
		     		            }
		            		 }catch(Exception e){
		            			 
		            		 }
		            	 
		            	 // Reveals the next slot, e.g. picking into index 1 makes img3 visible.
		            	 if (currentImageIndex < 2) {
	                     imageViews.get(currentImageIndex + 1).setVisibility(View.VISIBLE);// 设置可显示更多的上传图片
	                	 	}
	            		if (photoBmp != null) {    // 读取拍照图片
	            			// Only this millisecond name, not a full path, is kept in paths;
	            			// ZImgLoaders stores the bitmap under it.
	            			String path = System.currentTimeMillis() + ".jpg"; // 以当前时间当图片文件名称
	            			ZImgLoaders.with(mContext).writeImgToSDCard(path, photoBmp, true, 30);
	            			bitmaps.add(getPicIndex(), photoBmp);
	            			paths.add(getPicIndex(), path);
	            			imageViews.get(currentImageIndex).setImageBitmap(photoBmp);

						}
            		 }
	                 break;
	        }
	             // 拍照未成功时继续按裁剪结果处理
	             case Constant.PHOTO_REQUEST_CUT: 
					// Crop results arrive here; with no intent data nothing is added.
					if (data == null) { // 用户没选择剪切直接点击完成
						showToast("取消上传图片");
						return;
					}
					if (currentImageIndex < 2) {
						imageViews.get(currentImageIndex + 1).setVisibility(View.VISIBLE);// 设置可显示更多的上传图片
					}
					saveCropPhoto(data);
	                 break;   
	             case Constant.PHOTO_REQUEST_GALLERY:
	            	 if (resultCode == RESULT_OK)
	                 {
	            	 Uri uri = data.getData();
	            	 if(uri == null){
	            		 showToast("取消上传");
	            		 return;
	            	 }
	            	 if (uri != null)
	                 {
	            		 if (uri != null) { // 从相册获取
	                    	 // Resolves the content URI to a file path and decodes it with the sample
	                    	 // size getZoomScale picks, as for camera photos.
	                    	 String imagePath = getRealPathFromURI(uri );
	                         BitmapFactory.Options options = new BitmapFactory.Options();
	                         options.inSampleSize = getZoomScale(new File(imagePath));
	                         bitmap = BitmapFactory.decodeFile(imagePath, options);
	                         bitmap = BitmapUtils.comp(bitmap);

	                    	 if(currentImageIndex == 0 && bitmap != null){
								 havepic1 = "1";
							  }
	                    	 try{
		            			 if(currentImageIndex == 1 && bitmap != null){
									 havepic2 = "1";
								  }
		            			 if(currentImageIndex == 2 && bitmap != null){
		            				 havepic3 = "1";
		     		            }
		            		 }catch(Exception e){
		            			 
		            		 }
	                    	 
	                         if (currentImageIndex < 2) {
	                         imageViews.get(currentImageIndex + 1).setVisibility(View.VISIBLE);// 设置可显示更多的上传图片
	                         	}
					if (bitmap != null) {    // 读取未剪切的相册图片
						String path = System.currentTimeMillis() + ".jpg"; // 以当前时间当图片文件名称
						ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap, true, 30);
						bitmaps.add(getPicIndex(), bitmap);
						paths.add(getPicIndex(), path);
						imageViews.get(currentImageIndex).setImageBitmap(bitmap);

			                       }
	            		
	                         }
	                    
	                      }
	            	 }else{
		      	    // Any result other than RESULT_OK only shows a toast.
		      	    showToast("获取照片失败");
		      	}
	                 break;
	         }
	         // Passed on after the switch, except on the early returns above.
	         super.onActivityResult(requestCode, resultCode, data);
	    }
	private boolean hasSdcard() { // 判断是否存在存储卡
		// True only when external storage is mounted read/write.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	private File sdcardTmpFile;

	private void startPhotoZoom(Uri uri) {
		// Starts the system crop at a 1:1 ratio with 400x400 output under request code 3. It
		// writes to sdcardTmpFile and also asks for the bitmap in the "data" extra, which
		// saveCropPhoto reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 照片的源地址和类型
		intent.setDataAndType(uri, "image/*");
		// 剪裁
		intent.putExtra("crop", "true");
		// 指定区域
		// outputX outputY 是剪裁图片的宽高
		// aspectX aspectY 是宽高的比例 如果裁剪框为同宽高的 此处为1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		// 裁剪区域图片 存放到剪切图片文件中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTmpFile));
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}

	/** 保存裁剪过的图片 */
	private void saveCropPhoto(Intent data) {
		// The cropped bitmap comes from the "data" extra; a null bundle only shows a toast.
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap bitmap = bundle.getParcelable("data");
			// Corner radius 0 is passed, and the result is then cached and shown like the other
			// branches.
			bitmap = SystemMethod.toRoundCorner(bitmap, 0); // 圆角处理，这个可以没有
			if (bitmap != null) {
				String path = System.currentTimeMillis() + ".jpg"; // 以当前时间当图片文件名称
				ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap, true, 30);
				paths.add(path);
				imageViews.get(currentImageIndex).setImageBitmap(bitmap);
			}
		} else {
			showToast("获取裁剪照片错误");
		}
	}
	 /**
     * 提交订单
     */
    private void upImgeDate() {
    	// jsonRemark carries the address as a JSON object under the key "adress".
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("adress", adress.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	// Mirrors the text fields sent below; the sign value is computed from this map rather than
    	// from params, so editing a field in one place does not change the other.
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("accessId", "YOUR_ACCESS_ID");
    	map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
    	map.put("typeId", typeId);
    	map.put("content", editText.getText().toString());
    	map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
    	map.put("jsonRemark", jsonObject.toString());
    	
		// When offline, showNoNet runs and nothing is posted.
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client = new AsyncHttpClient();
			// 50-second timeout.
			client.setTimeout(50000);
			String url = Constant.Publish_tiezi;
			RequestParams params = new RequestParams();
			File[] fiLes = null;
			// At least one picture is required; otherwise the user gets the "请选择图片" toast.
			if(paths.size() > 0){
					int length = paths.size();
					if (length > 0) {
						fiLes = new File[length];
						// Each name maps to cache dir plus MD5(name). The file is renamed with a
						// .jpg suffix before upload (on a retry it already carries it), and a
						// missing one leaves fiLes[i] null.
						for (int i = length - 1; i >=0; i--) {
							System.out.println("paths=" + paths.get(i));
							String path = ZImgLoaders.with(mContext).getImgCacheDir()
									+ ZDevMD5Utils.getMD5(paths.get(i));
							File file = new File(path);
							if (file.exists() || new File(path + ".jpg").exists()) {
								File refile = new File(path + ".jpg");
								file.renameTo(refile);
								fiLes[i] = refile;
							}
						}
					}
					if (fiLes != null) {
						for (int i = length - 1; i >=0 ; i--) {
							try {
								// Part names follow the order of paths: two pictures give file0
								// and file1.
								params.put("file" + i, fiLes[i]);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					params.put("accessId", "YOUR_ACCESS_ID");
					params.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
					params.put("typeId", typeId);
					params.put("content", editText.getText().toString());
					params.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
					// Signed with a fixed key over the map built above.
					params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));  
					params.put("jsonRemark", jsonObject.toString());

					client.post(url, params, new AsyncHttpResponseHandler() {
						public void onStart() {
							// Shows the loading indicator until onSuccess or onFailure hides it.
							Showloading();
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							System.out.println("上传多张图片" + new String(responseBody));
							Dissloading();
							try {
								// The reply is parsed as JSON whose "header" string holds state
								// and msg; "0000" means success, and msg carries the points
								// earned.
								JSONObject object = new JSONObject(new String(responseBody));
								JSONObject object2 = new JSONObject(object.getString("header"));
								if (object2.getString("state").equals("0000")) {
									showToast("上传成功");
									get_jifennum = object2.getString("msg");
									System.out.println("获得的积分" + get_jifennum);
									// Nonzero points open the dialog, whose close button ends the
									// activity; "0" finishes directly.
									if(!get_jifennum.equals("0")){
									Showdialog();
									}else if(get_jifennum.equals("0")){
										finish();
									}
								} else {
									// A state other than "0000" keeps the screen and attachments.
									showToast("上传图片失败");
								}
							} catch (JSONException e) {
								// A parse error leaves the screen open with the loading indicator
								// already hidden.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Dissloading();
							// Network or HTTP failure hides the loading indicator and reports
							// through GetFail.
							GetFail();
						}
					});
			}else{
				showToast("请选择图片");
			}
		}else{
			showNoNet();
		}
	
    	
	}
    
    private CustomerDialog dialog;
    /**
     * Fills the shared dialog with the earned points; it can't be cancelled by tapping outside,
     * and its close button goes through ImageClickListener.
     */
    private void Showdialog(){
 	   View view = LayoutInflater.from(mContext).inflate(R.layout.publish_dialog, null);
 	   dialog.setDialogView(view);
 	   dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 	   dialog.setDialgCancelOutSide(false);
 	   dialog.show();  
 	   jifennum = (TextView) view.findViewById(R.id.num);
 	   btn_close = (Button) view.findViewById(R.id.close);
 	   jifennum.setText(get_jifennum);
 	   btn_close.setOnClickListener(new ImageClickListener());
    }
    /**
     * 所点格的图在 paths、bitmaps 中的位置：两个列表按格的顺序，即它前面有图的格数
     */
    private int getPicIndex() {
    	return (currentImageIndex>0&&havepic1.equals("1")?1:0)+(currentImageIndex>1&&havepic2.equals("1")?1:0);
    }
    private CustomerDialog canneldialog; 
    private RelativeLayout mCanversLayout;// 全屏遮罩层;
    /**
     * Bottom sheet with delete and cancel, both routed through ImageClickListener, acting on
     * currentImageIndex.
     */
    private void Canneldialog(){
 	   View view = LayoutInflater.from(mContext).inflate(R.layout.cannel_dialog, null);
 	   canneldialog.setDialogView(view);
 	   canneldialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 	   canneldialog.setDialgCancelOutSide(false);
 	   canneldialog.show();
 	   del = (TextView) view.findViewById(R.id.del_photo);
 	   cannel_del = (TextView) view.findViewById(R.id.cancel_phone);
 	   del.setOnClickListener(new ImageClickListener());
 	   cannel_del.setOnClickListener(new ImageClickListener());
    }
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 预览图只在界面不再显示时回收 (积分框弹出时它们还在显示)
		for (int i = 0; i < bitmaps.size(); i++) {
			bitmaps.get(i).recycle();
		}
	}  
	/**
	 * Looks up the DATA column for the URI. If the query returns null and the URI is a file URI,
	 * the scheme is cut off. Otherwise any exception falls back to getPath.
	 */
	public String getRealPathFromURI(Uri contentUri) { 
		String res = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) {
				String uriString = contentUri.toString();
				System.out.println(uriString);
				if (uriString.contains("file:///")) {
					return uriString.substring(7);
				}
			}
			// 查询不到时由下方异常处理返回 Uri 路径
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();			
		}
		return res;
	}
	  /**
	   * Reads only the bounds of imageFile, the camera photo or the picked picture. Example:
	   * for 3000x4000, scale 4 gives 750x1000, still too big, and scale 8 gives 375x500, so 8 is
	   * returned.
	   */
	  private int getZoomScale(File imageFile)
	    {
	        int zoomScale = 1; // 缩放倍率
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imageFile.getPath(), options);
	        // 计算图片缩放倍率
	        while (options.outWidth/zoomScale  >= IMAGE_MAX_WIDTH || options.outHeight/zoomScale >= IMAGE_MAX_HEIGHT)
	        {
	            zoomScale *= 2;
	        }
	        return zoomScale;
	    }
}
