/*
 * Returns the packed ARGB int for a colour resource through ContextCompat, so the same call works
 * on older API levels.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Helpers for views.
 */
public class UiUtil {

    @ColorInt
    public static int getColor(Context context, @ColorRes int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
