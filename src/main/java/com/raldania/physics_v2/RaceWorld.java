/*
 * Simulates and draws a 2D world of moving balls against static line segments and circles, all in
 * fixed-point arithmetic. update first calls each ball's own update, then repeatedly sweeps each
 * ball from its last center to its current center. Only the earliest hit is kept, in the shared
 * static nearestContact, and resolveContacts then moves that ball back to the contact, changes its
 * velocity and spends the rest of the frame. Event-only static objects fire events instead of
 * producing a contact in most branches. The willCollide methods run the same sweep math on a
 * look-ahead displacement to predict hits without moving any ball. All scratch vectors and the
 * contact record are static, so every instance and every detection call shares them.
 */
package com.raldania.physics_v2;

import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;

import javax.microedition.lcdui.Graphics;

public class RaceWorld {
    
    /**
     * When true, line tests read the unit vector and length stored on the ShapeLine; when false
     * they normalize the end-minus-start vector on every call and use the length that normalize
     * returns.
     */
    public static boolean EnableLineUnitVecCache=true;

    public static int MinSpeed = MathFP.toFP("0.5");
    public static int G_ACC=MathFP.toFP("9.8");
    /**
     * Fixed-point distance that resolveContacts moves a ball back against its travel direction, so
     * that it ends short of the contact point.
     */
    public static int backStep=MathFP.toFP("2.5");
    
    /**
     * the collided ball and object
     */
    private DynamicObj[] ballArray;
    /**
     * Count of balls added so far, which is also the next id; slots fill in order from 0, while
     * the loops below walk the whole array length.
     */
    private int ballNum;
    /**
     * Static objects are indexed by id in the same way as balls, with lines and circles sharing
     * one sequence.
     */
    private StaticObj[] objArray;
    private int objNum;
    
    private boolean pause ;
    
    /**
     * Single contact record shared by all detection and resolution code. Detection overwrites it
     * only for an earlier time and resolveContacts reads it afterwards, so no other detection may
     * run between those two steps.
     */
    public static Contact nearestContact = new Contact();
    /**
     * Ball center at the contact time, written by the circle sweep tests.
     */
    private static Vec2D collide_center = new Vec2D();
    // the collided point on the circumference of the ball
    public static Vec2D collisionPoint = new Vec2D();
    
    public static final byte EventType_Null=-1;
    public static final byte EventType_EnterWayPoint=0;
    public static final byte EventType_ExitWayPoint=1;
    public static final byte EventType_Slingshot=2;
    public static final byte EventType_Bumper=3;
    
    /**
     * Scratch vectors reused by every collision method. The endpoint overloads of the circle tests
     * read D as their caller left it, so D must hold the displacement before they run.
     */
    static Vec2D newCenter = new Vec2D();
    static Vec2D inVel = new Vec2D();
    static Vec2D outVel = new Vec2D();
    static Vec2D collideNormal = new Vec2D();
    
    static Vec2D lineUnit = new Vec2D();
    static Vec2D lineNormal = new Vec2D();
    static Vec2D lineVec = new Vec2D();
    static Vec2D D = new Vec2D();// Vbike*dt
    static Vec2D N = new Vec2D();
    static Vec2D B2E = new Vec2D();
    static Vec2D tmpVec = new Vec2D();
    static Vec2D t1_center = new Vec2D();
    /**
     * Fixed-point constants; in this class CONST_0_5 is the isPointInLine tolerance, CONST_2
     * halves velocities and CONST_3 is the ball-ball push-out distance.
     */
    public static final int CONST_0_5 = MathFP.toFP("0.5");
    public static final int CONST_0_7 = MathFP.toFP("0.7");
    public static final int CONST_0_8 = MathFP.toFP("0.8");
    public static final int CONST_2 = MathFP.toFP(2);
    public static final int CONST_3 = MathFP.toFP(3);
    public static final int CONST_5 = MathFP.toFP(5);
    public static final int CONST_8 = MathFP.toFP(8);
    public static final int CONST_10 = MathFP.toFP(10);
    public static final int CONST_15 = MathFP.toFP(15);
    public static final int CONST_20 = MathFP.toFP(20);
    public static final int CONST_30 = MathFP.toFP(30);
    public static final int CONST_60 = MathFP.toFP(60);
    public static final int CONST_100 = MathFP.toFP(100);
    public static final int CONST_600 = MathFP.toFP(600);

    /**
     * Capacities are fixed here, and adding past them throws ArrayIndexOutOfBoundsException.
     * update, draw and the groundID loops iterate over the full array length, so every slot must
     * be filled before they run, or a null element is dereferenced.
     */
    public RaceWorld(int dynamicObjNum, int staticObjNum) {
        ballArray = new DynamicObj[dynamicObjNum];
        objArray = new StaticObj[staticObjNum];
    }

    /**
     * Ids follow insertion order from 0 and index ballArray directly; a null initSpeed leaves the
     * velocity as DynamicObj built it.
     */
    public int addBall(Vec2D center, int radius, Vec2D initSpeed) {
        int id = ballNum;
        ballNum++;
        DynamicObj ball = new DynamicObj(id);
        ball.setCenter(center);
        ball.setRadius(radius);
        if (initSpeed != null){
            ball.getVelocity().set(initSpeed);
        }
        ballArray[id] = ball;

        return id;
    }

    /**
     * Each line gets the shared default event handler and takes the next id from the sequence it
     * shares with circles.
     */
    public int addLine(Vec2D start, Vec2D end) {
        int id = objNum;
        objNum++;
        ShapeLine line = new ShapeLine();
        line.set(start, end);
        objArray[id] = new StaticObj(id, line,
                DefaultEventHandler.instance());
        return id;
    }

    public int addCircle(Vec2D center, int radius) {
        int id = objNum;
        objNum++;
        ShapeCircle circle = new ShapeCircle();
        circle.setCenter(center);
        circle.setRadius(radius);
        objArray[id] = new StaticObj(id, circle,
                DefaultEventHandler.instance());

        return id;
    }
    
    /**
     * Activates every static object whose groundID matches. The collision loops skip objects that
     * are not activated, so this turns their collisions and events on for update and
     * willCollideBallStaticObj.
     */
    public void activateGroundCollision(int groundID)
    {
        for(int i=0;i<objArray.length;i++)
        {
            if(objArray[i].groundID==groundID)
                objArray[i].activate();
        }
    }
    
