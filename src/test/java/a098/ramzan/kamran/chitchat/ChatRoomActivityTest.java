/*
 * Robolectric tests of the chat room: rows built from stored messages, how time stamps are worded,
 * and multi-select delete. Messages arrive through receive, which hands a bundle to the push
 * service as a real push would, and row and text read what the adapter draws. Pictures come from
 * the loopback chat server started before each test, so checks on them wait with idleUntil instead
 * of asserting at once.
 */
package a098.ramzan.kamran.chitchat;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatRoomActivityTest extends ChatServerTest
{
    @Test
    public void messagesReceivedWhileClosedShowAsRowsWhenTheChatRoomOpens() throws Exception
    {
        // No chat room exists yet, so these reach the screen only through the database.
        receive("Hello", "alice", "TEXT", "7");
        receive("", "bob", "IMAGE", "12");
        NotificationsLocalModal notificationsLocalModal = new NotificationsLocalModal(RuntimeEnvironment.getApplication());
        // Storing can lag behind receive, so this polls until both rows exist.
        idleUntil(() -> notificationsLocalModal.getEventNotifications().size() == 2);
        Robolectric.setupActivity(ChatRoomActivity.class);

        View alice = row(0), bob = row(1);
        assertEquals("From: alice", text(alice, R.id.from));
        assertEquals("Hello", text(alice, R.id.txt_msg));
        // For a message from today only the part after the slash is shown, e.g. "10:15 AM".
        assertEquals(ChatRoomActivity.notificationsAdapter.getItem(0).getTimeStamp().split("/")[1], text(alice, R.id.tvNotificationDate));
        // The label shows the stored id, counting from 0, not the "7" or "12" passed in.
        assertEquals("0", text(alice, R.id.id));
        assertEquals(View.GONE, alice.findViewById(R.id.image).getVisibility());
        assertEquals("1", text(bob, R.id.id));
        // An image message hides the text view, just as a text message hides the image view.
        assertEquals(View.GONE, bob.findViewById(R.id.txt_msg).getVisibility());
        ImageView picture = (ImageView) alice.findViewById(R.id.ivProfilePic), image = (ImageView) bob.findViewById(R.id.image);
        // Both pictures load in the background from the loopback server; if they don't load within
        // 10 s, idleUntil gives up and the asserts below fail.
        idleUntil(() -> picture.getDrawable() != null && image.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertNotNull(image.getDrawable());

        // Tapping a message's image opens a dialog that loads the picture again into its own view.
        image.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView dialogImage = (ImageView) dialog.findViewById(R.id.image);
        idleUntil(() -> dialogImage.getDrawable() != null);
        assertTrue(dialog.isShowing());
        assertNotNull(dialogImage.getDrawable());
    }

    @Test
    public void timeStampsAreWordedByHowOld()
    {
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar today = Calendar.getInstance(), thisMonth = Calendar.getInstance(), thisYear = Calendar.getInstance(), older = Calendar.getInstance();
        // A day of this month other than today: the 1st, or the 2nd when today is the 1st. On the
        // 15th the expected text is "01 At 10:15 AM", built by putting "0" before the one-digit
        // day.
        thisMonth.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        thisYear.set(Calendar.DAY_OF_MONTH, 5);
        // The 5th of January, or of February when today is in January, so the month always differs
        // from today's; this gives e.g. "05-Jan At 10:15 AM".
        thisYear.set(Calendar.MONTH, today.get(Calendar.MONTH) == 0 ? 1 : 0);
        // A year back; the row must show only the day, with no time.
        older.add(Calendar.YEAR, -1);
        Calendar[] days = {today, thisMonth, thisYear, older};
        for (int id = 0; id < days.length; id++)
        {
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setId(id);
            notificationInfo.setMessage("");
            notificationInfo.setMessageType("TEXT");
            notificationInfo.setTimeStamp(day.format(days[id].getTime()) + "/10:15 AM");
            // Written straight to the database, bypassing the push service, so the rows get ids 0
            // to 3 in the order of days.
            new NotificationsLocalModal(RuntimeEnvironment.getApplication()).addEventNotification(notificationInfo);
        }
        Robolectric.setupActivity(ChatRoomActivity.class);

        assertEquals("10:15 AM", text(row(0), R.id.tvNotificationDate));
        assertEquals("0" + thisMonth.get(Calendar.DAY_OF_MONTH) + " At 10:15 AM", text(row(1), R.id.tvNotificationDate));
        assertEquals("05-" + new SimpleDateFormat("MMM", Locale.US).format(thisYear.getTime()) + " At 10:15 AM",
                text(row(2), R.id.tvNotificationDate));
        assertEquals(day.format(older.getTime()), text(row(3), R.id.tvNotificationDate));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheTickedMessages()
    {
        // The room is open before the messages arrive, so they go straight into its adapter.
        ActivityController<ChatRoomActivity> chatRoom = Robolectric.buildActivity(ChatRoomActivity.class).setup();
        for (int id = 0; id < 3; id++)
        {
            receive("message " + id, "alice", "TEXT", "7");
        }

        // A long press on any row starts the mode and brings up every row's tick box.
        row(1).findViewById(R.id.LL_notification).performLongClick();
        assertTrue(ChatRoomActivity.IS_IN_ACTION_MODE);
        View first = row(0).findViewById(R.id.CB_delete), third = row(2).findViewById(R.id.CB_delete);
        assertEquals(View.VISIBLE, first.getVisibility());
        // Ticks the first row, then ticks and unticks the third, so only message 0 stays selected,
        // which exercises the remove path of updateSelection.
        first.performClick();
        third.performClick();
        third.performClick();
        // Runs pending work so the Delete action item exists before it is searched for by its
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> delete = new ArrayList<>();
        chatRoom.get().getWindow().getDecorView().findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();

        assertFalse(ChatRoomActivity.IS_IN_ACTION_MODE);
        assertEquals(View.GONE, row(0).findViewById(R.id.CB_delete).getVisibility());
        assertEquals(2, ChatRoomActivity.notificationsAdapter.getCount());
        assertEquals("message 1", text(row(0), R.id.txt_msg));
        // Reopening rebuilds the list from the database, so the counts and the id "1" show that
        // message 0 was deleted there too.
        chatRoom.pause().stop().destroy();
        Robolectric.setupActivity(ChatRoomActivity.class);
        assertEquals(2, ChatRoomActivity.notificationsAdapter.getCount());
        assertEquals("1", text(row(0), R.id.id));
    }
}
