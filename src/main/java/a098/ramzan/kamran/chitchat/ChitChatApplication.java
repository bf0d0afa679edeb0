/*
 * Sets up the shared ImageLoader with default settings when the process starts, before any
 * activity or service can ask it for an image.
 */
package a098.ramzan.kamran.chitchat;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ChitChatApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Rows, the profile screen and the push service all use the one ImageLoader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
