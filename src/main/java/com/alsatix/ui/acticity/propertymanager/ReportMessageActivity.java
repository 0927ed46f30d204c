/*
 * Shows the details of one repair ticket and lets the user rate a finished repair. onCreate binds
 * the views, then GetData posts a signed request with the ticket id from the launching intent. The
 * response sets which sections are visible from the state name and fills in the text fields. It
 * loads up to three photo thumbnails, whose URLs go into IMAGES, and locks the rating bars once
 * the ticket is rated. The stored state name in isfinnish decides whether the click listener calls
 * SubmitPingjia, which posts four truncated ratings and an optional comment.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.youke.ImagePageShowActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障报修详情界面
 */
public class ReportMessageActivity extends BaseActivity{
	/**
	 * Set to the activity itself in Initview and used for network checks and for building intents.
	 */
	Context mContext;
	/**
	 * The launching intent, kept so both requests can read its "id" extra, which identifies the
	 * ticket.
	 */
	Intent intent;
	/**
	 * Full image URLs, sized to the length of imgList, and in the same order as the thumbnails so
	 * a tapped position matches its URL. It stays null until a detail response with imgList
	 * arrives.
	 */
	String [] IMAGES;
	TextView result,finish_time,time,repair_people,phone,repair_connect,
	pinjia_connect,money;
	LinearLayout unstrat,finish;
	EditText editText;
	RatingBar Ra_quality,Ra_speed,jishixing,jiage;
	/**
	 * Empty until the details load, so an early tap on the rating button matches neither checked
	 * state and shows the "finish repair first" toast.
	 */
	String isfinnish="";
	ImageView imageView1,imageView2,imageView3;
	Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportmessage_layout);
		// Initview must run first because GetData and Addlisten use the fields it sets. GetData
		// only starts the request, and its response arrives later.
		Initview();
		GetData();
		Addlisten();
	}

	private void Addlisten() {
		// One listener class handles all four views and tells them apart by view id.
		imageView1.setOnClickListener(new ReportClickListener());
		imageView2.setOnClickListener(new ReportClickListener());
		imageView3.setOnClickListener(new ReportClickListener());
		submit.setOnClickListener(new ReportClickListener());
	}
	
	/**
	 * 提交评价
	 */
	private void SubmitPingjia(){
		 if(NetworkUtil.isOnline(mContext)){


			 // This map holds the same fields as the request params but only feeds the signer, so
			 // the signature covers exactly these fields.
			 LinkedHashMap<String,String>map=new LinkedHashMap<>();
			 map.put("accessId", "YOUR_ACCESS_ID");
			 map.put("repairWorkId", intent.getStringExtra("id"));
			 // The comment is added only when non-empty, here and again in params, so the signed
			 // fields and the sent fields stay the same.
			 if(!editText.getText().toString().equals("")){
				 map.put("userRecontent", editText.getText().toString());}
			 // getRating returns a float, and the cast drops the fraction, so 3.5 stars is sent as
			 // 3.
			 int qua=(int) Ra_quality.getRating();
			 int speed=(int) Ra_speed.getRating();

			 int jishi=(int)jishixing.getRating();
			 int jiage1=(int)jiage.getRating();

			 // Pairs of "index,score" joined by ";", for example quality 4, speed 5, timeliness 3
			 // and price 4 give "0,4;1,5;2,3;3,4". The indices follow the order GetData reads
			 // repairResult back.
			 map.put("sorce", "0,"+qua+";"+"1,"+speed+";2,"+jishi+";3,"+jiage1);
			 System.out.println("评价0,"+qua+";"+"1,"+speed);
			 String url=Constant.Update_soce;
			 AsyncHttpClient client=new AsyncHttpClient();
			 RequestParams params = new RequestParams();
			 params.put("accessId", "YOUR_ACCESS_ID");
			 params.put("repairWorkId", intent.getStringExtra("id"));
			 if(!editText.getText().toString().equals("")){
				 params.put("userRecontent", editText.getText().toString());}
			 params.put("sorce", "0,"+qua+";"+"1,"+speed+";2,"+jishi+";3,"+jiage1);
			 params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			 client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] arg1,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject object=new JSONObject(new String(responseBody));
						JSONObject object2=new JSONObject(object.getString("header"));
						 // Only header state "0000" counts as success; any other state shows the
						 // server's msg.
						 if(object2.getString("state").equals("0000")){
							 showToast("评价成功");
						 }else{
							 showToast(object2.getString("msg"));
						 }
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failed request is ignored and shows no message.
				@Override
				public void onFailure(int statusCode, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					
					
				}});

			 }else{
		 showNoNet();
	 }
	}
	private void Initview(){
		mContext=this;
		setTitle("故障报修");
		intent=getIntent();
		repair_connect=(TextView) getView(R.id.content);
		imageView1=(ImageView) getView(R.id.pic1);
		imageView2=(ImageView) getView(R.id.pic2);
		imageView3=(ImageView) getView(R.id.pic3);
		time=(TextView) getView(R.id.ff);
		repair_people=(TextView) getView(R.id.name);
		phone=(TextView) getView(R.id.phone);
		finish_time=(TextView) getView(R.id.finish);
		result=(TextView) getView(R.id.ee);
		money=(TextView) getView(R.id.money);
		
		Ra_quality=(RatingBar) getView(R.id.zhiliang);

		Ra_speed=(RatingBar) getView(R.id.speed);
		editText=(EditText) getView(R.id.edit_pingjia);
		submit=(Button) getView(R.id.btn_pingjia);
		unstrat=(LinearLayout) getView(R.id.un_start);
		finish=(LinearLayout) getView(R.id.ll_finish);
		jishixing=(RatingBar) getView(R.id.jishi);
		jiage=(RatingBar) getView(R.id.jiage);
	
	}
	@SuppressLint("NewApi")
	private void GetData(){
		 if(NetworkUtil.isOnline(mContext)){
		 String url="";
		 Map<String, String>map=new HashMap<String, String>();
		 map.put("accessId", "YOUR_ACCESS_ID");
		 map.put("repairWorkId", intent.getStringExtra("id"));
		 System.out.println("id的值"+intent.getStringExtra("id"));
		 try {
			 // The fields go into the URL query string with the signature appended, and the post
			 // itself carries no body.
			 url=Constant.MyrepaireMessage+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
		} catch (Exception e) {}
		 System.out.println("报修单详情"+url);
		 AsyncHttpClient client=new AsyncHttpClient();
		 client.post(url, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1,
					byte[] responseBody) {
				System.out.println("报修单详情"+new String(responseBody));
				try {
					JSONObject jsonObject=new JSONObject(new String(responseBody));
					JSONObject object=new JSONObject(jsonObject.getString("data"));
					// 待受理 hides both sections, 维修派单 shows only un_start, and 维修完成 shows both. Any
					// other state name, including 已评价, leaves the visibility set by the layout.
					if(object.getString("stateName").equals("待受理")){
						unstrat.setVisibility(View.GONE);
						finish.setVisibility(View.GONE);
					}
					if(object.getString("stateName").equals("维修派单")){
						unstrat.setVisibility(View.VISIBLE);
						finish.setVisibility(View.GONE);
					}
					if(object.getString("stateName").equals("维修完成")){
						unstrat.setVisibility(View.VISIBLE);
						finish.setVisibility(View.VISIBLE);
					}
					repair_connect.setText(object.getString("repairContent"));
					isfinnish=object.getString("stateName");
					// If repairRunList is missing this throws, jumps to the outer catch, and skips
					// every field below.
					JSONArray runlist=object.getJSONArray("repairRunList");
					
					//获取图片列表，显示图片
					try {
						JSONArray imgaArray=object.getJSONArray("imgList");
						IMAGES=new String[imgaArray.length()];
						// The loop body repeats the same assignments on each pass, chosen by the
						// array length. Zero images leaves IMAGES empty, and more than three sets
						// no thumbnail and leaves every entry null.
						for(int i=0;i<imgaArray.length();i++){
							if(imgaArray.length()==1){
								imageView1.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(0).getString("imgUrlFull"), imageView1, options);
								IMAGES[0]= imgaArray.getJSONObject(0).getString("imgUrlFull");
							}
							if(imgaArray.length()==2){
								imageView1.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(0).getString("imgUrlFull"), imageView1, options);
								IMAGES[0]= imgaArray.getJSONObject(0).getString("imgUrlFull");
								imageView2.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(1).getString("imgUrlFull"), imageView2, options);
								IMAGES[1]= imgaArray.getJSONObject(1).getString("imgUrlFull");
							}
							// With three images the views show entries 1, 2, 0, and IMAGES is
							// filled in that same order.
							if(imgaArray.length()==3){
								imageView1.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(1).getString("imgUrlFull"), imageView1, options);
								IMAGES[0]= imgaArray.getJSONObject(1).getString("imgUrlFull");
								imageView2.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(2).getString("imgUrlFull"), imageView2, options);
								IMAGES[1]= imgaArray.getJSONObject(2).getString("imgUrlFull");
								imageView3.setVisibility(View.VISIBLE);
								imageLoader.displayImage(imgaArray.getJSONObject(0).getString("imgUrlFull"), imageView3, options);
								IMAGES[2]= imgaArray.getJSONObject(0).getString("imgUrlFull");
							}
						}
					} catch (Exception e) {}
					// A separate try lets a missing repairman name skip only this one field.
					try {
						repair_people.setText(object.getString("repairmanName"));
					} catch (Exception e) {
					}
					
					try {
						phone.setText(object.getString("mobileNo"));
						// Entry 0 of the run list supplies the start time and entry 1 the finish
						// time and result. With fewer than two entries the rest of this block,
						// including the rated-state lock, is skipped.
						time.setText(TimetoData(runlist.getJSONObject(0).getString("starttimeStamp")));
						finish_time.setText(TimetoData(runlist.getJSONObject(1).getString("starttimeStamp")));
						money.setText(object.getString("cost"));
					
					
						result.setText(runlist.getJSONObject(1).getString("runContent"));
						// A ticket marked 已评价 shows its saved ratings as read-only and hides the
						// submit button.
						if(object.getString("stateName").equals("已评价")){
						editText.setEnabled(false);
						editText.setText("");
						
						JSONArray pingjia=object.getJSONArray("repairResult");
						submit.setVisibility(View.GONE);
							// Scores are read by position 0 to 3, matching the indices
							// SubmitPingjia sends in "sorce".
							Ra_quality.setRating(pingjia.getJSONObject(0).getInt("score"));
							Ra_speed.setRating(pingjia.getJSONObject(1).getInt("score"));
						jishixing.setRating(pingjia.getJSONObject(2).getInt("score"));
						jiage.setRating(pingjia.getJSONObject(3).getInt("score"));
						// Indicator mode stops the user from changing the shown scores.
						Ra_quality.setIsIndicator(true);
						Ra_speed.setIsIndicator(true);
						jishixing.setIsIndicator(true);
						 jiage.setIsIndicator(true);
						// A saved comment replaces the cleared text and stays read-only.
						if(!object.getString("userRecontent").equals("")){
							editText.setText(object.getString("userRecontent"));
						editText.setEnabled(false);
						submit.setVisibility(View.GONE);}
					}
					} catch (Exception e) {
					}
					
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
			
				
			
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failed detail request goes to the base class handler, and the views keep their
				// layout defaults.
				GetFail();
			}});
		 }else{
			 showNoNet();
		 }
			 
	}
		 /**
		  * This is an inner class, so it reads the activity's IMAGES and isfinnish at the moment
		  * of each tap.
		  */
		 class ReportClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				
				if(view.getId()==R.id.pic1){
					// A local intent: the field keeps the launching intent, whose "id" the rating sends.
					Intent intent=new Intent(mContext,ImagePageShowActivity.class);
					// The whole URL array goes with the tapped position as a string, so the pager
					// can open at that image.
					intent.putExtra(Constant.IMAGES, IMAGES);
					intent.putExtra("posite","0");
					startActivity(intent);
				}
			
				if(view.getId()==R.id.pic2){
					Intent intent=new Intent(mContext,ImagePageShowActivity.class);
					intent.putExtra(Constant.IMAGES, IMAGES);
					intent.putExtra("posite","1");
					startActivity(intent);
				}
				if(view.getId()==R.id.pic3){
					Intent intent=new Intent(mContext,ImagePageShowActivity.class);
					intent.putExtra(Constant.IMAGES, IMAGES);
					intent.putExtra("posite","2");
					startActivity(intent);
				}
				if(view.getId()==R.id.btn_pingjia){
					// Only 维修完成 leads to a submit. 已评价 gets its own toast, and any other value,
					// including the empty one before loading, asks the user to finish the repair
					// first.
					if(isfinnish.equals("已评价")){
						showToast("您已经评价过了");
					}else if(!isfinnish.equals("维修完成")&&!isfinnish.equals("已评价")){
						showToast("请先完成维修再来评价");
					}else if(isfinnish.equals("维修完成")){
						SubmitPingjia();
					}
					
				}
			
			}
		 }
}
