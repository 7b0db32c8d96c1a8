/*
 * Drives a fountain-like effect: each particle starts at the system's emit position with a random
 * speed along a jittered angle in the XY plane, then slows toward an end speed while its life
 * counts down. init sets a particle's motion and either its three-colour fade sequence, blended
 * from fadeOutColor by system time, or its first texture frame. update, run each system step for
 * each active particle, ages it, scales it in and out, integrates motion, lets an optional space
 * wrap steer it, and moves its colour along the fade or advances its texture frame.
 */
package com.raldania.lq3d.lq_particle_system;

import com.raldania.lq3d.LQAppearance;
import com.raldania.math.MathFP;

import java.util.Random;

public class LQFountainEffect extends LQBitmapParticleEffect{
    Random rand=null;
    /**
     * Tunables indexed by the Param_ constants; EndSpeed is not set in init and so starts at 0.
     */
    float params[] = new float[9];
    public static final short Param_MinSpeed=0;
    public static final short Param_MaxSpeed=1;
    public static final short Param_Degradation=2;
    public static final short Param_OffAxisAngle=3;
    public static final short Param_OffAxisSpread=4;
    public static final short Param_GrowFor=5;
    public static final short Param_FadeFor=6;
    public static final short Param_StartLife=7;
    public static final short Param_EndSpeed=8;
    public static final int MaxParam=9;
    LQSpaceWrap spaceWrap;
    /**
     * Three rows of three RGB colours; init blends a pair of rows by system time to get a
     * particle's start, middle and end colours.
     */
    int[][] fadeOutColor={{0xFF0000,0xFFFF00,0xFFFFFF},{0x00FF00,0x0000FF,0xFFFFFF},{0xFF0000,0xFFFF00,0xFFFFFF}};
    /**
     * System times at which the rows of fadeOutColor apply: row 0 at 0, row 1 at 0.5, row 2 at 1.
     */
    float[] colorFadeTimes={0f,0.5f,1.0f};

    public LQFountainEffect(int particleCapacity,byte mode, String textureFileName, int pixelBlendMode, float scale,int texSrcX,int texSrcY,int texelSize,int texFrame){
        super(particleCapacity,mode, textureFileName, pixelBlendMode, scale,texSrcX,texSrcY,texelSize,texFrame);
        init();
    }
    public LQFountainEffect(int particleCapacity,byte mode,LQAppearance app,float scale,int texSrcX,int texSrcY,int texelSize,int texFrame){
        super(particleCapacity,mode, app, scale,texSrcX,texSrcY,texelSize,texFrame);
        init();
    }
    private void init(){
        this.rand=new Random();

        this.params [Param_MinSpeed] = 0.1f;
        this.params [Param_MaxSpeed] = 0.1f;
        this.params [Param_Degradation] = 0.01f;
        this.params [Param_OffAxisAngle] = 90f;
        this.params [Param_OffAxisSpread] = 15f;
        this.params [Param_GrowFor] = 0.25f;
        this.params [Param_FadeFor] = 0.25f;
        // Start life 1 with degradation 0.01 gives a particle about 100 update steps.
        this.params [Param_StartLife] = 1;
    }

