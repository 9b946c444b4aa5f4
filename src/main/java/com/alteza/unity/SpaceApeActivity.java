/*
 * Unity host activity that extends UnityPlayerActivity and exposes native services to the game. It
 * captures a deep link at creation and collects intent extras as start parameters when a new
 * intent arrives. Unity pulls these with getDeepLink/clearDeepLink and syncStartParams. Other
 * features include sticky immersive mode, alert dialogs, runtime permissions, memory and
 * installed-package queries, clipboard copy, and sample and scheduled local notifications. Results
 * go back to Unity through UnitySendMessage to fixed GameObject and method names. The static
 * inBackground flag, updated in onResume and onStop, is read by the notification classes to decide
 * whether to post.
 */
package com.alteza.unity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpaceApeActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback  {
    private static String TAG = "spaceape";
    private String regid;
    /**
     * Filled from intent extras in onNewIntent and handed to Unity once by syncStartParams, which
     * swaps in a fresh list.
     */
    private List<Parameter> startParams = new ArrayList<Parameter>();
    private String deepLink = "";
    private Context context;
    private LocalNotificationManager localNotificationManager;
    private NotificationHelper notificationHelper;
    /**
     * Boxed static shared with the notification classes; true means the activity is stopped, or
     * not yet resumed since class load.
     */
    public static Boolean inBackground = true;

    @Override
    protected void onCreate (Bundle savedInstanceState){

        // squash any existing player to reduce double ups
        if (mUnityPlayer != null){
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        localNotificationManager = new LocalNotificationManager(context);

        Intent intent = getIntent();
        deepLink = "";

        // deepLink holds the launch intent's data URI as text, or "" when there is none; "" is the
        // "no link" value Unity checks after clearDeepLink.
        if (intent != null && intent.getData() != null){
            deepLink = intent.getData().toString();
        }

        // Clearing the show-when-locked flag keeps the game window from appearing above the lock
        // screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Log.d(TAG, "onCreate():finished");
    }

    // calls when app in background and user clicks on it
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
                // Previous params are discarded only when the new intent has extras; an intent
                // without extras keeps the old list.
                if (bundle != null){
                    startParams.clear();
                    Set<String> keys = bundle.keySet();

                    Log.d(TAG, "got keys " + keys.size());
                    for (String key : keys) {
                        // Bundle.getString yields null for extras that aren't strings, so such
                        // keys arrive with a null value.
                        String value = bundle.getString(key);
                        Log.d(TAG, "key " + key + " value " + value);
                        Parameter param = new Parameter(key, value);
                        startParams.add(param);
                    }
                } else {
                    Log.d(TAG, "got no extras");
                }

        } catch (Throwable  e){
            Log.e(TAG, "error handling extras", e);
        }

        Log.d(TAG, "onNewIntent():finished");
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;

        // Re-applies immersive mode whenever the decor view regains focus, because the system can
        // restore the bars when focus changes.
        getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.w(TAG, "OnFocusChangeListener - hasFocus = " + hasFocus);
                if (hasFocus) {
                    enableImmersiveModeImplementation();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        inBackground = true;
    }

    public String getDeepLink(){
        // Unity reads the link and then calls clearDeepLink, so one link is handled only once.
        return deepLink;
    }
    public void clearDeepLink(){
        deepLink = "";
    }

    /**
     * Country identification
     *
     * @return the two letter ISO country code
     */
    public String getCountryCode() {

        String isoCode = null;

        try {
            // The locale's country is the fallback; an empty SIM ISO code leaves it in place.
            isoCode = getResources().getConfiguration().locale.getCountry();
            Log.v(TAG, "Default isocode " + isoCode);
        } catch (Throwable e) {
            Log.w(TAG, "Error getting country iso", e);
        }

        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String checkIsoCode = manager.getSimCountryIso();
            Log.v("Unity", "Sim isocode " + checkIsoCode);
            // The SIM country overrides the locale: locale "US" with SIM "gb" returns "gb", while
            // SIM "" returns "US". If both lookups throw, the result is null.
            if (checkIsoCode != null && !"".equals(checkIsoCode)) {
                isoCode = checkIsoCode;
            }
        } catch (Throwable e) {
            Log.w("Unity", "Error getting country iso", e);
        }

        return isoCode;
    }

    private void sendRegistrationId() {
        Log.d(TAG, "Push registered " + regid);
        // An empty id is not forwarded; a non-empty id goes to PluginListener.PushRegistered.
        if (!regid.isEmpty()) {
            UnityPlayer.UnitySendMessage("PluginListener", "PushRegistered", regid);
        }
    }

    public List<Parameter> syncStartParams(){
        // Swapping rather than copying returns the accumulated list and leaves a new empty one, so
        // each parameter is returned at most once.
        List<Parameter> startParams = this.startParams;
        this.startParams = new ArrayList<Parameter>();

        for (Parameter param : startParams){
            Log.d(TAG, "Param " + param.name + "=" + param.value);
        }

        return startParams;
    }

    // region PLAY STORE REGISTRATION

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after this class's simple name and is private to the app;
        // the context argument is not used.
        return getSharedPreferences(SpaceApeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // versionCode is the integer the stored registration is tied to.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static final String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_REGISTERD_TO_VERSION = "registeredToVersion";

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The id and the version code are written together in one edit; commit writes
        // synchronously.
        editor.putInt(PROPERTY_REGISTERD_TO_VERSION, appVersion);
        editor.commit();
    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredToVersion = prefs.getInt(PROPERTY_REGISTERD_TO_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // Any change of version code, upgrade or downgrade, invalidates the stored id.
        if (registeredToVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    // endregion

    // region META DATA HELPERS

    private String getMetaData(String key){
        String value = "";
        try
        {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // A null metaData bundle throws and is caught, returning "". A missing key makes found
            // null, and the += below turns it into the text "null".
            Object found = ai.metaData.getString(key);
            value += found;
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to load meta-data, "+ key +" NameNotFound: " + e.getMessage());
        }

        return value;
    }

    // endregion

    // region API

    public void debug(String message){
        Log.d(TAG, message);
    }


    // region PUSH NOTIF ACTIONS

    public void showNotification(
        String bigIcon,
        String bigPicture
    ) {
        // Unused below; the notification's default behaviour comes from defaultAction passed to
        // the helper.
        Intent defaultIntent = new Intent(context, SpaceApeActivity.class);
        defaultIntent.putExtra("deepLinkTarget", "showReplay");
        defaultIntent.putExtra("deepLinkArg", "1");

        NotificationAction defaultAction = new NotificationAction(
            "ic_play",
            "REPLAY",
            new ArrayList<Parameter>()
        );

        NotificationAction[] actions = new NotificationAction[]{
            new NotificationAction(
                "ic_play",
                "REPLAY",
                new ArrayList<Parameter>()
            ),
            new NotificationAction(
                "ic_reply",
                "CHAT",
                new ArrayList<Parameter>()
            ),
            new NotificationAction(
                "ic_attack",
                "REVENGE!",
                new ArrayList<Parameter>()
            )
        };

        // Posts a fixed sample notification with id 0, three buttons and caller-supplied big icon
        // and picture, using a new helper on each call.
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.showNotification(
            0,
            "ic_chat", // drawable
            "Title Appears Top in White", // text
            "Text in grey underneath", // text
            "Ticker flashes along the top of the screen when the message is received!!!!!!!!!!",
            "This is a big text title y'all", // text
            bigIcon, // drawable
            bigPicture, // drawable
            defaultAction, // default intent
            actions
        );
    }

    /**
     * Schedules a local notification.
     * @param msecs Global server utc time in millis
     * @param smallIcon The small icon drawable
     * @param title The title of the notification
     * @param subTextTitle The text below the title
     * @param ticker The message which appears in the notification ticker (the one which scrolls top - OS level)
     * @param bigTitle The title which appears inside the expanded push
     * @param bigText The big text of the expanded push
     * @param bigIcon The large icon (right side)
     * @param defaultAction The action to execute when they click on the notification
     * @param actions The actions of the notification
     */
    public void scheduleLocalNotification(
        long msecs,
        String smallIcon, // drawable
        String title, //  text
        String subTextTitle, // text
        String ticker,
        String bigTitle, //  text
        String bigText,
        String bigIcon, // drawable
        String defaultAction,
        String actions
    ) {
        // Passes all arguments through unchanged; defaultAction and actions stay as strings here
        // and are interpreted by LocalNotificationManager.
        localNotificationManager.schedule(
            msecs,
            smallIcon, // drawable
            title, //  text
            subTextTitle, // text
            ticker,
            bigTitle, //  text
            bigText,
            bigIcon, // drawable
            defaultAction,
            actions
        );
    }

    public void cancelAllLocalNotifications() {
        localNotificationManager.cancelAll();
    }

    // endregion

    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enableImmersiveMode();
        }
    };

    private DialogInterface.OnKeyListener KeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back sends "1", the same code as the negative button, and then dismisses the dialog
            // itself because it is not cancelable. Returning false leaves the event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.d("AndroidNative", "AndroidPopUp");
                UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "1");
                dialog.dismiss();
            }
            return false;
        }
    };
    public void enableImmersiveMode() {
        // setSystemUiVisibility must run on the UI thread, and calls from Unity may come from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableImmersiveModeImplementation();
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Waits 300 ms after focus returns before hiding the bars; losing focus first cancels
            // any pending hide.
            delayedHide(300);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

    private void delayedHide(int delayMillis) {
        // Removing first collapses quick focus changes into a single pending hide.
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private void enableImmersiveModeImplementation() {
        // With sticky immersive mode the status and navigation bars stay hidden; a swipe shows
        // them briefly and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        Log.w(TAG, "Set immersive mode.");
    }

    public void showDialogPopup(String title, String content, String positive, String negative){
        Log.w(TAG, "ShowDialogPopup native");
        // Built on UnityPlayer.currentActivity with this activity's theme applied.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                UnityPlayer.currentActivity,
                getTheme()));

        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Positive button reports "0" and negative reports "1" to
                        // AndroidDialogPopup.OnDialogPopUpCallBack.
                        UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "0");
                    }
                });
        builder.setNegativeButton(negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "1");
                    }
                });
        builder.setOnKeyListener(KeyListener);
        // Not cancelable, so outside taps do nothing and the key listener's back handling is the
        // only other way to close it.
        builder.setCancelable(false);
        builder.show();
    }

    // * 动态权限管理 ----------------------------------------------
    /* 申请权限
     * permissions 要申请的权限
    */
    public void requestPermission(String[] permissions){
        Log.i(TAG, "requestPermission");
        // Request code 0 is the only code onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(SpaceApeActivity.this,
                permissions,
                0);
    }

    /* 是否授权了权限
     * permission   权限名称
     * return   true已经授权，false没有授权
    */
    public boolean hasPermission(String permission){
        // Checks the permission for the calling process or this app, whichever is asking.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }


    // 申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 0) {
            boolean bHasExecuted = true;
            boolean bPermit = false;
            // The loop stops at the first denial. Example: the first permission is granted and the
            // second denied with no rationale, so bPermit becomes false, NotPermit is sent and
            // settings open.
            for(int i = 0 ; i < permissions.length ; i++){
                String permission = permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    // false here means the system will no longer show the request dialog, so the
                    // only route left is the settings page.
                    bHasExecuted = shouldShowRequestPermissionRationale(permission);
                    bPermit = false;
                    break;
                }else{
                    bPermit = true;
                }
            }

            // An empty result, as when the request is cancelled, sends NotPermit; bHasExecuted
            // stays true, so settings are not opened.
            if (grantResults.length > 0 && bPermit) {
                UnityPlayer.UnitySendMessage("AndroidPermissionsChecker", "OnPermit","");
            } else {
                UnityPlayer.UnitySendMessage("AndroidPermissionsChecker", "NotPermit","");
            }

            if(!bHasExecuted) applicationSettings();
        }
    }

    // 打开工程设置
    private void applicationSettings()
    {
        Intent localIntent = new Intent();
        // Opens the system details page for this package, where the user can grant permissions by
        // hand.
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(localIntent);
    }

    /* 获取应用分配的内存
     * return   获取应用分配的内存
    */
    public long requestMemoryInfo() {
        Log.i(TAG, "requestMemoryInfo");
        //获取MemoryInfo对象
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is the device's total memory in bytes as reported by the system.
        long allocatedMemory = mi.totalMem;
        Log.i(TAG, "requestMemoryInfo " + allocatedMemory);
        return allocatedMemory;
    }

    /* 检测是否安装了外挂应用
     * list   外挂应用包名列表，格式为 包名1;包名2;包名3
     * return   true可能被做过，false不存在外挂应用
    */
    public boolean isCheat(String list)
    {
        // The list is semicolon-separated: "a.b;c.d" gives "a.b" and "c.d", each compared exactly
        // with installed package names.
        String cheatList[] = list.split(";");
        List<PackageInfo> packinfos = getPackageManager().getInstalledPackages(0);
        boolean flag = false;
        for (int i = 0; i < packinfos.size(); i++) {
            PackageInfo pakinfo = packinfos.get(i);
            if (pakinfo != null && pakinfo.packageName != null) {
                String packurl = pakinfo.packageName;
                for (int j = 0; j < cheatList.length; j++) {
                    // Returns true on the first installed package that matches; with no match the
                    // method returns false after scanning all packages.
                    if (packurl.equals(cheatList[j])) {
                        System.out.println("===>isCheat!");
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 复制字符串到剪贴板
     * @param text 复制的字符
     */
    public void copyText(String text) {
        ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService (
                Context.CLIPBOARD_SERVICE);
        // A plain-text clip with a null label replaces whatever is on the clipboard.
        ClipData clipData = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Google Play services 检查，始终返回 true。
     */
    private boolean checkPlayServices() {
        // Always reports that the check passed.
        return true;
    }
    // endregion
}
