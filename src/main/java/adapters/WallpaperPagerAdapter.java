/*
 * Builds the wallpaper viewer's pages on demand: each page is a new center-cropped ImageView that
 * the image loader fills from the wallpaper assets. Each page is added to the pager's container,
 * and removed when the pager drops it. The page view itself is the key object, so isViewFromObject
 * compares by identity.
 */
package adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import models.WallpaperItem;

/**
 * One page a wallpaper, for the viewer.
 */
public class WallpaperPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * getCount and instantiateItem read this list directly, so it must not be null, and a changed
     * list is only seen after the pager is told of the change.
     */
    public List<WallpaperItem> items;

    public WallpaperPagerAdapter(Context context, List<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("assets://wallpaper/" + items.get(position).getUrl(), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
