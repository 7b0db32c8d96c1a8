/*
 * Runs short visual effects. A singleton keeps at most one bike spark, one sand and one smoke
 * animation, and update(Level) advances them and drops those that have finished. Each of these
 * animations copies the vertices and texels of its current frame from shared render nodes into a
 * shared primitive. The nested 2D effects draw straight into a Graphics: a periodic white flash,
 * moving rain lines, water drops, and a black wipe that covers and then uncovers the screen. They
 * all take random values from one shared Random.
 */
package game;

import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.physics_v2.RaceWorld;
import com.raldania.util.LQGfx;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Effects
{

    private static Effects instance=new Effects();
    /**
     * nextInt() can be negative, so the % expressions built on it below give values on both sides
     * of zero.
     */
    private static Random rand = new Random();
    public static class SimpleModelAnimEff
    {
        public Vec2D pos;
        private int frameTick;
        public int frameLen;
        public int frame;
        public int frameNum;
        public LQPrimitive prim;
        public LQRenderNode[] renderNodes;
        
        /**
         * Example with frameNum 3 and frameLen 1: calls one to three show frames 0, 1 and 2, and
         * the fourth call returns true without touching prim. A frameLen of 0 behaves like 1
         * because the tick check uses >=.
         */
        public boolean update()
        {
            // return true means over
            if (frame>=frameNum)
                return true;
                
            prim.fastUpdateVert(renderNodes[frame].getVertex());
            prim.fastUpdateTexels(renderNodes[frame].getTexels());
            
            frameTick++;
            if (frameTick>=frameLen)
            {
                frameTick=0;
                frame++;
            }
            
            return false;
        }
    }

    private Effects()
    {}

    public static Effects instance()
    {
        return instance;
    }

    public void release()
    {
        bikeSparkEff=null;
        bikeSandEff=null;
        bikeSmokeEff=null;
    }


    //车子刮蹭
    private SimpleModelAnimEff bikeSparkEff;
    
    public void addBikeSpark(Vec2D pos)
    {
        // Only one spark exists at a time; a request made while one is playing is dropped, not
        // queued.
        if(bikeSparkEff!=null)
        return;
        bikeSparkEff= new SimpleModelAnimEff();
        bikeSparkEff.pos= new Vec2D (pos);
        bikeSparkEff.frameNum= 3;
        bikeSparkEff.frameLen= 1;
        bikeSparkEff.prim=Res.instance().bikeSparkPrim;
        bikeSparkEff.renderNodes = Res.instance().bikeSparkRenderNode;
    }
    
    public SimpleModelAnimEff getBikeSparkEff()
    {
        return this.bikeSparkEff;
    }

    //车子沙子烟雾
    private SimpleModelAnimEff bikeSandEff;

    public void addBikeSand(Vec2D pos)
    {
        if(bikeSandEff!=null)
            return;
        bikeSandEff=new SimpleModelAnimEff();
        bikeSandEff.pos=new Vec2D (pos);
        bikeSandEff.frameNum=2;
        bikeSandEff.frameLen=1;
        bikeSandEff.prim=Res.instance().bikeSandPrim;
        bikeSandEff.renderNodes=Res.instance().bikeSandRenderNode;
    }

    public SimpleModelAnimEff getBikeSandEff()
    {
        return bikeSandEff;
    }

    //车子烟雾
    private SimpleModelAnimEff bikeSmokeEff;

    public void addBikeSmoke(Vec2D pos,int frameLen)
    {
        if(bikeSmokeEff!=null)
            return;
        bikeSmokeEff=new SimpleModelAnimEff();
        bikeSmokeEff.pos= new Vec2D (pos);
        // A single frame, held for frameLen updates (at least one); the effect is cleared on the
        // update after that.
        bikeSmokeEff.frameNum= 1;
        bikeSmokeEff.frameLen= frameLen;
        bikeSmokeEff.prim=Res.instance().bikeSmokePrim;
        bikeSmokeEff.renderNodes=Res.instance().bikeSmokeRenderNode;
    }

    public SimpleModelAnimEff getBikeSmokeEff()
    {
        return bikeSmokeEff;
    }
    
    public void update(Level level)
    {
        if(bikeSparkEff!=null)
            if( bikeSparkEff.update())
                bikeSparkEff=null;
    
        if(bikeSandEff!=null)
        if(bikeSandEff.update())
        {
            // When the sand animation ends, it restarts at frame 1 at the bike's current sand
            // position, but only while the player is in sand and faster than RaceWorld.CONST_2.
            // Frame 0 is therefore shown only on the first pass. From then on, frame 1 is uploaded
            // on every second update and the condition is rechecked on the others.
            if(level.getPlayerBike().isInSand()&&
                    level.getPlayerBike().getSpeedFP()>RaceWorld.CONST_2
            )
            {
                bikeSandEff.pos.set(level.getPlayerBike().getSandPos());
                bikeSandEff.frame=1;
            }
        else 
            bikeSandEff=null;
        }
    
    
        if(bikeSmokeEff!=null)
            if( bikeSmokeEff.update())
                bikeSmokeEff=null;
    }

    public static class ThunderEffect2D
    {
    
        private int thunderTick;
        private int thunderFrequency= 360;
    
        public ThunderEffect2D()
        {
            thunderTick=thunderFrequency;
        }
    
        public void draw(Graphics g)
        {
            thunderTick--;
    
            // The top half of the screen is filled white at tick 3 and again at tick 0, giving a
            // double flash three draws apart. At 0 the counter reloads with 360 plus rand % 180,
            // so the next pair ends 181 to 539 draws later.
            if( thunderTick==3||thunderTick==0)
            {
    
                if( thunderTick==0)
                    thunderTick=  thunderFrequency +rand.nextInt()%((thunderFrequency)>>1);
    
                g.setColor(0xffffff);
                g.fillRect(Res.ScreenX,Res.ScreenY,Res.ScreenW,Res.ScreenH/2);
    
            }
    
        }
    
    
    
    }

    //雨
    public static class RainEffect2D
    {
    
        /**
         * Ten segments, four ints each in lines. lineLife counts how many more updates each
         * segment keeps moving before it respawns; all lives start at 0, so the first update
         * spawns every line.
         */
        private int rainLineNum= 10;
        private int rainLineLength= 30; //雨的长度
        private int disturb= 10; //扰动范围+-disturb
    
        private int X,Y,W,H;
        
        
        private int[] lines; //每条线的起点与终点坐标
        private int[] lineLife;
        private int lifeLen= 6;
    
        public RainEffect2D(int x,int y,int w,int h)
        {
            X=x;
            Y=y;
            W=w;
            H=h;
            lines=new int[rainLineNum*4];
            lineLife=new int[rainLineNum];
            
        }
    
        public void update(int wind,int aheadSpeed)
        {
            int aheadCenter_X= X+ W/2+ wind/8;
    
            for(int i=0;i<rainLineNum;i++)
            {
                if(  lineLife[i]<=0)
                {
    
                    // rand % 6 lies in -5..5, giving a life of 1 to 11 updates and a length of 30
                    // + 5*random, from 5 to 55. For example, random -2 gives life 4 and length 20.
                    int random= rand.nextInt()%lifeLen;
                    lineLife[i]=lifeLen+random;
    
                    int lineLen= rainLineLength+random*rainLineLength/lifeLen;
    
                    //原点x
                    int x=  Math.abs(rand.nextInt())%(W+(  Math.abs(wind)/2 ))  +X- (wind/4);
                    //原点y
                    
                    int y=(Y+ rand.nextInt()%((aheadSpeed+1)*4));
                    
                    
                    //角度
                    int theta=(rand.nextInt()%disturb);
                    // The angle is a random -9..9 plus a wind term, plus a speed term that grows
                    // with the line's distance from aheadCenter_X, so at speed the lines lean
                    // outward on each side. The spawn y above uses rand % ((aheadSpeed+1)*4), for
                    // example -3..3 when aheadSpeed is 0. An aheadSpeed of -1 makes that modulus
                    // zero and throws ArithmeticException.
                    theta= theta+(wind/8);
                    theta= theta+  (x-aheadCenter_X)* aheadSpeed/60;
    
                    //限定最大角度
                    if(theta<-60)
                        theta=-60;
                    if(theta>60)
                        theta=60;
    
                    //end x
                    int x2=x+ (lineLen* MathFP.lookupSin(theta)>>12);
                    //end y
                    int y2=y+(lineLen* MathFP.lookupCos(theta)>>12);
    
                    // The end point is lineLen times the sine (for x) and cosine (for y) lookups,
                    // shifted right 12 bits; theta 0 gives a vertical segment because sine is 0.
                    lines[i*4+0]=x;
                    lines[i*4+1]=y;
                    lines[i*4+2]=x2;
                    lines[i*4+3]=y2;
                }
                else
                {
                    // A live line moves along its own direction by its own length: (10,20)-(12,50)
                    // becomes (12,50)-(14,80).
                    lineLife[i]--;
                    int oldx=  lines[i*4+0];
                    int oldy=  lines[i*4+1];
    
                    lines[i*4+0]= lines[i*4+2];
                    lines[i*4+1]= lines[i*4+3];
                    lines[i*4+2]= lines[i*4+2]+(lines[i*4+2]-oldx);
                    lines[i*4+3]= lines[i*4+3]+(lines[i*4+3]-oldy);
                }
    
            } //for i
    
        }
    
    
        public void draw(Graphics g)
        {
            
            g.setColor(0x99AAAA);
        
            for(int i=0; i<this.lines.length; i+=4)
                g.drawLine(lines[i+0],lines[i+1], lines[i+2],lines[i+3]);

        }

    }

    //雨点
    public static class WaterDropEffect2D
    {
    
        private int X,Y,W,H;
    
        /**
         * There are six slots in parallel arrays, and dropPos holds x then y per slot. A slot is
         * free while its life is 0 or less.
         */
        private final int maxDropNum= 6;
        private byte[] dropType;
        private int []dropPos;
        private int []dropMove;
        private int []dropLife;
    
        private int dropInitLife= 256/2;
        private int dropGenerateTick;
        private int dropGenerateTime;
        private int dropGenerateFrequency=48*2;
    
    
        public WaterDropEffect2D(int x,int y,int w,int h)
        {
            X=x;
            Y=y;
            W=w;
            H=h;
            dropType=new byte[maxDropNum];
            dropPos=new int[maxDropNum*2];
            dropMove=new int[maxDropNum];
            dropLife=new int[maxDropNum];
    
            // The first spawn delay is 48 + rand % 48, which is 1 to 95 updates.
            dropGenerateTime =(dropGenerateFrequency>>1)+ rand.nextInt()%((dropGenerateFrequency)>>1);
            dropGenerateTick= dropGenerateTime;
        }
        
        public void update()
        {
            dropGenerateTick--;
            // When the timer runs out, the first free slot gets a drop with life 128, a random
            // type 0 or 1, and a random spot inside the area, and the timer is rearmed. If all six
            // slots are busy, the timer is not rearmed, so a drop appears on the first update
            // after a slot frees.
            if( dropGenerateTick<0)
            {
                for(int i=0;i<dropType.length;i++)
                if( dropLife[i]<=0)
                {
    
                    this.dropGenerateTime =
                            +(dropGenerateFrequency>>1)+ rand.nextInt()%((dropGenerateFrequency)>>1);
    
                    this. dropGenerateTick= dropGenerateTime;
    
                    this.dropLife[i]= dropInitLife;
                    dropType[i]=(byte)Math.abs(rand.nextInt()%2);
    
                    dropPos[i*2]=X+ Math.abs(rand.nextInt())%W;
                    dropPos[i*2+1]=Y+ Math.abs(rand.nextInt())%H;
    
                    dropMove[i]=0;
    
                    break;
                }
            }
    
            for(int i=0;i<dropType.length;i++)
            if(dropLife[i]>0)
            {
                dropLife[i]--;
                dropMove[i]++;
    
                // Every fifth update a type 0 drop slides down one pixel; type 1 drops stay where
                // they are.
                if(dropMove[i]>=5)
                {
                    dropMove[i]=0;
    
                    //这种动
                    if(dropType[i]==0)
                        dropPos[i*2+1]++;
                    //这种不动
                    else
                        dropPos[i*2+1]+=(0);
    
                }
    
            } //end for i
    
        }
    
        public void draw(Graphics g,LQGfx[] waterDropImgs)
        {
            LQGfx img=null;
    
            
            
            for(int i=0;i<dropType.length;i++)
            {
                // The image is picked by type even for dead slots, so waterDropImgs needs at least
                // two entries. The remaining life, from 128 down to 1, is passed as the last draw
                // argument.
                img=waterDropImgs[dropType[i]];
    
                if( dropLife[i]>0)
                    try
                    {
                        img.draw(g,
                                dropPos[i*2],
                                dropPos[i*2+1],
                                0,0,
                                img.getWidth(),img.getHeight(),
                                Graphics.HCENTER | Graphics.VCENTER,
                                dropLife[i]);
    
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }

    //全屏黑屏效果
    public static class FullScreenBlackOutEff
    {
        private static FullScreenBlackOutEff instance=new FullScreenBlackOutEff();
        private boolean isStarted;
        private int tick;
        private int frameNum;

        private FullScreenBlackOutEff()
        {
        }

        public static FullScreenBlackOutEff instance()
        {
            return instance;
        }

        /**
         * A begin call made while a wipe is running is ignored; tick restarts only when a new wipe
         * starts.
         */
        public void begin(int frameNum)
        {
            if(isStarted)
                return;

            isStarted=true;
            tick=0;
            this.frameNum=frameNum;
        }

        public void update()
        {
        }

        public void draw(Graphics g)
        {

            if(!isStarted)
                return;

            // frameNum is split into thirds: black grows from the left, then stays full, then
            // retreats to the right. frameNum must be at least 3, or OneThirdTime is 0 and the
            // next division throws. Example: frameNum 30 and ScreenW 240 give thirds of 10 and a
            // speed of 24, so at tick 5 the black covers 120 pixels. All progress happens here,
            // one step per draw call.
            int OneThirdTime=frameNum/3;
            int MoveSpeed=(Res.ScreenW/OneThirdTime);
            int color=0;
            if(tick<OneThirdTime)
            {
                int x=(tick)*MoveSpeed;
                g.setColor(color);
                g.fillRect(Res.ScreenX,Res.ScreenY,x,Res.ScreenH);


                for(int i=0;i<Res.instance().effectFullScreenGfx.length;i++)
                {
                    Res.instance().effectFullScreenGfx[i].draw(g,
                            Res.ScreenX+
                            (+x+i*Res.instance().effectFullScreenGfx[i]. getWidth()),
                            Res.ScreenY,
                            0
                    );
                }
            }
            else if(tick<(OneThirdTime*2))
            {
                g.setColor(color);
                g.fillRect(Res.ScreenX,Res.ScreenY,Res.ScreenW,Res.ScreenH);
            }
            else
            {
                g.setColor(color);

                // In the last third the black rect starts offx pixels in and narrows. The graphics
                // are placed leftward from offx, so index 0 sits at the edge.
                int offx= ((tick-2*OneThirdTime)*MoveSpeed);
                g.fillRect(Res.ScreenX+offx,Res.ScreenY,(Res.ScreenW-offx),Res.ScreenH);


                int effGfxNum=Res.instance().effectFullScreenGfx.length;
                for(int i=0;i<effGfxNum;i++)
                {
                    int index=  effGfxNum-1-i;
                    Res.instance().effectFullScreenGfx[index].draw(g,
                        Res.ScreenX+
                        (offx-
                                (index*Res.instance().effectFullScreenGfx[index]. getWidth())),
                        Res.ScreenY,
                        0
                    );
                }
            }

            tick++;
            if(tick>=frameNum)
                isStarted=false;
        }

    }
}
