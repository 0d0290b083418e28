/*
 * Stand-in for PanoramaGL (com.panoramagl), a panorama renderer that no registry here serves and
 * that is not rebuilt: a scene's camera: pitch, yaw and field of view.
 */
package com.panoramagl;

public class PLCamera {
    private float pitch;
    private float yaw;
    private float fieldOfView = 60f;

    public void q(float pitch) {
        this.pitch = pitch;
    }

    public void p(float yaw) {
        this.yaw = yaw;
    }

    public void b(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public float e() {
        return fieldOfView;
    }
}
