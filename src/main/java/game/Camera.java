/*
 * Drives the 3D camera of a bike race: setType picks a mode and places the camera, and update is
 * then called each tick to ease pos and look toward targets derived from the tracked bike or from
 * held debug keys before handing them to the LQCamera. The pos, look, up, destPos and destLook
 * arrays are shared state mutated in place by both methods, so modes that read targetBike need
 * setTargetBike first. After moving, update measures whether the view faces along the track toward
 * the next ground point, which isDirWrong reports. ClippingData turns a camera position and target
 * into a ground-plane triangle covering the view.
 */
package game;

import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQTransform;
import com.raldania.lq3d.LQVector;
import com.raldania.math.LQMath;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.util.LQKey;

import javax.microedition.lcdui.Graphics;

public class Camera {
    private GameMain game;
    private LQCamera camera = LQFactory.LQCamera();
    /**
     * Current eye position, look vector and up vector, overwritten in place by setType, update,
     * walk and yaw; getPos hands out the live pos array.
     */
    private float[] pos = {0, 0, 1000};
    private float[] look = {0, 0, -1};
    private float[] up = {0, 1, 0};

    /**
     * Targets that pos and look move toward by a fraction each tick in the easing modes.
     */
    private float[] destPos = {0, 0, 0};
    private float[] destLook = {0, 0, 0};

    /**
     * Height kept above the bike in the look-down modes; setType resets it and the NUM1/NUM7 keys
     * change it.
     */
    private int lookDownZ = 700;

    private float near = 10;
    private float far = 10 * 160;
    private float deg = 60;
    private byte type;
    public static final byte Type_StandbyLook = -5;
    public static final byte Type_OpeningShow = -4;
    public static final byte Type_SmallMap_Shanghai = -3;
    public static final byte Type_ViewBike2 = -2;
    public static final byte Type_ViewBike = -1;

    public static final byte Type_LookDown = 0;
    public static final byte Type_Free = 1;
    public static final byte Type_Follow = 2;
    public static final byte Type_SideFollow = 3;
    /**
     * changeType cycles only through the non-negative types below this count.
     */
    public static final byte ChangableTypeNum = 4;
    private boolean isOnAir = false;

    //the bike the camera tracks
    Bike targetBike;
    public ClippingData clippingData = new ClippingData();
    /**
     * Dot product of the horizontal view vector with the current track segment, refreshed at the
     * end of every update that has a target bike.
     */
    private int offsetFromGroundDir;

    public Camera(GameMain game) {
        this.game = game;
        camera = LQFactory.LQCamera();
        setType(Type_LookDown);
    }

    public LQCamera getData() {
        return camera;
    }

    public void setPos(float x, float y, float z) {
        pos[0] = x;
        pos[1] = y;
        pos[2] = z;
    }

    public boolean isOpeningShow() {
        return type == Type_OpeningShow;
    }

