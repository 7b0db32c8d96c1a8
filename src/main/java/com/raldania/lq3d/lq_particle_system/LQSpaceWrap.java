/*
 * Hooks that let a spatial effect adjust a particle's motion.
 */
package com.raldania.lq3d.lq_particle_system;

public interface LQSpaceWrap {
    public void UpdateAcc(LQParticle p);
    public void UpdateVel(LQParticle p);
    public void UpdatePos(LQParticle p);
}
