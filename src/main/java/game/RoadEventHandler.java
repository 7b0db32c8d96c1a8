/*
 * Reacts to physics events. For a wall contact, fireEvent passes the wall to the bike and adds a
 * spark at the collision point when the speed is high. For a crossed road boundary,
 * fireInstantEvent decides whether the object is back on the road or has run into sand. The other
 * event and handler combinations do nothing. A single scratch vector is reused across calls.
 */
package game;

import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.physics_v2.DynamicObj;
import com.raldania.physics_v2.EventHandler;
import com.raldania.physics_v2.RaceWorld;
import com.raldania.physics_v2.ShapeLine;
import com.raldania.physics_v2.StaticObj;

public class RoadEventHandler implements EventHandler {
    
    public static final byte EventChangeRoadType=0;
    
    public static final byte EventSpark=1;
    
    public static final byte EventCollideBike=2;
    
    private GameMain game;
    
    public RoadEventHandler(GameMain game) {
        this.game=game;
    }
    
    public void fireEvent(byte eventType,DynamicObj dynObj,StaticObj staticObj) {
        switch(eventType) {
            case EventChangeRoadType: {
                
            } break;
            case EventSpark: {
                // Only objects carrying a bike react to wall contact.
                if(dynObj.getBike()!=null){
                    dynObj.getBike().collideWithWall(staticObj);
                    // Speed is fixed-point and compared against the physics constant; slower
                    // scrapes make no spark.
                    if(dynObj.getSpeedFP()>RaceWorld.CONST_30){
                        Effects.instance().addBikeSpark(RaceWorld.collisionPoint); 
                    } 
                }
            } break;
            case EventCollideBike: {
                
            } break;
        }
    }
    
    /**
     * Scratch normal, overwritten on every boundary event rather than allocated each time.
     */
    private Vec2D lineNorm=new Vec2D();
    
    public void fireInstantEvent(byte eventType,DynamicObj dynObj,StaticObj staticObj) {
        switch(eventType) {
            case EventChangeRoadType: {
                boolean isSameSide=false;
                int groundID=staticObj.groundID;
                // The centre of the ground segment owning the boundary, converted to fixed point
                // to match the physics values.
                Vec2D groundCenter=new Vec2D(
                        MathFP.toFP(GameMain.levelMap.getGrounds()[groundID].x),
                        MathFP.toFP(GameMain.levelMap.getGrounds()[groundID].y));
                // On the same side of the line as the segment centre means the object is on the
                // road.
                isSameSide=RaceWorld.isSameSide(dynObj,groundCenter,staticObj);
                if(isSameSide){
                    dynObj.inToRoad();
                }else{
                    lineNorm.set(((ShapeLine)staticObj.getShape()).getUnit());
                    // Turns the line's unit direction into its clockwise perpendicular. A negative
                    // dot product with the velocity means the object is moving against that
                    // normal, and only then does it enter sand.
                    lineNorm.getPerp2D_CW();
                    int angle=Vec2D.dotProduct(dynObj.getVelocity(),lineNorm);
                    if(angle<0){ 
                        dynObj.intoSand(); 
                    }
                }
            } break;
            case EventSpark: {
                
            } break;
            case EventCollideBike: {
                
            } break;
        }
    }
    
    /**
     * Waypoint events are accepted and ignored.
     */
    public void fireWaypointEvent(byte eventType,int ballIndex,int wayPointIndex,int terminalIndex) {
        
    }
}
