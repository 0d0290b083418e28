/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: the touched point of a hotspot tap.
 */
package com.panoramagl.f.b;

public class a_2 {
}
