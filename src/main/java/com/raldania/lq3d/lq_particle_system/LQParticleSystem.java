/*
 * Runs a fixed pool of particles through one effect on a timed cycle. Each update advances system
 * time by StepTime, activates inactive particles at a steady rate while time lies between
 * EmitStart and EmitStop, lets the effect step every active particle, and wraps or clamps time at
 * CycleTime. The effect hands particles back by deactivating them in its init, after which they
 * can be emitted again. Drawing is delegated to the effect's render.
 */
package com.raldania.lq3d.lq_particle_system;

import com.raldania.lq3d.LQGraphics3D;

public class LQParticleSystem {

    private String      m_name;
    private float[]     emitPos=new float[]{0,0,0};
    /**
     * Translation of the system, passed to the effect's rendering and subtracted by the traction
     * wrap.
     */
    private float[]     transform=new float[]{0,0,0};
    private LQParticleEffect effect=null;
    private LQParticle[]    parts=null;
    private float currentTime;
    /**
     * Time between emissions: the emit window's length divided by the particle count.
     */
    private float emitTime;
    /**
     * Accumulates step time; each emission spends one emitTime from it.
     */
    private float generateTime;
    private boolean isLoop=true;
    private int loopTimes;
    float[] params = new float[4];
    public static final short Param_EmitStart=0;
    public static final short Param_EmitStop=1;
    public static final short Param_CycleTime=2;
    public static final short Param_StepTime=3;
    public static final int MaxParam=4;

    public LQParticleSystem(LQParticleEffect effect,int numParticles,float[] psParams,float[] emitPos){
        // The effect is set and the pool filled before reset, because reset initialises every
        // particle through the effect and divides by the pool size.
        setEffect(effect);
        parts = new LQParticle[numParticles];
        for(int i=0;i<numParticles;i++){
            parts[i] = new LQParticle(this);
        }
        reset(psParams,emitPos);
    }

    public void reset(float[] psParams,float[] emitPos){
        currentTime=0;
        emitTime=0;
        generateTime=0;
        loopTimes=0;

        this.setParams(psParams);
        if(emitPos!=null)
            this.setEmitPos(emitPos);
        for(int i=0;i<parts.length;i++){
            // setParams already initialised the particles, but this second pass picks up the emit
            // position set just above.
            effect.init(parts[i],currentTime);
        }
    }

    public boolean update(){
        if(currentTime>=params[Param_EmitStart]&&currentTime<=params[Param_EmitStop]){
            generateTime+=params[Param_StepTime];
            for(int i=0;i<parts.length;++i){
                // Emits in index order while the accumulator covers one interval; e.g. window 0 to
                // 1 with 100 particles gives emitTime 0.01, so StepTime 0.02 emits about two per
                // step. Active particles are passed over without spending time.
                if(!(generateTime<emitTime)){
                    if(!parts[i].isActive()){
                        parts[i].setActive(true);
                        generateTime-=emitTime;
                    }
                }else{
                    break;
                }
            }
        }
        for(int i=0;i<parts.length;++i){
            if(parts[i].isActive()){
                getEffect().update(parts[i],currentTime);
            }
        }
        this.currentTime+=params[Param_StepTime];

        // Returns true at each cycle end; without looping, time stays at CycleTime, so every later
        // call returns true and counts another loop.
        if(currentTime>=params[Param_CycleTime]){
            if(isLoop)
                currentTime=0;
            else
                currentTime=params[Param_CycleTime];
            this.loopTimes++;
            return true;
        }
        return false;
    }
    public void draw(LQGraphics3D g3d){
        getEffect().render(g3d,this);
    }
    public String getName() {
        return m_name;
    }
    public void setName(String name) {
        m_name=name;
    }


    public LQParticle[]     getParticles() {
        return parts;
    }



    public void setEmitPos(float[] pos) {
        System.arraycopy(pos, 0, this.emitPos, 0, emitPos.length);
    }
    
    public float[]      getEmitPos() {
        return emitPos;
    }

    public void setTransform(float[] pos) {
        System.arraycopy(pos, 0, this.transform, 0, transform.length);
    }

    public float[]      getTransform() {
        return transform;
    }
    public void setEffect(LQParticleEffect effect){
        this.effect=effect;
    }
    public LQParticleEffect getEffect(){
        return this.effect;
    }

    public float[] getParam(){
        return params;
    }

    /**
     * paramType indexes params directly; only 0 to 3 are valid.
     */
    public void setParam(short paramType,float value){
        this.params[paramType]=value;
    }
    private void setParams(float[] params){
        for(int i=0;i<params.length;++i)
            setParam((short)i,params[i]);

        float emitTimeLen=params[Param_EmitStop]-params[Param_EmitStart];
        // With a window of zero or less, emitTime keeps its previous value, which reset has set to
        // 0.
        if(emitTimeLen>0)
            emitTime = emitTimeLen/parts.length;
        // Changing parameters restarts the cycle and re-initialises every particle.
        generateTime=0;
        currentTime=0;
        for(int i=0;i<parts.length;i++){
            effect.init(parts[i],currentTime);
        }
    }

    public boolean isLoop(){
        return this.isLoop;
    }
    public void setLoop(boolean isLoop){
        this.isLoop=isLoop;
    }
    public int getLoopTimes() {
        return this.loopTimes;
    }
}