    /**
     * Counterpart of activateGroundCollision: a matching object stays in the array, but the
     * collision loops skip it.
     */
    public void sleepGroundCollision(int groundID)
    {
        for(int i=0;i<objArray.length;i++)
        {
            if(objArray[i].groundID==groundID)
                objArray[i].sleep();
        }
    }

    public DynamicObj getDynObj(int id) {
        return ballArray[id];
    }
    
    public StaticObj getStaticObj(int id) {
        return objArray[id];
    }
    
    /**
     * Returns the lowest-index static object with the given groundID, or null when none matches.
     */
    public StaticObj getFirstRoadLineObj(int groundID)
    {
        for(int i=0;i<objArray.length;i++)
            if(objArray[i].groundID== groundID)
                return objArray[i];
        return null;
    }
    
    public int debugGetStaticObjCount() {
        return objArray.length;
    }
    
    /**
     * Returns the line's own start vector as the shape hands it out, or null when the object is a
     * circle.
     */
    public Vec2D debugGetLineStart(int id){
        StaticObj obj=objArray[id];
        if (obj.getShape() instanceof ShapeLine)
            return ((ShapeLine) obj.getShape()).getStart();
        else return null;
    }
    
    public Vec2D debugGetLineEnd(int id){
        StaticObj obj=objArray[id];
        if (obj.getShape() instanceof ShapeLine)
            return ((ShapeLine) obj.getShape()).getEnd();
        else return null;
    }
    
    public Contact getNearestContact(){
        return nearestContact;
    }

    /**
     * Cleared when a pass finds no contact or when a resolved contact leaves too little of the
     * frame. Each ball in a pass rewrites it, so whether the while loop repeats depends on the
     * last ball processed.
     */
    static boolean haveFrameTime=false;
    
    public void update() {
        
        // Each ball's own update runs once per frame before any sweep; the sweeps then test the
        // segment from the last center to the current center.
        for (int i = 0; i < ballArray.length; i++) {
            ballArray[i].update();
        }

        haveFrameTime=true;
        while(haveFrameTime)
        {
        for (int i = 0; i < ballArray.length; i++) {
            DynamicObj ball = ballArray[i];
            // A ball inside a waypoint is not swept, and it also clears the flag for this pass.
            if (ball.isInWayPoint()) {
                haveFrameTime=false;
                continue;
            }
            boolean isCollide = false;
            // Resetting time to ONE means that only hits within this ball's current frame movement
            // can become the nearest contact.
            nearestContact.time = MathFP.ONE;

            // Ball-ball tests need both balls to be solid and both bikes to allow bike collisions;
            // the AABB check filters pairs before the costlier sweep.
            if (!ball.isGhost() && ball.getBike().canCollideOtherBike()) {
                for (int j = 0; j < ballArray.length; j++) {
                    DynamicObj ball2 = ballArray[j];
                    
                    if (j == i || ball2.isGhost()
                            || !ball2.getBike().canCollideOtherBike())
                        continue;
                    if (ball.getAABB().intersects(ball2.getAABB()))
                        isCollide |= isCollideBallBall(ball, ball2);
                }
            }

            for (int j = 0; j < objArray.length; j++) {
                StaticObj obj = objArray[j];
                if (!obj.isActivated())
                    continue;
                // Only activated objects whose AABB overlaps the ball's AABB are swept, and the
                // shape type selects the line test or the circle test.
                if (ball.getAABB().intersects(obj.getAABB())) {
                    if (obj.getShape() instanceof ShapeLine)
                        isCollide |= isCollideBallLine(ball, obj);
                    else if (obj.getShape() instanceof ShapeCircle)
                        isCollide |= isCollideBallCircle(ball, obj);
                }
            }
            // Resolution moves the ball to the contact and spends the rest of its frame, so a
            // further pass may find another hit along the new path.
            if(isCollide)
                resolveContacts();
            else
                haveFrameTime=false;
        }
        }
    }

    /**
     * Flips the flag on each call; isPause reports the current value.
     */
    public void pause(){pause=!pause; }
    
    public boolean isPause(){return pause; }
    
    /**
     * Sweeps the ball from its last center to its current center against a line segment. It
     * returns true when the swept ball overlaps the line's band during the frame, and it records
     * the hit only when it is earlier than the stored contact. For event-only lines, most branches
     * fire fireEvent or fireInstantEvent and return false instead of recording a contact.
     */
    public static boolean isCollideBallLine(DynamicObj ball,StaticObj obj){
        int t1=MathFP.ONE;
        int t2=MathFP.ONE;
        
        lineVec.set(((ShapeLine)obj.getShape()).getEnd());
        lineVec.sub(((ShapeLine)obj.getShape()).getStart());
        int lineLength=0;
        if (EnableLineUnitVecCache){
            lineUnit.set(((ShapeLine)obj.getShape()).getUnit());
            lineLength=((ShapeLine)obj.getShape()).getLineLength();
        }else{
            lineUnit.set(lineVec);
            lineLength=lineUnit.normalize();
        }
        
        // get line normal
        lineNormal.set(lineUnit);
        // Clockwise perpendicular of the unit direction; the distances below are signed along this
        // normal.
        lineNormal.getPerp2D_CW();
        
        // consider the ball and the line as 2 moving objects
        // the relative movement of ball to line is
        D.set(ball.getCenter());
        D.sub(ball.getLastCenter());
        // shift the center to this moment(current) to make line still
        
        // the ball center last position rel. to line's start
        tmpVec.set(ball.getLastCenter());
        tmpVec.sub(((ShapeLine)obj.getShape()).getStart());
        
        // d_dot_n is how far the ball moves along the normal during this frame, and dist_to_ball
        // is the signed distance of the last center from the infinite line.
        int d_dot_n=Vec2D.dotProduct(D, lineNormal);
        int dist_to_ball=Vec2D.dotProduct(tmpVec, lineNormal);
        
        // Normal motion under 4 raw fixed-point units is treated as parallel, which also keeps the
        // divisions in the other branch away from near-zero divisors.
        if(Math.abs(d_dot_n)<4)// should be 0 but set as 4
        {// line & bike are moving in parallel
            if(obj.isEventOnly()){
                obj.fireInstantEvent(ball);
                return false;
            }
            // When moving parallel and farther than one radius from the line, the ball cannot
            // touch it this frame.
            if(Math.abs(dist_to_ball)>ball.getRadius())
                return false;
                
            // Parallel and within one radius: only the endpoint nearer the last center is tested,
            // as a zero-radius circle, using the displacement already held in D.
            t1_center.set(ball.getLastCenter());// ball center at time 0
            int dx =(t1_center.X -((ShapeLine)obj.getShape()).getStart().X); 
            int dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getStart().Y);
            // Squared distances in fixed point; comparing the squares picks the nearer endpoint
            // without a square root.
            int distStart=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
            dx=(t1_center.X -((ShapeLine)obj.getShape()).getEnd().X); 
            dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getEnd().Y);
            int distEnd=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
            Vec2D E=null;
            if (distStart<distEnd)
                E=((ShapeLine)obj.getShape()).getStart();
            else 
                E=((ShapeLine)obj.getShape()).getEnd();
            
