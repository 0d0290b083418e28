/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a scene, holding its image, its hotspots and its camera.
 */
package com.panoramagl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ae implements r {
    private final PLCamera camera = new PLCamera();
    private final List<com.panoramagl.d.a_2> hotspots = new ArrayList<>();
    private s photo;

    public void a(s photo) {
        this.photo = photo;
    }

    public void a(com.panoramagl.d.a_2 hotspot) {
        hotspots.add(hotspot);
    }

    public PLCamera g() {
        return camera;
    }

    @Override
    public PLCamera b() {
        return camera;
    }

    Bitmap image() {
        return photo == null ? null : photo.bitmap();
    }

    List<com.panoramagl.d.a_2> hotspots() {
        return hotspots;
    }
}
