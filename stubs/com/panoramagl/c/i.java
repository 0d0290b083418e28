/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: texture colour formats.
 */
package com.panoramagl.c;

public enum i {
    PLTextureColorFormatRGBA8888
}
