/*
 * Keeps messages in one SQLite table, one row per message. The helper opens the file lazily on the
 * first getReadableDatabase or getWritableDatabase call and runs onCreate then to make the table.
 * addEventNotification writes a NotificationInfo, getEventNotifications reads all rows back, and
 * deleteEventNotification drops one by id. Every instance uses the same file, so rows written by
 * one are seen by the others.
 */
package a098.ramzan.kamran.chitchat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// The messages kept on the phone, keyed by their id
class NotificationsLocalModal extends SQLiteOpenHelper
{
    private static final String TABLE_NOTIFICATIONS = "notifications";

    NotificationsLocalModal(Context context)
    {
        super(context, "chitchat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id INTEGER PRIMARY KEY makes the id the row key, so a second insert with the same id
        // conflicts.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (id INTEGER PRIMARY KEY, mine INTEGER, message TEXT, nickName TEXT, "
                + "timeStamp TEXT, messageType TEXT, imageUrl TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    void addEventNotification(NotificationInfo notificationInfo)
    {
        ContentValues values = new ContentValues();
        values.put("id", notificationInfo.getId());
        values.put("mine", notificationInfo.getMine());
        values.put("message", notificationInfo.getMessage());
        values.put("nickName", notificationInfo.getNickName());
        values.put("timeStamp", notificationInfo.getTimeStamp());
        values.put("messageType", notificationInfo.getMessageType());
        values.put("imageUrl", notificationInfo.getImageUrl());
        values.put("image", notificationInfo.getImage());
        // On a conflict insert returns -1 instead of throwing, and the return is not read, so the
        // existing row is left as it was.
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    // The kept messages, oldest first
    List<NotificationInfo> getEventNotifications()
    {
        List<NotificationInfo> notifications = new ArrayList<>();
        // Null columns select every column in table order, which the index reads below depend on;
        // "id" sorts ascending.
        Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, "id");

        // Columns in the table's order
        while (cursor.moveToNext())
        {
            NotificationInfo notificationInfo = new NotificationInfo();
            // getInt gives 0 and getString null for a NULL column, so a text message comes back
            // with image and imageUrl null.
            notificationInfo.setId(cursor.getInt(0));
            notificationInfo.setMine(cursor.getInt(1));
            notificationInfo.setMessage(cursor.getString(2));
            notificationInfo.setNickName(cursor.getString(3));
            notificationInfo.setTimeStamp(cursor.getString(4));
            notificationInfo.setMessageType(cursor.getString(5));
            notificationInfo.setImageUrl(cursor.getString(6));
            notificationInfo.setImage(cursor.getString(7));
            notifications.add(notificationInfo);
        }
        cursor.close();
        return notifications;
    }

    void deleteEventNotification(int id)
    {
        // Bound as an argument rather than pasted into the SQL; an id that is not there deletes
        // nothing.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, "id = ?", new String[]{String.valueOf(id)});
    }
}
