/*
 * Composes and posts a message with up to three photos: the user picks a category tag, types text
 * and fills photo slots from the camera or the gallery. Tapping a slot sets imageIndex and opens
 * either the source popup or the delete dialog. onActivityResult decodes the image at reduced
 * size, caches it under a timestamp name and inserts that name into paths at getPicIndex. Submit
 * sends the repair tag through baoxiu and the other tags through upImgeDate; both post the cached
 * files with signed fields and reset the form on success. InitSc clears the form once per created
 * view.
 */
package com.alsatix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.help.HelpActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.propertymanager.MyRepairReporterActivity;
import com.alsatix.ui.acticity.suggest.SuggestActivity;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.ui.views.SelectPicPopupWindow;
import com.alsatix.utils.BitmapUtils;
import com.alsatix.utils.NetLoadDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.SystemMethod;
import com.alsatix.utils.ToastManager;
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

public class CameraFragment extends Fragment {
	View view;
	Button btn_order, btn_close;
	Context mContext;
	ImageView img1, img2, img3;
	/**
	 * The three photo slots in display order. Index 0..2 matches imageIndex and the havepic flags;
	 * Addlisten fills the list.
	 */
	List<ImageView> imageViews;
	/**
	 * Cache file names of the attached photos, kept in slot order. A slot's entry sits at
	 * getPicIndex(), so the list holds one entry per filled slot with no gaps between them.
	 */
	LinkedList<String> paths;
	/**
	 * Absolute path of the file the camera app is asked to write. camera() sets it and
	 * onActivityResult reads it back.
	 */
	private String strImgPath = "";
	private SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Set after the view is built and cleared by InitSc, so the form is reset once per created
	 * view rather than on every resume.
	 */
	private boolean init;
	/**
	 * The slot (0, 1 or 2) the user last tapped. Picker results and the delete dialog act on this
	 * slot.
	 */
	int imageIndex;
	EditText editText;
	LinearLayout ll_baoxiu, ll_suggest, ll_jizha, ll_help;
	ImageView tag;
	TextView text_tag;
	/**
	 * Post category. It is empty until a tag is chosen, the text 报修 for the repair tag (sent
	 * through baoxiu), or a numeric id string sent as the typeId field.
	 */
	String typeId = "";
	TextView jifennum;
	TextView text_num;
	private RelativeLayout mCanversLayout;

