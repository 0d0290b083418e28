/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a hotspot: its id, marker, pitch and heading (degrees).
 */
package com.panoramagl.d;

import com.panoramagl.af;

public class a_2 implements b_2 {
    private final long id;
    private final af marker;
    private final float pitch;
    private final float heading;

    public a_2(long id, af marker, float pitch, float heading) {
        this.id = id;
        this.marker = marker;
        this.pitch = pitch;
        this.heading = heading;
    }

    @Override
    public long c() {
        return id;
    }

    public float heading() {
        return heading;
    }
}
