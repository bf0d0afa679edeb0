/*
 * Turns each incoming push data message into a chat entry and a system notification. The message,
 * nickName, messageType and id fields are read on the service's background thread, then a Runnable
 * on the main looper builds a NotificationInfo. If ChatRoomActivity currently holds its static
 * adapter, the entry is appended to that list, and in every case it is saved through
 * NotificationsLocalModal. For IMAGE messages, listing and saving wait until ImageLoader reports
 * completion or failure. After the Runnable is posted, a notification is shown that opens
 * ChatRoomActivity with its parent back stack.
 */
package a098.ramzan.kamran.chitchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        final NotificationsLocalModal notificationsLocalModal = new NotificationsLocalModal(this);
        final PreferencesManager preferencesManager = new PreferencesManager(this);

        // A message with an empty data map is ignored completely: no chat entry, no stored record
        // and no system notification.
        if (remoteMessage.getData().size() > 0)
        {
            final String message = remoteMessage.getData().get("message");
            final String nickName = remoteMessage.getData().get("nickName");
            final String messageType = remoteMessage.getData().get("messageType");
            final String id = remoteMessage.getData().get("id");

            // The "/" between date and time is what NotificationsAdapter.getTimeStamp splits on.
            // Locale.US keeps month abbreviations and AM/PM in English, so the adapter's US-locale
            // parser reads them back.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "dd MMM yyyy/hh:mm a", Locale.US);
            final String timeStamp = simpleDateFormat.format(System.currentTimeMillis());

            // onMessageReceived runs off the main thread, while the adapter and listView are UI
            // objects, so all list changes are posted to the main looper. The timestamp is
            // captured before posting, so it records receipt time rather than the time the
            // Runnable runs.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final NotificationInfo notificationInfo = new NotificationInfo();
                    // Mine 0 marks an incoming message, so the adapter inflates the left-hand
                    // layout with a "From:" label.
                    notificationInfo.setMine(0);
                    notificationInfo.setMessage(message);
                    notificationInfo.setNickName(nickName);
                    // The id is not the payload's id field but the next value of the local
                    // counter. Each received message advances that stored counter by one.
                    notificationInfo.setId(preferencesManager.getId());
                    notificationInfo.setTimeStamp(timeStamp);
                    notificationInfo.setMessageType(messageType);
                    // The avatar URL is derived from the sender's nickname. The message image URL
                    // below is derived from the payload id instead.
                    notificationInfo.setImageUrl("http://chatserver.example/uploads/" + nickName + ".png");

                    // For images, the bitmap is fetched before the entry is listed, so the row
                    // appears only once the loader has finished with that URL.
                    if (messageType.equals("IMAGE"))
                    {
                        notificationInfo.setImage("http://chatserver.example/uploads/" + id + ".png");
                        ImageLoader.getInstance().loadImage("http://chatserver.example/uploads/" + id + ".png", new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {}
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                // Failure is routed into onLoadingComplete with a null bitmap, so
                                // the message is still listed and stored when the image cannot be
                                // fetched. The bitmap is never used in either case.
                                onLoadingComplete(imageUri, view, null);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                // The static adapter is non-null only while ChatRoomActivity has
                                // created it. Otherwise the message is only persisted and appears
                                // when the chat screen loads it.
                                if (ChatRoomActivity.notificationsAdapter != null)
                                {
                                    ChatRoomActivity.notificationsAdapter.add(notificationInfo);
                                    // Selecting the position equal to the count scrolls the list
                                    // to its end, so the newly added row is visible.
                                    ChatRoomActivity.listView.setSelection(ChatRoomActivity.notificationsAdapter.getCount());
                                }
                                notificationsLocalModal.addEventNotification(notificationInfo);
                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}
                        });
                    }
                    else
                    {
                        // Non-image messages take the same list-then-store path immediately,
                        // without waiting for a download.
                        if (ChatRoomActivity.notificationsAdapter != null)
                        {
                            ChatRoomActivity.notificationsAdapter.add(notificationInfo);
                            ChatRoomActivity.listView.setSelection(ChatRoomActivity.notificationsAdapter.getCount());
                        }
                        notificationsLocalModal.addEventNotification(notificationInfo);
                    }
                }
            });

            // The system notification is posted whether or not the chat screen is open.
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent resultIntent = new Intent(this, ChatRoomActivity.class);

            // Adding the parent stack means that pressing Back in a ChatRoomActivity opened from
            // the notification goes to its declared parent rather than leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(ChatRoomActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message,
            // updating it in place.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // The vibrate pattern is a 1000 ms wait followed by 1000 ms of vibration. Auto-cancel
            // removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Chit Chat")
                    .setVibrate(new long[]{1000, 1000})
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);

            mBuilder.setContentIntent(resultPendingIntent);

            // Fixed id, so a new message replaces the previous notification
            mNotifyMgr.notify(45, mBuilder.build());
        }
    }
}
