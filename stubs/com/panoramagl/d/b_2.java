/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a hotspot as the listener sees it: c() is the id it was made with.
 */
package com.panoramagl.d;

public interface b_2 {
    long c();
}
