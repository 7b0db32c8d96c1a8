/*
 * Callback for a particle that reaches a space wrap's target point.
 */
package com.raldania.lq3d.lq_particle_system;

public interface LQPSEventHandler {
    void onReachedWrapPoint(LQParticle p);
}
