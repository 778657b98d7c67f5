/*
 * Gives a game SDK its entry points: activation and login, payment, logout, login reporting and
 * optional tracking setup. These calls share state through the private "userInfo" preferences:
 * gameid, pkg, isActive, chid, userInfoStr and the logout flags. Login must run first, because it
 * stores gameid, activates the device once through ActiveReport, and then either posts the stored
 * user info as event 10006 or opens WebViewActivity. Network calls are asynchronous Volley GETs
 * added to a shared queue, and their callbacks run later.
 */
package com.pritario.webviewsdklib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.pritario.webviewsdklib.activity.WebViewActivity;
import com.pritario.webviewsdklib.common.EventParam;
import com.pritario.webviewsdklib.utils.GetSystemInfoUtil;
import com.pritario.webviewsdklib.utils.HeaderStringRequest;
import com.pritario.webviewsdklib.utils.Utils;
import com.pritario.webviewsdklib.utils.VolleySingleton;
import com.ss.android.common.lib.EventUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewSDK {

    /**
     * Saves gameid and pkg before anything else so that LoginReport can read them later. apply
     * updates the in-memory values at once, so the reads below see them. The first call on a
     * device, and any call after a failed activation, goes through ActiveReport instead.
     */
    public static void Login(final Context mContext, final String gameid, final String pkg){//sdk登录接口，需要传入游戏id和包名

        SharedPreferences sp = mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("gameid",gameid);
        spe.putString("pkg",pkg);
        spe.apply();

        //判断是否已经激活，未激活的话则去激活，激活了则判断是否有用户信息
        if(!sp.getBoolean("isActive",false)){// 未激活时，向服务器发送请求

            ActiveReport(mContext, sp,gameid,pkg);

        }else{//已激活，则继续判断是否有用户信息
            String userInfoStr = sp.getString("userInfoStr",null);
            if(userInfoStr!=null&&!userInfoStr.equals("")){//有用户信息，则将信息发送出去
                EventBus.getDefault().post(new EventParam(10006,userInfoStr));
            }else{//无用户信息，则显示登录页面
                Intent intent = new Intent(mContext, WebViewActivity.class);
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * Passes the order fields to WebViewActivity as string extras together with type 2. Nothing is
     * checked or sent from here.
     */
    public static void Pay(Context mContext,String uid,String fee,String goods,String sid,String attach){
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("type",2);
        intent.putExtra("uid",uid);
        intent.putExtra("fee",fee);
        intent.putExtra("goods",goods);
        intent.putExtra("sid",sid);
        intent.putExtra("attach",attach);
        mContext.startActivity(intent);
    }

    /**
     * Removes only userInfoStr, so the device stays activated and the next Login opens the login
     * page. The Handler uses the calling thread's Looper, so that thread must have one. After 200
     * ms, event 10007 is posted, and the login page reopens unless activeLogout was stored as
     * false.
     */
    public static void Logout(final Context mContext){

        final SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor spe = sp.edit();
        spe.remove("userInfoStr");
        spe.apply();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new EventParam(10007,null));
                if(sp.getBoolean("isLogoutWithLoginPageActiveLogout",true))
                    mContext.startActivity(new Intent(mContext, WebViewActivity.class));
            }
        }, 200);

    }

    /**
     * Sends a single GET with device details. isActive is set only when the reply parses as JSON.
     * A network error or a non-JSON reply shows the same toast and leaves the device unactivated,
     * so the next Login tries again.
     */
    private static void ActiveReport(final Context mContext, final SharedPreferences sp,String gameid,String pkg) {
        try {
            String params = "";

            try{
                // Whatever getIMEI returns is appended directly after the version value. If it
                // throws, nothing is appended.
                params =  GetSystemInfoUtil.getIMEI(mContext);
            }catch (Exception e){}

            StringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, "https://api.gamesdk.example/app/repact?inm=1&gameid=" + Uri.encode(gameid) + "&cid=0&exmodel=" + Uri.encode(Build.MODEL)+ "&androidid=" + Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID) + "&pkg=" + Uri.encode(pkg)  +  "&version=" + Utils.getVersion(mContext)+params + "&sdkver=1.3"
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jo = new JSONObject(s);
                        SharedPreferences.Editor eidtor = sp.edit();
                        eidtor.putBoolean("isActive", true);
                        // optString stores chid as "" when the reply has no such field.
                        eidtor.putString("chid",jo.optString("chid"));
                        eidtor.apply();

                        // This is the same branch Login takes once the device is already active.
                        String userInfoStr = sp.getString("userInfoStr", null);
                        if (userInfoStr != null && !userInfoStr.equals("")) {//有用户信息，则将信息发送出去
                            EventBus.getDefault().post(new EventParam(10006, userInfoStr));
                        } else {//无用户信息，则显示登录页面
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            mContext.startActivity(intent);
                        }

                    } catch (Exception e) {
                        Toast.makeText(mContext, "激活失败，网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mContext, "激活失败，网络错误", Toast.LENGTH_SHORT).show();
                }
            }
            );

            VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).addToRequestQueue(stringRequest);

        } catch (Exception e) {
            Toast.makeText(mContext, "激活失败，网络错误", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Does nothing unless a non-empty userInfoStr is stored. That JSON supplies id, chid and
     * instime, each becoming "" if absent. gid comes from the gameid saved by Login, or "" if
     * Login never ran. If the stored string fails to parse, all three reports are skipped without
     * notice.
     */
    public static void LoginReport(final Context mContext, String sid, String roleid, String rolename){
        final SharedPreferences sp = mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);

        if(sp.getString("userInfoStr",null)!=null&&!sp.getString("userInfoStr",null).equals(""))
            try {
                final JSONObject userInfoStrJO = new JSONObject(sp.getString("userInfoStr",null));

                JSONObject data = new JSONObject();
                data.put("uid",userInfoStrJO.optString("id"));
                data.put("sid",sid);
                data.put("roleid",roleid);
                data.put("rolename",rolename);
                data.put("gid",sp.getString("gameid",""));
                data.put("chid",userInfoStrJO.optString("chid"));
                data.put("regtime",userInfoStrJO.optString("instime"));

                // The whole data object is URL-encoded into one query value, for example
                // {"uid":"7","sid":"s1",...}. The reply and any error are ignored.
                StringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, "https://api.gamesdk.example/report?appv=1.0&counter=login&data=" + Uri.encode(data.toString())
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {}
                });

                VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).addToRequestQueue(stringRequest);


                //上报dataeye登录
                Handler handler = new Handler();
                // The tracking login runs 500 ms later on the calling thread's Looper, and any
                // exception it throws is swallowed.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try{
                            DCTrackingPoint.login(userInfoStrJO.optString("id"));
                        }catch(Exception e){

                        }
                    }
                }, 500);

                EventUtils.setLogin("游戏账号" , true);


            } catch (Exception e) {}
    }

    /**
     * Logout reads activeLogout and treats it as true until this method has stored a value.
     */
    public static void setLogoutWithLoginPage(Context mContext,boolean floatView,boolean activeLogout){
        SharedPreferences sp = mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor eidtor = sp.edit();
        eidtor.putBoolean("isLogoutWithLoginPageFloatView", floatView);
        eidtor.putBoolean("isLogoutWithLoginPageActiveLogout", activeLogout);
        eidtor.apply();
    }
    /**
     * Asks the server whether this game uses the tracking service. DataEye is started only when
     * the reply's data field is the string "1". A missing field, any other value, a non-JSON reply
     * or a network error all leave it uninitialized, and the channel is fixed as "DataEye".
     */
    public static void  initWithAppIdAndChannelId(final Context mContext,final String gameid,final String appId){
        StringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, "https://api.gamesdk.example/app/rtv"
                +"?gameid="+Uri.encode(gameid)+"&vendor=dataeye"
        , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    String data = jo.optString("data");
                    if(data.equals("1")){//使用dataeye
                        DCTrackingAgent.initWithAppIdAndChannelId(mContext, appId, "DataEye");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).addToRequestQueue(stringRequest);


    }

}
