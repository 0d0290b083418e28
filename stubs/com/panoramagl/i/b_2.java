/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: the picked point of a hotspot tap.
 */
package com.panoramagl.i;

public class b_2 {
}
