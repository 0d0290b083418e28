/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a hotspot's marker image.
 */
package com.panoramagl;

public class af {
    private final s photo;

    public af(s photo) {
        this.photo = photo;
    }
}
