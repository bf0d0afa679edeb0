/*
 * Shows the stored messages as a list and lets the user tick several of them and delete them from
 * both the list and the database. onCreate fills a new adapter from NotificationsLocalModal in id
 * order. The adapter, list view and mode flag are statics, so other code can reach the open room.
 * A long press starts the action mode; ticks then go through updateSelection; Delete removes the
 * ticked messages and finishes the mode, and onDestroyActionMode resets the flag and the
 * selection.
 */
package a098.ramzan.kamran.chitchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomActivity extends AppCompatActivity implements View.OnLongClickListener, ActionMode.Callback
{
    // The open chat room, where the push service adds the messages it receives
    static NotificationsAdapter notificationsAdapter;
    static ListView listView;
    /**
     * True only between onCreateActionMode and onDestroyActionMode; onLongClick checks it so a
     * second long press starts no second mode.
     */
    static boolean IS_IN_ACTION_MODE;

    private NotificationsLocalModal notificationsLocalModal;
    /**
     * Holds the adapter's own objects, and NotificationInfo does not override equals, so remove in
     * updateSelection matches the exact object taken from the same position.
     */
    private List<NotificationInfo> selectedNotifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        // Each new chat room overwrites the statics, so the most recently created one is the room
        // reached through them.
        notificationsLocalModal = new NotificationsLocalModal(this);
        listView = (ListView) findViewById(R.id.listView);
        notificationsAdapter = new NotificationsAdapter(this, R.layout.chat_left);
        listView.setAdapter(notificationsAdapter);

        for (NotificationInfo notificationInfo : notificationsLocalModal.getEventNotifications())
        {
            notificationsAdapter.add(notificationInfo);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the statics only if they still belong to this activity: if room A is destroyed
        // after room B was created, B's list is not this one and B stays reachable.
        if (listView == findViewById(R.id.listView))
        {
            listView = null;
            notificationsAdapter = null;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        if (!IS_IN_ACTION_MODE)
        {
            startSupportActionMode(this);
        }
        return true;
    }

    void updateSelection(View view, int position)
    {
        // The view must be a CheckBox (else ClassCastException); its state after the tap decides
        // add or remove, so a tick then an untick leaves nothing selected.
        if (((CheckBox) view).isChecked())
        {
            selectedNotifications.add(notificationsAdapter.getItem(position));
        }
        else
        {
            selectedNotifications.remove(notificationsAdapter.getItem(position));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        menu.add("Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        IS_IN_ACTION_MODE = true;
        // Redraws the rows, which show their tick boxes only in this mode.
        notificationsAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // Ignores which item was tapped, since Delete is the only one; each message goes from the
        // list and, by its id, from the database.
        for (NotificationInfo notificationInfo : selectedNotifications)
        {
            notificationsAdapter.remove(notificationInfo);
            notificationsLocalModal.deleteEventNotification(notificationInfo.getId());
        }
        // finish runs onDestroyActionMode, which also runs when the mode is closed without Delete.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        IS_IN_ACTION_MODE = false;
        selectedNotifications.clear();
        notificationsAdapter.notifyDataSetChanged();
    }
}