    /**
     * Resets the projection, then gives the chosen mode its starting pos, look and up; opening
     * show, follow and side follow read targetBike and need it set.
     */
    public void setType(byte type1) {
        type = type1;
        camera.setPerspective(near, far, deg, LQConfig.ScreenWidth, LQConfig.ScreenHeight);
        switch (type) {
            case Type_OpeningShow:
                Vec2D tmp = new Vec2D(targetBike.getPhysicsObj().getTurnDir());
                Vec2D offset = new Vec2D(tmp);
                // Side of the bike depends on the bike count, e.g. 5 bikes gives 4 % 4 = 0
                // (clockwise side) and 7 bikes gives 6 % 4 = 2 (counter-clockwise side).
                if((game.getLevel().getBikes().length-1) % 4 < 2){
                    offset.getPerp2D_CW();
                }
                else{
                    offset.getPerp2D_CCW();
                }
                // Start point is 400 units along the bike's turn direction plus 50 to one side, at
                // height 10, looking back at the bike.
                offset.mul(MathFP.toFP(50));

                tmp.mul(MathFP.toFP(400));
                tmp.add(offset);

                tmp.add(targetBike.getPhysicsObj().getCenter());

                pos[0] = MathFP.toInt(tmp.X);
                pos[1] = MathFP.toInt(tmp.Y);
                pos[2] = 10;

                look[0] = targetBike.getXf();
                look[1] = targetBike.getYf();
                look[2] = targetBike.getZf();

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                camera.targetAt(pos, look, up);
                break;
            case Type_SmallMap_Shanghai:
                lookDownZ = 1400;

                pos[0] = 0;
                pos[1] = 1 * 400;
                pos[2] = lookDownZ;

                look[0] = 0;
                look[1] = 0;
                look[2] = -1;

                up[0] = 0;
                up[1] = 1;
                up[2] = 0;

                // lookAt is given look as a direction (0, 0, -1, straight down), whereas the
                // targetAt cases pass a point to aim at.
                camera.lookAt(pos, look, up);
                break;
            case Type_ViewBike2://for viewing the bike
                pos[0] = 0;
                pos[1] = -66 * 1;
                pos[2] = 20 * 1;

                look[0] = 0;
                look[1] = 0;
                look[2] = -6;

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                camera.targetAt(pos, look, up);
                break;
            case Type_ViewBike://for viewing the bike
                pos[0] = 0;
                pos[1] = -56 * 1;
                pos[2] = 20 * 1;

                look[0] = 0;
                look[1] = 0;
                look[2] = 0;

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                camera.targetAt(pos, look, up);
                break;
            // No camera call here; update applies these vectors on its next run.
            case Type_LookDown://for debug
                lookDownZ = 700;

                pos[0] = 0;
                pos[1] = 0 * 1;
                pos[2] = lookDownZ;

                look[0] = 0;
                look[1] = 0;
                look[2] = -1;

                up[0] = 0;
                up[1] = 1;
                up[2] = 0;

                break;

            case Type_Free://for debug
                pos[0] = 0;
                pos[1] = 0 * 1;
                pos[2] = 70;

                look[0] = 0;
                look[1] = 1;
                look[2] = -0.268f;

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                break;
            case Type_Follow:
                Bike bike = targetBike;

                // Direction values are fixed-point, so multiplying by 80 and converting gives an
                // eye 80 units behind the bike and 50 up, aimed 40 above it.
                pos[0] = (bike.getXf() - MathFP.toInt(bike.getDirX_FP() * 80));
                pos[1] = (bike.getYf() - MathFP.toInt(bike.getDirY_FP() * 80));
                pos[2] = (bike.getZf() + 50);

                look[0] = (bike.getXf());
                look[1] = (bike.getYf());
                look[2] = (bike.getZf() + 40);

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                camera.targetAt(pos, look, up);
                break;
            case Type_SideFollow:
                bike = targetBike;

                Vec2D right = new Vec2D(bike.getDirX_FP(), bike.getDirY_FP());
                right.getPerp2D_CW();

                pos[0] = (bike.getXf() + MathFP.toInt(right.X * 40));
                pos[1] = (bike.getYf() + MathFP.toInt(right.Y * 40));
                pos[2] = (bike.getZf() + 50);

                look[0] = (bike.getXf());
                look[1] = (bike.getYf());
                look[2] = (bike.getZf() + 40);

                up[0] = 0;
                up[1] = 0;
                up[2] = 1;

                camera.targetAt(pos, look, up);
                break;

        }
    }

    /**
     * Heading of the look vector in degrees from 0 to 360, e.g. dir (-1, 1) gives atan -45 then
     * 180 - 45 = 135, and (1, -1) gives -45 + 360 = 315.
     */
    public float getAngle2() {
        float[] dir = new float[3];
        camera.getNormalLook(dir);
        // A zero x component would divide by zero, so straight up or down the y axis is answered
        // directly.
        if (dir[0] == 0) {
            if (dir[1] > 0) {
                return 90;
            } else {
                return 270;
            }
        }
        double angle = LQMath.atan(dir[1] / dir[0]);
        angle = angle * 180.0 / 3.141592502593994;
        if (dir[0] < 0) {
            angle = 180 + angle;
        }
        else if (dir[0] > 0 && dir[1] < 0) {
            angle = 360 + angle;
        }
        return (float) angle;
    }

    /**
     * Same heading from a lookup of arcsin of the absolute y component, placed into a quadrant by
     * the signs, e.g. dir (-0.5, -0.866) gives 60 and then 180 + 60 = 240.
     */
    public int getAngle() {
        float[] dir = new float[3];
        camera.getNormalLook(dir);
        int sin =(int) (dir[1] * MathFP.ONE);
        if(sin < 0) sin = -sin;
        int degree = MathFP.lookupArcsin(sin);
        if(dir[0] < 0){
            if(dir[1] < 0)
                return 180 + degree;
            else
                return 180 - degree;
        }else{
            if(dir[1] < 0)
                return 360 - degree;
            else
                return degree;
        }
    }

    /**
     * Wraps at ChangableTypeNum, so 3 goes to 0; negative types simply step up by one.
     */
    public void changeType() {
        type++;
        if (type >= ChangableTypeNum) {
            type = 0;
        }
        setType(type);

    }

