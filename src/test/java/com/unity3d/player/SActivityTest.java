/*
 * Checks what SActivity does for the game, each test on an activity launched through Robolectric
 * with a view intent carrying a deep link. Results are read from the outside. Lifecycle forwarding
 * and messages to the game are recovered from the log through sdkCalls and unityMessages.
 * Everything else is read through Robolectric shadows of the window, dialogs, package manager,
 * telephony, clipboard and activity manager. Several tests idle the main looper before checking,
 * because the activity queues or delays work on it.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.alteza.unity.Parameter;
import com.drateno.tew.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** What the activity does for the game, through SActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SActivityTest {

    /**
     * The three flags that immersive mode sets. Tests mask the decor's flags with this, since
     * other visibility bits may also be set.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private ActivityController<SActivity> controller;
    private SActivity activity;

    @Before
    public void launch() {
        // Launching with this URI gives deepLinkIsTheLaunchingUriUntilCleared its value; setup()
        // runs create, start and resume.
        controller = Robolectric.buildActivity(SActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tew://replay/42"))).setup();
        activity = controller.get();
    }

    /** What reached UnitySendMessage, in order. */
    static List<String> unityMessages() {
        // Collects, in order, the log messages under the UnitySendMessage tag, for example
        // "AndroidDialogPopup.OnDialogPopUpCallBack(0)".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Keeps the log lines from the two SDK tags that start with "onActivity" and drops that
     * prefix, so "onActivityResumed" under GameSdk becomes "GameSdk.Resumed".
     */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ((item.tag.equals("Bridge") || item.tag.equals("GameSdk")) && item.msg.startsWith("onActivity")) {
                calls.add(item.tag + "." + item.msg.substring("onActivity".length()));
            }
        }
        return calls;
    }

    @Test
    public void launchPassesEveryLifecycleCallbackToGameSdkAndBridge() throws Exception {
        // The manifest theme must be UnityThemeSelector, the window has no action bar, and
        // launching sets UnityPlayer.currentActivity.
        assertEquals(R.style.UnityThemeSelector,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        assertNull(activity.getActionBar());
        assertEquals(activity, UnityPlayer.currentActivity);

        // Each callback is called directly or driven through the controller, one after another, so
        // the expected list follows the same order.
        activity.onNewIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        controller.saveInstanceState(new Bundle());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        controller.pause().stop().restart();
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // Bridge hears onCreate before GameSdk, but for every later callback GameSdk is called
        // first. Bridge logs the pause callback as "Pause" and GameSdk logs it as "Paused", and a
        // restart is followed by Started again.
        assertEquals(Arrays.asList(
                "Bridge.Created", "GameSdk.Created", "GameSdk.Started", "Bridge.Started",
                "GameSdk.Resumed", "Bridge.Resumed", "GameSdk.NewIntent", "Bridge.NewIntent",
                "GameSdk.Result", "Bridge.Result",
                "GameSdk.RequestPermissionsResult", "Bridge.RequestPermissionsResult",
                "GameSdk.SaveInstanceState", "Bridge.SaveInstanceState",
                "GameSdk.ConfigurationChanged", "Bridge.ConfigurationChanged",
                "GameSdk.Paused", "Bridge.Pause", "GameSdk.Stopped", "Bridge.Stopped",
                "GameSdk.Restart", "Bridge.Restart", "GameSdk.Started", "Bridge.Started",
                "GameSdk.BackPress", "Bridge.BackPress",
                "GameSdk.Paused", "Bridge.Pause", "GameSdk.Stopped", "Bridge.Stopped",
                "GameSdk.Destroyed", "Bridge.Destroyed"), sdkCalls());
    }

    @Test
    public void deepLinkIsTheLaunchingUriUntilCleared() {
        assertEquals("tew://replay/42", activity.getDeepLink());
        // A new intent with another URI doesn't replace the deep link; only clearDeepLink does,
        // leaving an empty string.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tew://other")));
        assertEquals("tew://replay/42", activity.getDeepLink());
        activity.clearDeepLink();
        assertEquals("", activity.getDeepLink());
    }

    @Test
    public void newIntentExtrasComeBackOnceFromSyncStartParams() {
        // A new intent's extras become start parameters; the int extra keeps its name but comes
        // back with a null value.
        activity.onNewIntent(new Intent().putExtra("deepLinkTarget", "showReplay").putExtra("count", 5));
        // An intent without extras doesn't clear the parameters already gathered.
        activity.onNewIntent(new Intent());

        List<String> params = new ArrayList<>();
        for (Parameter p : activity.syncStartParams()) {
            params.add(p.name + "=" + p.value);
        }
        // Sorted because the order of a Bundle's keys isn't fixed.
        params.sort(null);
        assertEquals(Arrays.asList("count=null", "deepLinkTarget=showReplay"), params);
        // A second call returns nothing, because syncStartParams hands the parameters over once.
        assertTrue(activity.syncStartParams().isEmpty());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeIsTheLocaleCountryUnlessTheSimHasOne() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("FR", activity.getCountryCode());
        shadowOf(telephony).setSimCountryIso("de");
        assertEquals("de", activity.getCountryCode());
    }

    @Test
    public void immersiveModeIsSetOnRequestAndWhenFocusReturns() {
        View decor = activity.getWindow().getDecorView();
        activity.enableImmersiveMode();
        // enableImmersiveMode sets the flags at once, without waiting for the looper.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        decor.setSystemUiVisibility(0);
        // Gaining focus schedules a delayed reapply. Losing focus within that delay cancels it, so
        // a second later the flags are still 0.
        activity.onWindowFocusChanged(true);
        activity.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("losing focus cancels the pending reapply", 0, decor.getSystemUiVisibility());

        activity.onWindowFocusChanged(true);
        // The reapply lands within 300 ms of regaining focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        decor.setSystemUiVisibility(0);
        // The decor's focus listener reapplies the flags at once, with no delay.
        decor.getOnFocusChangeListener().onFocusChange(decor, true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void dialogAnswersZeroForPositiveAndOneForNegativeAndBack() {
        activity.showDialogPopup("Quit?", "Leave the battle", "Yes", "No");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        // The dialog isn't cancelable, yet back still dismisses it and answers 1, the same as the
        // negative button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the queued answer has reached the game before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();

        activity.showDialogPopup("Quit?", "Leave the battle", "Yes", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.showDialogPopup("Quit?", "Leave the battle", "Yes", "No");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("AndroidDialogPopup.OnDialogPopUpCallBack(0)",
                "AndroidDialogPopup.OnDialogPopUpCallBack(1)", "AndroidDialogPopup.OnDialogPopUpCallBack(1)"), unityMessages());
    }

    @Test
    public void permissionRequestAnswersOnPermitWhenAllAreGranted() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // requestPermission uses request code 0, which is the code the result handler answers to.
        activity.requestPermission(asked);
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // When all permissions are granted, the result is OnPermit and no settings screen opens.
        assertEquals(Arrays.asList("AndroidPermissionsChecker.OnPermit()"), unityMessages());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionAnswersNotPermitAndOpensSettingsOnlyWithoutRationale() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] secondDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // A denied permission whose rationale can be shown answers NotPermit without opening
        // settings.
        activity.onRequestPermissionsResult(0, asked, secondDenied);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // Without a rationale the system won't ask again, so the app's details screen in system
        // settings is opened for its own package.
        activity.onRequestPermissionsResult(0, asked, secondDenied);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.drateno.tew"), settings.getData());

        // Empty arrays, as when the request is interrupted, count as not permitted. A result with
        // request code 1 gets no answer and opens nothing, which is why there are three messages
        // in all.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("AndroidPermissionsChecker.NotPermit()", "AndroidPermissionsChecker.NotPermit()",
                "AndroidPermissionsChecker.NotPermit()"), unityMessages());
    }

    @Test
    public void hasPermissionTellsWhetherItWasGranted() {
        assertFalse(activity.hasPermission(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void memoryInfoIsTheDevicesTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 2^30 = 3,221,225,472 bytes, and the activity returns this totalMem
        // unchanged.
        info.totalMem = 3L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertEquals(3L << 30, activity.requestMemoryInfo());
    }

    @Test
    public void isCheatMatchesInstalledPackageNamesExactly() {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.engine";
        shadowOf(activity.getPackageManager()).installPackage(cheat);
        // The argument is a semicolon-separated list of package names, and one exact match is
        // enough.
        assertTrue(activity.isCheat("org.other;com.cheat.engine"));
        // "com.cheat" is a prefix of the installed name, not an exact match, so it doesn't count.
        assertFalse(activity.isCheat("com.cheat;org.other"));
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() {
        activity.copyText("invite code 42");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The first item of the primary clip holds the copied text.
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void debugWritesTheMessageToTheLog() {
        activity.debug("hello from the game");
        // The message is the latest entry under the activity's log tag.
        assertEquals("hello from the game", ShadowLog.getLogsForTag("spaceape").get(ShadowLog.getLogsForTag("spaceape").size() - 1).msg);
    }
}