            int t=isCollideBallCircle(ball, E, 0);
            // The endpoint hit counts only if it is no later than the stored contact; its normal
            // points from the endpoint to the ball's last center.
            if (t>=0 && t<=nearestContact.time){
                t1=t;
                if(obj.isEventOnly()){
                    obj.fireEvent(ball);
                    return false;
                }else{
                    nearestContact.type=Contact.TypeBall2Circle;
                    nearestContact.normal.set(t1_center);
                    nearestContact.normal.sub(E);
                    nearestContact.normal.normalize();
                }
            }else{
                if(obj.isEventOnly())
                    obj.fireInstantEvent(ball);                
                return false;
            }
            nearestContact.time=t1;
            nearestContact.ball=ball;
            nearestContact.obj=obj;
            return true;
            
        }else{
            // Solves dist_to_ball + t*d_dot_n = +radius and = -radius, giving the frame fractions
            // at which the ball starts and stops touching the infinite line. Example: radius 5,
            // distance 12 and d_dot_n -10 give (5-12)/-10 = 0.7 and (-5-12)/-10 = 1.7.
            t1=MathFP.div(ball.getRadius()-dist_to_ball,d_dot_n);
            t2=MathFP.div(-ball.getRadius()-dist_to_ball,d_dot_n);
            // Orders the pair so that t1 is the entry time whatever the sign of d_dot_n; in the
            // example 0.7 stays t1 and 1.7 is t2.
            if (t1>t2){
                int old=t2;
                t2=t1;
                t1=old;
            }
            // The band is entered after the frame ends or left before it starts, so there is no
            // overlap this frame.
            if(t1>MathFP.ONE||t2<0)
            {
                if(obj.isEventOnly())
                    obj.fireInstantEvent(ball);
                return false;
            }
                        
            // A negative entry time means the ball already overlaps at its last center; for a
            // solid line the contact is clamped to the start of the frame.
            if(t1<0){
                if(obj.isEventOnly())
                {
                    obj.fireInstantEvent(ball);
                    return false;
                }
                t1 = 0;
            }
            if(t2>MathFP.ONE)
                t2=MathFP.ONE;
            
            
            // A hit later than the stored one leaves nearestContact unchanged but still returns
            // true.
            if(t1<nearestContact.time)
            {
                // This local vector hides the static t1_center and holds the center at time t1,
                // which is lastCenter + D*t1.
                Vec2D t1_center =new Vec2D(D);
                t1_center.mul(t1);
                t1_center.add(ball.getLastCenter());
                
                // collisionPoint lies one radius from that center against the normal, on the
                // ball's surface toward the line when the ball is on the normal's side.
                collisionPoint.set(lineNormal);
                collisionPoint.reverse();
                collisionPoint.mul(ball.getRadius());
                collisionPoint.add(t1_center);
                // Inside the segment, within the 0.5 tolerance, the hit is a face contact using
                // the line normal. Otherwise the ball reaches past an end, and the endpoint nearer
                // the center at t1 is tested as a point.
                if(isPointInLine(collisionPoint,((ShapeLine)obj.getShape()).getStart(), lineLength, lineUnit))
                {
                    if(obj.isEventOnly())
                    {
                        obj.fireEvent(ball);
                        return false;
                    }
                    nearestContact.type=Contact.TypeBall2Line;
                    nearestContact.normal.set(lineNormal);
                    collideNormal.set(lineNormal);
                }
                else{ // endpoint collision
                    int dx =(t1_center.X -((ShapeLine)obj.getShape()).getStart().X); 
                    int dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getStart().Y);
                    int distStart=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
                    dx=(t1_center.X -((ShapeLine)obj.getShape()).getEnd().X); 
                    dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getEnd().Y);
                    int distEnd=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
                    Vec2D E=null;
                    if (distStart<distEnd)
                        E=((ShapeLine)obj.getShape()).getStart();
                    else 
                        E=((ShapeLine)obj.getShape()).getEnd();
                    
                    // The endpoint's own time replaces t1 when it is valid and no later than the
                    // stored contact; otherwise the line is treated as missed.
                    int t=isCollideBallCircle(ball, E, 0);
                    if (t>=0 && t<=nearestContact.time){
                        t1=t;
                        if(obj.isEventOnly()){
                            obj.fireEvent(ball);
                            return false;
                        }
                        nearestContact.type=Contact.TypeBall2Circle;
                        nearestContact.normal.set(t1_center);
                        nearestContact.normal.sub(E);
                        nearestContact.normal.normalize();
                    }else{
                        if(obj.isEventOnly())
                            obj.fireInstantEvent(ball);
                        
                        return false;
                    }
                }
                // only deal with nearest contact
                nearestContact.time=t1;
                nearestContact.ball=ball;
                nearestContact.obj=obj;
            }
            return true;
        }
    }
    
    
    /**
     * Sweeps the ball along its frame displacement against a static circle. The sum of radii r and
     * the perpendicular distance dist of the circle center from the ball's path give the first
     * touch time. The method returns true for any touch within the frame, but it records only an
     * earlier one.
     */
    public static boolean isCollideBallCircle(DynamicObj ball,StaticObj obj){
        D.set(ball.getCenter());
        D.sub(ball.getLastCenter());
        Vec2D deltaUnit=ball.getDeltaUnit();
        // A zero direction means there is no movement to sweep.
        if(deltaUnit.isZero())
            return false;// ball not moving, won't have collision
                
        // get the normal of ball's velocity 
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(((ShapeCircle)obj.getShape()).getCenter());
        B2E.sub(ball.getLastCenter());
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that r1+r2>dist is modified
        int r=ball.getRadius()+((ShapeCircle)obj.getShape()).getRadius();
        // If the path passes farther than r from the circle center, the circle is missed however
        // far the ball moves.
        if(Math.abs(dist)>r)
            return false;
                        
        // The half chord: how far before the point of closest approach the two centers are exactly
        // r apart.
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        // Without movement along the direction there is nothing to divide by.
        if(d_dot_d==0)
            return false;
        
        // Time = (distance along the path to closest approach - half chord) / distance moved.
        // Example: radii 5 and 3 give r 8; a center 10 ahead with dist 0 gives a half chord of 8;
        // a move of 4 gives (10-8)/4 = 0.5.
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        // Touches before or after this frame are outside the sweep, and an event-only circle fires
        // its instant event in that case.
        if(t1<0||t1>MathFP.ONE)
        {
            if(obj.isEventOnly())
                obj.fireInstantEvent(ball);
            return false;//out of 1 second range
        }
        
        if(t1<0)
            t1=0;
                        
        // An event-only circle fires its event here and returns false. A solid circle replaces the
        // contact only with an earlier time; a later solid hit returns true and leaves
        // nearestContact unchanged.
        if(t1<nearestContact.time)
        {
            if(obj.isEventOnly())
            {// we only consider the most close contact
                obj.fireEvent(ball);
                return false;
            }
            // normal starts as the center at t1, which is saved in collide_center, and then
            // becomes the unit vector from the circle center toward it.
            Vec2D normal=new Vec2D(D);
            normal.mul(t1);
            normal.add(ball.getLastCenter());// center of ball when gets collision
        
            collide_center.set(normal);
            normal.sub(((ShapeCircle)obj.getShape()).getCenter());
            normal.normalize();
            // update nearest contact
            nearestContact.type=Contact.TypeBall2Circle;
            nearestContact.time = t1;
            nearestContact.normal.set(normal);
            nearestContact.ball=ball;
            nearestContact.obj=obj;
            collideNormal.set(normal);
        }
        return true;
    }

    /**
     * Point-or-circle variant used for line endpoints. It returns the touch fraction, -1 for no
     * touch, or 0 when the path passes within r but motion along the direction is under 4 raw
     * units. It reads D, so the caller must set D first, and it leaves nearestContact alone.
     */
    public static int isCollideBallCircle(DynamicObj ball,Vec2D centerPose,int rCircle){
        Vec2D deltaUnit=ball.getDeltaUnit();
        if(deltaUnit.isZero())
            return -1;// ball not moving and not inside the circle, won't have collision
                
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(centerPose);
        B2E.sub(ball.getLastCenter());
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that radius of ball+circle maybe improved if ball is moving to the circle
        int r=ball.getRadius()+rCircle;
        if(Math.abs(dist)>r)
            return -1;
                                
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        if(Math.abs(d_dot_d)<4)
            return 0;
        
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        if(t1<0||t1>MathFP.ONE)
            return -1;//out of 1 second range
        
        if(t1<0)
            t1=0;
        return t1;
    }
    
    /**
     * Sweeps ball1 against ball2 using their relative displacement, so ball2 is treated as still
     * while ball1 moves by the difference. The path direction is still ball1's own delta unit.
     */
    public static boolean isCollideBallBall(DynamicObj ball1,DynamicObj ball2){
        // relative movement of ball1 against ball2
        D.set(ball1.getCenter());
        D.sub(ball1.getLastCenter());
        Vec2D otherD=new Vec2D(ball2.getCenter());
        otherD.sub(ball2.getLastCenter());
        D.sub(otherD);
                
        Vec2D deltaUnit=ball1.getDeltaUnit();
        if(deltaUnit.isZero())
            return false;// ball not moving, won't have collision
                
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(ball2.getLastCenter());
        B2E.sub(ball1.getLastCenter());
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that r1+r2>dist is modified
        int r=ball1.getRadius()+ball2.getRadius();
        // N is flipped to face the side where ball2 lies, and the flipped N becomes collideNormal
        // when a hit is recorded.
        if(dist<0)
            N.reverse();
        if(Math.abs(dist)>r)
            return false;
                                
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        if(d_dot_d==0)
            return false;
        
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        if(t1<0||t1>MathFP.ONE)
            return false;//out of 1 second range
        
        if(t1<0)
            t1=0;
                        
        // The recorded normal runs from ball2's last center to ball1's relative position at t1.
        // The contact names both balls and clears obj, so resolveContacts takes the ball-ball
        // branch.
        if(t1<nearestContact.time)
        {
            // update nearest contact
            nearestContact.normal.set(D);    
            nearestContact.normal.mul(t1);
            nearestContact.normal.add(ball1.getLastCenter());
            nearestContact.normal.sub(ball2.getLastCenter());
            nearestContact.normal.normalize();            
            nearestContact.type=Contact.TypeBall2Ball;
            nearestContact.time = t1;
            nearestContact.ball=ball1;
            nearestContact.otherBall=ball2;
            nearestContact.obj=null;
            collideNormal.set(N);
        }
        return true;
    }
   
    // do pre collision
    public StaticObj willCollideBallStaticObj(DynamicObj bike)
    {
        // Predicts a hit of the bike's look-ahead displacement, starting from its current center,
        // against activated static objects. It overwrites the shared nearestContact, so it must
        // not run between detection and resolveContacts. It returns the object of the earliest
        // recorded hit, which can be null even when a test returned true without recording
        // anything.
        boolean isCollide=false;
        // Starts from no contact, as update does for each ball.
        nearestContact.time = MathFP.ONE;
        nearestContact.obj = null;
        for(int j=0;j<objArray.length;j++)
        {
            StaticObj obj = objArray[j];
            if (!obj.isActivated())
                continue;
            if (bike.getLookAheadAABB().intersects(obj.getAABB()))
            {
                if (obj.getShape() instanceof ShapeLine)
                    isCollide |=willCollideBallLine(bike.getCenter(),bike.getLookAheadDelta(),bike.getTurnDir(),bike.getRadius(),bike.getReactionTime(),obj );
                
                else if (obj.getShape() instanceof ShapeCircle)
                    isCollide |=willCollideBallCircle(bike.getCenter(),bike.getLookAheadDelta(),bike.getRadius(),bike.getTurnDir(),bike.getReactionTime(),obj );
            }
        }
        
        return isCollide?nearestContact.obj:null;
    }

    /**
     * Returns the first other non-ghost bike in array order whose predicted path meets this bike's
     * path, or null. It does not reset nearestContact.time, so any recorded contact depends on the
     * time left by earlier calls.
     */
    public DynamicObj willCollideBallBall(DynamicObj self)
    {
        boolean isCollide=false;
        for (int j = 0; j < ballArray.length; j++) 
        {
            DynamicObj otherBike = ballArray[j];
            if ( otherBike==self ||otherBike.isGhost())
                continue;
            if (self.getLookAheadAABB().intersects(otherBike.getAABB())) 
            {
                isCollide=willCollideBallBall(self.getCenter(),self.getDir(),self.getLookAheadDelta(),self.getRadius(),
                                              otherBike.getCenter(),otherBike.getDir(),otherBike.getLookAheadDelta(),otherBike.getRadius(),self.getReactionTime());
                if(isCollide)
                    return otherBike;
            }
        }
        return null;
    }
    
    /**
     * Look-ahead version of isCollideBallLine. The sweep starts at ballCenter and moves by delta,
     * ballDir is the direction used for endpoint tests, and no events fire. A recorded hit sets
     * the type, normal, time and obj, but not the ball.
     */
    public static boolean willCollideBallLine(Vec2D ballCenter, Vec2D delta,Vec2D ballDir, int ballRadius, int timeStep, StaticObj obj)
    {
        int t1=MathFP.ONE;
        int t2=MathFP.ONE;
        
        // D is set first because the endpoint test willCollideBallCircle reads it.
        D.set(delta);

        lineVec.set(((ShapeLine)obj.getShape()).getEnd());
        lineVec.sub(((ShapeLine)obj.getShape()).getStart());
        int lineLength=0;
        if (EnableLineUnitVecCache){
            lineUnit.set(((ShapeLine)obj.getShape()).getUnit());
            lineLength=((ShapeLine)obj.getShape()).getLineLength();
        }else{
            lineUnit.set(lineVec);
            lineLength=lineUnit.normalize();
        }
        
        // get line normal
        lineNormal.set(lineUnit);
        lineNormal.getPerp2D_CW();
        
        // the ball center rel. to line's start
        tmpVec.set(ballCenter);
        tmpVec.sub(((ShapeLine)obj.getShape()).getStart());
        
        int d_dot_n=Vec2D.dotProduct(D, lineNormal);
        int dist_to_ball=Vec2D.dotProduct(tmpVec, lineNormal);
        
        if(Math.abs(d_dot_n)<4)// should be 0 but set as 4
        {// line & bike are moving in parallel

            if(Math.abs(dist_to_ball)>ballRadius)
                return false;
                
            t1_center.set(ballCenter);// ball center at time 0
            int dx =(t1_center.X -((ShapeLine)obj.getShape()).getStart().X); 
            int dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getStart().Y);
            int distStart=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
            dx=(t1_center.X -((ShapeLine)obj.getShape()).getEnd().X); 
            dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getEnd().Y);
            int distEnd=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
            Vec2D E=null;
            if (distStart<distEnd)
                E=((ShapeLine)obj.getShape()).getStart();
            else 
                E=((ShapeLine)obj.getShape()).getEnd();
            
            int t=willCollideBallCircle(ballCenter, ballRadius,ballDir,E, 0);
            if (t>=0 && t<=nearestContact.time){
                t1=t;
                nearestContact.type=Contact.TypeBall2Circle;
                nearestContact.normal.set(t1_center);
                nearestContact.normal.sub(E);
                nearestContact.normal.normalize();
            }else{
                return false;
            }
            nearestContact.time=t1;
            nearestContact.obj=obj;
            return true;
            
        }else{
            // Same entry and exit equations as the frame sweep, measured from ballCenter instead
            // of the last center.
            t1=MathFP.div(ballRadius-dist_to_ball,d_dot_n);
            t2=MathFP.div(-ballRadius-dist_to_ball,d_dot_n);
            if (t1>t2){
                int old=t2;
                t2=t1;
                t1=old;
            }
            if(t1>MathFP.ONE||t2<0)
            {
                return false;
            }
                        
            // Unlike the frame sweep, an overlap at the start is always clamped to time 0, because
            // there is no event-only path here.
            if(t1<0){
                t1 = 0;
            }
            if(t2>MathFP.ONE)
                t2=MathFP.ONE;
            
            
            if(t1<nearestContact.time)
            {
                Vec2D t1_center =new Vec2D(D);
                t1_center.mul(t1);
                t1_center.add(ballCenter);
                
                collisionPoint.set(lineNormal);
                collisionPoint.reverse();
                collisionPoint.mul(ballRadius);
                collisionPoint.add(t1_center);
                if(isPointInLine(collisionPoint,((ShapeLine)obj.getShape()).getStart(), lineLength, lineUnit))
                {
                    nearestContact.type=Contact.TypeBall2Line;
                    nearestContact.normal.set(lineNormal);
                    collideNormal.set(lineNormal);
                }
                else{
                    int dx =(t1_center.X -((ShapeLine)obj.getShape()).getStart().X); 
                    int dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getStart().Y);
                    int distStart=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
                    dx=(t1_center.X -((ShapeLine)obj.getShape()).getEnd().X); 
                    dy=(t1_center.Y - ((ShapeLine)obj.getShape()).getEnd().Y);
                    int distEnd=MathFP.mul(dx, dx)+MathFP.mul(dy, dy);
                    Vec2D E=null;
                    if (distStart<distEnd)
                        E=((ShapeLine)obj.getShape()).getStart();
                    else 
                        E=((ShapeLine)obj.getShape()).getEnd();
                    
                    int t=willCollideBallCircle(ballCenter, ballRadius,ballDir,E, 0);
                    if (t>=0 && t<=nearestContact.time){
                        t1=t;
                        nearestContact.type=Contact.TypeBall2Circle;
                        nearestContact.normal.set(t1_center);
                        nearestContact.normal.sub(E);
                        nearestContact.normal.normalize();
                    }else{
                        return false;
                    }
                }
                // only deal with nearest contact
                nearestContact.time=t1;
                nearestContact.obj=obj;
            }
            return true;
        }
    }
    
    /**
     * Look-ahead version of isCollideBallCircle: it starts at ballCenter, moves by delta along
     * ballDir and fires no events. A recorded hit sets the time, normal and obj in nearestContact.
     */
    public static boolean willCollideBallCircle(Vec2D ballCenter, Vec2D delta, int ballRadius, Vec2D ballDir,int timeStep, StaticObj obj)
    {
        D.set(delta);
        Vec2D deltaUnit=ballDir;
        if(deltaUnit.isZero())
            return false;// ball not moving, won't have collision
                
        // get the normal of ball's velocity 
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(((ShapeCircle)obj.getShape()).getCenter());
        B2E.sub(ballCenter);
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that r1+r2>dist is modified
        int r=ballRadius+((ShapeCircle)obj.getShape()).getRadius();
        if(Math.abs(dist)>r)
            return false;
                        
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        if(d_dot_d==0)
            return false;
        
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        if(t1<0||t1>MathFP.ONE)
        {
            return false;//out of 1 second range
        }
        
        if(t1<0)
            t1=0;
                        
        if(t1<nearestContact.time)
        {
            Vec2D normal=new Vec2D(D);
            normal.mul(t1);
            normal.add(ballCenter);// center of ball when gets collision
        
            collide_center.set(normal);
            normal.sub(((ShapeCircle)obj.getShape()).getCenter());
            normal.normalize();
            // update nearest contact
            nearestContact.time = t1;
            nearestContact.normal.set(normal);
            nearestContact.obj=obj;
            collideNormal.set(normal);
        }
        return true;
    }
            
    /**
     * Look-ahead point variant used for line endpoints. It returns -1, 0 or the touch fraction by
     * the same rules as the frame version, and it also reads D from its caller.
     */
    public static int willCollideBallCircle(Vec2D ballCenter, int ballRadius, Vec2D ballDir,Vec2D centerPose,int rCircle){
        Vec2D deltaUnit=ballDir;
        if(deltaUnit.isZero())
            return -1;// ball not moving and not inside the circle, won't have collision
                
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(centerPose);
        B2E.sub(ballCenter);
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that radius of ball+circle maybe improved if ball is moving to the circle
        int r=ballRadius+rCircle;
        if(Math.abs(dist)>r)
            return -1;
                                
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        if(Math.abs(d_dot_d)<4)
            return 0;
        
        
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        if(t1<0||t1>MathFP.ONE)
            return -1;//out of 1 second range
        
        if(t1<0)
            t1=0;
        return t1;
    }
    
    /**
     * Look-ahead ball-ball sweep using the difference of ball1Delta and ball2Delta. Unlike the
     * frame version, it rejects relative motion under 4 raw units along ball1Dir, not only exact
     * zero.
     */
    public static boolean willCollideBallBall(Vec2D ball1Center,Vec2D ball1Dir,Vec2D ball1Delta,int ball1Radius,
                                              Vec2D ball2Center,Vec2D ball2Dir,Vec2D ball2Delta,int ball2Radius,int timeStep){
        // relative movement of ball1 against ball2
        D.set(ball1Delta);
        D.sub(ball2Delta);
                
        Vec2D deltaUnit=ball1Dir;
        if(deltaUnit.isZero())
            return false;// ball not moving, won't have collision
                
        N.set(deltaUnit);
        N.getPerp2D_CW();
        
        B2E.set(ball2Center);
        B2E.sub(ball1Center);
        
        int dist=Vec2D.dotProduct(B2E, N);// the only effect of ball moving is that r1+r2>dist is modified
        int r=ball1Radius+ball2Radius;
        if(dist<0)
            N.reverse();
        if(Math.abs(dist)>r)
            return false;
                                
        int sqrt=MathFP.sqrt(MathFP.mul(r, r)-MathFP.mul(dist, dist));
        int b2e_dot_d=Vec2D.dotProduct(B2E, deltaUnit);
        int d_dot_d=Vec2D.dotProduct(D, deltaUnit);
        if(Math.abs(d_dot_d)<4)
            return false;
        
        int t1=MathFP.div(b2e_dot_d-sqrt, d_dot_d); // collide time
        if(t1<0||t1>MathFP.ONE)
            return false;//out of 1 second range
        
        if(t1<0)
            t1=0;
                        
        if(t1<nearestContact.time)
        {
            // update nearest contact
            nearestContact.normal.set(D);    
            nearestContact.normal.mul(t1);
            nearestContact.normal.add(ball1Center);
            nearestContact.normal.sub(ball2Center);
            nearestContact.normal.normalize();            
            nearestContact.type=Contact.TypeBall2Ball;
            nearestContact.time = t1;
            nearestContact.obj=null;
            collideNormal.set(N);
        }
        return true;
    }
    
    /**
     * Applies nearestContact to its ball. The ball is placed where it was at the contact time,
     * stepped back by backStep along its travel direction and pushed out along the normal. It then
     * gets a new velocity and moves by that velocity for the remaining fraction (ONE - time) of
     * the frame.
     */
    private static void resolveContacts(){
        switch(nearestContact.type){
        case Contact.TypeBall2Ball:
        {
            // Each ball is told about the other before any velocity changes.
            nearestContact.ball.collideOtherDyn(nearestContact.otherBall);
            nearestContact.otherBall.collideOtherDyn(nearestContact.ball);

            D.set(nearestContact.ball.getCenter());
            D.sub(nearestContact.ball.getLastCenter());// the movement of ball
            newCenter.set(D);
            newCenter.mul(nearestContact.time);
            newCenter.add(nearestContact.ball.getLastCenter());// colision center for moment
            // collisionPoint is the ball's surface point against the normal at the contact time.
            collisionPoint.set(nearestContact.normal);
            collisionPoint.reverse();
            collisionPoint.mul(nearestContact.ball.getRadius());
            collisionPoint.add(newCenter);

            newCenter.set(D);
            newCenter.mul(nearestContact.time);

            Vec2D d=new Vec2D(nearestContact.ball.getDeltaUnit());
            d.reverse();
            d.mul(backStep);
            newCenter.add(d);

            newCenter.add(nearestContact.ball.getLastCenter());
            d.set(nearestContact.normal);
            d.mul(CONST_3);
            // Pushes out 3 units along the normal, more than the single normal length used for
            // static contacts.
            newCenter.add(d);
            inVel.set(nearestContact.ball.getVelocity());

            // both balls leave with the average of their velocities
            Vec2D ballHalfVel=new Vec2D(nearestContact.ball.getVelocity());
            ballHalfVel.div(CONST_2);
            Vec2D otherHalfVel=new Vec2D(nearestContact.otherBall.getVelocity());
            otherHalfVel.div(CONST_2);
            nearestContact.ball.getVelocity().set(otherHalfVel);
            nearestContact.ball.getVelocity().add(ballHalfVel);
            nearestContact.otherBall.getVelocity().set(ballHalfVel);
            nearestContact.otherBall.getVelocity().add(otherHalfVel);

            nearestContact.ball.setCenter(newCenter);
            // The rest of the frame is covered at the new velocity; with a contact time of 0.7,
            // 0.3 of newVel is added before moveTo.
            Vec2D newVel=new Vec2D(nearestContact.ball.getVelocity());
            newVel.mul(MathFP.ONE-nearestContact.time);
            newCenter.add(newVel);
            nearestContact.ball.moveTo(newCenter);

            // Another pass runs only if at least 200 raw fixed-point units of the frame remain.
            haveFrameTime=Math.abs(MathFP.ONE-nearestContact.time)>=200;

            outVel.set(nearestContact.ball.getVelocity());
            break;
        }
        case Contact.TypeBall2Line:
        case Contact.TypeBall2Circle:{
            D.set(nearestContact.ball.getCenter());
            D.sub(nearestContact.ball.getLastCenter());// the movement of ball
            newCenter.set(D);
            newCenter.mul(nearestContact.time);
            newCenter.add(nearestContact.ball.getLastCenter());// colision center for moment
            collisionPoint.set(nearestContact.normal);
            collisionPoint.reverse();
            collisionPoint.mul(nearestContact.ball.getRadius());
            collisionPoint.add(newCenter);//collisionPoint should be on the collision line----

            newCenter.set(D);
            newCenter.mul(nearestContact.time);
            
            Vec2D d=new Vec2D(nearestContact.ball.getDeltaUnit());
            d.reverse();
            d.mul(backStep);
            newCenter.add(d);
                        
            newCenter.add(nearestContact.ball.getLastCenter());
                      //backStep: Avoid pentration, move back a little bit
            d.set(nearestContact.normal);
            // Adds the contact normal once as the push-out away from the obstacle.
            newCenter.add(d);
            inVel.set(nearestContact.ball.getVelocity());
            collideNormal.set(nearestContact.normal);
            // The velocity change is left to the ball's applyImpulse, using the object's spring
            // value and the contact normal. It runs before the remaining-frame move, so that move
            // uses the new velocity.
            nearestContact.ball.applyImpulse(0, nearestContact.obj.getSpring(), nearestContact.normal);
            nearestContact.ball.setCenter(newCenter);
            Vec2D newVel=new Vec2D(nearestContact.ball.getVelocity());
            newVel.mul(MathFP.ONE-nearestContact.time);
            newCenter.add(newVel);
            nearestContact.ball.moveTo(newCenter);
                
            haveFrameTime=Math.abs(MathFP.ONE-nearestContact.time)>=200;
            
            outVel.set(nearestContact.ball.getVelocity());
            // The object's event fires only after the ball has been moved.
            nearestContact.obj.fireEvent(nearestContact.ball);
            break;
            }
            
        }
        
    }
    
    static Vec2D p=new Vec2D();
    
    /**
     * Tests whether Q lies on the segment. p is Q relative to origin, rotated by lineOne, and it
     * must fall in a box from -0.5 to lineLength+0.5 on X and within 0.5 of zero on Y.
     */
    private static boolean isPointInLine(Vec2D Q, Vec2D origin, int lineLength, Vec2D lineOne){
        p.set(Q);
        p.sub(origin);
        p.rotate2D(lineOne);
        int d=CONST_0_5;
        
        int left=-d;
        int right=lineLength+d;
        int top=-d;
        int bottom=d;
        
        return (p.X>=left&&p.X<=right)&&(p.Y>=top&&p.Y<=bottom);
    }
    
    /**
     * Record of one detected hit. type selects the resolveContacts branch, and time is the frame
     * fraction in fixed point, with ONE meaning no hit yet. normal is the push-out direction, and
     * obj or otherBall names what was hit.
     */
    public static class Contact{
        public static final byte TypeBall2Line=0;
        public static final byte TypeBall2Circle=1;
        public static final byte TypeBall2Ball=2;
        byte type;
        public int time;

        public Vec2D normal;
        DynamicObj ball;
        StaticObj obj;
        DynamicObj otherBall;
        
        public Contact(){
            normal=new Vec2D();
        }
    }
    
    /**
     * Tells whether the bike and the point lie on the same side of the line through staticObj,
     * which must hold a ShapeLine; a result of zero on either side counts as both sides.
     */
    public static boolean isSameSide(DynamicObj dynObj, Vec2D point,StaticObj staticObj)
    {
        boolean isSameSide = false;
        ShapeLine line = (ShapeLine) staticObj.getShape();
        Vec2D lineStart = line.getStart();
        Vec2D lineEnd = line.getEnd();
        
        // Vertical lines compare only X, using the bike's current center.
        if (lineStart.X == lineEnd.X) // line is vertical
        {
            Vec2D bikeCenter = dynObj.getCenter();
            if ((bikeCenter.X <= lineStart.X && point.X <= lineStart.X)
                    || (bikeCenter.X >= lineStart.X && point.X >= lineStart
                            .X))
                isSameSide = true;

        } else {
            // Other lines use a position two velocity steps ahead of the center; the signs of the
            // cross products with the line's unit vector give each side.
            Vec2D bikeCenter = new Vec2D(dynObj.getCenter());
            bikeCenter.add(dynObj.getVelocity());
            bikeCenter.add(dynObj.getVelocity());

            bikeCenter.sub(lineStart);
            Vec2D p = new Vec2D(point);
            p.sub(lineStart);

            int crossBikeCenter = line.getUnit().crossProduct(bikeCenter);
            int pCenter = line.getUnit().crossProduct(p);

            if ((crossBikeCenter >= 0 && pCenter >= 0)
                    || (crossBikeCenter <= 0 && pCenter <= 0)) {
                isSameSide = true;
            }
        }
        return isSameSide;
    }
    
    
    /**
     * Screen position of the world origin, set by each draw call and read by the toDraw methods.
     */
    int cx;
    int cy;
    //The following coordinate is based on the camera view.(camera--cx,cy--(0,0))
    
    public static final float DrawScale=1/2f;    
    /**
     * Converts fixed point to an integer, halves it and offsets by cx. Y is subtracted from cy so
     * that world Y grows up the screen; example: toFP(40) maps to cx+20 or cy-20.
     */
    public int toDrawX(int num){return cx+(int)(MathFP.toInt(num)*DrawScale); }
    public int toDrawY(int num){return cy-(int)(MathFP.toInt(num)*DrawScale); }
    public int toDrawLen(int num){return (int)(MathFP.toInt(num)*DrawScale); }
    
    
    //Draw rectangle for each AABB.
    private static boolean drawAABB=false;
    /**
     * Draws each ball with a 1-based number label, then each static shape, in screen space from
     * cx, cy. Line colors show the state: inactive, activated solid, or activated event-only.
     */
    public void draw(Graphics g,int cx,int cy)
    {   
        this.cx=cx;
        this.cy=cy;
        int DynObjColor= 0xffff00;
        int LineColor= 0x00ffff;
        int ActivatedLineColor= 0xff0000;
        int PointColor= 0xff00ff;
        int AABBColor= 0xaaaaaa;

        int x,y,x2,y2;
        int radius=0;
        for(int i=0;i<ballArray.length;i++)
        {
            DynamicObj ball=ballArray[i];
            
            // Draw Circle
            radius=toDrawLen(ball.getRadius());

            x=toDrawX(ball.getCenter().X);
            y=toDrawY(ball.getCenter().Y);
            g.setColor(DynObjColor);
            // drawArc takes the corner of the bounding square, which is why the radius is
            // subtracted from the center.
            g.drawArc(x-radius,y-radius,radius*2,radius*2,0,360);
            
            // Draw Center
            g.drawRect(x-1,y-1, 2, 2);

            // Draw ball number
            g.drawString(""+(i+1) ,x,y,Graphics.HCENTER|Graphics.TOP);
            // The AABB of the ball 
            if(drawAABB)
            {
                AABB aabb=ball.getAABB();
                // The AABB's top and bottom map through toDrawY like any world Y, so the
                // rectangle's height comes from the flipped axis.
                x=toDrawX(aabb.left);
                y=toDrawY(aabb.top);
                x2=toDrawX(aabb.right);
                y2=toDrawY(aabb.bottom);
                g.setColor(AABBColor);
                
                g.drawRect(x,y , x2-x,y2-y );
            }            
        }
        
        for(int i=0;i<objArray.length;i++)
        {
            //Draw Object
            StaticObj obj=objArray[i];
            if (obj.getShape() instanceof ShapeLine)
            {
                x=toDrawX(((ShapeLine)obj.getShape()).getStart().X);
                y=toDrawY(((ShapeLine)obj.getShape()).getStart().Y);
                x2=toDrawX(((ShapeLine)obj.getShape()).getEnd().X);
                y2=toDrawY(((ShapeLine)obj.getShape()).getEnd().Y);
                 if (obj.isActivated())
                {
                    if(obj.isEventOnly())
                        g.setColor(0xffaaaa);
                    else
                        g.setColor(ActivatedLineColor);
                 }
                 else
                     g.setColor(LineColor);

                g.drawLine(x,y,x2,y2);
                
                // line normal and direction from the middle of the line
                    Vec2D normal = new Vec2D(((ShapeLine) obj.getShape())
                            .getUnit());
                    // The normal and direction ticks start at the line's midpoint and are 10 units
                    // long, converted to int without DrawScale; their Y is negated to match the
                    // screen orientation.
                    normal.mul(MathFP.toFP(10.0F));
                    normal.getPerp2D_CW();
                    g.setColor(DynObjColor);
                    g.drawLine((x + x2) / 2, (y + y2) / 2, (x + x2) / 2
                            + MathFP.toInt(normal.X), (y + y2) / 2 - MathFP.toInt(normal.Y));

                    Vec2D unit = new Vec2D(((ShapeLine) obj.getShape())
                            .getUnit());
                    unit.mul(MathFP.toFP(10.0F));

                    g.drawLine((x + x2) / 2, (y + y2) / 2, (x + x2) / 2
                            + MathFP.toInt(unit.X),(y + y2) / 2 - MathFP.toInt(unit.Y));
                
                g.setColor(PointColor);
                g.drawRect(x-1,y-1,3,3);
                g.drawRect(x2-1, y2-1,3,3);
            }
            else if(obj.getShape() instanceof ShapeCircle)
            {
                x=toDrawX(((ShapeCircle)obj.getShape()).getCenter().X);
                y=toDrawY(((ShapeCircle)obj.getShape()).getCenter().Y);
                radius=toDrawLen(((ShapeCircle)obj.getShape()).getRadius());
                g.setColor(LineColor);
                g.drawArc(x-radius,y-radius,radius*2,radius*2,0,360);
            }
            
            // The AABB of the static object
            if(drawAABB)
            {
                AABB aabb=obj.getAABB();
                x=toDrawX(aabb.left);
                y=toDrawY(aabb.top);
                x2=toDrawX(aabb.right);
                y2=toDrawY(aabb.bottom);
                g.setColor(AABBColor);
                g.drawRect(x,y , x2-x,y2-y );
            }            
        }      
    }
}
