/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: what a scene is to the listener.
 */
package com.panoramagl;

public interface r {
    PLCamera b();
}
