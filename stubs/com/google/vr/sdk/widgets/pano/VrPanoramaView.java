/*
 * Stand-in for Google VR's VrPanoramaView, a renderer widget that is not rebuilt here: a plain
 * view that shows the loaded panorama flat. The button settings are kept and change nothing.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VrPanoramaView extends ImageView {

    public static class Options {
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }

    private boolean fullscreenButtonEnabled;
    private boolean infoButtonEnabled;
    private boolean stereoModeButtonEnabled;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        fullscreenButtonEnabled = enabled;
    }

    public void setInfoButtonEnabled(boolean enabled) {
        infoButtonEnabled = enabled;
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
        stereoModeButtonEnabled = enabled;
    }

    /**
     * options is ignored, so a stereo image shows as one flat picture, where the real view reads
     * inputType to split it.
     */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        setImageBitmap(bitmap);
    }
}
