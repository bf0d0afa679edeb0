/*
 * Wraps one private SharedPreferences file holding the user's nickname, the push token and a flag
 * saying it was saved, the login flag, and a counter used for message ids. Every setter uses
 * apply, so writes reach disk asynchronously, but later reads in the same process see them at
 * once.
 */
package a098.ramzan.kamran.chitchat;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesManager
{
    private SharedPreferences sharedPreferences;
    private final String
            KEY_NICKNAME = "NICK_NAME",
            KEY_TOKEN_SAVED = "TOKEN_SAVED",
            KEY_TOKEN = "TOKEN",
            KEY_LOGGED_IN = "LOGGED_IN";

    PreferencesManager(Context context)
    {
        sharedPreferences = context.getSharedPreferences("com.example.chitchat", Context.MODE_PRIVATE);
    }

    // Returns the next message id and advances the stored counter
    int getId()
    {
        String KEY_ID = "ID";
        // The first call returns 0. Because apply updates the in-memory value immediately,
        // back-to-back calls in one process still get consecutive ids.
        int id = sharedPreferences.getInt(KEY_ID, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ID, id + 1);
        editor.apply();

        return id;
    }

    void saveToken(String token)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
        // Saving a token also sets the TOKEN_SAVED flag to true through a second, separate edit.
        setTokenSaved(true);
    }

    String getToken()
    {
        // Returns null until saveToken has been called.
        return sharedPreferences.getString(KEY_TOKEN, null);
    }

    void saveNickname(String nickName)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_NICKNAME, nickName);
        editor.apply();
    }

    String getNickName()
    {
        return sharedPreferences.getString(KEY_NICKNAME, null);
    }

    private void setTokenSaved(boolean isTokenSaved)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_TOKEN_SAVED, isTokenSaved);
        editor.apply();
    }

    private boolean getTokenSaved()
    {
        return sharedPreferences.getBoolean(KEY_TOKEN_SAVED, false);
    }

    void setLoggedIn(boolean isLoggedIn)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    boolean getLoggedIn()
    {
        // Returns false until setLoggedIn has been called.
        return sharedPreferences.getBoolean(KEY_LOGGED_IN, false);
    }
}
