/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: the manager. It shows the current scene's image flat in the ViewGroup it is
 * given, and a tap on that image picks the hotspot whose heading lies nearest the tapped column
 * (x / width x 360 degrees) and hands it to the listener. No sphere is drawn; the renderer's
 * settings and lifecycle calls change nothing.
 */
package com.panoramagl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PLManager {
    /** How far, in degrees of heading, a tap may land from a hotspot and still pick it. */
    private static final float HOTSPOT_PICK_DEGREES = 10f;

    private final Context context;
    private ImageView imageView;
    private ah listener;
    private ae scene;

    public PLManager(Context context) {
        this.context = context;
    }

    public void a(ViewGroup container) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void L() {
    }

    public void b(boolean enabled) {
    }

    public void f(boolean enabled) {
    }

    public void k(boolean enabled) {
    }

    public void a(ah listener) {
        this.listener = listener;
    }

    public void a(ae scene) {
        this.scene = scene;
        imageView.setImageBitmap(scene.image());
    }

    public PLCamera b() {
        return scene == null ? null : scene.g();
    }

    public void M() {
    }

    public void N() {
    }

    public void K() {
    }

    public boolean b(MotionEvent event) {
        if (scene == null || imageView.getWidth() == 0) {
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        int[] origin = new int[2];
        imageView.getLocationInWindow(origin);
        float heading = (event.getX() - origin[0]) / imageView.getWidth() * 360f;
        com.panoramagl.d.a_2 picked = null;
        float nearest = HOTSPOT_PICK_DEGREES;
        for (com.panoramagl.d.a_2 hotspot : scene.hotspots()) {
            // Where the library picks on its drawn 3D view, here the gap in heading is wrapped
            // into 0 to 180: a hotspot at 5 and a tap at 355 give ((5 - 355) % 360 + 540) % 360 -
            // 180 = 10, which is just close enough to pick.
            float apart = Math.abs(((hotspot.heading() - heading) % 360f + 540f) % 360f - 180f);
            if (apart <= nearest) {
                nearest = apart;
                picked = hotspot;
            }
        }
        if (picked != null && listener != null) {
            listener.b(scene, picked, null, null);
        }
        return picked != null;
    }
}
