/*
 * Checks DynamicObj and RaceWorld in MathFP fixed point, with positions made by at. Two tests
 * first plant values in the static RaceWorld.nearestContact, which every world shares, to show
 * that a leftover contact does not change the outcome.
 */
package com.raldania.physics_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import org.junit.Test;

/** The rules of motion and look-ahead that the bikes of every race rest on. */
public class MotionTest
{
    static Vec2D at(int x, int y)
    {
        return new Vec2D(MathFP.toFP(x), MathFP.toFP(y));
    }

    @Test
    public void aMoveSweepsItsBoxFromWhereTheBodyWas()
    {
        DynamicObj ball = new DynamicObj(0);
        ball.setRadius(MathFP.toFP(10));
        ball.setCenter(at(0, 0));
        ball.moveTo(at(100, 0));
        // With radius 10, moving from 0 to 100 gives a box from 0 - 10 = -10 to 100 + 10 = 110,
        // which covers the whole sweep, while the last centre stays 0.
        assertEquals(0, ball.getLastCenter().X);
        assertEquals(MathFP.toFP(-10), ball.getAABB().left);
        assertEquals(MathFP.toFP(110), ball.getAABB().right);
    }

    @Test
    public void aBodyResetWhileDrivingStandsStill()
    {
        DynamicObj ball = new DynamicObj(0);
        ball.setEnginePower(MathFP.toFP(100));
        ball.setGear(1);
        ball.update();
        assertTrue(ball.getSpeedFP() > 0);
        ball.resetToPosition(at(0, 0), at(1, 0));
        // Neither speed nor position may change on this update, so the reset has to clear whatever
        // drove the first one.
        ball.update();
        assertEquals(0, ball.getSpeedFP());
        assertEquals(0, ball.getCenter().X);
    }

    @Test
    public void aBallIsStoppedByACircleWhateverContactCameBefore()
    {
        RaceWorld world = new RaceWorld(1, 1);
        world.addBall(at(0, 0), MathFP.toFP(10), at(25, 0));
        world.getDynObj(0).setGhost(true);
        world.addCircle(at(30, 0), MathFP.toFP(10));
        world.getStaticObj(0).activate();
        // as a contact between two bikes leaves it
        RaceWorld.nearestContact.type = RaceWorld.Contact.TypeBall2Ball;
        world.update();
        // The radii touch when the centre reaches 30 - 10 - 10 = 10, so the ball must stop short
        // of that.
        assertTrue(world.getDynObj(0).getCenter().X < MathFP.toFP(10));
    }

    @Test
    public void aWallAheadIsFoundWhateverTheLastContactLeft()
    {
        RaceWorld world = new RaceWorld(1, 1);
        world.addBall(at(0, 0), MathFP.toFP(10), at(5, 0));
        world.addLine(at(30, 50), at(30, -50));
        world.getStaticObj(0).activate();
        DynamicObj ball = world.getDynObj(0);
        ball.update();
        // as a collision resolved early in the frame leaves it
        RaceWorld.nearestContact.time = 0;
        RaceWorld.nearestContact.obj = null;
        // The vertical line at x = 30 lies ahead of the ball and must still be returned with time
        // 0 and no object planted.
        assertSame(world.getStaticObj(0), world.willCollideBallStaticObj(ball));
    }
}