    public void init(LQParticle p,float currentPSTime) {
        // A re-initialised particle stays inactive until the system emits it again.
        p.setActive(false);
        p.setLife(params [Param_StartLife]);
        p.setPos(p.getPS().getEmitPos()[0],p.getPS().getEmitPos()[1],p.getPS().getEmitPos()[2]);
        float[] vel=new float[3];
        // Speed is uniform in [MinSpeed, MaxSpeed); with both defaults at 0.1 every particle
        // starts at 0.1.
        float xyvel = rand.nextFloat() * (params [Param_MaxSpeed] - params [Param_MinSpeed]) + params [Param_MinSpeed];
        p.setDegradation(params [Param_Degradation]);

        // Angle jittered uniformly within plus or minus spread of OffAxisAngle and truncated;
        // defaults 90 and 15 give integers 75 to 104.
        int axisAngle = (int) (params [Param_OffAxisAngle] + rand.nextFloat() * params [Param_OffAxisSpread] * 2 - params [Param_OffAxisSpread]);
        float sin = MathFP.lookupSin(axisAngle) / 4096.0f;
        float cos = MathFP.lookupCos(axisAngle) / 4096.0f;

        vel [0] = xyvel * cos;
        vel [1] = xyvel * sin;
        vel [2] = 0;
        p.setVel(vel);
        
        float[] acc=new float[3];
        // Acceleration lies along the same direction and pulls speed toward EndSpeed by
        // Degradation per step; with EndSpeed 0 and speed 0.1 it is -0.001, so the particle slows.
        float xyacc = (params [Param_EndSpeed] - xyvel) * params [Param_Degradation];
        acc [0] = xyacc * cos;
        acc [1] = xyacc * sin;
        acc [2] = 0;
        p.setAcc(acc);

        if(mode == Mode_Color){
            int index=1;
            float delta=0;
            // Picks the pair of colour rows from system time; e.g. time 0.25 blends rows 0 and 1
            // with delta 0.5, turning red 0xFF0000 and green 0x00FF00 into 0x807F00.
            if (currentPSTime < colorFadeTimes[1]){
                index=1;
                delta=(currentPSTime - colorFadeTimes[0]) * (1f / (colorFadeTimes[1] - colorFadeTimes[0]));
            }else{
                index=2;
                delta=(currentPSTime - colorFadeTimes[1]) * (1f / (colorFadeTimes[2] - colorFadeTimes[1]));
            }
            int[] colors=new int[fadeOutColor[index].length];
            for(int i=0;i<fadeOutColor[index].length;++i){
                colors[i] = calcFadeColor(fadeOutColor[index-1][i],fadeOutColor[index][i],delta);
            }                      
            // The blended colours carry no alpha byte, so the starting colour has alpha 0 until
            // update sets it opaque.
            p.setFadeOutColors(colors);
            p.setColor(colors[0]);
        }else if(mode == Mode_Texture){
            // Resets the particle's texels to the first frame's rectangle, in the same corner
            // order as the billboard quads.
            short[] tex = p.getTexels();
            tex[0] = this.texSrcX;
            tex[1] = (short)(this.texSrcY+this.texelSize);
            tex[2] = (short)(this.texSrcX+this.texelSize);
            tex[3] = (short)(this.texSrcY+this.texelSize);
            tex[4]=this.texSrcX;
            tex[5]=this.texSrcY;
            tex[6] = (short)(this.texSrcX+this.texelSize);
            tex[7]=this.texSrcY;
        }
        
        // Size 0 so the particle starts invisible and grows in update.
        p.setSize(0);
        p.setOldTexelFrame(0);
    }

    /**
     * Affects particles initialised or animated afterwards; the texels seeded into the billboard
     * group at construction stay as built.
     */
    public void setTexels(short srcX,short srcY,short texelSize,int texFrame){
        this.texSrcX = srcX;
        this.texSrcY=srcY;
        this.texelSize=texelSize;
        this.texelFrameNum = texFrame;
    }
    
