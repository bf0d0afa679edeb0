/*
 * Tests the profile screen opened by tapping a row's picture: it asks the loopback chat server for
 * the sender's profile and picture and shows any failure in a snackbar. snackbar opens a profile
 * for an intent and returns the snackbar text once it appears.
 */
package a098.ramzan.kamran.chitchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends ChatServerTest
{
    private static String snackbar(Intent intent) throws Exception
    {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // If no snackbar appears within 10 s the lookup stays null and text throws.
        idleUntil(() -> profile.findViewById(android.support.design.R.id.snackbar_text) != null);
        return text(profile.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    @Test
    public void tapOnPictureShowsTheSendersProfile() throws Exception
    {
        Activity chatRoom = Robolectric.setupActivity(ChatRoomActivity.class);
        receive("Hi there", "alice", "TEXT", "7");
        row(0).findViewById(R.id.ivProfilePic).performClick();
        // The intent the chat room started, carrying the sender's nickname.
        Intent intent = shadowOf(chatRoom).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ImageView picture = (ImageView) profile.findViewById(R.id.image);
        // Waits until the server's answer has filled the age and the picture has loaded.
        idleUntil(() -> ((TextView) profile.findViewById(R.id.tvAge)).length() > 0 && picture.getDrawable() != null);

        View screen = profile.getWindow().getDecorView();
        assertEquals("Alice Walker", text(screen, R.id.tvName));
        assertEquals("Female", text(screen, R.id.tvGender));
        // The age from the profile with " years" added.
        assertEquals("24 years", text(screen, R.id.tvAge));
        assertNotNull(picture.getDrawable());

        // The loopback server answers "Error" for a nickname not in its profiles file.
        assertEquals("Error loading profile", snackbar(new Intent().putExtra("nickName", "carol")));
        // Destroying right after create must leave no loading dialog showing.
        Robolectric.buildActivity(ProfileActivity.class, intent).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The proxy settings still point at the stopped port, so the request fails to connect.
        chatServer.stop(0);
        assertEquals("Connection problem. Try again", snackbar(intent));
    }
}