    public void setTargetBike(Bike bike1) {
        targetBike = bike1;
    }


    /**
     * Moves along the unit look direction; when not flying, only x and y change so the height
     * stays fixed.
     */
    private void walk(float units)//表示单位
    {
        float[] dir = new float[3];
        camera.getNormalLook(dir);

        if (isOnAir)//飞行模式
        {
            pos[0] += dir[0] * units;
            pos[1] += dir[1] * units;
            pos[2] += dir[2] * units;
        }
        else {
            pos[0] += dir[0] * units;
            pos[1] += dir[1] * units;
        }
    }

    private void pitch(float angle) {
    }

    /**
     * Rotates both up and look by angle around the world z axis when not flying.
     */
    private void yaw(float angle) {
        LQTransform trans = LQFactory.LQTransform();
        if (!isOnAir)
            trans.rotateWorldZ(angle);
        LQVector vec = new LQVector(up[0], up[1], up[2]);
        vec.mul(trans);
        up[0] = vec.getX();
        up[1] = vec.getY();
        up[2] = vec.getZ();

        vec.set(look[0], look[1], look[2]);
        vec.mul(trans);
        look[0] = vec.getX();
        look[1] = vec.getY();
        look[2] = vec.getZ();
    }
    /**
     * Scratch vector reused by every update for the current track segment.
     */
    private Vec2D tmpGroundDir = new Vec2D();
    /**
     * Called once per tick; each mode moves pos and look and pushes them to the LQCamera, and
     * fixed modes leave the camera as setType placed it.
     */
    public void update() {
        switch (type) {
            case Type_StandbyLook:
                look[0] = targetBike.getXf();
                look[1] = targetBike.getYf();
                look[2] = targetBike.getZf() + 40;

                camera.targetAt(pos, look, up);
                break;
            case Type_OpeningShow:
                Vec2D dest = new Vec2D(targetBike.getPhysicsObj().getTurnDir());
                Vec2D offset = new Vec2D(dest);
                if((game.getLevel().getBikes().length-1) % 4 < 2){
                    offset.getPerp2D_CW();
                }
                else{
                    offset.getPerp2D_CCW();
                }
                offset.mul(MathFP.toFP(50));
                dest.mul(MathFP.toFP(-150));
                dest.add(offset);
                dest.add(targetBike.getPhysicsObj().getCenter());
                // Each axis closes 2.5% of its remaining gap per tick; sqrt of the square is the
                // absolute gap, and the sign is restored below, e.g. destPos 1000 with pos 600
                // moves 10 units.
                float rate = 0.025f;
                // On show tick 70 a full-screen blackout effect starts with a length of 20*3.
                if(game.getLevel().getShowTick() == 70){
                    Effects.FullScreenBlackOutEff.instance().begin(20*3);
                }
                // The destination is 150 units behind the turn direction plus the same 50-unit
                // side offset used by setType, 50 above the bike.
                destPos[0] = MathFP.toInt(dest.X);
                destPos[1] = MathFP.toInt(dest.Y);
                destPos[2] = (targetBike.getZf() + 50);
                float movement = 0;
                for (int i = 0; i < 3; i++) {
                    movement = (float)Math.sqrt((destPos[i] - pos[i])*(destPos[i] - pos[i]))*rate;
                    if(destPos[i] - pos[i]<0){
                        movement = -movement;
                    }
                    pos[i] = pos[i] + movement;

                }
                camera.targetAt(pos, look, up);
                break;
            case Type_SmallMap_Shanghai:
                break;//camera's position is fix on this type, so do noing here.
            case Type_ViewBike2:
                break;//camera's position is fix on this type, so do noing here.
            case Type_ViewBike:
                break;//camera's position is fix on this type, so do noing here.
            case Type_LookDown:
                float step = 100;
                // While M is held the arrows pan by 100 and NUM1/NUM7 change the height; lookDownZ
                // moves with pos[2] so the following below keeps the new height.
                if (LQKey.IsKeyHold(LQKey.GK_M)) {
                    if (LQKey.IsKeyHold(LQKey.GK_UP)) {
                        pos[1] += step;
                    }
                    if (LQKey.IsKeyHold(LQKey.GK_DOWN)) {
                        pos[1] -= step;
                    }
                    if (LQKey.IsKeyHold(LQKey.GK_LEFT)) {
                        pos[0] -= step;
                    }
                    if (LQKey.IsKeyHold(LQKey.GK_RIGHT)) {
                        pos[0] += step;
                    }
                    if (LQKey.IsKeyHold(LQKey.GK_NUM1)) {
                        pos[2] -= step;
                        lookDownZ = (int) (lookDownZ - step);
                    }
                    if (LQKey.IsKeyHold(LQKey.GK_NUM7)) {
                        pos[2] += step;
                        lookDownZ = (int) (lookDownZ + step);
                    }
                } else if (targetBike != null) {
                    Bike bike = targetBike;
                    destPos[0] = bike.getXf();
                    destPos[1] = bike.getYf();
                    destPos[2] = (bike.getZf() + lookDownZ);
                    for (int i = 0; i < 3; i++) {
                        // Each tick closes a quarter of the gap, e.g. pos 0 toward 400 goes to
                        // 100, then 175.
                        pos[i] += (destPos[i] - pos[i]) * 0.25f;
                    }
                }

                camera.lookAt(pos, look, up);
                break;
            case Type_Free://for debug
                step = 10;

                if (LQKey.IsKeyHold(LQKey.GK_UP)) {
                    walk(step);
                }
                if (LQKey.IsKeyHold(LQKey.GK_DOWN)) {
                    walk(-step);
                }
                if (LQKey.IsKeyHold(LQKey.GK_LEFT)) {
                    yaw(step);
                }
                if (LQKey.IsKeyHold(LQKey.GK_RIGHT)) {
                    yaw(-step);
                }
                if (LQKey.IsKeyHold(LQKey.GK_NUM1)) {
                    pos[2] -= step;
                }
                if (LQKey.IsKeyHold(LQKey.GK_NUM7)) {
                    pos[2] += step;
                }

                camera.lookAt(pos, look, up);
                break;

            case Type_Follow:
                Bike bike = targetBike;
                // Averages the fixed-point turn direction and movement direction, so the camera
                // sits 80 units behind a heading between where the bike points and where it is
                // moving.
                int x = (bike.getTurnDirX_FP()+bike.getDirX_FP())/2;
                int y = (bike.getTurnDirY_FP()+bike.getDirY_FP())/2;
                destPos[0] = (bike.getXf() - MathFP.toInt(x * 80));
                destPos[1] = (bike.getYf() - MathFP.toInt(y * 80));
                destPos[2] = (bike.getZf() + 50);

                destLook[0] = (bike.getXf());
                destLook[1] = (bike.getYf());
                destLook[2] = (bike.getZf() + 40);

                for (int i = 0; i < 3; i++) {
                    // Halving the gap each tick, e.g. 0 toward 80 gives 40, 60, 70, smooths jumps
                    // in the bike's direction.
                    pos[i] += (destPos[i] - pos[i]) * 0.5f;
                    look[i] += (destLook[i] - look[i]) * 0.5f;
                }

                camera.targetAt(pos, look, up);
                break;
            case Type_SideFollow:
                bike = targetBike;

                Vec2D right = new Vec2D(bike.getDirX_FP(), bike.getDirY_FP());
                right.getPerp2D_CW();

                // Speed is capped at 36, so the side distance stays between 70 and 106 for
                // non-negative speeds, and the look point leads the bike by that speed along its
                // direction.
                int bikeSpeed = MathFP.toInt(bike.getSpeedFP());
                if(bikeSpeed > 36*1)
                    bikeSpeed = 36*1;

                int distant = 70 + bikeSpeed;

                destPos[0] = (bike.getXf() + MathFP.toInt(right.X * distant));
                destPos[1] = (bike.getYf() + MathFP.toInt(right.Y * distant));

                destPos[2] = (bike.getZf() + 15);

                destLook[0] = (bike.getXf() + MathFP.toInt(bike.getDirX_FP()*bikeSpeed));
                destLook[1] = (bike.getYf() + MathFP.toInt(bike.getDirY_FP()*bikeSpeed));
                destLook[2] = (bike.getZf() + 20);
                for (int i = 0; i < 3; i++) {
                    pos[i] += (destPos[i] - pos[i]) * 0.5f;
                    look[i] += (destLook[i] - look[i]) * 0.5f;
                }

                camera.targetAt(pos, look, up);
                break;

        }


        //get the offset of camera dir from nect ground dir

        if (targetBike != null) {
            // Ground points form an ordered track; the segment runs from the bike's current ground
            // point to the next one.
            LevelMap.Ground[] grounds = GameMain.levelMap.getGrounds();
            int groundID = targetBike.getGroundID();
            int nextGroundID = GameMain.levelMap.getNextGroundID(groundID);
            tmpGroundDir.set(grounds[nextGroundID].x, grounds[nextGroundID].y);
            tmpGroundDir.sub(new Vec2D(grounds[groundID].x, grounds[groundID].y));
            // Camera deltas are converted to fixed-point before the dot product, so a negative
            // result means the view points against the track direction.
            offsetFromGroundDir = Vec2D.dotProduct(new Vec2D((int) (look[0] - pos[0]) * MathFP.ONE,
                    (int) (look[1] - pos[1]) * MathFP.ONE), tmpGroundDir);
        }
    }

