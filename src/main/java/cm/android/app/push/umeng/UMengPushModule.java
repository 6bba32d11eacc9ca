/*
 * A React Native module that gives JavaScript the push device token and passes push "custom"
 * payloads on as a "messageReceived" event. Payloads arrive in two ways. One is a broadcast picked
 * up by the inner receiver, which is registered in the constructor. The other is a "custom" string
 * saved in private preferences, which is delivered from a background thread five seconds after
 * construction. Both paths end in getCustomMsg. It parses the JSON, emits only when "rootPage" is
 * "notification", and then clears the saved string.
 */
package cm.android.app.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import cm.android.push.PushRegistrationHelper;
import cm.android.sdk.content.BaseBroadcastReceiver;
import cm.java.util.EmptyUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UMengPushModule extends ReactContextBaseJavaModule {
    private static Logger logger= LoggerFactory.getLogger("UMengPushModule");
    private int badge =0;
    /**
     * Kept as a plain Context and used for the preferences store and the token lookup.
     */
    private Context reactContext;
    public static final String MODULE_NAME= "UMengPush";
    private PushReceiver pushReceiver;

    public UMengPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        logger.debug("注册UMengPushModule");
        pushReceiver = new PushReceiver();
        this.reactContext= reactContext;
        pushReceiver.register(reactContext);
        // Runs after the receiver is registered, so a saved payload and a fresh broadcast both go
        // through getCustomMsg.
        hasCustom();
    }

    private void hasCustom(){
        SharedPreferences sp = reactContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
        final String custom = sp.getString("custom", "");
        // The default of "" stands for "nothing saved", so no thread is started in that case.
        if(!EmptyUtils.isEmpty(custom)) {
            logger.debug("初始化获取到的custom为：{}", custom);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        // getCustomMsg clears the saved value afterwards, so a saved payload is
                        // handled once.
                        UMengPushModule.this.getCustomMsg(custom);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, getCustomMsg is never called and the saved
                        // value stays in preferences.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getToken(Promise promise){
        promise.resolve(PushRegistrationHelper.getDeviceToken(reactContext));
    }

    private class PushReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and it must match the one added in getIntentFilter.
            if(intent.getAction().equals("sampleco.aqb.mdmstu.parent.action.UMENG_MSG")){
                String custom = intent.getStringExtra("custom");
                getCustomMsg(custom);
            }
        }

        @Override
        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("sampleco.aqb.mdmstu.parent.action.UMENG_MSG");
            return intentFilter;
        }
    }

    private void getCustomMsg(String custom){
        logger.debug("获取到的custom：{}",custom);
        if(EmptyUtils.isEmpty(custom)){
            logger.error("custom = null");
            return;
        }
        WritableMap params = Arguments.createMap();
        String msg = JSON.parseObject(custom).getString("rootPage");
        logger.debug("传给前端msg为:{}",msg);
        // For {"rootPage":"notification"} the event carries rootPage = "notification". For
        // {"rootPage":"home"} nothing is emitted, but the saved value is still cleared below.
        if(!EmptyUtils.isEmpty(msg)&& "notification".equals(msg)){
            params.putString("rootPage", msg);
            logger.debug("传给前端的参数为：{}",params);
            sendEvent("messageReceived",params);
        }
        // Clearing happens whether or not an event was sent, so a stale value is not replayed on
        // the next construction.
        SharedPreferences sp = reactContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
        sp.edit().putString("custom", "").apply();
    }
}
