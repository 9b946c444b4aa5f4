/*
 * Drives SActivity under Robolectric through one scripted session and prints each answer with a
 * [game] prefix rather than asserting on it. In order, it reads and clears the launch deep link,
 * queries SKUs and starts a purchase through BillingManager commands, and fires a scheduled
 * notification's alarm while the activity is stopped. It then clicks a popup's negative button,
 * awaits a license check, and finally prints the log entries tagged UnitySendMessage.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alteza.sharedpayments.BillingManager;
import com.alteza.sharedpayments.GetSkuDetailsCommand;
import com.alteza.sharedpayments.IUnityAndroidSkuDetailsHandler;
import com.alteza.sharedpayments.IUnityAndroidStartPurchaseHandler;
import com.alteza.sharedpayments.StartPurchaseCommand;
import com.unity3d.plugin.downloader.license.LicenseChecker;
import com.unity3d.plugin.downloader.license.LicenseCheckerCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (here Robolectric) launches SActivity, and this plays the Unity engine's
 * part, making the calls that the game's scripts make and printing what comes back. Run it with
 * mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Test
    public void run() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("tew://replay/42")).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the calls below meet a
        // running activity.
        ActivityController<SActivity> controller = Robolectric.buildActivity(SActivity.class, launch).setup();
        SActivity activity = controller.get();

        print("getDeepLink() = " + activity.getDeepLink());
        activity.clearDeepLink();
        // The quotes keep an empty string visible in the output.
        print("after clearDeepLink(), getDeepLink() = \"" + activity.getDeepLink() + "\"");

        BillingManager billing = new BillingManager(activity);
        // Both ids go as one newline-separated string; the stub BillingClient's catalogue lists
        // each as an in-app product.
        new GetSkuDetailsCommand(billing, new IUnityAndroidSkuDetailsHandler() {
            public void skuDetailsResponse(String json) { print("skuDetailsResponse " + json); }
            public void skuDetailsError(int code, String message) { print("skuDetailsError " + code + " " + message); }
        }).querySkuDetailsAsync(1, "gems_small\ngems_large");
        // With purchasesPaid false, as it starts, the stub BillingClient's launchBillingFlow
        // answers USER_CANCELED for this purchase.
        new StartPurchaseCommand(billing, new IUnityAndroidStartPurchaseHandler() {
            public void startInAppPurchaseSuccess() { print("startInAppPurchaseSuccess"); }
            public void startInAppPurchaseError(int code, String message) { print("startInAppPurchaseError " + code + " " + message); }
        }).startInAppPurchase("gems_small", "player-7");

        // Due 60000 ms (one minute) ahead. The last argument describes one button, PLAY with image
        // ic_play, and the loop below prints how many actions the shown notification got.
        activity.scheduleLocalNotification(System.currentTimeMillis() + 60000, "ic_chat", "Your base is under attack",
                "Defend it now", "Attack!", "", "", "", "", "[{\"text\":\"PLAY\",\"image\":\"ic_play\"}]");
        // Stopped first so that the alarm fires with the activity in the background.
        controller.pause().stop();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Delivers the earliest scheduled alarm at once, without waiting out the minute; the idle
        // below runs what that delivery queued on the main looper.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Notification shown : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification shown: " + shown.extras.getString(android.app.Notification.EXTRA_TITLE)
                    + " / " + shown.extras.getString(android.app.Notification.EXTRA_TEXT) + ", " + shown.actions.length + " action(s)");
        }
        controller.start().resume();

        // The cast assumes showDialogPopup shows an AlertDialog; its negative button is then
        // clicked as a player would click it.
        activity.showDialogPopup("Quit?", "Leave the battle", "Yes", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Any one of the three callbacks releases the wait.
        final CountDownLatch answered = new CountDownLatch(1);
        new LicenseChecker(activity).checkAccess(new LicenseCheckerCallback() {
            public void allow() { print("license: allow"); answered.countDown(); }
            public void dontAllow(boolean retry) { print("license: dontAllow" + (retry ? ", retry" : "")); answered.countDown(); }
            public void applicationError(int errorCode) { print("license: applicationError " + errorCode); answered.countDown(); }
        });
        // The licensing service answers on the main thread; the callback runs on the checker's.
        shadowOf(Looper.getMainLooper()).idle();
        // The await result is not checked, so after five seconds without an answer the run still
        // goes on to print the logs.
        answered.await(5, TimeUnit.SECONDS);

        // ShadowLog records the test's android.util.Log calls; only those tagged UnitySendMessage
        // are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            print("UnitySendMessage " + item.msg);
        }
    }
}
