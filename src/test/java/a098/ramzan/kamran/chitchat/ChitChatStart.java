/*
 * Runs as a JUnit test so that Robolectric and the loopback server of ChatServerTest are in place,
 * then prints what a user would see. The launcher activity is looked up through the package
 * manager rather than named. listView is read from ChatRoomActivity's static, so the launcher has
 * to open a chat room.
 */
package a098.ramzan.kamran.chitchat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

// The start command (README), not a test: Robolectric plays the phone. It starts the chat server stand-in, launches the
// launcher activity, hands each line "message|nickName|messageType|id" of the file -Dmessages names to the push
// service, and prints the chat room's rows and the notification.
public class ChitChatStart extends ChatServerTest
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // resolveActivity returns null when nothing matches, which throws here.
        String launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
        ListView listView = ChatRoomActivity.listView;

        // Throws if -Dmessages is not set or does not name a readable file.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("messages")));
        for (String line : lines)
        {
            // The pipe is escaped because split takes a regex; trailing empty fields are dropped,
            // so "hi|bob|TEXT|" passes three values and no id.
            receive(line.split("\\|"));
        }
        // One new row is expected per line on top of those loaded at launch; image messages appear
        // only after their image loads, hence the wait, and after 10 s it prints whatever is
        // there.
        int rows = listView.getCount() + lines.size();
        idleUntil(() -> listView.getCount() >= rows);

        for (int position = 0; position < listView.getCount(); position++)
        {
            View row = row(position);
            System.out.println("row " + position + ": " + shown(row, R.id.from) + " | " + shown(row, R.id.txt_msg) + " | "
                    + shown(row, R.id.tvNotificationDate) + " | id " + shown(row, R.id.id) + " | image " + shown(row, R.id.image));
        }
        // Lists everything posted to the NotificationManager, by its title and text extras.
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
        {
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        }
    }

    private static String shown(View row, int id)
    {
        View view = row.findViewById(id);
        // "-" for a missing or hidden view; the image view has no text, so it prints "shown".
        return view == null || view.getVisibility() != View.VISIBLE ? "-" : view.getId() == R.id.image ? "shown" : text(row, id);
    }
}
