package game;

import java.lang.reflect.Field;

/**
 * Starts game.MainMIDlet once per JVM in MicroEmulator's headless host and plays it through the
 * canvas's keys, as a player does.
 */
public class GameDriver
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CENTRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MainCanvas canvas;
    static GameMain game;

    /** Starts the MIDlet and answers the sound question; the game then loads and shows its cover. */
    static synchronized void start() throws Exception
    {
        if (game != null)
            return;
        System.setProperty("java.awt.headless", "true");
        new Thread(new Runnable()
        {
            public void run()
            {
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.MainMIDlet" });
            }
        }).start();
        long end = System.currentTimeMillis() + 30000;
        while ((MainMIDlet.instance == null || MainMIDlet.instance.displayable == null) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        answerSound();
    }

    /** Answers the sound question with yes; the game then loads and shows its cover. */
    static void answerSound() throws Exception
    {
        canvas = MainMIDlet.instance.displayable;
        Field f = MainCanvas.class.getDeclaredField("game");
        f.setAccessible(true);
        game = (GameMain)f.get(canvas);
        waitState(5, 20000);
        key(LEFT_SOFT);
        waitState(12, 30000);
    }

    /**
     * Ends the MIDlet as Exit does (MainMIDlet.quitApp) and has the host start it again; the
     * record stores stay, as on a phone.
     */
    static void restart() throws Exception
    {
        Class<?> common = Class.forName("org.microemu.app.Common");
        Field instance = common.getDeclaredField("instance");
        instance.setAccessible(true);
        Object host = instance.get(null);
        Field exit = common.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.set(host, false);
        MainMIDlet.quitApp();
        game = null;
        java.lang.reflect.Method init = common.getDeclaredMethod("initMIDlet", boolean.class);
        init.invoke(host, true);
        long end = System.currentTimeMillis() + 30000;
        while ((MainMIDlet.instance == null || MainMIDlet.instance.displayable == null) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        answerSound();
    }

    /** From the cover into the main menu. */
    static void toMainMenu() throws Exception
    {
        start();
        if (game.gameState == 12)
        {
            // the cover takes a key once it has faded in
            Thread.sleep(800);
            key(CENTRE);
            waitState(22, 5000);
        }
    }

    /**
     * Play > Quick race (from the main menu or the setup screen), sets the rows (type 0 Normal ..
     * 3 Ghost, track 0..14, laps 1..3, opponents 0..2, weather 0 dry or 1 rainy) and starts the
     * race with left soft.
     */
    static void quickRace(int type, int track, int laps, int opponents, int weather) throws Exception
    {
        toMainMenu();
        if (game.gameState == 22)
        {
            keys(CENTRE, CENTRE);
            waitState(115, 5000);
        }
        setRows(type, track, laps - 1, opponents, weather);
        key(LEFT_SOFT);
    }

    /** Sets each row of the menu on screen to the entry index given, with up/down and right. */
    static void setRows(int... values) throws Exception
    {
        Object menu = field(game.ui, "currMenu");
        for (int row = 0; row < values.length; row++)
        {
            while ((Integer)call(menu, "getSelectedIndex") != row)
                key(DOWN);
            Object item = call(menu, "getSelectedItem");
            while ((Integer)call(item, "getSelectedIndex") != values[row])
                key(RIGHT);
        }
    }

    static void repeat(int code, int times) throws InterruptedException
    {
        for (int i = 0; i < times; i++)
            key(code);
    }

    /** From a race's end through its results (left soft) to the state given. */
    static void finish(int state) throws Exception
    {
        if (!waitFor(() -> {
            if (game.gameState == GameMain.STATE_LevelFinishing || game.gameState == GameMain.STATE_LevelResult)
                key(LEFT_SOFT);
            return game.gameState == state;
        }, 20000))
            throw new AssertionError("state " + game.gameState + ", expected " + state);
    }

    /** Waits for the race to load and its count to end, closing messages on the way. */
    static Bike racing() throws Exception
    {
        if (!waitFor(() -> {
            if (game.msgt.isHaveMessage())
                key(CENTRE);
            return game.gameState == GameMain.STATE_Level && game.getLevel().getState() == 2;
        }, 40000))
            throw new AssertionError("no race, state " + game.gameState);
        return game.getLevel().getPlayerBike();
    }

    /** Presses and releases a key, a frame or two apart. */
    static void key(int code) throws InterruptedException
    {
        canvas.keyPressed(code);
        Thread.sleep(160);
        canvas.keyReleased(code);
        Thread.sleep(160);
    }

    static void keys(int... codes) throws InterruptedException
    {
        for (int code : codes)
            key(code);
    }

    /** Holds a key down for ms. */
    static void hold(int code, long ms) throws InterruptedException
    {
        canvas.keyPressed(code);
        Thread.sleep(ms);
        canvas.keyReleased(code);
        Thread.sleep(100);
    }

    static void waitState(int state, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (game.gameState != state)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + game.gameState + ", expected " + state);
            Thread.sleep(20);
        }
    }

    /** A private field of the game's own classes. */
    static Object field(Object o, String name) throws Exception
    {
        Class<?> c = o.getClass();
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
                if (c == null)
                    throw e;
            }
        }
    }

    /** A no-argument method of the game's own classes, private ones included. */
    static Object call(Object o, String name) throws Exception
    {
        java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    /** The text id of the entry selected in the menu on screen. */
    static int selected() throws Exception
    {
        return (Integer)call(call(field(game.ui, "currMenu"), "getSelectedItem"), "getName");
    }

    static int held;

    /** Keeps one steering key down, as a thumb on the pad does; 0 lifts it. */
    static void steer(int code)
    {
        if (held == code)
            return;
        if (held != 0)
            canvas.keyReleased(held);
        if (code != 0)
            canvas.keyPressed(code);
        held = code;
    }

    /**
     * Rides the player's bike as a player does until the condition holds or ms pass: closes
     * messages with centre, shifts up to maxGear and steers at the centre of the ground ahead.
     */
    static boolean ride(int maxGear, long ms, java.util.concurrent.Callable<Boolean> until) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        try
        {
            while (!until.call())
            {
                if (System.currentTimeMillis() > end)
                    return false;
                if (game.msgt.isHaveMessage())
                {
                    key(CENTRE);
                    continue;
                }
                Level level = game.getLevel();
                if (game.gameState != GameMain.STATE_Level || level == null || level.getState() != 2)
                {
                    Thread.sleep(40);
                    continue;
                }
                Bike bike = level.getPlayerBike();
                if (bike.getGear() < maxGear)
                {
                    steer(0);
                    key(UP);
                }
                LevelMap.Ground[] grounds = GameMain.levelMap.getGrounds();
                LevelMap.Ground next = grounds[GameMain.levelMap.getNextGroundID(bike.getGroundID())];
                com.raldania.math.Vec2D v = bike.getPhysicsObj().getVelocity();
                float dx = next.x - bike.getXf(), dy = next.y - bike.getYf();
                float cross = v.X * dy - v.Y * dx;
                float dot = v.X * dx + v.Y * dy;
                boolean aimed = Math.abs(cross) < 0.1f * Math.abs(dot) && dot > 0;
                steer(aimed ? 0 : cross > 0 ? LEFT : RIGHT);
                Thread.sleep(40);
            }
            return true;
        }
        finally
        {
            steer(0);
        }
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        return true;
    }
}
