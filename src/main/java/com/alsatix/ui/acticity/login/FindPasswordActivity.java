/*
 * Lets a user reset a forgotten password by phone: one button asks the server to send an SMS
 * verification code to the entered number, and the other submits the phone, code and new password.
 * Both requests carry the access id and a sign that ZDevMD5Utils.getMd5 computes over the same map
 * of fields. A successful code request starts a 60-second countdown that locks the code button. A
 * successful reset opens MainActivity. Initview must run before Addlisten, because the listeners
 * read the fields it assigns.
 */
package com.alsatix.ui.acticity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
	EditText phone,code,newword,orderword;
	TextView btn_code;
	Button btn_order;
	Context mContext;
	/**
	 * Created once in Initview and reused, so each successful code request restarts the same
	 * countdown.
	 */
	private TimeCount time; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_layout);
		Initview();
		Addlisten();
	}
	
	private void Initview(){
		mContext=this;
		setTitle("找回密码");
		phone=(EditText) getView(R.id.phone);
		code=(EditText) getView(R.id.short_message);
		newword=(EditText) getView(R.id.word);
		orderword=(EditText) getView(R.id.order_word);
		btn_code=(TextView) getView(R.id.btn_code);
		btn_order=(Button) getView(R.id.btn_login);
		// 60000 ms in total with a tick every 1000 ms gives about 60 button updates before
		// onFinish unlocks the button.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
	}
	private void Addlisten(){
		btn_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Isphone checks the number locally first, so an invalid entry never reaches the
				// network.
				if(!Isphone(phone.getText().toString())){
        			// 表示手机号码有误
        			showToast("您输入的手机号码不正确");
        		}else{
        			GetCode();
        		}
			}
		});
		btn_order.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// NUlledit returns true when something is wrong, so the reset request is sent only
				// when it returns false.
				if(!NUlledit()){
					UpDate();
				}else{
					// Each check runs on its own instead of stopping at the first one, so one
					// click can request several toasts. For example, an empty confirmation with a
					// filled new password triggers both 请确定密码 and 两次输入密码不一致.
					if(orderword.getText().toString().equals("")){
						showToast("请确定密码");
					}
						if(!orderword.getText().toString().equals(newword.getText().toString())){
							showToast("两次输入密码不一致");
						}
						if(newword.getText().toString().equals("")){
							showToast("请输入密码");
						}
						if(code.getText().toString().equals("")){
							showToast("请输入验证码");
						}
						if(!Isphone(phone.getText().toString())){
		        			// 表示手机号码有误
		        			showToast("手机号码有误");
		        		}
				}
			}

			// Returns true for an invalid phone, an empty code or an empty new password. Otherwise
			// the two passwords must match and the confirmation must not be empty. Example: new
			// abc and confirm abd returns true at the mismatch branch.
			private boolean NUlledit() {
				if(!Isphone(phone.getText().toString())||CheckEditViewNull(code)||CheckEditViewNull(newword)){
					return true;
				}else{
					if(newword.getText().toString().equals(orderword.getText().toString())){
						return CheckEditViewNull(orderword);
					}else{
						return true;
					}
				}
			}
			private void UpDate(){
				if(NetworkUtil.isOnline(mContext)){
	    			// The sign is computed over this exact map, so any field added to the request
	    			// must be put here before getMd5 is called.
	    			HashMap<String, String> map=new HashMap<String, String>();
	    			map.put("accessId", "YOUR_ACCESS_ID");
	    			map.put("mobileNo", phone.getText().toString());
	    			map.put("validateCode", code.getText().toString());
	    			map.put("newPassword", newword.getText().toString());
	    			RequestParams params=new RequestParams(map);
	    			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
	    			AsyncHttpClient client=new AsyncHttpClient();
	    			client.post(Constant.FindPassword,params,new AsyncHttpResponseHandler(){
	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers,
	    						byte[] responseBody) {
	    					try {
	    						// The reply must hold a header object whose state 0000 means
	    						// success. Any other state shows the server's msg, and a parse
	    						// error is swallowed with no feedback.
	    						JSONObject jo=new JSONObject(new String(responseBody));
	    						JSONObject jheader= new JSONObject(jo.getString("header"));
	    						if(jheader.getString("state").equals("0000")){
	    							showToast("修改成功");
	    							Intent intent=new Intent(mContext,MainActivity.class);
			    	        		startActivity(intent);
	    						}else{
	    							showToast(jheader.getString("msg"));
	    						}
	    					} catch (Exception e) {
	    						
	    					}
	    				}
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,
	    						byte[] responseBody, Throwable error) {
	    					// HTTP or connection errors go to GetFail instead of a local toast.
	    					GetFail();
	    				}
	    			});
				}else{
					showNoNet();
				}
			}
		});
	}
	//请求服务器获取验证码
	private void GetCode(){
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
    	map.put("accessId", "YOUR_ACCESS_ID");
    	map.put("mobileNo", phone.getText().toString());
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client=new AsyncHttpClient();
			// Unlike UpDate, the fields travel in the URL: the ordered map as encoded by
			// ZDevMD5Utils.PJ, followed by the sign over the same map.
			String url=Constant.GetfINDkey+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("获取验证码"+new String(responseBody));
					// The countdown starts only after the server answers successfully. On failure
					// the button stays usable and only a log line is printed.
					time.start();//开始计时
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					System.out.println("获取验证码失败");
				}
			});
		}else{
			showToast("当前无网络连接");
		}
	}
	/**
	 * Locks the code button: it stays unclickable while the timer ticks and becomes usable again
	 * with new text when the time runs out.
	 */
	class TimeCount extends CountDownTimer {       
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
        }    
        @Override    
        public void onFinish() {//计时完毕时触发    
        	btn_code.setText("重新验证");    
        	btn_code.setClickable(true);    
        }    
        @Override    
        public void onTick(long millisUntilFinished){//计时过程显示    
        	btn_code.setClickable(false);   
        	// Integer division drops the fraction, so 59400 ms left shows 请等待59秒.
        	btn_code.setText("请等待" + millisUntilFinished / 1000+"秒");       
        }    
    }  
}
