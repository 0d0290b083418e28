/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: bitmap helpers.
 */
package com.panoramagl.k;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.panoramagl.c.i;

public class c {
    public static Bitmap a(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /** An ARGB_8888 copy, the one texture format there is. */
    public static Bitmap a(Bitmap bitmap, i colorFormat) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
