/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: the manager's listener; every callback does nothing unless overridden.
 */
package com.panoramagl;

public class ah {
    public void b(r scene) {
    }

    public void b(r scene, com.panoramagl.d.b_2 hotspot, com.panoramagl.f.b.a_2 touchPoint, com.panoramagl.i.b_2 pickedPoint) {
    }

    public void a(r scene, Object renderer, g_2 sceneAngles, float yaw, float pitch, float roll) {
    }
}
