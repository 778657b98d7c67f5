/*
 * Adapts the game's SDK_Interface calls to the FastSdk channel library and reports results back
 * through QYMainActivity.mQYMainActivity.DoCallBack as a callback name, a success flag and a text
 * payload. Activity lifecycle methods are forwarded to FastSdk. onCreate starts SDK init, and only
 * its success callback registers the login listener and records the BI channel that later uploads
 * use. Pay, user-data and special log-point requests are wrapped in Messages and carried out by
 * the inner Handler. ExecCmd dispatches named commands, most of which call numbered FastSdk
 * special functions only on the "qqhulian" channel. Tracking events and a repeating beat are sent
 * as HTTP GET requests through HttpUtlis, with zone ids built by GetZoneID.
 */
package com.pridevio.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;

import com.hoolai.open.fastaccess.channel.ExitCallback;
import com.hoolai.open.fastaccess.channel.FastSdk;
import com.hoolai.open.fastaccess.channel.InitCallback;
import com.hoolai.open.fastaccess.channel.PayCallback;
import com.hoolai.open.fastaccess.channel.PayParams;
import com.hoolai.open.fastaccess.channel.UserLoginResponse;
import com.hoolai.open.fastaccess.channel.callback.CommonCallback;
import com.hoolai.open.fastaccess.channel.callback.LoginCallback;
import com.pridevio.game.http.HttpUtlis;
import com.pridevio.game.http.OnResponseListner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDK_HuLai  implements SDK_Interface {
	
	/**
	 * Message codes for the inner handler. Every message carries its JSON text in the Bundle under
	 * the key "jsonStr", and handleMessage reads it back under that same key.
	 */
	private static final int HANDLER_PAY = 0x01;
	private static final int HANDLER_UPLOADUSERINFO = 0x02;
	private static final int HANDLER_UPLOADSPECLOGPOINT = 0x63;
	/**
	 * Static, so it is shared by every instance. It stays "" until onInitSuccess stores the SDK's
	 * init JSON, which means a failed init leaves it empty.
	 */
	private static String onInitSuccessJson = "";
	/**
	 * Created with no explicit Looper, so it binds to the looper of the thread that constructs
	 * this object. Pay, UploadUserData and UploadSpeciallLogPoint post here, so their SDK work
	 * runs on that thread whichever thread called them. Codes not listed fall through with no
	 * action.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String jsonStr = "";
			Bundle b = null;
			switch (msg.what) {
			case HANDLER_PAY:
				b = msg.getData();
				jsonStr = b.getString("jsonStr");
				PayHandler(jsonStr);
				ToolActivity.Logger("Pay Handler："+ jsonStr);
				break;
			case HANDLER_UPLOADUSERINFO:
				b = msg.getData();
				jsonStr = b.getString("jsonStr");
				UploadUserDataHandler(jsonStr);
				ToolActivity.Logger("HANDLER UPLOADUSERINFO："+ jsonStr);
				break;
			case HANDLER_UPLOADSPECLOGPOINT:
				b = msg.getData();
				jsonStr = b.getString("jsonStr");
				UploadSpeciallLogPointHander(jsonStr);
				ToolActivity.Logger("HANDLER UPLOADSPECLOGPOINT："+ jsonStr);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void Login(String jsonStr) {
		// Login only starts the SDK flow on the UI thread. The result arrives through the
		// LoginCallback that setLoginCallback registers, and that happens only after init has
		// succeeded.
		QYMainActivity.mActivity.runOnUiThread(new Runnable(){
			@Override
            public void run() {
				FastSdk.login(QYMainActivity.mContext, null);
            }
        });

		
	}
	
	/**
	 * Written only by the InitCallback in onCreate: 1 after onInitSuccess, 2 after onInitFail.
	 */
	private int iniStatus = 0;
	/**
	 * Filled from the "biChannel" key of the init JSON. It is sent as "creative" in BI and beat
	 * uploads and as download_from in the BI extra field, and it stays "" if the key is absent or
	 * the JSON cannot be parsed.
	 */
	private String hulaiBIChannel = "";
	@Override
	public void	DoInit(){
		// A status of 0 means init has not finished yet. Nothing is sent back then, because
		// onInitSuccess and onInitFail report DoInit by themselves. Status 1 is success and 2 is
		// failure. Only a late caller gets the stored result replayed here.
		if(iniStatus!=0){
			QYMainActivity.mQYMainActivity.DoCallBack("DoInit",iniStatus==1,""+iniStatus);
			// After a failed init this replays "", because onInitSuccessJson is only set on
			// success.
			QYMainActivity.mQYMainActivity.DoCallBack("onInitSuccessJson",true,onInitSuccessJson);
		}
	}
	
	@Override
	public void	Pay(String jsonStr){
		// Pay returns at once. The order is placed later by PayHandler on the handler's thread,
		// and the outcome comes back as a "Pay" callback.
		Message msg = Message.obtain();  
		msg.what = HANDLER_PAY;
		Bundle b = new Bundle();
		b.putString("jsonStr", jsonStr);
		msg.setData(b);
		handler.sendMessage(msg);  
	}
	
	/**
	 * Builds PayParams from the required keys ItemID, ItemName, Amount, Count and CustomParam. If
	 * any key is missing or has the wrong type, a JSONException is thrown, no order is sent, and
	 * an "Error" callback carries the exception text instead.
	 */
	private void PayHandler(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);

			PayParams payParams = new PayParams();
			// ItemID is read as an int and then turned into text, so a value such as 1001 becomes
			// "1001".
			payParams.setItemId(item.getInt("ItemID")+"");
			payParams.setItemName(item.getString("ItemName"));
			payParams.setAmount(item.getInt("Amount"));
			payParams.setCount(item.getInt("Count"));
			payParams.setCallbackInfo(item.getString("CustomParam"));

			// The SDK's onSuccess and onFail texts are passed through unchanged as the payload of
			// the "Pay" callback.
			FastSdk.pay(QYMainActivity.mActivity, payParams, new PayCallback() {
				@Override
				public void onSuccess(String s) {
					QYMainActivity.mQYMainActivity.DoCallBack("Pay",true,s);
				}

				@Override
				public void onFail(String s) {
					QYMainActivity.mQYMainActivity.DoCallBack("Pay",false,s);
				}
			});

		}catch(Exception e){
			ToolActivity.Logger(e.toString());
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false, e.toString());
		}

	}
	@Override
	public void	Logout(String jsonStr){
		 QYMainActivity.mActivity.runOnUiThread(new Runnable(){  
	            public void run() {
	            	FastSdk.logout(QYMainActivity.mContext,null);
	            }  
	        }); 
		
	}
	
	@Override
	public String UploadUserData(String jsonStr){

		Message msg = Message.obtain();  
		msg.what = HANDLER_UPLOADUSERINFO;
		Bundle b = new Bundle();
		b.putString("jsonStr", jsonStr);
		msg.setData(b);
		handler.sendMessage(msg);  
		// The upload runs later on the handler's thread, so the caller always gets null and never
		// learns the outcome here.
		return null;
	}

	/**
	 * Builds the extended role data map for FastSdk.setUserExtData. The keys _id, ActorID,
	 * ActorName, ActorLevel, SID, ServerName, balance, vip and partyName are all required, and a
	 * missing one aborts the call with an "Error" callback.
	 */
	public void UploadUserDataHandler(String jsonStr){
		try{
			Map<String, String> userExtData = new HashMap<String, String>();
			JSONObject item = new JSONObject(jsonStr);
			String _id = item.getString("_id");
			// Maps the event name to an ACTION code: enterServer gives 1, levelUp gives 2 and
			// createRole gives 3. Any other _id leaves ACTION out of the map, and the rest of the
			// data is still sent.
			switch(_id){
			case  "enterServer":
				userExtData.put("ACTION","1");
				break;
			case  "levelUp":
				userExtData.put("ACTION","2");
				break;
			case "createRole":
				userExtData.put("ACTION","3");
				break;
			}
			
	        userExtData.put("ROLE_ID",item.getLong("ActorID")+"");
	        userExtData.put("ROLE_NAME",item.getString("ActorName"));
	        userExtData.put("ROLE_LEVEL",item.getInt("ActorLevel")+"");
	        // The raw server id is combined with the configured pfid, so the SDK receives the
	        // composite zone id and not the SID itself.
	        userExtData.put("ZONE_ID",GetZoneID(item.getInt("SID")));
	        userExtData.put("ZONE_NAME",item.getString("ServerName"));
	        userExtData.put("BALANCE",item.getString("balance"));
	        userExtData.put("VIP",item.getString("vip"));
	        String partyName = item.getString("partyName");
	        // An empty party name is left out of the map rather than sent as "".
	        if(partyName.length()>0){
	        	userExtData.put("PARTY_NAME",partyName);
	        }
			FastSdk.setUserExtData(QYMainActivity.mQYMainActivity, userExtData);
		}catch(Exception e){
			ToolActivity.Logger(e.toString());
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false, e.toString());
		}		
	}

	@Override
	public void SetUserListener() {

	}

	@Override
	public String ExecCmd(String funcName, String jsonStr) {
		// Unknown command names fall through to the final return "". Only GetInitSuccessJson and
		// UploadBI return a value of their own.
		switch(funcName){

		case "GetInitSuccessJson":
			return onInitSuccessJson;
		case "JoinQQun":
			JoinQQun(jsonStr);
			break;
		case "GetHasBangQQun":
			GetHasBangQQun(jsonStr);
			break;
		case "BangQQun":
			BangQQun(jsonStr);
			break;
		case "UnBangQQun":
			UnBangQQun(jsonStr);
			break;
		case "OpenBuLuo":
			OpenBuLuo();
			break;
		case "OpenQQVip":
			OpenQQVip(jsonStr);
			break;
		case "ShareToQZone":
			ShareToQZone(jsonStr);
			break;
		case "ShareToQQ":
			ShareToQQ(jsonStr);
			break;
		case "AddQQFriend":
			AddQQFriend(jsonStr);
			break;
		case "ReqGetUserInfo":
			ReqGetUserInfo(jsonStr);
			break;
		case "CheckBangPaiInfo":
			CheckBangPaiInfo(jsonStr);
			break;
		case "StartBeat":
			StartBeat(jsonStr);
			break;
		case  "StopBeat":
			StopBeat();
			break;
		case "UploadBI":
			return UploadBI(jsonStr);
		case "UploadSpeciallLogPoint":
			UploadSpeciallLogPoint(jsonStr);
			break;
		}
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The two callbacks are the only place where iniStatus changes, and DoInit depends on that
		// to decide whether to replay the result.
		FastSdk.onCreate(QYMainActivity.mActivity,
				new InitCallback(){
						@Override
						public void onInitSuccess(String json) {
							onInitSuccessJson = json;
							ToolActivity.Logger("onInitSuccess:"+json);
							iniStatus = 1;
							// The login listener is registered only after success, so login
							// results are delivered only once init has succeeded.
							setLoginCallback();
							// DoInit is reported before biChannel is parsed, so hulaiBIChannel can
							// still be "" while the game is handling this callback.
							QYMainActivity.mQYMainActivity.DoCallBack("DoInit",iniStatus==1,""+iniStatus);
							try{
								JSONObject jsonObj = new JSONObject(json);
								if(jsonObj.has("biChannel")){
									hulaiBIChannel = jsonObj.getString("biChannel");
								}
							}catch(Exception e){
								ToolActivity.Logger(e.toString());
							}
						}

						@Override
						public void onInitFail(String s) {
							ToolActivity.Logger("onInitFail:"+s);
							iniStatus = 2;
							QYMainActivity.mQYMainActivity.DoCallBack("DoInit",false,""+iniStatus);
						}
					});
	}

	/**
	 * Translates SDK login events into "Login" (on failure), "LoginCallback" (on success) and
	 * "Logout" callbacks.
	 */
	private void setLoginCallback(){
		FastSdk.setLoginCallback(new LoginCallback() {
			@Override
			public void onLoginFailed(String s) {
				QYMainActivity.mQYMainActivity.DoCallBack("Login",false,s);
			}

			@Override
			public void onLoginSuccess(UserLoginResponse userLoginResponse) {

				// The product id comes from the channel info rather than from the login response.
				// It is sent together with the token, uid, channel and channel uid as one JSON
				// payload.
				Integer pid = FastSdk.getChannelInfo().getProductId();
				String access_token = userLoginResponse.getAccessToken();
				Long uid = userLoginResponse.getUid();
				String channel = userLoginResponse.getChannel();
				String channelUid = userLoginResponse.getChannelUid();

				try{
					JSONObject uj = new JSONObject();
					uj.put("productId", pid);
					uj.put("accessToken", access_token);
					uj.put("uid",uid);
					uj.put("channel", channel);
					uj.put("channelUid",channelUid);
					QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback",true,uj.toString());
				}catch(Exception e){
					ToolActivity.Logger(e.toString());
					QYMainActivity.mQYMainActivity.DoCallBack("Error",false, e.toString());
				}
			}

			@Override
			public void onLogout(Object... objects) {
				QYMainActivity.mQYMainActivity.DoCallBack("Logout",true,"{}");
			}
		});
	}

	@Override
	public void onResume() {
		FastSdk.onResume(QYMainActivity.mContext);
	}

	@Override
	public void onPause() {
		FastSdk.onPause(QYMainActivity.mContext);
	}

	@Override
	public void onStop() {
		FastSdk.onStop(QYMainActivity.mContext);
	}
	/**
	 * Makes the startup events below go out once per instance, even though onStart runs again each
	 * time the activity becomes visible.
	 */
	boolean hasLogInit = false;
	@Override
	public void onStart() {
		FastSdk.onStart(QYMainActivity.mContext);

		if(!hasLogInit){
			hasLogInit = true;
			try{
				JSONObject game_init = new JSONObject();
				game_init.put("action", "game_init");
				game_init.put("phylum", "4");
				game_init.put("classfield", "start");
				// Both log points pass through the handler and reach the SDK later. The two
				// UploadBI calls below run right away on the thread that called onStart.
				UploadSpeciallLogPoint(game_init.toString());
				
				JSONObject game_init_result = new JSONObject();
				game_init_result.put("action", "game_init_result");
				game_init_result.put("phylum", "5");
				game_init_result.put("classfield", "ok");
				UploadSpeciallLogPoint(game_init_result.toString());
				
				JSONObject bi_game_init = new JSONObject();
				bi_game_init.put("equipment", "early");
				bi_game_init.put("kingdom", "game_init");
				bi_game_init.put("phylum", "4");
				bi_game_init.put("classfield", "start");
				UploadBI(bi_game_init.toString());
				
				JSONObject bi_game_init_result = new JSONObject();
				bi_game_init_result.put("equipment", "early");
				bi_game_init_result.put("kingdom", "game_init_result");
				bi_game_init_result.put("phylum", "5");
				bi_game_init_result.put("classfield", "ok");
				UploadBI(bi_game_init_result.toString());
				
			}catch(Exception e){
				ToolActivity.Logger(e.toString());
			}
		}
	}

	@Override
	public void onRestart() {
		FastSdk.onRestart(QYMainActivity.mContext);
	}

	@Override
	public void onDestroy() {
		FastSdk.onDestroy(QYMainActivity.mContext);
	}

	@Override
	public void onNewIntent(Intent intent) {
		FastSdk.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FastSdk.onActivityResult(QYMainActivity.mContext, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FastSdk.onConfigurationChanged(QYMainActivity.mContext, newConfig);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		FastSdk.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		FastSdk.onBackPressed();

	}

	/**
	 * Always returns false, so the key event is never reported as consumed. The menu key does
	 * nothing, and any key other than back or menu is ignored.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				// The SDK decides how the exit happens. It either calls onExitSuccess directly or
				// hands off to onCustomExit so the game shows its own confirmation.
				FastSdk.exit(QYMainActivity.mContext, null, new ExitCallback() {
					@Override
					public void onExitSuccess(String s) {
						// Two BI events are started before the activity closes. After that, the
						// home screen is launched and the process is killed.
						ExitBI("exit_stop");
						ExitBI("exit_manual");

						QYMainActivity.mActivity.finish();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						QYMainActivity.mActivity.startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					@Override
					public void onCustomExit(String s) {
						// A modal confirm dialog that cannot be dismissed by back or by touching
						// outside it. The positive button runs the same steps as onExitSuccess,
						// and the negative button just closes the dialog.
						new android.app.AlertDialog.Builder(QYMainActivity.mContext).setTitle("退出游戏？")
								.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onExitSuccess(s);
							}
						}).setCancelable(false).show();
					}
				});
		}
		return false;
	}

	// zone id carries the platform id in the bits above the 16-bit server id
	public static String GetZoneID(int serverid){
		// The pfid comes from app config with "0" as the default. Text that is not a number makes
		// Integer.valueOf throw, and the calling method's catch block handles it.
		int pfid = Integer.valueOf(ToolActivity.GetAppConfig(QYMainActivity.mContext, "pfid","0"));
		// Worked example: pfid 3 and serverid 25 give (3 << 16) | 25 = 196608 | 25 = 196633. The
		// two parts can only be told apart again when serverid fits in 16 bits.
		int result = ((pfid<<16))|serverid;
		String rid = String.valueOf(result);
		ToolActivity.Logger("pfid:"+pfid+" serverid:"+serverid+"  ZoneID:"+rid);
		return rid;
	}
	
	
	/**
	 * Wraps one tracking event into the "equipment" metric payload and sends it by GET. The key
	 * "kingdom" is required; without it, item.get throws and an "Error" callback is sent. The
	 * method always returns "", whether the event is sent or fails.
	 */
	public String UploadBI(String  jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			JSONObject upload = new JSONObject();
			
			upload.put("udid", ToolActivity.GetIMEI());
			// With no SID, the clientid is the literal "0", both in the payload and in the URL.
			String sid = "0";
			if(item.has("SID")){
				sid =   GetZoneID(item.getInt("SID"));
			}
			upload.put("clientid",sid);
			String equipment = "early";
			if(item.has("equipment")){
				equipment = item.getString("equipment");
			}
			upload.put("equipment",equipment);
			// Every other field falls back to a default when its key is absent: equipment to
			// "early", phylum and classfield to "". The family, genus and value fields are always
			// sent empty.
			upload.put("kingdom",item.get("kingdom"));
			if(item.has("phylum")){
				upload.put("phylum",item.getString("phylum"));
			}
			else{
				upload.put("phylum","");
			}
			if(item.has("classfield")){
				upload.put("classfield",item.get("classfield"));
			}
			else{
				upload.put("classfield","");
			}
			
			upload.put("family","");
			upload.put("genus","");
			upload.put("value","");
			
			upload.put("simulator","0");
			upload.put("creative",hulaiBIChannel);	
			if(item.has("clientVersion")){
				upload.put("clientVersion",item.getString("clientVersion"));
			}
			
			upload.put("phone",ToolActivity.GetPlatformVersion());	
			upload.put("system",ToolActivity.GetAndroidVersion2());	
			
			long tsLong = System.currentTimeMillis();
			// The date and time are taken in Beijing time (Asia/Shanghai), whatever the device zone is. The ds parameter
			// uses the same date.
			Time t=new Time("Asia/Shanghai");
			t.setToNow();
			String date = ToolActivity.FormatDate(t);
			String time = ToolActivity.FormaTime(t);
			
			upload.put("eqDate",date);	
			upload.put("eqTime",time);
			
			String extra = "";
			extra += "ram:"+ToolActivity.GetRAMTotalSpace();
			extra += ",CPU:"+ToolActivity.getCpuName();
			extra += ",download_from:"+hulaiBIChannel;
			upload.put("extra",extra);	
			
			String uploadStr = upload.toString();
			
			String ip = "";
			if(item.has("ip")){
				ip =  item.getString("ip");
			}
			
			// The endpoint, snid and gameid are read from app config on every call, each with its
			// own default.
			String hulaiBIURL = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiBIURL","http://203.0.113.10/tracking/");
			String hulaiSNID = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiSNID","YOUR_SNID");
			String hulaiGAMEID = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiGAMEID","YOUR_GAME_ID");
			String url = hulaiBIURL+"?snid="+hulaiSNID+"&gameid="+hulaiGAMEID;
			url +="&metric=equipment";
			url +="&clientid="+sid;
			url +="&ip="+ip;
			url +="&ds="+date;
			url +="&jsonString="+uploadStr;
			// Only spaces are escaped. The JSON payload is otherwise appended to the query string
			// exactly as produced.
			url = url.replace(" ", "%20");
			ToolActivity.Logger("equipment上报url："+url);
			
			// Success and failure of the request are only logged. Neither one reaches the game
			// through DoCallBack.
			HttpUtlis.getRequest(url, null, new OnResponseListner() {
				
				@Override
				public void onSucess(String response) {
					ToolActivity.Logger("胡来上报成功:"+response);
				}
				
				@Override
				public void onError(String error) {
					ToolActivity.Logger("胡来上报失败:"+error);
				}
			});
			
			
		}catch(Exception e){
			ToolActivity.Logger(e.toString());
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false, e.toString());
		}
		return "";
	}
	
	/**
	 * Sends a BI event that has only a kingdom, so every other field takes its default from
	 * UploadBI, including clientid "0" because there is no SID.
	 */
	private void ExitBI(String kingdom){
		try{
			JSONObject obj = new JSONObject();
			obj.put("kingdom",kingdom);
			String str = obj.toString();
			UploadBI(str);
		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	/**
	 * Beat state, shared between the handler thread and the worker threads. UploadBeat reads
	 * beatJsonStr at the moment it runs, so a later StartBeat changes the data that pending beats
	 * send.
	 */
	private String beatJsonStr;
	private Runnable beatRunnable;
	/**
	 * The interval is 3 * 60 * 1000 = 180000 ms, which is three minutes.
	 */
	private long beatHowLong = 3*60*1000;
	/**
	 * Sends one beat at once on a new thread, then one every beatHowLong through the handler. The
	 * runnable is created once and reused, and each run posts the next one before it starts its
	 * upload.
	 */
	public void StartBeat(String jsonStr){
		beatJsonStr = jsonStr;
		if(beatRunnable == null){
			// reschedules itself, then uploads the beat off the main thread
			beatRunnable =new Runnable() {
				
				@Override
				public void run() {
					ToolActivity.Logger("执行Beat");
					handler.postDelayed(beatRunnable, beatHowLong);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							UploadBeat();
						}
					}).start();
				}
			};
		}
		
		// Removes any pending run so that after a restart only one self-posting chain is queued.
		if(beating){
			StopBeat();
		}
		
		handler.postDelayed(beatRunnable, beatHowLong);
		
		beating = true;
		ToolActivity.Logger("开始Beat");
		
		// This first beat does not wait for the delay. It runs on its own thread so that the
		// network work stays off the handler's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UploadBeat();
			}
		}).start();
	}
	private boolean beating = false;
	/**
	 * Does nothing unless a beat is running. Removing the callback stops future beats, but an
	 * upload thread that has already started still finishes.
	 */
	public void StopBeat(){
		if(beating){
			beating = false;
			if(beatRunnable!=null){
				handler.removeCallbacks(beatRunnable);
			}
			ToolActivity.Logger("停止 Beat");
		}
	}
	
	/**
	 * Needs the keys userId, SID and ip in beatJsonStr. A missing key or a null beatJsonStr makes
	 * the JSON code throw, and that is only logged, with no "Error" callback, unlike UploadBI.
	 */
	private void UploadBeat(){
		try{
			JSONObject item = new JSONObject(beatJsonStr);
			JSONObject upload = new JSONObject();
			upload.put("userId",item.getString("userId"));
			upload.put("udid",ToolActivity.GetIMEI());
			
			// The same pfid and SID composition as in UploadBI, so beat and BI uploads report the
			// same clientid.
			String sid =   GetZoneID(item.getInt("SID"));
			
			upload.put("clientid",sid);
			upload.put("ip",item.getString("ip"));
			upload.put("creative",hulaiBIChannel);
			
			// Uses the same Asia/Shanghai clock as UploadBI, but the fields here are named date
			// and time rather than eqDate and eqTime.
			Time t=new Time("Asia/Shanghai");
			t.setToNow();
			String date = ToolActivity.FormatDate(t);
			String time = ToolActivity.FormaTime(t);		
			upload.put("date",date);
			upload.put("time",time);
			
			upload.put("extra","");
			upload.put("kingdom","");
			upload.put("phylum","");
			upload.put("classfield","");
			upload.put("family","");
			upload.put("genus","");
			upload.put("value","");
			
			String uploadStr = upload.toString();
			
			// Reads hulaiBeatURL for the endpoint, while snid and gameid share their config keys
			// with UploadBI. The metric is "Beat".
			String hulaiBeatURL = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiBeatURL","http://203.0.113.10/tracking/");
			String hulaiSNID = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiSNID","YOUR_SNID");
			String hulaiGAMEID = ToolActivity.GetAppConfig(QYMainActivity.mContext, "hulaiGAMEID","YOUR_GAME_ID");
			String url = hulaiBeatURL+"?snid="+hulaiSNID+"&gameid="+hulaiGAMEID;
			url +="&metric=Beat";
			url +="&clientid="+sid;
			url +="&ip="+item.getString("ip");
			url +="&ds="+date;
			url +="&jsonString="+uploadStr;
			url = url.replace(" ", "%20");
			ToolActivity.Logger("beat上报url："+url);
			HttpUtlis.getRequest(url, null, new OnResponseListner() {
				
				@Override
				public void onSucess(String response) {
					ToolActivity.Logger("beat上报成功:"+response);
				}
				
				@Override
				public void onError(String error) {
					ToolActivity.Logger("beat上报失败:"+error);
				}
			});
			
	
		}catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
		
		
	}
	
	/**
	 * Queues the log point for the handler, so onStart and other callers return before the SDK
	 * receives it.
	 */
	private void UploadSpeciallLogPoint(String jsonStr){
		Message msg = Message.obtain();  
		msg.what = HANDLER_UPLOADSPECLOGPOINT;
		Bundle b = new Bundle();
		b.putString("jsonStr", jsonStr);
		msg.setData(b);
		handler.sendMessage(msg);  
	}
	
	/**
	 * Only action, phylum and classfield are required. Every other field is added only when its
	 * key is present and its text is not empty.
	 */
	private void UploadSpeciallLogPointHander(String jsonStr){
		try{
			ToolActivity.Logger("UploadSpeciallLogPoint："+jsonStr);
			Map<String, String> userExtData = new HashMap<String, String>();
			JSONObject item = new JSONObject(jsonStr);
			userExtData.put("ACTION",item.getString("action"));
			userExtData.put("PHYLUM",item.getString("phylum"));
			userExtData.put("CLASSFIELD",item.getString("classfield"));
			if(item.has("ActorID")){
				// On Android, getString also returns numbers as text, so an id sent as a number is
				// accepted. The appended +"" changes nothing.
				String actorId = item.getString("ActorID")+"";
				if(actorId.length()>0){
				userExtData.put("ROLE_ID", actorId);
				}
			}
			
			if(item.has("ActorName")){
				String actorName = item.getString("ActorName");
				if(actorName.length()>0){
					userExtData.put("ROLE_NAME",actorName);
				}
			}
			
			if(item.has("ActorLevel")){
				String actorLevel = item.getString("ActorLevel")+"";
				if(actorLevel.length()>0){
					userExtData.put("ROLE_LEVEL",actorLevel);
				}
			}
			
			if(item.has("SID")){
				String serverId = item.getString("SID")+"";
				if(serverId.length()>0){
					// A SID whose text is not an integer makes Integer.valueOf throw. No data is
					// sent then, and an "Error" callback is raised.
					String tmpSid =   GetZoneID(Integer.valueOf(serverId));
		        	userExtData.put("ZONE_ID",tmpSid);
		        }
			}
			
			if(item.has("ServerName")){
				String zoneName =  item.getString("ServerName");
				if(zoneName.length()>0){
					userExtData.put("ZONE_NAME",zoneName);
				}
			}
			
			if(item.has("balance")){
				String balance =  item.getString("balance");
				if(balance.length()>0){
					userExtData.put("BALANCE",balance);
				}
			}
			
			if(item.has("vip")){
				String vip =  item.getString("vip");
				if(vip.length()>0){
					userExtData.put("VIP",vip);
				}
			}
			
			if(item.has("partyName")){
				String partyName =  item.getString("partyName");
				if(partyName.length()>0){
					userExtData.put("PARTY_NAME",partyName);
				}
			}
			
			FastSdk.setUserExtData(QYMainActivity.mQYMainActivity, userExtData);
		}catch(Exception e){
			ToolActivity.Logger(e.toString());
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false, e.toString());
		}
	}
	
	/**
	 * This and the following QQ helpers share one guard: the call goes to FastSdk only when the
	 * channel is "qqhulian" and the SDK's special function code map has a non-empty entry for the
	 * code. Otherwise they return silently, with no callback to the game.
	 */
	private void BangQQun(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String guid = item.getString("guid");
			String guidName = item.getString("guidName");
			String sid = item.getString("SID");
			String roleId = item.getString("actorId");

			// The values read above must all be present, or a JSONException ends the method before
			// this check. That exception is only logged.
			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(41))) {
				FastSdk.invokeSpecialFunction(41,guid,sid,guidName,roleId);
			}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	/**
	 * Same arguments and guard as BangQQun, but it calls special function 42 and reports nothing
	 * back.
	 */
	private void JoinQQun(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String guid = item.getString("guid");
			String guidName = item.getString("guidName");
			String sid = item.getString("SID");
			String roleId = item.getString("actorId");

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(42))) {
				FastSdk.invokeSpecialFunction(42,guid,sid,guidName,roleId);
			}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	/**
	 * Sends exactly one "GetHasBangQQunCallback" with payload "{}" for each SDK reply. The flag is
	 * true only when the reply shows code 43, success, at least two values, a String second value
	 * and a Boolean true first value.
	 */
	private void GetHasBangQQun(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String guid = item.getString("guid");
			String guidName = item.getString("guidName");
			String sid = item.getString("SID");
			String roleId = item.getString("actorId");

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(43))) {
				FastSdk.invokeSpecialFunction(43, guid, sid, guidName, roleId, new CommonCallback() {
					@Override
					public void process(int i, boolean b, Object... objects) {
						if(43==i && b){

							// A reply with fewer than two values, or with a second value that is
							// not a String, is reported as false even when the first value is
							// true.
							if(objects!=null && objects.length>1 && objects[1] instanceof String) {
								if (objects[0] != null && objects[0] instanceof Boolean && (boolean) objects[0])
								{
									QYMainActivity.mQYMainActivity.DoCallBack("GetHasBangQQunCallback", true, "{}");
								}
								else{
									QYMainActivity.mQYMainActivity.DoCallBack("GetHasBangQQunCallback", false, "{}");
								}
							}
							else{
								QYMainActivity.mQYMainActivity.DoCallBack("GetHasBangQQunCallback", false, "{}");
							}
						}
						else{
							QYMainActivity.mQYMainActivity.DoCallBack("GetHasBangQQunCallback", false, "{}");
						}
					}
				});
			}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	/**
	 * Works like GetHasBangQQun with code 44, but it does not check the type of the second reply
	 * value.
	 */
	private void UnBangQQun(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String guid = item.getString("guid");
			String guidName = item.getString("guidName");
			String sid = item.getString("SID");
			String roleId = item.getString("actorId");

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(44))) {
				FastSdk.invokeSpecialFunction(44, guid, sid, guidName, roleId, new CommonCallback() {
					@Override
					public void process(int i, boolean b, Object... objects) {
						if(44==i && b){
							if(objects!=null && objects.length>1){
								if (objects[0] != null && objects[0] instanceof Boolean && (boolean) objects[0])
								{
									QYMainActivity.mQYMainActivity.DoCallBack("UnBangQQunCallback", true, "{}");
								}
								else{
									QYMainActivity.mQYMainActivity.DoCallBack("UnBangQQunCallback", false, "{}");
								}
							}
							else{
								QYMainActivity.mQYMainActivity.DoCallBack("UnBangQQunCallback", false, "{}");
							}
						}
						else{
							QYMainActivity.mQYMainActivity.DoCallBack("UnBangQQunCallback", false, "{}");
						}
					}
				});
			}
		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	/**
	 * Passes account, actorName and mark to special function 31. It sends no callback, and a
	 * missing key is only logged.
	 */
	private void AddQQFriend(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String account = item.getString("account");
			String actorName = item.getString("actorName");
			String mark = item.getString("mark");

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(31))) {
				FastSdk.invokeSpecialFunction(31, account, actorName, mark);
			}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	
	
	/**
	 * Reports "ShareToQQCallback" as true only when the reply shows code 13, success and a String
	 * first value. Every other reply reports false.
	 */
	private void ShareToQQ(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String title = item.getString("title");
			String content = item.getString("content");
			String url = item.getString("url");
			String fileName  = item.getString("fileName");

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(13))) {
				FastSdk.invokeSpecialFunction(13,title,content,url,fileName, new CommonCallback() {
					@Override
					public void process(int i, boolean b, Object... objects) {
						if(13==i && b){

							if(objects!=null && objects.length>0 && objects[0] instanceof String){
								QYMainActivity.mQYMainActivity.DoCallBack("ShareToQQCallback",true,"{}");
							}
							else{
								QYMainActivity.mQYMainActivity.DoCallBack("ShareToQQCallback",false,"{}");
							}
						}
						else{
							QYMainActivity.mQYMainActivity.DoCallBack("ShareToQQCallback",false,"{}");
						}
					}
				});
			}
		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	
	private void ShareToQZone(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			String title = item.getString("title");
			String content = item.getString("content");
			String url = item.getString("url");
			// The QZone share takes the file name wrapped in a one-element array, while the QQ
			// share passes the plain String.
			String[] fileName  = new String[]{item.getString("fileName")};

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(22))) {
				FastSdk.invokeSpecialFunction(22,title,content,url,fileName, new CommonCallback() {
					@Override
					public void process(int i, boolean b, Object... objects) {
						if(22==i && b){

							if(objects!=null && objects.length>0 && objects[0] instanceof String){
								QYMainActivity.mQYMainActivity.DoCallBack("ShareToQZoneCallback",true,"{}");
							}
							else{
								QYMainActivity.mQYMainActivity.DoCallBack("ShareToQZoneCallback",false,"{}");
							}
						}
						else{
							QYMainActivity.mQYMainActivity.DoCallBack("ShareToQZoneCallback",false,"{}");
						}
					}
				});
			}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	
	/**
	 * Takes no input, so unlike the other helpers there is no JSON parsing here that could throw.
	 */
	private void OpenBuLuo(){

			if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
					&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(51))) {
				FastSdk.invokeSpecialFunction(51);
			}

	}
	
	private void OpenQQVip(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);

				String vip = item.getString("vip");
				String month = item.getString("month");
				String aid = item.getString("aid");

				if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
						&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(52))) {
					FastSdk.invokeSpecialFunction(52, vip, month, aid);
				}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
	}
	
	
	
	
	
	/**
	 * Runs two independent queries, code 1 and code 2, under the same channel guard. Each one
	 * calls back only when it succeeds with a String first value, and a failure produces no
	 * callback at all.
	 */
	private void ReqGetUserInfo(String jsonStr){

		if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
				&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(1))) {
			FastSdk.invokeSpecialFunction(1, new CommonCallback() {
				@Override
				public void process(int i, boolean b, Object... objects) {
					if (1 == i && b) {
						if (objects != null && objects.length > 0 && objects[0] instanceof  String){
							QYMainActivity.mQYMainActivity.DoCallBack("GetQQInfoCallback", true, objects[0].toString());
						}
							
					}
				}
			});
		}
		if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
				&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(2))) {
			FastSdk.invokeSpecialFunction(2, new CommonCallback() {
				@Override
				public void process(int i, boolean b, Object... objects) {
					if (2 == i && b) {
						if (objects != null && objects.length > 0) {
							if (objects[0] instanceof  String) {
							QYMainActivity.mQYMainActivity.DoCallBack("GetQQVIPInfoCallback", true, objects[0].toString());
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Calls back only when the reply succeeds with an Integer first value and at least two values.
	 * The number is then sent as text, for example 3 becomes "3", and any other reply produces no
	 * callback.
	 */
	private void CheckBangPaiInfo(String jsonStr){
		try{
			JSONObject item = new JSONObject(jsonStr);
			
			String guid = item.getString("guid");
			String SID = item.getString("SID");

				if (FastSdk.getChannelInfo().getChannel().equals("qqhulian")
						&& !TextUtils.isEmpty((CharSequence) FastSdk.getSpecialFunctionCodes().get(45))) {
					FastSdk.invokeSpecialFunction(45, guid, SID, new CommonCallback() {


						@Override
						public void process(int i, boolean b, Object... objects) {
							if (45 == i && b
									&& objects != null && objects.length > 1 && objects[0] != null
									&& objects[0] instanceof Integer) {

									QYMainActivity.mQYMainActivity.DoCallBack("CheckBangPaiInfoCallback", true, objects[0].toString());

							}
						}
					});
				}

		}
		catch(Exception e){
			ToolActivity.Logger(e.toString());
		}
		
	}
	
}
