/*
 * Tests the push service end to end: each message must reach the open room's adapter, the database
 * and a system notification. Text messages appear at once. An image message appears only after its
 * image load has ended, so those checks poll.
 */
package a098.ramzan.kamran.chitchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends ChatServerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textMessageIsAddedKeptAndNotified()
    {
        Robolectric.setupActivity(ChatRoomActivity.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // An empty bundle must give neither a notification nor a row.
        receive();
        assertEquals(0, notifications.size());
        assertEquals(0, ChatRoomActivity.notificationsAdapter.getCount());

        receive("Hi there", "alice", "TEXT", "7");
        receive("Bye", "bob", "TEXT", "8");
        assertEquals(2, ChatRoomActivity.notificationsAdapter.getCount());
        assertEquals("From: bob", text(row(1), R.id.from));
        // Stored ids count from 0, not from the pushed ids 7 and 8.
        assertEquals("1", text(row(1), R.id.id));
        assertEquals(2, new NotificationsLocalModal(context).getEventNotifications().size());

        // Fetched by the id 45 it is posted under; its text is the last message's, "Bye".
        Notification notification = notifications.getNotification(45);
        assertEquals("Chit Chat", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bye", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the chat room.
        assertEquals(ChatRoomActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void imageMessageIsShownWhenItsImageLoadsOrFails() throws Exception
    {
        Robolectric.setupActivity(ChatRoomActivity.class);
        receive("", "bob", "IMAGE", "12");
        // Right after receive the row is not there yet; it waits for the image.
        assertEquals(0, ChatRoomActivity.notificationsAdapter.getCount());
        idleUntil(() -> ChatRoomActivity.notificationsAdapter.getCount() == 1);

        assertEquals(1, new NotificationsLocalModal(context).getEventNotifications().size());
        ImageView image = (ImageView) row(0).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // The failed-load case of the test name: this second image message must still reach the
        // room and the database.
        receive("", "bob", "IMAGE", "99");
        idleUntil(() -> ChatRoomActivity.notificationsAdapter.getCount() == 2);
        assertEquals(2, new NotificationsLocalModal(context).getEventNotifications().size());
    }
}
