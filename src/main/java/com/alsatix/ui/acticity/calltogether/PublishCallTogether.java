/*
 * Publishes a call-together post: the user fills in theme, time, money, phone and contact fields,
 * attaches up to three pictures from the camera or gallery, and submits everything as one signed
 * multipart POST. Tapping a picture slot records its index in imageIndex, then opens either the
 * source popup or the delete dialog, depending on that slot's havepic flag. onActivityResult
 * decodes and compresses the returned image, caches it through ZImgLoaders under a timestamp name,
 * adds that name to paths in slot order and shows it in the slot. upImgeDate turns the names back
 * into files, signs the form values and posts them; the response either opens a points dialog or
 * moves on to SummonedActivity.
 */
package com.alsatix.ui.acticity.calltogether;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 召集令发布
 */
public class PublishCallTogether extends BaseActivity {
	EditText theme, time, money, phone, connect;
	TextView textnum;
	ImageView img1, img2, img3;
	Button btn_fabu;
	 /**
	  * Size bounds for getZoomScale: the sample size keeps doubling until the scaled width is
	  * below 540 and the scaled height is below 960.
	  */
	 private static int IMAGE_MAX_WIDTH=540;
	 private static int IMAGE_MAX_HEIGHT=960;
	 Context mContext;
	private CustomerDialog dialog,canneldialog;
	Button btn_close;
	TextView jifennum,del,cannel_del;
	TextView timechoose,datechoose;
	
	/**
	 * The three picture slots in order pic1, pic2, pic3, indexed by imageIndex; Addlisten fills
	 * this list, so it must run before any picker result arrives.
	 */
	LinkedList<ImageView> imageViews = new LinkedList<ImageView>();
    /**
     * The decoded bitmaps of the filled slots, in slot order (see getPicIndex).
     */
    LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    private String imageName="";// 用来存储获取的图片路径
    /**
     * Names given to writeImgToSDCard, in slot order like bitmaps; upImgeDate maps each name
     * through MD5 to a cache file.
     */
    LinkedList<String> paths = new LinkedList<String>();// 用来装载需要上传的图片文件名
    String get_jifennum;
    private File imageFile = null;// 图片文件
   private File sdcardTmpFile;
    private String strImgPath = "";
    private SelectPicPopupWindow selectPicPopupWindow;
	private RelativeLayout mCanversLayout;
    /**
     * Slot 0 to 2 chosen by the last tap on a picture; onActivityResult, saveCropPhoto and the
     * delete branch all write to or clear this slot.
     */
    int imageIndex;
    