    public boolean isDirWrong(){
        return offsetFromGroundDir < 0;
    }
    /**
     * @return the pos
     */
    public final float[] getPos() {
        return pos;
    }

    /**
     * Debug overlay that prints pos, look and up in white at the top left.
     */
    public void draw(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("pos:(" + pos[0] + ", " + pos[1] + ", " + pos[2] + ")", 0, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString("look:(" + look[0] + ", " + look[1] + ", " + look[2] + ")", 0, 60, Graphics.LEFT | Graphics.TOP);
        g.drawString("up:(" + up[0] + ", " + up[1] + ", " + up[2] + ")", 0, 80, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Approximates the camera frustum on the ground plane as a triangle, stored as corner points
     * and edge vectors.
     */
    public static class ClippingData
    {
        public final static float Radius = (float)Math.sqrt(32611.46484375)*2;
        /**
         * Half field of view is 30 degrees, so tanFov is about 0.577 and invSinFov is 2.
         */
        public final static float tanFov = (float) Math.tan(Math.PI/6);
        public final static float invSinFov = (float) (1./Math.sin(Math.PI/6));
        public float[] pos = new float[2];
        public float[] look = new float[2];

        public float[] left = new float[2];
        public float[] right = new float[2];
        public float[] farPlaneCenter = new float[2];
        public float[][] triangleCCW = new float[3][];
        public float[][] points = new float[3][];

        public ClippingData(){
            for(int i = 0; i<triangleCCW.length; i++){
                triangleCCW[i] = new float[2];
                points[i] = new float[2];
            }
        }

        /**
         * Uses only x and y: the look vector is normalised, then the apex is pushed back and the
         * far edge placed at farPlane plus Radius beyond the camera.
         */
        public void update(float[] camPos, float[] target, float farPlane){
            pos[0] = camPos[0];
            pos[1] = camPos[1];
            look[0] = target[0] - camPos[0];
            look[1] = target[1] - camPos[1];
            double invLook = 1./Math.sqrt(look[0]*look[0]+look[1]*look[1]);
            look[0] = (float)(look[0]*invLook);
            look[1] = (float)(look[1]*invLook);

            //move the camera pos back to the actual render position
            float backward = Radius*invSinFov;
            pos[0] -= look[0]*backward;
            pos[1] -= look[1]*backward;
            //create clipping polygon of camera's frustum
            farPlaneCenter[0] = pos[0] + look[0]*(farPlane+Radius+Radius*invSinFov);
            farPlaneCenter[1] = pos[1] + look[1]*(farPlane+Radius+Radius*invSinFov);
            // Half-width of the far edge is farPlane * tan(30°), e.g. farPlane 1600 gives about
            // 924.
            float leftRightScale = farPlane*tanFov;

            left[0] = look[0];
            left[1] = look[1];
            LQMath.getPerp2D_CCW(left);
            left[0] = left[0]*leftRightScale+farPlaneCenter[0];
            left[1] = left[1]*leftRightScale+farPlaneCenter[1];

            right[0] = look[0];
            right[1] = look[1];
            LQMath.getPerp2D_CW(right);
            right[0] = right[0]*leftRightScale+farPlaneCenter[0];
            right[1] = right[1]*leftRightScale+farPlaneCenter[1];


            // Corners in the order apex, right, left, matching the edge vectors below.
            points[0][0] = pos[0];
            points[0][1] = pos[1];

            points[1][0] = right[0];
            points[1][1] = right[1];

            points[2][0] = left[0];
            points[2][1] = left[1];

            //update vectors between points
            triangleCCW[0][0] = right[0]-pos[0];
            triangleCCW[0][1] = right[1]-pos[1];

            triangleCCW[1][0] = left[0]-right[0];
            triangleCCW[1][1] = left[1]-right[1];

            triangleCCW[2][0] = pos[0]-left[0];
            triangleCCW[2][1] = pos[1]-left[1];
        }
    }
}
