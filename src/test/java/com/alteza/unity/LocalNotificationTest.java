/*
 * Checks the notification flow end to end. SActivity schedules through LocalNotificationManager,
 * which stores one file per notification and sets an alarm. Firing the alarm runs
 * NotificationBroadcastReceiver, which pops the file and hands it to the shared ShowNotification.
 * A fired alarm shows nothing while the activity is in the foreground, and a second notification
 * within a minute of the last is skipped. The Robolectric shadows of AlarmManager and
 * NotificationManager show what was scheduled and posted.
 */
package com.alteza.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.drateno.tew.R;
import com.unity3d.player.SActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications shown at once and scheduled ones, through SActivity and the alarm's receiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * One action with a parameter list. DEFAULT_ACTION has no parameters key, which
     * Parameter.fromJson turns into an empty list.
     */
    private static final String ACTIONS = "[{\"text\":\"PLAY\",\"image\":\"ic_play\",\"parameters\":[{\"name\":\"level\",\"value\":\"3\"}]}]";
    private static final String DEFAULT_ACTION = "{\"text\":\"OPEN\",\"image\":\"ic_play\"}";

    private Context context;
    private ActivityController<SActivity> controller;
    private SActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SActivity.class).setup();
        activity = controller.get();
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Alarms one and two minutes ahead; the second passes empty strings for every optional field,
     * including both action arguments.
     */
    private void scheduleTwo() {
        long now = System.currentTimeMillis();
        activity.scheduleLocalNotification(now + 60000, "ic_chat", "Your base is under attack", "", "Attack!",
                "Defend now", "big text", "ic_attack", DEFAULT_ACTION, ACTIONS);
        activity.scheduleLocalNotification(now + 120000, "ic_reply", "New message", "From your clan", "Chat",
                "", "", "", "", "");
    }

    /**
     * Idles the main looper after firing, so that work queued by the alarm's delivery has run
     * before the checks.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showNotificationPostsOneWithThreeActions() {
        // Posts with id 0 and a fixed title; the first argument becomes the icon of the third
        // action.
        activity.showNotification("ic_attack", "ic_play");

        android.app.Notification shown = notifications.getNotification(0);
        assertEquals(R.drawable.ic_chat, shown.getSmallIcon().getResId());
        assertEquals("Title Appears Top in White", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(NotificationHelper.CHANNEL_ID, shown.getChannelId());
        assertTrue(context.getSystemService(NotificationManager.class).getNotificationChannel(NotificationHelper.CHANNEL_ID) != null);
        assertEquals(3, shown.actions.length);
        assertEquals("REVENGE!", shown.actions[2].title);
        assertEquals(R.drawable.ic_attack, shown.actions[2].getIcon().getResId());
        assertTrue(shown.getLargeIcon() != null);
    }

    @Test
    public void scheduledNotificationIsShownInBackgroundAndASecondWithinTheMinuteIsSkipped() {
        scheduleTwo();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Ids are handed out in order from 1, and each stored notification is a file named after
        // its id.
        assertEquals(Arrays.asList("notification-1", "notification-2"), Arrays.asList(context.fileList()));

        // Stopping the activity puts the game in the background; without this the alarms show
        // nothing, as the next test shows.
        controller.pause().stop();
        fireNextAlarm();
        // The second alarm fires within the minute after the first was shown, so it is skipped.
        // Both files are still gone because the receiver pops before showing.
        fireNextAlarm();

        assertEquals(1, notifications.size());
        android.app.Notification shown = notifications.getNotification(1);
        assertEquals("Your base is under attack", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_chat, shown.getSmallIcon().getResId());
        assertEquals(NotificationHelper.CHANNEL_ID, shown.getChannelId());
        // Only the ACTIONS entry becomes a button; the default action adds none.
        assertEquals(1, shown.actions.length);
        assertEquals("PLAY", shown.actions[0].title);
        assertEquals(0, context.fileList().length);
    }

    @Test
    public void alarmFiringInForegroundShowsNothing() {
        scheduleTwo();
        fireNextAlarm();
        assertEquals(0, notifications.size());
    }

    @Test
    public void malformedActionsStillScheduleTheNotification() {
        LocalNotificationManager manager = new LocalNotificationManager(context);
        // "{oops" and "[oops" aren't valid JSON, yet scheduling goes ahead with no actions and no
        // default action.
        int id = manager.schedule(System.currentTimeMillis(), "ic_chat", "Title", "", "", "", "", "", "{oops", "[oops");
        assertEquals(1, alarms.getScheduledAlarms().size());
        Notification stored = manager.popNotification(id);
        assertEquals("Title", stored.getTitle());
        assertTrue(stored.getActions().isEmpty());
        assertNull(stored.getDefaultAction());
        assertNull("a popped notification is gone", manager.popNotification(id));
    }

    @Test
    public void cancelAllRemovesStoredNotificationsAndTheirAlarms() {
        scheduleTwo();
        activity.cancelAllLocalNotifications();
        assertEquals(0, context.fileList().length);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationJsonRoundTripKeepsItsActions() {
        Notification notification = new Notification();
        notification.setId(7);
        notification.setTitle("Title");
        notification.setIcon("ic_chat");
        // JSONObject.put drops a key whose value is null, and optString's null default brings it
        // back as null rather than as a string.
        notification.setActions(Collections.singletonList(new NotificationAction("ic_play", "PLAY",
                Arrays.asList(new Parameter("level", "3"), new Parameter("empty", null)))));
        notification.setDefaultAction(new NotificationAction("ic_reply", "OPEN", Collections.<Parameter>emptyList()));

        Notification copy = Notification.fromJson(notification.toJson());
        assertEquals(7, copy.getId());
        assertEquals("Title", copy.getTitle());
        // A subtitle that was never set comes back as an empty string.
        assertEquals("", copy.getSubtitle());
        NotificationAction action = copy.getActions().get(0);
        assertEquals("PLAY", action.text);
        assertEquals("ic_play", action.image);
        assertEquals("level", action.parameters.get(0).name);
        assertEquals("3", action.parameters.get(0).value);
        assertNull(action.parameters.get(1).value);
        assertEquals("OPEN", copy.getDefaultAction().text);
        assertTrue(copy.getDefaultAction().parameters.isEmpty());
    }

    @Test
    public void untitledNotificationIsDroppedWithoutStartingTheThrottle() {
        // Sets the background flag directly instead of stopping an activity.
        SpaceApeActivity.inBackground = true;
        ShowNotification show = new ShowNotification();
        Notification untitled = new Notification();
        untitled.setId(1);
        untitled.setIcon("ic_chat");
        // Without a title nothing is posted and the throttle isn't started. So id 2 below is
        // shown, and id 3, inside the minute after it, is skipped.
        show.onShowNotification(context, untitled);
        assertEquals(0, notifications.size());

        Notification titled = Notification.fromJson(untitled.toJson());
        titled.setId(2);
        titled.setTitle("Title");
        show.onShowNotification(context, titled);
        titled.setId(3);
        show.onShowNotification(context, titled);
        assertEquals(1, notifications.size());
        assertTrue(notifications.getNotification(2) != null);
    }
}
