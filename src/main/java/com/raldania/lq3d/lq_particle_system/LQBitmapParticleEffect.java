/*
 * Draws a particle system's particles as camera-facing quads through one billboard group that has
 * a slot for every particle. Construction builds the group with one four-vertex quad per particle,
 * all on the same texture rectangle, and sizes the scale, position, texel and colour buffers to
 * match. On each render it copies every particle's size and position, plus either its ARGB colour
 * (colour mode) or its eight texel coordinates (texture mode), into those buffers. It then hands
 * the buffers, the camera and the system's transform to the billboard group and draws it.
 * Subclasses supply the per-particle init and update.
 */
package com.raldania.lq3d.lq_particle_system;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBillboardGroup;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQTexture;
import com.raldania.lq3d.LQTransform;

public abstract class LQBitmapParticleEffect implements LQParticleEffect{

    /**
     * Selects whether render copies particle colours or particle texels into the billboard
     * buffers.
     */
    byte mode=Mode_Color;
    public static final byte Mode_Color=0;
    public static final byte Mode_Texture=1;

    LQBillboardGroup billboard=null;
    float[] bbScaleX;
    float[] bbScaleY;
    float[] bbPos;
    float[] bbCenter = new float[] {0f, 0f, 0f};
    LQTransform trans=LQFactory.LQTransform();

    protected float scale=1f;

    protected short texSrcX;
    protected short texSrcY;
    protected short texelSize;
    protected int texelFrameNum;
    short[] texels;
    byte[] colors;

    public LQBitmapParticleEffect(int particleCapacity,byte mode, String filename, int pixelBlendMode, float scale,int texSrcX,int texSrcY,int texelSize,int texFrame){
        LQAppearance appear = null;
        if(mode==Mode_Color){
            // Colour and texture mode differ here only in the texture blend constant passed to the
            // appearance.
            appear = LQFactory.LQAppearance(LQAppearance.SHADING_SMOOTH, filename, LQTexture.TEX_BLEND_ADD, pixelBlendMode, LQAppearance.CULL_BACK);
        }else if(mode==Mode_Texture){
            appear = LQFactory.LQAppearance(LQAppearance.SHADING_SMOOTH, filename, LQTexture.TEX_BLEND_REPLACE, pixelBlendMode, LQAppearance.CULL_BACK);
        }
        init(particleCapacity,mode,appear, scale,texSrcX,texSrcY,texelSize,texFrame);
    }
    public LQBitmapParticleEffect(int particleCapacity,byte mode,LQAppearance app,float scale,int texSrcX,int texSrcY,int texelSize,int texFrame){
        init(particleCapacity,mode,app, scale,texSrcX,texSrcY,texelSize,texFrame);
    }

    private void init(int particleCapacity,byte mode,LQAppearance app,float scale,int texSrcX,int texSrcY,int texelSize,int texFrame){
        this.mode=mode;
        this.texSrcX = (short)texSrcX;
        this.texSrcY=(short)texSrcY;
        this.texelSize=(short)texelSize;
        this.texelFrameNum = texFrame;
        
        // Each particle takes four vertices, so the group is created for capacity*4; texels then
        // hold two shorts and colours four bytes per vertex.
        billboard=LQFactory.BillBoardGroup(LQBillboardGroup.Align_CenterPoint, app, particleCapacity*4);
        bbScaleX=new float[particleCapacity];
        bbScaleY=new float[particleCapacity];
        bbPos=new float[particleCapacity*3];
        texels=new short[particleCapacity*4*2];
        colors=new byte[particleCapacity*4*4];
        
        short[] vert=new short[]{0,0,0, 0,0,0, 0,0,0, 0,0,0};
        // One quad's corners as (u,v) pairs in the order (x,y+s),(x+s,y+s),(x,y),(x+s,y); e.g.
        // source 0,0 and size 32 give 0,32, 32,32, 0,0, 32,0, the same default an LQParticle
        // starts with.
        short[] t=new short[]{
            this.texSrcX,(short)(this.texSrcY+this.texelSize),
            (short)(this.texSrcX+this.texelSize),(short)(this.texSrcY+this.texelSize),
            this.texSrcX,this.texSrcY,
            (short)(this.texSrcX+this.texelSize),this.texSrcY,
        };
        // Every slot gets a quad with zeroed vertices and the same texels, and the texel buffer is
        // seeded with them, so colour mode, which never rewrites texels, keeps this rectangle.
        for(int i=0;i<particleCapacity;++i){
            billboard.addBillboard(vert,t);
            for(int j=0;j<t.length;++j){
                texels[i*8+j] = t[j];
            }
        }

        this.scale=scale;
    }
    
    public void render(LQGraphics3D g3d, LQParticleSystem ps) {
        LQParticle[] p=ps.getParticles();
        // Walks every particle slot, active or not; slot i maps to bbPos[3i..3i+2] and to its
        // quad's four vertices.
        for(int i=0;i<p.length;++i){
            this.bbScaleX[i]=this.bbScaleY[i]=p[i].getSize();
            this.bbPos[i*3]=p[i].getPos()[0];
            this.bbPos[i*3+1]=p[i].getPos()[1];
            this.bbPos[i*3+2]=p[i].getPos()[2];

            if(mode==Mode_Color){
                int index=i*4*4;
                int c=p[i].getColor();
                // The particle colour is unpacked as ARGB and written per vertex in RGBA order;
                // e.g. 0x80FF0000 gives r=0xFF, g=0, b=0, a=0x80 for each of the four vertices.
                byte a=(byte)((c>>24)&0xFF);
                byte r=(byte)((c>>16)&0xFF);
                byte g=(byte)((c>>8)&0xFF);
                byte b=(byte)(c&0xFF);
                for(int j=index;j<index+4*4;j+=4){
                    this.colors[j]=r;
                    this.colors[j+1]=g;
                    this.colors[j+2]=b;
                    this.colors[j+3]=a;
                }
            }else if(mode==Mode_Texture){
                int index=i*4*2;
                // Each particle's texel array must hold at least eight entries, one (u,v) pair per
                // quad corner.
                short[] t=p[i].getTexels();
                for(int j=index;j<index+4*2;++j){
                    this.texels[j]=t[j-index];
                }
            }
        }

        this.billboard.update(g3d.getCamera(), this.bbScaleX, this.bbScaleY, this.bbPos, ps.getTransform(), texels, colors);
        this.billboard.draw(g3d );
    }

    public LQAppearance getAppearance() {
        return this.billboard.getPrimitive().getAppearance();
    }
}
