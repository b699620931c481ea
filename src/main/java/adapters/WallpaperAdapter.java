/*
 * Fills a grid with one ImageView per wallpaper, reusing the recycled view when one is handed
 * back. The image loader then loads that item's file from the app's wallpaper asset folder into
 * the cell.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import models.WallpaperItem;

/**
 * The wallpaper grid: each cell shows its asset through the image loader.
 */
public class WallpaperAdapter extends ArrayAdapter<WallpaperItem> {

    private int layout;

    public WallpaperAdapter(Context context, int layout, List<WallpaperItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the layout's root is an ImageView; any other root throws
        // ClassCastException.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = (ImageView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ImageLoader.getInstance().displayImage("assets://wallpaper/" + getItem(position).getUrl(), image);
        return image;
    }
}
