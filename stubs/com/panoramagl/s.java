/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a photo, the image a scene or a hotspot shows.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class s {
    private final Bitmap bitmap;

    public s(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    Bitmap bitmap() {
        return bitmap;
    }
}