    final Calendar nowCalendar = Calendar.getInstance();
    /**
     * Set to 1 once a valid date has been picked; chooseTime is only offered after that. chosetime
     * becomes 1 after a time is picked.
     */
    int date=0;
    int chosetime=0;
	/**
	 * Holds the formatted date, and chooseTime appends the time part to it.
	 */
	String currenttime;
	/**
	 * "0" means the slot is empty, so a tap opens the source popup; "1" means it holds a picture,
	 * so a tap opens the delete dialog.
	 */
	String havepic1="0";
	String havepic2="0";
	String havepic3="0";
	private SimpleDateFormat mFormatter = new SimpleDateFormat("MMMM dd yyyy hh:mm aa");

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, whichever button was pressed; the camera path needs
			// mounted external storage and only prints any exception.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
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
				case R.id.album:
					gallery();
					break;
				default:
					break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initview must run before Addlisten, because Addlisten attaches listeners to the views
		// Initview looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishcalltogether_layout);
		Initview();
		Addlisten();
	}

	private void Initview() {
		mContext=this;
		 setTitle("召集令发布");
		 canneldialog=new CustomerDialog(mContext);
		 imageName= Constant.ROOT_PATH+"/" + System.currentTimeMillis() + ".jpg";
		 // Timestamped file used as the crop output target passed in startPhotoZoom.
		 sdcardTmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "publish"+System.currentTimeMillis() + ".jpg");
		 mCanversLayout=(RelativeLayout)findViewById(R.id.rl_canvers);
		 theme = (EditText) getView(R.id.editview);
		 time = (EditText) getView(R.id.time);
		 money = (EditText) getView(R.id.money);
		 phone = (EditText) getView(R.id.tele);
		 connect = (EditText) getView(R.id.connect);
		 img1 = (ImageView) getView(R.id.pic1);
		 img2 = (ImageView) getView(R.id.pic2);
		 img3 = (ImageView) getView(R.id.pic3);
		 btn_fabu = (Button) getView(R.id.btn_login);
		 textnum = (TextView) getView(R.id.textnum);
		 dialog=new CustomerDialog(mContext);
		 timechoose=(TextView) getView(R.id.choosetime);
		 datechoose=(TextView) getView(R.id.choosedate);
		 			 
	}

	private void Addlisten() {
		img1.setOnClickListener(new ClickHandler());
		img2.setOnClickListener(new ClickHandler());
		img3.setOnClickListener(new ClickHandler());
		imageViews.add(img1);
		imageViews.add(img2);
		imageViews.add(img3);
		timechoose.setOnClickListener(new ClickHandler());
		datechoose.setOnClickListener(new ClickHandler());
		btn_fabu.setOnClickListener(new ClickHandler());
		// Keeps the character counter in step with the theme text; for example, typing "abc" shows
		// "3".
		theme.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textnum.setText(theme.getText().toString().length() + "");
					
			}
		});
		
	}
	
	//	弹出选择图片方式的窗口
		private void PopulWindown(){
			 selectPicPopupWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
	        // The popup is anchored at the bottom centre of R.id.help, and the mask layout stays
	        // visible until the dismiss listener hides it again.
	        selectPicPopupWindow.showAtLocation((View) this.findViewById(R.id.help), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        mCanversLayout.setVisibility(View.VISIBLE);
	        // 窗口关闭时隐藏遮罩
	        selectPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mCanversLayout.setVisibility(View.GONE);
				}
			}); 
		}

	    // 拍照获取图片
	    public void camera() {
	        Intent getPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The photo goes into a Xiong_PIC folder under external storage, created if it is
	        // missing; strImgPath ends up as the full file path, which case 1 of onActivityResult
	        // reads back after the capture.
	        strImgPath = Environment.getExternalStorageDirectory().toString() + "/Xiong_PIC/";// 存放照片的文件夹
	        // Names are built with second precision from the pattern yyyyMMddHHmmss, so two
	        // captures within the same second get the same file name.
	        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";// 照片命名
	        File out = new File(strImgPath);
	        if (!out.exists()) {
	            out.mkdirs();
	        }
	        out = new File(strImgPath, fileName);
	        strImgPath = strImgPath + fileName;// 该照片的绝对路径

	        Uri uri = Uri.fromFile(out);
	        getPhoto.putExtra(MediaStore.EXTRA_OUTPUT,uri);
	        getPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	        // Request code 1 routes the camera result to case 1 of onActivityResult.
	        startActivityForResult(getPhoto, Constant.PHOTO_REQUEST_CAMERA);
	    }
	    
