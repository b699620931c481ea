/*
 * Bean holding one wallpaper's file name, which both adapters join to their asset path.
 */
package models;

/**
 * One wallpaper of assets/wallpaper; the url is the bare file name.
 */
public class WallpaperItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
