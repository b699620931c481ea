/*
 * Stand-in for the rate-this-app library, not the library itself: no store is reached and
 * nothing is shown.
 */
package com.rate.lib;

import android.content.Context;

public class RateHelper {

    public static void show(Context context) {
    }
}
