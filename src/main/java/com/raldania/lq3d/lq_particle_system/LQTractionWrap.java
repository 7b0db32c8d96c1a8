/*
 * Steers particles toward a traction point by pulling each velocity part of the way toward a
 * target velocity whose size falls off with distance. A particle that comes within its size plus
 * its current speed of the point has its life set to 0, and the optional event handler is told.
 */
package com.raldania.lq3d.lq_particle_system;

public class LQTractionWrap implements LQSpaceWrap{
    /**
     * Target point; UpdateVel subtracts the system transform and the particle position from it.
     */
    float[] tractionPos={0,0,0};
    LQPSEventHandler m_eventHandler;
    float[] params = new float[3];
    public static final short Param_TractionStrength=0;
    public static final short Param_StartLife=1;
    public static final short Param_VelChangeSpeed=2;
    public static final int MaxParam=3;

    public LQTractionWrap(){
        params[Param_TractionStrength]=49152;
        params[Param_StartLife]=1.0f;
        params[Param_VelChangeSpeed]=0.1f;
    }
    public void setPSEventHandler(LQPSEventHandler eventHandler){
        this.m_eventHandler=eventHandler;
    }

    public void UpdateAcc(LQParticle p) {
        
    }
    public void UpdateVel(LQParticle p) {
        float[] psTranslation=p.getPS().getTransform();
        float[] ppos=p.getPos();
        float[] vel=p.getVel();
        float[] destVel=new float[3];
        // Offset from particle to traction point, with the point first shifted by minus the
        // system's transform.
        float dx = tractionPos[0]-psTranslation[0]-ppos[0];
        float dy = tractionPos[1]-psTranslation[1]-ppos[1];
        float dz = tractionPos[2]-psTranslation[2]-ppos[2];
        float dis = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
        float speed = (float) Math.sqrt(vel[0]*vel[0]+vel[1]*vel[1]+vel[2]*vel[2]);
        // Reaching the point within one step's travel ends the particle; with the fountain's
        // default degradation its next update takes life to -0.01 and re-initialises it.
        if(dis<p.getSize()+speed){
            p.setLife(0);
            if(this.m_eventHandler!=null){
                this.m_eventHandler.onReachedWrapPoint(p);
            }
            return;
        }
        // Target speed is strength/dis, pointing at the traction point; e.g. strength 100 at
        // distance 10 gives target speed 10.
        float distanceFactor = this.params[Param_TractionStrength]/(dis*dis);
        destVel[0] = dx*distanceFactor;
        destVel[1] = dy*distanceFactor;
        destVel[2] = dz*distanceFactor;

        // Closes VelChangeSpeed of the remaining gap each call; the default 0.1 closes 10% per
        // step.
        for(int i=0;i<3;++i){
            vel[i]+=(destVel[i]-vel[i])*this.params[Param_VelChangeSpeed];
        }
    }
    public void UpdatePos(LQParticle p) {

    }

    public float[] getTractionPoint(){
        return this.tractionPos;
    }
    public void setTractionPoint(float[] pos){
        this.tractionPos[0]=pos[0];
        this.tractionPos[1]=pos[1];
        this.tractionPos[2]=pos[2];
    }

    /**
     * paramType indexes params directly; only 0 to 2 are valid.
     */
    public void setParam(short paramType, float value) {
        this.params[paramType]=value;
    }

    public float[] getParam() {
        return this.params;
    }

    public void setParams(float[] params) {
        for(int i=0;i<params.length;++i)
            setParam((short)i,params[i]);
    }


}