//	    从图库选择图片
		public void gallery(){
			   Intent intent = new Intent(Intent.ACTION_PICK,null);
			   intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			   // Request code 2 routes the gallery result to case 2.
			   startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);   
		} 
	    /**
	     * 检查设备是否存在SDCard的工具方法
	     */
	    private boolean hasSdcard() {
			String state = Environment.getExternalStorageState();
			// True only when the state is MEDIA_MOUNTED; read-only and every other state count as
			// missing.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// 有存储的SDCard
				return true;
			} else {
				return false;
			}
		}

	    /**
		 * 裁剪图片方法实现
		 * 
		 * @param uri
		 */
		private void startPhotoZoom(Uri uri) {
			// Asks the system crop activity for a 1:1 crop scaled to 180 by 180 JPEG, written to
			// sdcardTmpFile and also returned as data; request code 3 hands the result to
			// saveCropPhoto.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			intent.putExtra("output", Uri.fromFile(sdcardTmpFile));
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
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
		 * 
		 * @param picdata
		 */
		private void saveCropPhoto(Intent picdata) {
			Bundle extras = picdata.getExtras();
			if (null != extras) {
				// The cropped bitmap is read from the "data" extra and given rounded corners of
				// radius 15 before it is cached and shown in the current slot.
				Bitmap bmap = extras.getParcelable("data");
				bmap=SystemMethod.toRoundCorner(bmap, 15);
				if (null != bmap) {
					// 用来存储图片名
					String pickName = System.currentTimeMillis() + ".jpg";
					ZImgLoaders.with(mContext).writeImgToSDCard(pickName, bmap,true,30);
					paths.add(pickName);
					// 显示到对应的ImageView上
					imageViews.get(imageIndex).setImageBitmap(bmap);
				}
			} else {
				showToast("获取裁剪照片错误");
			}
		}
	   
	    
	    // 获取拍照、图库或裁剪返回的图片
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	    
	    	// Request codes 1, 2 and 3 match camera, gallery and crop; every path that does not
	    	// return early ends in super.onActivityResult.
	    	switch (requestCode) {
	            // 拍照返回
	            case Constant.PHOTO_REQUEST_CAMERA:
	            	// 点击确定按钮，得到照片
	                 if (resultCode == RESULT_OK) {// 点击了确定按钮
	                     // The inner test repeats the outer one.
	                     if (resultCode == RESULT_OK) {
	                         imageFile = new File((strImgPath));
	                         // For example, a 3264 by 2448 photo gives scale 8: 3264/4 = 816 is
	                         // still at least 540, while 3264/8 = 408 and 2448/8 = 306 are both
	                         // under the bounds.
	                         int scale = getZoomScale(imageFile);
	                         BitmapFactory.Options opts = new BitmapFactory.Options();
	         			     opts.inSampleSize = scale;
	                         Bitmap bitmap = BitmapFactory.decodeFile(strImgPath, opts);                           
	                         bitmap = BitmapUtils.comp(bitmap);
	                        
	                          // Only the tapped slot is marked filled, and only when a bitmap came back.
	                          if(imageIndex==0&&bitmap!=null){
	                         havepic1="1" ;
	                         }		                           	             
	                         
	                         try{
	                        	 if(imageIndex==1&&bitmap!=null){
			                         havepic2="1" ;
			                         }
			                           if(imageIndex==2&&bitmap!=null){
			                         havepic3="1" ;
			                         }
	                         }catch(Exception e){
	                         }
	                        // Reveals the next slot; slot 2 has no successor,
	                        // so nothing happens after the third picture.
	                        if(imageIndex<2){
	                        imageViews.get(imageIndex+1).setVisibility(View.VISIBLE);
	                        }
	                         if (null != bitmap) {
		                            // The millisecond timestamp name is what upload later hashes
		                            // to find the cached file, so it must be stored in paths
		                            // exactly as it was written.
		                            String path = System.currentTimeMillis() + ".jpg";
		                            ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap,true,30);
		                            bitmaps.add(getPicIndex(), bitmap);
		                            paths.add(getPicIndex(), path);// 这里将照片的名字装进list里面，到时候上传的时候用得着，名字是用系统的时间
		                            // 显示到对应的ImageView上
		    	                    imageViews.get(imageIndex).setImageBitmap(bitmap);
	                         }
	                     }
	                 }
	                 break;               
	            // 图库选取图片
	            case Constant.PHOTO_REQUEST_GALLERY:
	            	if (resultCode == RESULT_OK) {
	        			Uri originalUri = data.getData();
	        			// A null URI shows a toast and returns at once, skipping
	        			// super.onActivityResult.
	        			if (originalUri == null) {
	        				showToast("取消上传");
	        				return;
	        			}
	        			if(originalUri!=null){
	        				if (originalUri != null) {
	        					String realPath = getRealPathFromURI(originalUri);
	        					// 存放到Bitmap对象里
	        					BitmapFactory.Options opts = new BitmapFactory.Options();
	        					opts.inSampleSize = getZoomScale(new File(realPath));
	        					Bitmap bitmap = BitmapFactory.decodeFile(realPath, opts);
	        					bitmap = BitmapUtils.comp(bitmap);
	                            if(imageIndex==0&&bitmap!=null){
		                           havepic1="1" ;
		                           }		                           
		                          try{
			                        	 if(imageIndex==1&&bitmap!=null){
					                         havepic2="1" ;
					                         }
					                           if(imageIndex==2&&bitmap!=null){
					                         havepic3="1" ;
					                         }
			                         }catch(Exception e){
			                         } 
		                           if(imageIndex<2){
		                           imageViews.get(imageIndex+1).setVisibility(View.VISIBLE);
		                           }
		                            if (null != bitmap) {
			              	            String path = System.currentTimeMillis() + ".jpg";
			              	            ZImgLoaders.with(mContext).writeImgToSDCard(path, bitmap,true,30);
			              	            bitmaps.add(getPicIndex(), bitmap);
			              	            paths.add(getPicIndex(), path); // 这里将照片的名字装进list里面，到时候上传的时候用得着，名字是用系统的时间
			                            // 显示到对应的ImageView上
			    	                    imageViews.get(imageIndex).setImageBitmap(bitmap);		            	          
			                         }		  				         	
	        				}
	        			}
	        		}
	            	break;
	                
	            case Constant.PHOTO_REQUEST_CUT:
	            	// A null intent means the crop was cancelled; it returns before any slot is
	            	// revealed.
	            	if(data==null){
	            		showToast("取消上传图片");
	            		return;
	            	}else{
	            		if(imageIndex<2){
	                        imageViews.get(imageIndex+1).setVisibility(View.VISIBLE);
	                        }
	            		saveCropPhoto(data);
	            	}		        
	            	break;            
	            default:
	                break;
	    	}
	    	super.onActivityResult(requestCode, resultCode, data);   	
	         }
	    
	    /**
	     * Builds the jsonRemark object from the form fields, a params map used only to compute the
	     * signature, and the multipart request that carries the same values plus files and sign.
	     */
	    private void upImgeDate() {
			// 上传
	    	
	    	JSONObject jsonObject=new JSONObject();
	    	try {
	    		jsonObject.put("teme", theme.getText().toString());
	    		jsonObject.put("time", time.getText().toString());
				jsonObject.put("money", money.getText().toString());
				 jsonObject.put("phone", phone.getText().toString());
				jsonObject.put("money", money.getText().toString());
		    	jsonObject.put("connect", connect.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	
	    	// 用于计算签名的参数
	    	Map<String, String> params = new HashMap<String, String>();
	    	params.put("accessId", "YOUR_ACCESS_ID");
	    	params.put("userId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			params.put("typeId", "1");
			params.put("content", theme.getText().toString());
			params.put("cellId",SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			
			params.put("jsonRemark", jsonObject.toString());
	    	    	
	    	// Offline goes straight to showNoNet; online but with no stored picture names shows
	    	// "请选择图片" and sends nothing.
	    	if(NetworkUtil.isOnline(mContext)){
	    		 AsyncHttpClient client = new AsyncHttpClient();
	    		 client.setTimeout(50 * 1000);
	    		 String url =Constant.Publish_tiezi;
	    		 RequestParams requestParams = new RequestParams();	 
	             if (paths.size() > 0) {
	                 int lenth = paths.size();
	                 File[] fiLes = null;
	                 if (lenth > 0) {
	                // 定义文件数量的对象数组
	                 fiLes = new File[lenth];
	                     for (int i = 0; i < lenth; i++) {
	                    		// Each cache file lives at the cache dir plus the MD5 of its
	                    		// stored name; it is renamed with a .jpg suffix and sent under that
	                    		// name (on a retry it already carries it), while a missing one
	                    		// leaves its array entry null.
	                    		String path=ZImgLoaders.with(mContext).getImgCacheDir()+ZDevMD5Utils.getMD5(paths.get(i));
	    		    			File file = new File(path);
	    		    			if(file.exists() || new File(path+".jpg").exists()){
	    		    			File refile = new File(path+".jpg");
	    		    			file.renameTo(refile);
	    		    			fiLes[i] = refile;
	    		    			}
	                     }
	                 }
	                
	                 if (fiLes != null) {                                                                                                   
	                     for (int i = 0; i < lenth; i++) {
							try {
								// Files are sent under the keys file0, file1 and so on in paths
								// order; a FileNotFoundException is printed and that file is
								// skipped.
								requestParams.put("file" + i, fiLes[i]);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
	                     }
	                 }
	                 requestParams.put("accessId", "YOUR_ACCESS_ID");
	                 requestParams.put("userId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
	                 requestParams.put("typeId", "1");
	                 requestParams.put("content", theme.getText().toString());
	                 requestParams.put("cellId",SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
	         		 // The signature is an MD5 over the params map and the sign key, computed by
	         		 // ZDevMD5Utils.getMd5.
	         		 requestParams.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params));
	                 requestParams.put("jsonRemark", jsonObject.toString());
	                                
	      		     client.post(url, requestParams, new AsyncHttpResponseHandler() {
	      		    	@Override
	      		    	public void onStart() {
	      		    		 // The loading view is shown when the request starts, and both
	      		    		 // onSuccess and onFailure close it only when hDialog exists.
	      		    		 Showloading();
	      		    		super.onStart();
	      		    	}
	      				     @Override
	      				     public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	      				    	 System.out.println("上传多张图片" + new String(responseBody));
	      				    	if (hDialog != null) {
									Dissloading();
								}
	      				    	try {
									// The body must be JSON with a "header" string holding its own
									// JSON; state "0000" counts as success, and msg carries the
									// points count shown by Showdialog.
									JSONObject   json=new JSONObject(new String(responseBody));
									JSONObject   headerjson=new JSONObject(json.getString("header"));
									if(headerjson.getString("state").equals("0000")){
										showToast("上传成功");
										 get_jifennum=headerjson.getString("msg");
										 if(!get_jifennum.equals("0")){
										 Showdialog();
										}
										// A points count of "0" skips the dialog and opens
										// SummonedActivity directly; any other value shows the
										// dialog, whose close button finishes this activity.
										if(get_jifennum.equals("0")){
											Intent intent=new Intent(mContext,SummonedActivity.class);										
											startActivity(intent);
											return;
										}
										
									}else{
										showToast("上传图片失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	      				    	
	      				     }
	      				     @Override
	      				     public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
	      				    	
	      				    	if (hDialog != null) {
									Dissloading();
								}
	      				    	// Any HTTP failure is handed to GetFail once loading is closed.
	      				    	GetFail();
	      					} 	
	      		        });	       
	    	}else{
	    		 showToast("请选择图片");
	            return;             
	    	}
	    }else{
	    	showNoNet();
	    }  
	    } 	    
      /**
       * Handles every click on this screen and in its dialogs; each view gets its own instance,
       * and date picking lives here too.
       */
      class ClickHandler implements View.OnClickListener{
       Calendar calendar=Calendar.getInstance();
    	Dialog dialog=null;
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		//发布招集
			case R.id.btn_login:
				// An empty member_id sends the user to LoginActivity and stops before any upload
				// starts.
				if(SharedPreferencesConfig.getStringConfig(mContext, "member_id").equals("")){
					Intent intent =new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					return;
				}
			    upImgeDate();//执行发布招集		
				break;
			//选取照片 1+2+3
			case R.id.pic1:
				// imageIndex is set before the popup or dialog opens, because the result handlers
				// and the delete branch use it to pick the slot.
				imageIndex=0;
				
				if(havepic1.equals("0")){ //如果没有照片去照相			    							 		
				PopulWindown();
                	 }
				if(havepic1.equals("1")){//有照片去删除
				Canneldialog();
				}
				break;
			case R.id.pic2:
			    imageIndex=1;
			   
			    if(havepic2.equals("0")){//如果没有照片去照相		  
                	PopulWindown();
                	 }
				if(havepic2.equals("1")){//有照片去删除
				Canneldialog();
				}
				break;
			case R.id.pic3:
				imageIndex=2;
				if(havepic3.equals("0")){//如果没有照片去照相
				PopulWindown();
                	 }
				if(havepic3.equals("1")){//有照片去删除
				Canneldialog();
				}
				break;
			case R.id.del_photo://删除照片
			// Removes the slot's bitmap and stored name, marks the slot empty and puts the
			// add-picture placeholder back.
			bitmaps.remove(getPicIndex());
			paths.remove(getPicIndex());
			if(imageIndex==0){
			havepic1="0";
			}
			if(imageIndex==1){
			havepic2="0";
			}
			if(imageIndex==2){
			havepic3="0";
			}
			imageViews.get(imageIndex).setImageResource(R.drawable.addpic );
			canneldialog.dismiss();
			break;
			case R.id.cancel_phone:
			   canneldialog.dismiss();
			   break;
			case R.id.close: //点击集粉丝 确定
				 // PublishCallTogether.this is needed because this class has its own field named
				 // dialog that would otherwise shadow the activity's points dialog.
				 PublishCallTogether.this.dialog.dismiss();
				 finish();		
				 break;
			case R.id.choosedate:
				 chooseDate();
				 break;
			case R.id.choosetime:				
				 // A time can only be added once a date has set date to 1, because the time text
				 // is appended to currenttime.
				 if(date==1){
					 chooseTime();
				 }else{
					showToast("请选择日期");				 
				 }
				 
				 break;
			default:			
				break;
		   }
    	}
		   private void chooseDate(){
			   DatePickerDialog  datePickerDialog=new DatePickerDialog(PublishCallTogether.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String startTime="";
					// The picked date is checked against nowCalendar, which is captured when the
					// activity is created. In the current month the day must be after today and is
					// written as year年MM月DD日; in a later month, of this year or a later one, any day
					// is accepted and written as year-MM-DD.
					if(year>=nowCalendar.get(Calendar.YEAR)){//年份
						if(year>nowCalendar.get(Calendar.YEAR)||monthOfYear>=nowCalendar.get(Calendar.MONTH)){//月份
							if(year==nowCalendar.get(Calendar.YEAR)&&monthOfYear==nowCalendar.get(Calendar.MONTH)){
								if(dayOfMonth>nowCalendar.get(Calendar.DAY_OF_MONTH)){//日期
								// For example, month index 2 and day 9 give "03月09日", because the
								// month is one-based and values below 10 are zero-padded.
								startTime=year+"年"+(monthOfYear+1<10?"0"+(monthOfYear+1):monthOfYear+1)+"月"+(dayOfMonth<10?"0"+dayOfMonth+"日":dayOfMonth+"日");
								time.setText(startTime);
								currenttime=startTime;
								date=1;
								}else{
								showToast("日期不能选择之前的时间！");	
								}
							}else{
								startTime=year+"-"+(monthOfYear+1<10?"0"+(monthOfYear+1):monthOfYear+1)+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth);
								time.setText(startTime);
								currenttime=startTime;
								date=1;
							}
						}else{
							showToast("日期不能选择之前的时间！");	
						}
					}else{
						showToast("日期不能选择之前的时间！");				
					}
					
				}
			}, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), (nowCalendar.get(Calendar.DAY_OF_MONTH)+1));
			datePickerDialog.show();
		   }
		   private void chooseTime(){
			   TimePickerDialog timePickerDialog=new TimePickerDialog(PublishCallTogether.this, new TimePickerDialog.OnTimeSetListener() {			
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Hour and minute are not zero-padded: 9 and 5 append "-9时5分" to the stored
					// date string.
					String  time="-"+hourOfDay+"时"+minute+"分";
					currenttime=currenttime+time;
					PublishCallTogether.this.time.setText(currenttime);
					chosetime=1;
				}
			}, nowCalendar.get(Calendar.HOUR_OF_DAY), nowCalendar.get(Calendar.MINUTE), false);
			   	timePickerDialog.show();
		   }
		   }
      private void Showdialog(){
  		View view=LayoutInflater.from(mContext).inflate(R.layout.publish_dialog, null);
  		dialog.setDialogView(view);
  		// The points dialog is centred and sized -2 (WRAP_CONTENT) both ways, and cannot be
  		// cancelled by tapping outside it, so the close button is the only way out.
  		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          dialog.setDialgCancelOutSide(false);
          dialog.show();
          
          jifennum=(TextView) view.findViewById(R.id.num);
          btn_close=(Button) view.findViewById(R.id.close);
          jifennum.setText(get_jifennum);
          btn_close.setOnClickListener(new ClickHandler());
  	}
      /**
       * Reads the file path from the media store's DATA column; any exception, such as a URI
       * without that column, falls back to the URI's own path.
       */
      public String getRealPathFromURI(Uri contentUri) {
			String result;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contentUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			} catch (Exception e) {
				result = contentUri.getPath();
			}		
			return result;
		}
      private int getZoomScale(File imageFile) {
      	int scale = 1;
      	
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        // Decodes only the bounds of imageFile, so no pixel memory is allocated while the
	        // scale is chosen.
	        BitmapFactory.decodeFile(imageFile.getPath(), opts);
	        while (opts.outWidth / scale >= IMAGE_MAX_WIDTH || opts.outHeight / scale >= IMAGE_MAX_HEIGHT) {
	            scale *= 2;
	        }
      
      	return scale;
      }
      /**
       * 所点格的图在 paths、bitmaps 中的位置：两个列表按格的顺序，即它前面有图的格数
       */
      private int getPicIndex() {
      	return (imageIndex>0&&havepic1.equals("1")?1:0)+(imageIndex>1&&havepic2.equals("1")?1:0);
      }
      private void Canneldialog(){
    	  View view=LayoutInflater.from(mContext).inflate(R.layout.cannel_dialog, null);
  		canneldialog.setDialogView(view);
  		// The delete dialog sits at the bottom, with width -1 (MATCH_PARENT) and height -2
  		// (WRAP_CONTENT); both of its buttons are handled by ClickHandler.
  		canneldialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  		canneldialog.setDialgCancelOutSide(false);
  		canneldialog.show();
          
  		del=(TextView) view.findViewById(R.id.del_photo);
  		cannel_del=(TextView) view.findViewById(R.id.cancel_phone);          
  		del.setOnClickListener(new ClickHandler());
  		cannel_del.setOnClickListener(new ClickHandler()); 
      }
	
}
