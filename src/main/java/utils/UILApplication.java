/*
 * Gives the image loader one process-wide configuration with builder defaults. initImageLoader
 * must run before either wallpaper adapter displays an image, since the loader does not display
 * until it is initialized.
 */
package utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILApplication extends Application {

    /**
     * Sets up the image loader that the wallpaper screens load their images through.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
    }
}
