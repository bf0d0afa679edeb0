/*
 * Shared base for the Robolectric tests: before each test it starts the loopback chat server and
 * resets ChatRoomActivity's statics, and after each test it stops the server. receive feeds the
 * push service, idleUntil runs the main looper until a condition holds, and row and text read
 * views through the static adapter and list view, so a chat room must be open before row is
 * called.
 */
package a098.ramzan.kamran.chitchat;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import chatserver.ChatServer;

import static org.robolectric.Shadows.shadowOf;

// What the tests share: the chat server stand-in, the push library's part and a main looper run until a condition holds
@RunWith(RobolectricTestRunner.class)
public abstract class ChatServerTest
{
    HttpServer chatServer;

    @Before
    public void startChatServer() throws Exception
    {
        chatServer = ChatServer.start();
        // The statics outlive the previous test's chat room
        ChatRoomActivity.notificationsAdapter = null;
        ChatRoomActivity.listView = null;
        ChatRoomActivity.IS_IN_ACTION_MODE = false;
    }

    @After
    public void stopChatServer()
    {
        // Delay 0 stops the server at once, without waiting for exchanges still open.
        chatServer.stop(0);
    }

    // message, nickName, messageType, id, as far as given
    static void receive(String... data)
    {
        String[] keys = {"message", "nickName", "messageType", "id"};
        Bundle bundle = new Bundle();
        // Fewer values leave the later keys out, and none sends an empty bundle; more than four
        // overrun keys and throw ArrayIndexOutOfBoundsException.
        for (int index = 0; index < data.length; index++)
        {
            bundle.putString(keys[index], data[index]);
        }
        // Builds a fresh service for each message; RemoteMessage takes the bundle as the message's
        // data.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Runs what the service posted to the main thread, so the caller sees its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms for up to 10 s; on time-out it returns quietly, so the caller's next
        // assertion is what fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View row(int position)
    {
        // A null convertView makes a new row each call, detached from the list, but clicks on it
        // still reach its listeners.
        return ChatRoomActivity.notificationsAdapter.getView(position, null, ChatRoomActivity.listView);
    }

    static String text(View parent, int id)
    {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
