/*
 * Decodes an image from an asset path or a content uri in two passes. The first reads only the
 * bounds; the second decodes with a power-of-two sample size chosen from those bounds, so the
 * bitmap never falls below the requested width and height. Both public entry points pass exactly
 * one source to the shared decode. That decode reopens the source for the second pass, because the
 * first stream has already been read.
 */
package com.calmedor.main.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes wallpapers at a sample size that fits the screen. An asset or uri that does not open
 * throws to the caller, which falls back to its default wallpaper.
 */
public class BitmapUtils {

    public static Bitmap decodeAsset(Context context, String assetPath, int width, int height)
            throws IOException {
        return decode(context, assetPath, null, width, height);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int width, int height)
            throws IOException {
        return decode(context, null, uri, width, height);
    }

    private static Bitmap decode(Context context, String assetPath, Uri uri, int width, int height)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(context, assetPath, uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // The largest power of two that keeps both sides at or above the wanted size.
        int sampleSize = 1;
        // Example: a 1080×1920 image wanted at 500×800 gives 540≥500 and 960≥800, so 2; then
        // 270<500 stops the loop at 2. An image already smaller than wanted keeps 1.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = open(context, assetPath, uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, String assetPath, Uri uri) throws IOException {
        if (assetPath != null) {
            return context.getAssets().open(assetPath);
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
