/*
 * Feeds the chat ListView from a private list kept in step with ArrayAdapter's own storage;
 * getCount and getItem read only that private list. getView inflates a right or left bubble
 * according to each entry's mine flag and shows delete checkboxes only while
 * ChatRoomActivity.IS_IN_ACTION_MODE is set. It loads images through ImageLoader and formats the
 * stored timestamp relative to today. Checkbox clicks and long presses are forwarded to the owning
 * ChatRoomActivity, and avatar taps open ProfileActivity. The constructor therefore requires a
 * ChatRoomActivity as its context.
 */
package a098.ramzan.kamran.chitchat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class NotificationsAdapter extends ArrayAdapter<NotificationInfo>
{

    /**
     * This mirrors ArrayAdapter's internal list. Add, remove and clear must change both, because
     * getCount and getItem read only this one.
     */
    private List<NotificationInfo> chatMessageList = new ArrayList<>();
    private Context context;
    private AlertDialog alertDialog;
    private ChatRoomActivity chatRoomActivity;

    NotificationsAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        // The cast throws ClassCastException if the adapter is created with any other kind of
        // context.
        this.chatRoomActivity = (ChatRoomActivity) context;
        this.context = context;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows are never selectable as list items. All interaction goes through listeners set on
        // views inside each row.
        return false;
    }

    @Override
    public void remove(NotificationInfo object)
    {
        // The mirror is updated before calling super, because super notifies the ListView, and the
        // redraw reads getCount and getItem from the mirror.
        chatMessageList.remove(object);
        super.remove(object);
    }

    @Override
    public void add(NotificationInfo object)
    {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public void clear()
    {
        chatMessageList.clear();
        super.clear();
    }

    @Override
    public int getCount()
    {
        return this.chatMessageList.size();
    }

    @Override
    public NotificationInfo getItem(int index)
    {
        return this.chatMessageList.get(index);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        // convertView is never reused; every row is inflated fresh. As a result, checkbox state
        // and listeners are rebuilt on each bind.
        View row;
        final NotificationInfo notificationInfo = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Mine equal to 1 selects the right-hand layout. Any other value selects the left-hand
        // layout, which also shows the sender's nickname.
        if ((notificationInfo != null ? notificationInfo.getMine() : 0) == 1)
        {
            row = inflater.inflate(R.layout.chat_right, parent, false);
        }
        else
        {
            row = inflater.inflate(R.layout.chat_left, parent, false);
            TextView from = (TextView) row.findViewById(R.id.from);
            from.setText("From: " + notificationInfo.getNickName());
        }

        if (notificationInfo != null)
        {
            CheckBox CB_delete = (CheckBox) row.findViewById(R.id.CB_delete);

            // Every rebind in action mode unchecks the box. The selection is tracked by
            // ChatRoomActivity.updateSelection, not by the checkbox state kept here.
            if (!ChatRoomActivity.IS_IN_ACTION_MODE)
            {
                CB_delete.setVisibility(View.GONE);
            }
            else
            {
                CB_delete.setVisibility(View.VISIBLE);
                CB_delete.setChecked(false);
            }

            final TextView tvMessage = (TextView) row.findViewById(R.id.txt_msg);

            // An empty text hides the bubble's text view, as with image-only messages.
            if (notificationInfo.getMessage().isEmpty())
            {
                tvMessage.setVisibility(View.GONE);
            }
            else
            {
                tvMessage.setText(notificationInfo.getMessage());
            }

            ImageView image = (ImageView) row.findViewById(R.id.image);

            // Only IMAGE entries make the image view visible and clickable. For other types it
            // keeps whatever the layout defines.
            if (notificationInfo.getMessageType().equals("IMAGE"))
            {
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Tapping the thumbnail opens a dialog showing the same image at larger
                        // size. The alertDialog field holds the most recently opened dialog.
                        View imageView = LayoutInflater.from(context).inflate(R.layout.profile_image_view, null);
                        ImageView image = (ImageView) imageView.findViewById(R.id.image);
                        ImageLoader.getInstance().displayImage(notificationInfo.getImage(), image);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(imageView);
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                });

                // Long presses on the image go to the activity, the same as long presses on the
                // row container below.
                image.setOnLongClickListener(chatRoomActivity);
                ImageLoader.getInstance().displayImage(notificationInfo.getImage(), image);
            }

            CB_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position captured from this getView call tells the activity which entry
                    // the checkbox belongs to.
                    chatRoomActivity.updateSelection(v, position);
                }
            });

            CircleImageView ivProfilePic = (CircleImageView) row.findViewById(R.id.ivProfilePic);
            ImageLoader.getInstance().displayImage(notificationInfo.getImageUrl(), ivProfilePic);

            ivProfilePic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // ProfileActivity reads this nickName extra and sends it to the server to
                    // fetch that user's profile.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("nickName", notificationInfo.getNickName());
                    context.startActivity(intent);
                }
            });

            TextView tvNotificationDate = (TextView) row.findViewById(R.id.tvNotificationDate);
            getTimeStamp(notificationInfo.getTimeStamp(), tvNotificationDate);

            TextView id = (TextView) row.findViewById(R.id.id);
            // This shows the local counter value assigned by PreferencesManager.getId when the
            // message was received.
            id.setText(String.valueOf(notificationInfo.getId()));

            LinearLayout llNotification = (LinearLayout) row.findViewById(R.id.LL_notification);
            llNotification.setOnLongClickListener(chatRoomActivity);
        }
        return row;
    }

    /**
     * Splits the stored "date/time" string at the slash and compares the date part with today. A
     * message from today shows only the time, for example "09:15 PM". A message from the same
     * month and year shows the day and time, "07 At 09:15 PM". One from the same year shows
     * "07-MMM At 09:15 PM", and anything older shows the full date without the time.
     */
    private void getTimeStamp(String date, TextView tvNotificationDate)
    {
        // date is "dd MMM yyyy/hh:mm a"
        String[] timeStamp = date.split("/");

        try
        {
            DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            // Today is formatted and then parsed back, which drops the time of day. Both dates
            // then sit at midnight, so equals compares whole days.
            String currentDateString = df.format(Calendar.getInstance().getTime());
            Date currentDate = df.parse(currentDateString);
            Date messageDate = df.parse(timeStamp[0]);

            if (messageDate.equals(currentDate))
            {
                tvNotificationDate.setText(timeStamp[1]);
            }
            else
            {
                Calendar calender1 = Calendar.getInstance();
                calender1.setTime(messageDate);

                Calendar calender2 = Calendar.getInstance();
                calender2.setTime(currentDate);

                // Calendar.MONTH is zero-based, but both sides use it, so the comparison is
                // unaffected.
                if (calender1.get(Calendar.MONTH) == calender2.get(Calendar.MONTH) && calender1.get(Calendar.YEAR) == calender2.get(Calendar.YEAR))
                {
                    String[] thisDate = timeStamp[0].split(" ");
                    tvNotificationDate.setText(thisDate[0] + " At " + timeStamp[1]);
                }
                else if (calender1.get(Calendar.YEAR) == calender2.get(Calendar.YEAR))
                {
                    String[] thisDate = timeStamp[0].split(" ");
                    tvNotificationDate.setText(thisDate[0] + "-" + thisDate[1] + " At " + timeStamp[1]);
                }
                else
                {
                    tvNotificationDate.setText(timeStamp[0]);
                }
            }
        }
        catch (ParseException e)
        {
            // On a parse failure the label keeps its layout text and the row still renders.
            e.printStackTrace();
        }
    }

}