    public void update(LQParticle p,float currentPSTime) {
        // Life drops by the particle's degradation each step and the particle is re-initialised
        // only below -0.001, so it still gets a step at a life near 0.
        p.setLife(p.getLife() - p.getDegradation());

        if (p.getLife() < -0.001f) {
            this.init(p,currentPSTime);
            return;
        }
        // Size ramps up over the first GrowFor of life and down over the last FadeFor; e.g. life
        // 0.9 with GrowFor 0.25 gives 0.4 of scale.
        if (1f - p.getLife() < this.params [Param_GrowFor]) {
            p.setSize(scale * ((1f - p.getLife()) / this.params [Param_GrowFor]));
        }else if (p.getLife() < this.params [Param_FadeFor]) {
            p.setSize(scale * (p.getLife() / this.params [Param_FadeFor]));
        }else{
            p.setSize(scale);
        }        
        float[] ppos=p.getPos();
        float[] vel=p.getVel();
        // Position advances with the old velocity before the acceleration is added.
        ppos [0] += vel[0];
        ppos [1] += vel[1];
        ppos [2] += vel[2];

        vel [0] += p.getAcc()[0];
        vel [1] += p.getAcc()[1];
        vel [2] += p.getAcc()[2];
        // The wrap runs after integration and may overwrite the velocity or set life to 0.
        if(spaceWrap!=null)
            spaceWrap.UpdateVel(p);
        
        if(mode==Mode_Color){
            int fadeOutIndex = 1;
            float delta = 0;
            // Above half life the colour moves from fade colour 0 to 1, below it from 1 to 2; e.g.
            // life 0.75 gives delta 0.5 between colours 0 and 1.
            if (p.getLife() > 0.5){
                fadeOutIndex = 1;
                delta = (1f - p.getLife()) * 2;
            }else{
                fadeOutIndex = 2;
                delta = (0.5f - p.getLife()) * 2;
            }
            int color = calcFadeColor(p.getFadeOutColors()[fadeOutIndex-1],p.getFadeOutColors()[fadeOutIndex], delta);
            int alpha=255;
            // calcFadeColor returns RGB only, so alpha is forced opaque.
            color=((color&0xFFFFFF)|(alpha<<24));
            p.setColor(color);
        }else if(mode == Mode_Texture){
            short[] tex = p.getTexels();
            // Frame index grows with elapsed life; e.g. 4 frames at life 0.6 give frame 1.
            int frame = (int)((1f-p.getLife())*this.texelFrameNum);
            // Each call that sees a higher frame shifts every u coordinate (even indices) by one
            // texel size, so frames sit side by side in a row.
            if(frame>p.getOldTexelFrame()&&frame<texelFrameNum){
                for(int i=0;i<tex.length;i+=2){
                    tex[i]+=this.texelSize;
                }
                p.setOldTexelFrame(frame);
            }
        }
    }

    /**
     * paramType indexes params directly; a value outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setParam(short paramType, float value) {
        this.params[paramType]=value;
    }

    /**
     * Returns the live array, so writes into it change the effect.
     */
    public float[] getParam() {
        return this.params;
    }
    
    /**
     * Copies from index 0; a shorter array leaves later params unchanged and one longer than nine
     * throws.
     */
    public void setParams(float[] params) {
        for(int i=0;i<params.length;++i)
            setParam((short)i,params[i]);
    }

    /**
     * Deep copies the table; init reads rows 0 to 2 and a particle keeps three colours, so at
     * least three rows of at least three entries are needed.
     */
    public void setFadeColors(int[][] colors){
        this.fadeOutColor=new int[colors.length][];
        for(int i=0;i<fadeOutColor.length;++i){
            this.fadeOutColor[i]=new int[colors[i].length];
            for(int j=0;j<fadeOutColor[i].length;++j)
                this.fadeOutColor[i][j]=colors[i][j];
        }
    }
    /**
     * Copies the times; init reads entries 0 to 2.
     */
    public void setFadeTimes(float[] times){
        this.colorFadeTimes=new float[times.length];
        for(int i=0;i<this.colorFadeTimes.length;++i)
            this.colorFadeTimes[i]=times[i];
    }
    /**
     * Interpolates each RGB channel linearly from initColor toward fadeOutColor, truncating toward
     * zero; the inputs' top byte is ignored and the result's is 0. For delta in 0 to 1 each
     * channel stays between its endpoints.
     */
    public static int calcFadeColor(int initColor,int fadeOutColor,float delta){
        int srcRed=(initColor>>16)&0xFF;
        int srcGreen=(initColor>>8)&0xFF;
        int srcBlue=(initColor)&0xFF;
        int destRed=(fadeOutColor>>16)&0xFF;
        int destGreen=(fadeOutColor>>8)&0xFF;
        int destBlue=(fadeOutColor)&0xFF;

        int red_delta = (int)((destRed - srcRed)*delta);
        int green_delta = (int)((destGreen - srcGreen)*delta);
        int blue_delta = (int)((destBlue - srcBlue)*delta);
        int destColor=(((srcRed+red_delta)<<16)|((srcGreen+green_delta)<<8)|(srcBlue+blue_delta));
        return destColor;
    }

    /**
     * Null turns steering off, since update checks for it.
     */
    public void setSpaceWrap(LQSpaceWrap spacewrap){
        this.spaceWrap=spacewrap;
    }
}
