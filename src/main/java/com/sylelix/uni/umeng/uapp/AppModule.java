/*
 * Bridges uni-app script calls to the Umeng analytics SDK: UMConfigure handles setup and device
 * ids, and MobclickAgent handles accounts, pages and events. Setup can run in two ways. One is
 * preInit followed by init. The other is initData, which first requests runtime permissions and,
 * once all are granted, runs both steps in initSdk. Static fields keep the key, the channel and
 * the isPreInit and isInit flags across calls, and the account, page and event methods refuse to
 * run until isInit is true. Results go back to the script as JSON built by ResultJsonObject, with
 * LevenException supplying an error code for known failures.
 */
package com.sylelix.uni.umeng.uapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.umeng.uapp.utils.ErrorEnum;
import com.sylelix.uni.umeng.uapp.utils.LevenException;
import com.sylelix.uni.umeng.uapp.utils.ResultJsonObject;
import com.sylelix.uni.umeng.uapp.utils.TestUtils;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Except for requestPermission and initData, which answer later from onRequestPermissionsResult,
 * each script-facing method builds its answer in its own try block. A LevenException produces a
 * failure carrying its code and message. Any other exception produces a failure carrying only the
 * exception's message.
 */
public class AppModule extends WXModule {

    private static String TAG = AppModule.class.getSimpleName();

    /**
     * These flags are static, so they survive across module instances. isPreInit is set by preInit
     * or initSdk and checked only by init. isInit is set by init or initSdk and checked by signIn,
     * signOff, setPageCollectionMode, the page methods and the event methods.
     */
    private static boolean isPreInit = false;
    private static boolean isInit = false;
    /**
     * Filled in by preInit or initSdk and read back by init, which takes no key or channel of its
     * own.
     */
    private static String appKey = "";
    private static String channel = "";

    /**
     * The same code is passed to requestPermissions and compared in onRequestPermissionsResult. A
     * result carrying any other code is handled as a refusal even if every permission was granted.
     */
    private static final int CODE_REQ_PERMISSIONS = 100;
    /**
     * These hold the pending callbacks for the two permission paths. onRequestPermissionsResult
     * chooses which one to answer by checking which is non-null. initDataJson keeps the initData
     * parameters until the grant arrives.
     */
    private static UniJSCallback initDataCallback=null;
    private static UniJSCallback requestPermissionCallback=null;
    private static JSONObject initDataJson=null;