	/**
	 * Points value taken from the server header's msg after a successful post; the points dialog
	 * shows it when it is not "0".
	 */
	String get_jifennum = "0";
	/**
	 * Per-slot filled flags held as the strings "0" and "1". They decide between the picker and
	 * the delete dialog, and they feed getPicIndex.
	 */
	String havepic1 = "0";
	String havepic2 = "0";
	String havepic3 = "0";
	private CustomerDialog dialog;
	private CustomerDialog canneldialog;
	/**
	 * Bounds used by getZoomScale: the sample size doubles until both sides, divided by it, fall
	 * below these.
	 */
	private static int IMAGE_MAX_WIDTH = 540;
	private static int IMAGE_MAX_HEIGHT = 960;
	/**
	 * Decoded bitmaps, kept in the same slot order as paths.
	 */
	LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	private File imageFile = null;
	private File sdcardTmpFile;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 相册
	private static final int PHOTORESOULT = 3;// 裁剪结果
	private String imageName = "";
	public NetLoadDialog hDialog;
	TextView del, cannel_del;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.camerafragment, null);
		// init becomes true only after Inintview has run, so the InitSc call inside Inintview sees
		// false and does nothing. The first reset happens on the next resume or visible hint.
		Inintview();
		Addlisten();
		init = true;
		return view;
	}

	@SuppressWarnings("deprecation")
	private void Inintview() {
		mContext = getActivity();
		imageViews = new ArrayList<ImageView>();
		paths = new LinkedList<String>();
		text_num = (TextView) view.findViewById(R.id.textnum);
		canneldialog = new CustomerDialog(mContext);
		editText = (EditText) view.findViewById(R.id.editview);
		imageName = Constant.ROOT_PATH + "/"
				+ (System.currentTimeMillis() + ".jpg");
		sdcardTmpFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/", "publish"
				+ System.currentTimeMillis() + ".jpg");
		mCanversLayout = (RelativeLayout) view.findViewById(R.id.rl_canvers);
		btn_order = (Button) view.findViewById(R.id.btn_login);
		img1 = (ImageView) view.findViewById(R.id.pic1);
		// img2 and img3 are bound to the pic3 and pic4 ids; the click handler maps those ids to
		// slots 1 and 2.
		img2 = (ImageView) view.findViewById(R.id.pic3);
		img3 = (ImageView) view.findViewById(R.id.pic4);
		text_tag = (TextView) view.findViewById(R.id.text_tag);
		tag = (ImageView) view.findViewById(R.id.tag);
		ll_baoxiu = (LinearLayout) view.findViewById(R.id.ll_baoxiu);
		ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
		ll_suggest = (LinearLayout) view.findViewById(R.id.ll_suggest);
		ll_jizha = (LinearLayout) view.findViewById(R.id.ll_jizha);
		dialog = new CustomerDialog(mContext);
		InitSc();
	}

	private void Addlisten() {
		img1.setOnClickListener(new CameraClickHandler());
		img2.setOnClickListener(new CameraClickHandler());
		img3.setOnClickListener(new CameraClickHandler());
		ll_baoxiu.setOnClickListener(new CameraClickHandler());
		ll_help.setOnClickListener(new CameraClickHandler());
		ll_suggest.setOnClickListener(new CameraClickHandler());
		ll_jizha.setOnClickListener(new CameraClickHandler());
		// Insertion order makes imageViews.get(i) the view for slot i.
		imageViews.add(img1);
		imageViews.add(img2);
		imageViews.add(img3);
		btn_order.setOnClickListener(new CameraClickHandler());
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current character count of the text after every edit.
				text_num.setText(editText.getText().toString().length() + "");
			}
		});

	}

	/**
	 * 打开自定义的popwindow
	 * */
	private void PopulWindown() {
		selectPicPopupWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
		// show at bottom
		selectPicPopupWindow.showAtLocation((View) view.findViewById(R.id.help),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// The cover layout stays visible while the popup is up. The dismiss listener hides it
		// again, however the popup is closed.
		mCanversLayout.setVisibility(View.VISIBLE);
		selectPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
			}
		});
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed before acting on the choice, so the cover is hidden before
			// another activity starts.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.camera:
				try {
					// Camera output goes to external storage, so capture is offered only when
					// storage is mounted. Any exception from starting the capture is printed and
					// swallowed.
					if (hasSdcard()) {
						camera();
					} else {
						ToastManager.getInstance(mContext).showToast(
								"内存卡不存在!");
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PHOTOHRAPH:
			if (resultCode == Activity.RESULT_OK) {
				if (resultCode == Activity.RESULT_OK) {
					// strImgPath still holds the output path chosen in camera(); the result intent
					// itself is not read in this branch.
					imageFile = new File(strImgPath);
					// Decoding with inSampleSize from getZoomScale keeps memory low; a scale of 4
					// reads one pixel in four along each side.
					int scale = getZoomScale(imageFile);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = scale;
					Bitmap bit = BitmapFactory.decodeFile(strImgPath, opts);
					bit = BitmapUtils.comp(bit);
					// The tapped slot's flag is set before getPicIndex runs below. getPicIndex
					// only counts slots before imageIndex, so setting it does not shift the insert
					// position.
					if (imageIndex == 0 && bit != null) {
						havepic1 = "1";
					}
					try {
						if (imageIndex == 1 && bit != null) {
							havepic2 = "1";
						}
						if (imageIndex == 2 && bit != null) {
							havepic3 = "1";
						}
					} catch (Exception e) {
					}

					// Reveals the next slot even when decoding gave null, so slots open one at a
					// time from left to right.
					if (imageIndex < 2) {
						imageViews.get(imageIndex + 1).setVisibility(
								View.VISIBLE);
					}

					if (bit != null) {
						// 保存在SD卡中的路径来把paths中
						String path = System.currentTimeMillis() + ".jpg";
						ZImgLoaders.with(mContext).writeImgToSDCard(path, bit,
								true, 30);
						// Inserting at getPicIndex keeps both lists in slot order. Example: with
						// slots 0 and 2 filled, picking slot 1 gives getPicIndex 1, so the new
						// entry goes between the two existing ones.
						bitmaps.add(getPicIndex(), bit);
						paths.add(getPicIndex(), path);
						imageViews.get(imageIndex).setImageBitmap(bit);
					}
				}
			}
			break;
		case PHOTOZOOM:
			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = data.getData();
				if (uri == null) {
					// A result without a URI returns here, which skips the super call at the end
					// of the method.
					return;
				}
				if (uri != null) {
					if (uri != null) {
						// Gallery results are content URIs. They are turned into a file path so
						// the branch can use the same sampled decode as the camera branch.
						String path = getRealPathFromURI(uri);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = getZoomScale(new File(path));
						Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
						bitmap = BitmapUtils.comp(bitmap);
						if (imageIndex == 0 && bitmap != null) {
							havepic1 = "1";
						}
						try {
							if (imageIndex == 1 && bitmap != null) {
								havepic2 = "1";
							}
							if (imageIndex == 2 && bitmap != null) {
								havepic3 = "1";
							}
						} catch (Exception e) {
						}
						if (imageIndex < 2) {
							imageViews.get(imageIndex + 1).setVisibility(
									View.VISIBLE);
						}
						if (bitmap != null) {
							// 保存在SD卡中的路径来把paths中
							String pathname = System.currentTimeMillis()
									+ ".jpg";
							ZImgLoaders.with(mContext).writeImgToSDCard(
									pathname, bitmap, true, 30);
							bitmaps.add(getPicIndex(), bitmap);
							paths.add(getPicIndex(), pathname);
							imageViews.get(imageIndex).setImageBitmap(bitmap);
						}

					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 从相机获取
	 */
	public void camera() {
		Intent getPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// strImgPath holds the folder at first; below it becomes the full file path.
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/Xiong_PIC/";// 存放照片的文件夹
		// File names are stamped to the second as fourteen digits plus .jpg, so two captures
		// within one second get the same name.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date())
				+ ".jpg";// 照片命名
		File out = new File(strImgPath);
		if (!out.exists()) {
			// mkdirs creates the folder and any missing parents; its boolean result is not
			// checked.
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// thumbnail, which is why onActivityResult decodes strImgPath.
		getPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		getPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(getPhoto, PHOTOHRAPH);
	}

	/*
	 * 从相册获取
	 */
	public void gallery() {
		// ACTION_PICK over the external image store returns the chosen image's content URI in the
		// result data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		// Storage counts as present only in the MEDIA_MOUNTED state; read-only and other states
		// return false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a crop request for a 1:1 region scaled to 180 by 180. It asks for both a file output
	 * at sdcardTmpFile and the bitmap in the result extras.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTmpFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Reads the cropped bitmap from the data extra and passes it through
	 * SystemMethod.toRoundCorner with radius 0. It caches the bitmap like the other branches and
	 * appends its name to the end of paths.
	 */
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bmap = extras.getParcelable("data");
			bmap = SystemMethod.toRoundCorner(bmap, 0);
			if (bmap != null) {
				// 保存在SD卡中的路径来把paths中
				String pathname = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(mContext).writeImgToSDCard(pathname, bmap,
						true, 30);
				paths.add(pathname);
				imageViews.get(imageIndex).setImageBitmap(bmap);
			}

		} else {
			ToastManager.getInstance(mContext).showToast("获取裁剪照片错误");
		}
	}

	/**
	 * 上传图片
	 * */
	private void upImgeDate() {

		// map holds the same fields as the form below and is used only to compute the sign value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", "10000001");
		map.put("userId", SharedPreferencesConfig.getStringConfig(mContext,
				"member_id"));
		map.put("typeId", typeId);
		map.put("content", editText.getText().toString());
		map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext,
				"cell_id"));

		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is 50000 ms, i.e. 50 seconds.
			client.setTimeout(50000);
			String url = Constant.Publish_tiezi;
			RequestParams params = new RequestParams();

			// A post needs at least one photo; with none, only a toast is shown.
			if (paths.size() > 0) {
				int index = paths.size();
				File[] files = null;
				if (index > 0) {
					files = new File[index];
					// For each name, the cached file is the cache dir plus the MD5 of the name. It
					// is renamed to the same path plus .jpg, and files[i] takes that path, so
					// files stays index-aligned with paths. If neither file exists, files[i] stays
					// null.
					for (int i = paths.size() - 1; i >= 0; i--) {

						String fileImage = ZImgLoaders.with(mContext)
								.getImgCacheDir()
								+ ZDevMD5Utils.getMD5(paths.get(i));
						File file = new File(fileImage);
						// The .jpg test covers a repeat upload of the same photos, when the
						// earlier rename has already happened. renameTo then returns false and
						// refile, which already exists, is used.
						if (file.exists() || new File(fileImage + ".jpg").exists()) {
							File refile = new File(fileImage + ".jpg");
							file.renameTo(refile);
							files[i] = refile;
						}
					}
				}
				if (files != null) {
					for (int i = index - 1; i >= 0; i--) {
						try {
							// Each photo goes as its own part named file0, file1, … in slot order.
							// A file that put can't find makes it throw FileNotFoundException; the
							// trace is printed and that part is skipped.
							params.put("file" + i, files[i]);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				params.put("accessId", "10000001");
				params.put("userId", SharedPreferencesConfig.getStringConfig(
						mContext, "member_id"));
				params.put("typeId", typeId);
				params.put("content", editText.getText().toString());
				params.put("cellId", SharedPreferencesConfig.getStringConfig(
						mContext, "cell_id"));
				// sign is an MD5 over the field map with a key string, computed by
				// ZDevMD5Utils.getMd5. map mirrors the fields put above, so both must change
				// together.
				params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
				// The callbacks run after post returns. onStart shows the loading dialog, and the
				// success and failure paths dismiss it.
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Showloading();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("上传多张图片"
								+ new String(responseBody));
						try {
							if (hDialog != null) {
								Dissloading();
							}
							// The body is JSON whose header field is itself parsed as an object
							// holding state and msg; a state of 0000 means success.
							JSONObject objheader = new JSONObject(new String(
									responseBody));
							JSONObject headerString = new JSONObject(objheader
									.getString("header"));
							if (headerString.getString("state").equals("0000")) {
								ToastManager.getInstance(mContext).showToast(
										"上传成功");
								// Restores the empty form: fresh lists, blank text, placeholder
								// images, slots 1 and 2 hidden, all flags 0 and the tag cleared.
								paths = new LinkedList<String>();
								bitmaps = new LinkedList<Bitmap>();
								editText.setText("");
								img1.setImageResource(R.drawable.addpic);
								img2.setImageResource(R.drawable.addpic);
								img3.setImageResource(R.drawable.addpic);
								img2.setVisibility(View.INVISIBLE);
								img3.setVisibility(View.INVISIBLE);
								havepic1 = "0";
								havepic2 = "0";
								havepic3 = "0";
								text_tag.setText("");
								tag.setVisibility(View.GONE);
								// msg carries the points earned. When it is not "0", the points
								// dialog opens and navigation waits for its close button, which
								// reads typeId. When it is "0", the matching screen opens now and
								// typeId is cleared.
								get_jifennum = headerString.getString("msg");
								if (!get_jifennum.equals("0")) {
									Showdialog();
								}
								if (get_jifennum.equals("0")) {
									if (typeId.equals("0")) {
										Intent intent = new Intent(mContext,
												HelpActivity.class);
										startActivity(intent);
										typeId = "";
									}

									if (typeId.equals("4")) {
										Intent intent = new Intent(mContext,
												SuggestActivity.class);
										startActivity(intent);
										typeId = "";
									}
									if (typeId.equals("3")) {
										Intent intent = new Intent(mContext,
												JiZhaActivity.class);
										startActivity(intent);
										typeId = "";
									}
								}

								for (int i = 0; i < bitmaps.size(); i++) {
									bitmaps.get(i).recycle();
								}
							} else {
								// A state other than 0000 keeps the form and its photos so the
								// user can send again.
								ToastManager.getInstance(mContext).showToast(
										"上传图片失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (hDialog != null) {
							Dissloading();
						}
						ToastManager.getInstance(mContext).showToast("获取失败");

					}

				});
			} else {
				ToastManager.getInstance(mContext).showToast("请选择图片");
			}
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}

	}

	/**
	 * 据Uri获取图片绝对路径
	 * 
	 * @param contentUri
	 * @return
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContext.getContentResolver().query(contentUri,
					proj, null, null, null);
			if (null == cursor) {
				// With no cursor, a file URI is turned into a path directly from its text.
				String path = contentUri.toString();
				System.out.println(path);
				if (path.contains("file:///")) {
					return path.substring(7);
				}
			}
			// With a cursor, the DATA column of its first row holds the file path.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			// If the cursor was null and the URI lacked the file prefix, the call above throws and
			// this fallback returns the URI's path part. Any other query failure lands here too.
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Finds the power-of-two sample size that brings the image under the bounds without decoding
	 * its pixels.
	 */
	private int getZoomScale(File imageFile) {
		int scale = 1;
		BitmapFactory.Options bit = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size into outWidth and outHeight, without allocating a
		// bitmap.
		bit.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), bit);
		// Example: 1080 by 1920 gives scale 2 (540 ≥ 540), then 4 (270 and 480 are below the
		// bounds), so 4 is returned. If the size can't be read, the dimensions are not positive
		// and scale stays 1.
		while (bit.outWidth / scale >= IMAGE_MAX_WIDTH
				|| bit.outHeight / scale >= IMAGE_MAX_HEIGHT) {
			scale *= 2;
		}
		return scale;
	}

	/**
	 * 所点格的图在 paths、bitmaps 中的位置：两个列表按格的顺序，即它前面有图的格数
	 */
	private int getPicIndex() {
		// Example: slot 2 with slot 0 filled and slot 1 empty gives 1 + 0 = 1. Slot 0 always gives
		// 0.
		return (imageIndex > 0 && havepic1.equals("1") ? 1 : 0) + (imageIndex > 1 && havepic2.equals("1") ? 1 : 0);
	}

	/**
	 * Bottom sheet for removing the photo in the tapped slot. Its two buttons reuse
	 * CameraClickHandler, which handles del_photo and cancel_phone.
	 */
	private void Canneldialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.cannel_dialog, null);
		canneldialog.setDialogView(view);
		canneldialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touches outside don't close the sheet, so the user has to pick one of its two buttons.
		canneldialog.setDialgCancelOutSide(false);
		canneldialog.show();
		del = (TextView) view.findViewById(R.id.del_photo);
		cannel_del = (TextView) view.findViewById(R.id.cancel_phone);
		del.setOnClickListener(new CameraClickHandler());
		cannel_del.setOnClickListener(new CameraClickHandler());
	}

	/**
	 * Centered dialog that shows the points from get_jifennum. Its close button leads to the
	 * screen for the posted category.
	 */
	private void Showdialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.publish_dialog, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);
		dialog.show();
		jifennum = (TextView) view.findViewById(R.id.num);
		btn_close = (Button) view.findViewById(R.id.close);
		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new CameraClickHandler());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// In a pager this runs when the page becomes visible, possibly before onCreateView. init
		// is still false then, so InitSc touches no views.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			InitSc();
		}
	}

	private void InitSc() {
		// Runs once per created view: the first call after onCreateView clears init, and later
		// calls do nothing until the view is rebuilt.
		if (init) {
			init = false;
			// The null checks cover a call made before Inintview has created paths.
			if (paths != null) {
				paths = new LinkedList<String>();
			}
			if (bitmaps != null) {
				bitmaps = new LinkedList<Bitmap>();
			}
			editText.setText("");
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img1.setImageResource(R.drawable.addpic);
			havepic1 = "0";
			havepic2 = "0";
			havepic3 = "0";
		}

	}

	@Override
	public void onResume() {
		// Resets the form only when the page is the visible one, matching the check in
		// setUserVisibleHint.
		if (getUserVisibleHint()) {
			InitSc();
		}
		super.onResume();
	}

	/**
	 * One listener type serves every clickable in the fragment and its dialogs. It dispatches on
	 * the view id, and all state it changes lives in the fragment.
	 */
	class CameraClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				// An empty member id means the user is not logged in, so submit opens the login
				// screen instead of posting.
				if (SharedPreferencesConfig.getStringConfig(mContext,
						"member_id").equals("")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					if (typeId.equals("")) {
						ToastManager.getInstance(mContext).showToast("请选择标签");
					} else {
						// The repair tag goes to its own endpoint through baoxiu; every other tag
						// is posted by upImgeDate.
						if (typeId.equals("报修")) {
							baoxiu();
						} else {
							upImgeDate();
						}
					}
				}
				break;
			case R.id.pic1:
				imageIndex = 0;
				// A free slot opens the photo source popup; a filled slot opens the delete dialog.
				if (havepic1.equals("0")) {
					PopulWindown();
				}
				if (havepic1.equals("1")) {
					Canneldialog();
				}
				break;
			case R.id.pic3:
				imageIndex = 1;
				if (havepic2.equals("0")) {
					PopulWindown();
				}
				if (havepic2.equals("1")) {
					Canneldialog();
				}
				break;
			case R.id.pic4:
				imageIndex = 2;
				if (havepic3.equals("0")) {
					PopulWindown();
				}
				if (havepic3.equals("1")) {
					Canneldialog();
				}

				break;
			case R.id.ll_baoxiu:
				// Each tag button sets the label, the icon and typeId, then shows the tag icon.
				text_tag.setText("故障报修");
				tag.setImageResource(R.drawable.c_baoxiu);
				typeId = "报修";
				tag.setVisibility(View.VISIBLE);

				break;
			case R.id.ll_suggest:
				text_tag.setText("投诉建议");
				tag.setImageResource(R.drawable.c_suggest);
				typeId = "4";
				tag.setVisibility(View.VISIBLE);
				break;
			case R.id.ll_jizha:
				text_tag.setText("叽叽喳喳");
				tag.setImageResource(R.drawable.c_jijizhazha);
				typeId = "3";
				tag.setVisibility(View.VISIBLE);

				break;
			case R.id.ll_help:
				text_tag.setText("帮帮忙");
				tag.setImageResource(R.drawable.c_help);
				typeId = "0";
				tag.setVisibility(View.VISIBLE);
				break;
			case R.id.del_photo:
				// getPicIndex runs while the slot's flag is still "1". It counts only earlier
				// slots, so it gives the position of the removed entry. The slot keeps its
				// visibility, and the next slot stays shown.
				paths.remove(getPicIndex());
				bitmaps.remove(getPicIndex());
				if (imageIndex == 0) {
					havepic1 = "0";
				}
				if (imageIndex == 1) {
					havepic2 = "0";
				}
				if (imageIndex == 2) {
					havepic3 = "0";
				}
				imageViews.get(imageIndex).setImageResource(R.drawable.addpic);
				canneldialog.dismiss();
				break;
			case R.id.cancel_phone:
				canneldialog.dismiss();
				break;
			case R.id.close:
				// Opens the screen for the posted category after the points dialog; typeId keeps
				// its value on this path.
				dialog.dismiss();
				if (typeId.equals("0")) {
					Intent intent = new Intent(mContext, HelpActivity.class);
					startActivity(intent);
				}
				if (typeId.equals("4")) {
					Intent intent = new Intent(mContext, SuggestActivity.class);
					startActivity(intent);
				}
				if (typeId.equals("3")) {
					Intent intent = new Intent(mContext, JiZhaActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Same multipart upload as upImgeDate, sent to the repair endpoint with regUserId,
		 * repairContent and numberId (the stored room id). On success it always opens the repair
		 * list and clears typeId.
		 */
		private void baoxiu() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "10000001");
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "member_id"));
			map.put("repairContent", editText.getText().toString());
			map.put("numberId", SharedPreferencesConfig.getStringConfig(
					mContext, "room_id"));

			if (NetworkUtil.isOnline(mContext)) {
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(50000);
				String url = Constant.Repair;
				RequestParams params = new RequestParams();

				if (paths.size() > 0) {
					int index = paths.size();
					File[] files = null;
					if (index > 0) {
						files = new File[index];
						for (int i = paths.size() - 1; i >= 0; i--) {

							String fileImage = ZImgLoaders.with(mContext)
									.getImgCacheDir()
									+ ZDevMD5Utils.getMD5(paths.get(i));
							File file = new File(fileImage);
							if (file.exists() || new File(fileImage + ".jpg").exists()) {
								File refile = new File(fileImage + ".jpg");
								file.renameTo(refile);
								files[i] = refile;
							}
						}
					}
					if (files != null) {
						for (int i = index - 1; i >= 0; i--) {
							try {
								params.put("file" + i, files[i]);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					params.put("accessId", "10000001");
					params.put("regUserId", SharedPreferencesConfig
							.getStringConfig(mContext, "member_id"));
					params.put("repairContent", editText.getText().toString());
					params.put("numberId", SharedPreferencesConfig
							.getStringConfig(mContext, "room_id"));
					// sign uses the repair field map, which matches the params put above.
					params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							Showloading();
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("上传多张图片"
									+ new String(responseBody));
							try {
								if (hDialog != null) {
									Dissloading();
								}
								JSONObject objheader = new JSONObject(
										new String(responseBody));
								JSONObject headerString = new JSONObject(
										objheader.getString("header"));
								if (headerString.getString("state").equals(
										"0000")) {
									ToastManager.getInstance(mContext)
											.showToast("上传成功");
									paths = new LinkedList<String>();
									bitmaps = new LinkedList<Bitmap>();
									editText.setText("");
									img1.setImageResource(R.drawable.addpic);
									img2.setImageResource(R.drawable.addpic);
									img3.setImageResource(R.drawable.addpic);
									img2.setVisibility(View.INVISIBLE);
									img3.setVisibility(View.INVISIBLE);
									havepic1 = "0";
									havepic2 = "0";
									havepic3 = "0";
									text_tag.setText("");
									tag.setVisibility(View.GONE);
									typeId = "";
									Intent intent = new Intent(mContext,
											MyRepairReporterActivity.class);
									startActivity(intent);
								} else {
									ToastManager.getInstance(mContext)
											.showToast("上传图片失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (hDialog != null) {
								Dissloading();
							}
							ToastManager.getInstance(mContext).showToast(
									"获取失败");

						}

					});
				} else {
					ToastManager.getInstance(mContext).showToast("请选择图片");
				}
			} else {
				ToastManager.getInstance(mContext).showToast("无网络连接");
			}
		}
	}

	public void Showloading() {
		// A new NetLoadDialog is made for each request and kept in hDialog so the response
		// callbacks can dismiss it.
		hDialog = new NetLoadDialog(mContext);
		hDialog.SetMessage("玩命加载中...");
		hDialog.showDialog();
	}

	public void Dissloading() {
		// Needs hDialog set by Showloading; the callbacks check it for null before calling.
		hDialog.dismissDialog();

	}

}
