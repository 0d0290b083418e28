/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: the scene angles a camera callback reports.
 */
package com.panoramagl;

public class g_2 {
}
