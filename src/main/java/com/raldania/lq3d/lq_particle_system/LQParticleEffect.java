/*
 * Contract an effect fulfils for a particle system: per-particle init and step against system
 * time, whole-system rendering, and indexed tuning parameters.
 */
package com.raldania.lq3d.lq_particle_system;

import com.raldania.lq3d.LQGraphics3D;

public interface LQParticleEffect {
    public void init(LQParticle p,float currentPSTime);
    public void update(LQParticle p,float currentPSTime);
    public void render(LQGraphics3D g3d,LQParticleSystem ps);

    public float[] getParam();
    public void setParam(short paramType,float value);
    public void setParams(float[] params);

}