    /**
     * Both permission paths request this list as one batch. A result counts as granted only if
     * every entry in it is granted.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @UniJSMethod
    public void requestPermission(UniJSCallback callback){
        // Stored statically because the answer comes later through onRequestPermissionsResult.
        // Nothing is sent through the callback during this call.
        this.requestPermissionCallback=callback;
       // The module context is cast to Activity, so this call works only when the module runs
       // inside an Activity. Any other context type throws ClassCastException here.
       ActivityCompat.requestPermissions((Activity)getContext(), permissions, CODE_REQ_PERMISSIONS);
    }





    /***
     * 预初始化
     * @param data
     * @param callback
     */
    @UniJSMethod
    public void preInit(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            // As in the other methods, this check runs first. A LevenException it throws is
            // returned through the coded failure branch.
            TestUtils.isTest();
            // A missing key and a null or empty value both fail with APP_KEY_EMPTY_ERROR. For
            // example, {appKey: null} passes containsKey but fails TextUtils.isEmpty.
            if(!data.containsKey("appKey")){
                throw new LevenException(ErrorEnum.APP_KEY_EMPTY_ERROR, "APPKEY不能为空");
            }
            this.appKey = data.getString("appKey");
            if(TextUtils.isEmpty(this.appKey)){
                throw new LevenException(ErrorEnum.APP_KEY_EMPTY_ERROR, "APPKEY不能为空");
            }
            if(data.containsKey("channel")){
                // When the key is absent, the channel from an earlier call is kept, since the
                // field is static.
                this.channel = data.getString("channel");
            }
            // isPreInit is set only after this call returns. If it throws, init() stays blocked
            // with NO_PRE_INIT_ERROR.
            UMConfigure.preInit(getContext(),this.appKey,this.channel);
            this.isPreInit=true;
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    /**
     * 初始化
     * @param data
     * @param callback
     */
    @UniJSMethod
    public void init(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // Nothing is validated again here. init relies on the appKey and channel already saved
            // by preInit or initSdk.
            if(!this.isPreInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先预初始化");
            }
            // Only the value 2 is passed through, and any other number falls back to
            // DEVICE_TYPE_PHONE. For example, deviceType 5 becomes DEVICE_TYPE_PHONE, while 2
            // stays 2. A key whose value is null fails when getInteger's result is unboxed, and is
            // answered through the generic Exception branch.
            int deviceType=UMConfigure.DEVICE_TYPE_PHONE;
            if(data.containsKey("deviceType")){
                deviceType=data.getInteger("deviceType");
                if(deviceType!=2){
                    deviceType=UMConfigure.DEVICE_TYPE_PHONE;
                }
            }
            // isInit becomes true only if this call returns normally. That flag unlocks every
            // method guarded by the init check.
            UMConfigure.init(getContext(),this.appKey,this.channel,deviceType,"");
            this.isInit=true;
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    /***
     * 初始化SDK
     * @param initJson
     * @param callback
     */
    @UniJSMethod
    public void initData(JSONObject initJson, UniJSCallback callback) {
        // Both values are held in static fields until the permission result arrives. initSdk later
        // reads the key, the channel and the device type from initDataJson.
        this.initDataJson=initJson;
        this.initDataCallback=callback;
        // Unlike requestPermission, this does not clear requestPermissionCallback. If that
        // callback is still pending, it receives this result instead, and initSdk does not run.
        ActivityCompat.requestPermissions((Activity)mUniSDKInstance.getContext(), permissions, CODE_REQ_PERMISSIONS);
    }


    @UniJSMethod
    public void killProcess(UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // No isInit check is made. The call goes straight to the SDK with the module context.
            MobclickAgent.onKillProcess(getContext());
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void signIn(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // The code reported here is NO_PRE_INIT_ERROR, paired with a message asking for init.
            // The same pair guards signOff, setPageCollectionMode, the page methods and the event
            // methods.
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            // The account id must be present and non-empty. The provider is optional and defaults
            // to an empty string when the key is absent.
            if(!data.containsKey("id")||TextUtils.isEmpty(data.getString("id"))){
                throw new LevenException(ErrorEnum.ACCOUNT_ID_EMPTY, "账号id为空");
            }
            String uid=data.getString("id");
            String provider="";
            if(data.containsKey("provider")){
                provider = data.getString("provider");
            }
            MobclickAgent.onProfileSignIn(provider,uid);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void signOff(UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            MobclickAgent.onProfileSignOff();
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void setPageCollectionMode(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            // The mode is AUTO unless mode is exactly 2. For example, mode 1 or 3 keeps AUTO,
            // while mode 2 selects MANUAL. A null mode value fails at unboxing and goes to the
            // generic branch.
            MobclickAgent.PageMode pageMode= MobclickAgent.PageMode.AUTO;
            if(data.containsKey("mode")){
                int mode = data.getInteger("mode");
                if(mode==2){
                    pageMode= MobclickAgent.PageMode.MANUAL;
                }
            }
            MobclickAgent.setPageCollectionMode(pageMode);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }



    @UniJSMethod
    public void pageStart(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            // The page name must be present and non-empty. pageEnd repeats this check with the
            // same PAGE_START_EMPTY code.
            if(!data.containsKey("page")||TextUtils.isEmpty(data.getString("page"))){
                throw new LevenException(ErrorEnum.PAGE_START_EMPTY, "页面为空");
            }
            MobclickAgent.onPageStart(data.getString("page"));
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void pageEnd(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            if(!data.containsKey("page")||TextUtils.isEmpty(data.getString("page"))){
                throw new LevenException(ErrorEnum.PAGE_START_EMPTY, "页面为空");
            }
            // The page string is passed on unchanged. The isInit guard and the page check match
            // pageStart exactly.
            MobclickAgent.onPageEnd(data.getString("page"));
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void eventIdStatistics(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            // Only eventId is required here. The label and object variants below add a second
            // required field, checked after this one.
            if(!data.containsKey("eventId")||TextUtils.isEmpty(data.getString("eventId"))){
                throw new LevenException(ErrorEnum.EVENT_ID_EMPTY, "事件id为空");
            }
            String eventId=data.getString("eventId");
            MobclickAgent.onEvent(getContext(),eventId);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }

    @UniJSMethod
    public void eventLabelStatistics(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            if(!data.containsKey("eventId")||TextUtils.isEmpty(data.getString("eventId"))){
                throw new LevenException(ErrorEnum.EVENT_ID_EMPTY, "事件id为空");
            }
            // The label is checked after eventId. When both are missing, the reported error is
            // EVENT_ID_EMPTY.
            if(!data.containsKey("label")||TextUtils.isEmpty(data.getString("label"))){
                throw new LevenException(ErrorEnum.EVENT_LABEL_EMPTY, "事件标签为空");
            }
            String eventId=data.getString("eventId");
            String label=data.getString("label");
            MobclickAgent.onEvent(getContext(),eventId,label);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void eventObjectStatistics(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            if(!this.isInit){
                throw new LevenException(ErrorEnum.NO_PRE_INIT_ERROR, "请先初始化");
            }
            if(!data.containsKey("eventId")||TextUtils.isEmpty(data.getString("eventId"))){
                throw new LevenException(ErrorEnum.EVENT_ID_EMPTY, "事件id为空");
            }
            if(!data.containsKey("obj")||TextUtils.isEmpty(data.getString("obj"))){
                throw new LevenException(ErrorEnum.EVENT_OBJECT_EMPTY, "事件对象为空");
            }
            String eventId=data.getString("eventId");
            // The obj value is converted to a fastjson JSONObject. That type is a Map, so it can
            // be handed to onEventObject as the attribute map.
            JSONObject obj=data.getObject("obj",JSONObject.class);
            MobclickAgent.onEventObject(getContext(),eventId,obj);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    @UniJSMethod
    public void submitPolicyGrantResult(JSONObject data, UniJSCallback callback) {
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // Only the presence of grant is checked. A null value fails when getBoolean's result
            // is unboxed, and is answered through the generic Exception branch.
            if(!data.containsKey("grant")){
                throw new LevenException(ErrorEnum.GRANT_VALUE_NULL, "授权结果值参数为空");
            }
            boolean grantResult = data.getBoolean("grant");
            // Unlike the setup calls, this one uses the application context rather than the page
            // context.
            UMConfigure.submitPolicyGrantResult(getContext().getApplicationContext(), grantResult);
            callback.invoke(resultJson.returnSuccess(resultData,"操作成功"));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    /**
     * 获取友盟ID
     * @param callback
     */
    @UniJSMethod
    public void getUmengID(UniJSCallback callback){
        ResultJsonObject resultJson=new ResultJsonObject();
        Map<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // Both ids are read synchronously from the application context. They are returned
            // under zid and umId with an empty message.
            String zid=UMConfigure.getUmengZID(getContext().getApplicationContext());
            String umId=UMConfigure.getUMIDString(getContext().getApplicationContext());
            resultData.put("zid",zid);
            resultData.put("umId",umId);
            callback.invoke(resultJson.returnSuccess(resultData,""));
        }catch(LevenException e){
            callback.invoke(resultJson.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJson.returnFailed(e.getMessage()));
        }
    }


    /**
     * 获取OAID
     * @param callback
     */
    @UniJSMethod
    public void getOaid(UniJSCallback callback){
        ResultJsonObject resultJsonObject=new ResultJsonObject();
        Map<String,Object> resultData=new HashMap<>();
        try {
            TestUtils.isTest();
            // The success answer is built only inside the listener, so the callback fires whenever
            // the SDK delivers the OAID. The surrounding try covers only the registration call and
            // the isTest check.
            UMConfigure.getOaid(getContext().getApplicationContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    resultData.put("oaid",oaid);
                    JSONObject resultJson=resultJsonObject.returnSuccess(resultData,"");
                    callback.invoke(resultJson);
                }
            });
        }catch(LevenException e){
            callback.invoke(resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage()));
        }catch (Exception e){
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }

    }



    /**
     * 授权回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one pending request is served per result. requestPermissionCallback takes
        // precedence over initData, and success is reported only when the request code matches
        // and every permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted starts false for an empty array, so a request that returns no results counts as
        // refused. Each entry must then equal PERMISSION_GRANTED. For example, [GRANTED, DENIED]
        // gives false, and [GRANTED, GRANTED] gives true.
        boolean granted=grantResults.length>0;
        for(int grantResult:grantResults){
            granted&=grantResult==PackageManager.PERMISSION_GRANTED;
        }
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        // The callback is cleared after it is answered, so the next result can reach the initData
        // path. The early return keeps this same result from also starting initSdk.
        if(this.requestPermissionCallback!=null){
            try{
                TestUtils.isTest();
                if(requestCode==AppModule.CODE_REQ_PERMISSIONS&&granted){
                    JSONObject resultJsonObject=resultJson.returnSuccess(resultData,"授权成功");
                    this.requestPermissionCallback.invoke(resultJsonObject);
                }else{
                    throw new LevenException(ErrorEnum.REQUEST_PERMISSION_ERROR, "授权失败");
                }
            }catch(LevenException e){
                JSONObject resultJsonObject=resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
                this.requestPermissionCallback.invoke(resultJsonObject);
            }
            this.requestPermissionCallback=null;
            return;
        }else if(this.initDataCallback==null||this.initDataJson==null){
            return;
        }
        try{
            TestUtils.isTest();
            if(requestCode==AppModule.CODE_REQ_PERMISSIONS&&granted){
                // initSdk answers initDataCallback itself, on both success and failure. This
                // method therefore only reports a refusal or an exception that escapes before that
                // point.
                initSdk();
            }else{
                throw new LevenException(ErrorEnum.REQUEST_PERMISSION_ERROR, "授权失败");
            }
        }catch(LevenException e){
            JSONObject resultJsonObject=resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            initDataCallback.invoke(resultJsonObject);
        }catch (Exception e){
            JSONObject resultJsonObject=resultJson.returnFailed(e.getMessage());
            initDataCallback.invoke(resultJsonObject);
        }
    }

    /**
     * Every SDK call in this module gets its context here, from the current uni SDK instance.
     */
    private Context getContext(){
        return this.mUniSDKInstance.getContext();
    }

    /***
     * 初始化
     */
    private void initSdk(){
        ResultJsonObject resultJson=new ResultJsonObject();
        HashMap<String,Object> resultData=new HashMap<>();
        try{
            // The appKey rules are the same as in preInit. The channel differs: it is reset to
            // empty when the key is absent, rather than keeping a value from an earlier call.
            if(!this.initDataJson.containsKey("appKey")){
                throw new LevenException(ErrorEnum.APP_KEY_EMPTY_ERROR, "APPKEY不能为空");
            }
            // Kept in the static appKey and channel, so a later call to init() uses them.
            appKey = this.initDataJson.getString("appKey");
            if(TextUtils.isEmpty(appKey)){
                throw new LevenException(ErrorEnum.APP_KEY_EMPTY_ERROR, "APPKEY不能为空");
            }
            channel = "";
            if(this.initDataJson.containsKey("channel")){
                channel = this.initDataJson.getString("channel");
            }
            // The same device-type rule as init() applies: 2 stays 2, and anything else becomes
            // DEVICE_TYPE_PHONE.
            int deviceType = UMConfigure.DEVICE_TYPE_PHONE;
            if(this.initDataJson.containsKey("deviceType")){
                deviceType = this.initDataJson.getInteger("deviceType");
                if(deviceType!=2){
                    deviceType=UMConfigure.DEVICE_TYPE_PHONE;
                }else{
                    deviceType=2;
                }
            }
            // preInit and init run back to back, with a one-second sleep between them on the
            // calling thread. isPreInit is set before the sleep. If init then throws, isPreInit
            // stays true and isInit stays false, so a later call to init() can retry.
            UMConfigure.preInit(getContext(),appKey,channel);
            this.isPreInit=true;
            Thread.sleep(1000);
            UMConfigure.init(getContext(),appKey,channel,deviceType,"");
            this.isInit=true;
            JSONObject resultJsonObject=resultJson.returnSuccess(resultData,"初始化成功");
            this.initDataCallback.invoke(resultJsonObject);
        }catch(LevenException e){
            JSONObject resultJsonObject=resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            this.initDataCallback.invoke(resultJsonObject);
        }catch (Exception e){
            // Unlike the other methods, a non-Leven exception here carries DEFAULT_ERROR as its
            // code. An InterruptedException from the sleep also ends up in this branch.
            JSONObject resultJsonObject=resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            this.initDataCallback.invoke(resultJsonObject);
        }
    }

}
