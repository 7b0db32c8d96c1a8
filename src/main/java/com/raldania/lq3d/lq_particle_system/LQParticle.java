/*
 * Holds one particle's mutable motion, appearance and lifetime state for an effect to drive. Array
 * getters return the live arrays, which effects change in place, while the array setters copy a
 * fixed count of entries (three, or eight for texels) into them.
 */
package com.raldania.lq3d.lq_particle_system;

public class LQParticle {
    private LQParticleSystem    m_ps;
    private float           life = 1f;
    private float           degradation=0.1f;
    private float[]         vel = new float[]{0,0,0};
    private float[]         acc = new float[]{0,0,0};
    private float[]         pos= new float[]{0,0,0};
    private int             color = 0xFFFFFFFF;
    private int[]           fadeOutColors={0xFFFFFF,0xFFFFFF,0xFFFFFF};
    /**
     * Four (u,v) corner pairs for the billboard quad, defaulting to a 32-texel rectangle at the
     * origin.
     */
    short[] texels={0,32 , 32,32 , 0,0 , 32,0};
    /**
     * Last texture frame reached, so animation advances only when the frame number rises.
     */
    int oldTexelFrame;
    private float             size=1f;
    /**
     * The system skips inactive particles in its update until it emits them.
     */
    private boolean         isActive=false;
    
    public LQParticle(LQParticleSystem ps){
        m_ps=ps;
    }
    /**
     * Leaves the owning system null, so getPS returns null for particles built this way.
     */
    public LQParticle(float[] velocity, float[] position, int color) {
        setVel(velocity);
        setPos(position);
        setColor(color);
    }

    public LQParticleSystem getPS(){
        return m_ps;
    }

    void    setLife( float   life ) {
        this.life = life;
    }
    float   getLife() {
        return life;
    }
    
    /**
     * Copies three components, so the source must have at least three.
     */
    void    setVel(float[] tvel) {
        System.arraycopy(tvel, 0, this.vel, 0, vel.length);
    }
    float[] getVel() {
        return vel;
    }

    void    setAcc(float[] acc) {
        System.arraycopy(acc, 0, this.acc, 0, this.acc.length);
    }
    float[] getAcc() {
        return acc;
    }
    
    void    setPos(float[] tpos) {
        System.arraycopy(tpos, 0, this.pos, 0, pos.length);
    }
    void    setPos(float x,float y,float z) {
        pos[0]=x;pos[1]=y;pos[2]=z;
    }    
    float[] getPos() {
        return pos;
    }
    
    void    setColor(int color) {
        this.color = color;
    }
    int   getColor() {
        return color;
    }

    public void setDegradation(float degradation){
        this.degradation=degradation;
    }
    public float getDegradation(){
        return degradation;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
    
    public int[] getFadeOutColors(){
        return this.fadeOutColors;
    }
    /**
     * Copies exactly three colours whatever the source length.
     */
    public void setFadeOutColors(int[] colors){
        System.arraycopy(colors, 0, this.fadeOutColors, 0, this.fadeOutColors.length);
    }
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }
    
    public void setTexels(short[] texels){
        System.arraycopy(texels, 0, this.texels, 0, this.texels.length);
    }
    public short[] getTexels(){
        return this.texels;
    }
    public void setOldTexelFrame(int frame){
        this.oldTexelFrame=frame;
    }
    public int getOldTexelFrame(){
        return oldTexelFrame;
    }
    
}
