package com.talmenix.finger_print;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class FontLoader {
    public static boolean ready;
    public static boolean loaded;

    /**
     * Any failure, such as a missing asset, falls back to Typeface.DEFAULT instead of propagating.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            Typeface tf = Typeface.DEFAULT;
            e.printStackTrace();
            Log.d("TYPE FACE", assetPath + "====" + tf.toString());
            return tf;
        }

    }
}
