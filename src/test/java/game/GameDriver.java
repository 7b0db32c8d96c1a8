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
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "src/main/jad/game.jad", "game.MainMIDlet" });
            }
        }).start();
        answerSound();
    }

    /**
     * Waits for the host to start the MIDlet, then answers the sound question with yes; the game
     * then loads and shows its cover.
     */
    static void answerSound() throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while ((MainMIDlet.instance == null || MainMIDlet.instance.displayable == null) && System.currentTimeMillis() < end)
            Thread.sleep(50);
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
        Object host = keepHostOnExit();
        MainMIDlet.quitApp();
        game = null;
        java.lang.reflect.Method init = host.getClass().getDeclaredMethod("initMIDlet", boolean.class);
        init.invoke(host, true);
        answerSound();
    }

    /** Keeps the host running when the MIDlet ends, as a phone does; returns the host. */
    static Object keepHostOnExit() throws Exception
    {
        Class<?> common = Class.forName("org.microemu.app.Common");
        Field instance = common.getDeclaredField("instance");
        instance.setAccessible(true);
        Object host = instance.get(null);
        Field exit = common.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.set(host, false);
        return host;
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
     * Play > Quick race, sets the rows (type 0 Normal ..
     * 3 Ghost, track 0..14, laps 1..3, opponents 0..2, weather 0 dry or 1 rainy) and starts the
     * race with left soft.
     */
    static void quickRace(int type, int track, int laps, int opponents, int weather) throws Exception
    {
        play(Txt.QuickRace);
        waitState(115, 5000);
        setRows(type, track, laps - 1, opponents, weather);
        key(LEFT_SOFT);
    }

    /** Sets each row of the menu on screen to the entry index given, with up/down and right. */
    static void setRows(int... values) throws Exception
    {
        Object menu = field(game.ui, "currMenu");
        for (int row = 0; row < values.length; row++)
        {
            // a row that the race type locks is skipped by the keys and by this
            if ((Boolean)call(call(menu, "getItem", row), "isDisabled"))
                continue;
            for (int i = 0; (Integer)call(menu, "getSelectedIndex") != row; i++)
                press(DOWN, i, "row " + row);
            Object item = call(menu, "getSelectedItem");
            for (int i = 0; (Integer)call(item, "getSelectedIndex") != values[row]; i++)
                press(RIGHT, i, "row " + row + " value " + call(item, "getSelectedIndex"));
        }
    }

    /** Play > Training, then game 0 acceleration, 1 brake, 2 wheelies, 3 zigzag, 4 mini circuit. */
    static Bike training(int index) throws Exception
    {
        play(Txt.Training);
        select(Txt.TrainingAcc + index);
        key(CENTRE);
        return racing();
    }

    /** Main menu > Play, then its entry: quick race, championship or training. */
    static void play(int entry) throws Exception
    {
        mainMenu(Txt.Play);
        key(CENTRE);
        select(entry);
        key(CENTRE);
    }

    /** Back from a submenu or a screen to the main menu, then down to its entry. */
    static void mainMenu(int entry) throws Exception
    {
        toMainMenu();
        if (!waitFor(() -> {
            if (game.gameState == GameMain.STATE_MainMenu && call(field(game.ui, "currMenu"), "getParent") == null)
                return true;
            key(game.gameState == GameMain.STATE_LevelFinishing ? LEFT_SOFT : RIGHT_SOFT);
            return false;
        }, 20000))
            throw new AssertionError("state " + game.gameState);
        select(entry);
    }

    /** Moves down the menu on screen to its entry. */
    static void select(int entry) throws Exception
    {
        for (int i = 0; selected() != entry; i++)
            press(DOWN, i, "entry " + selected());
    }

    /** The i-th press of a key that should have reached its target within 20. */
    static void press(int code, int i, String where) throws InterruptedException
    {
        if (i > 20)
            throw new AssertionError("state " + game.gameState + ", " + where);
        key(code);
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

    /** A method of the game's own classes, private ones included. */
    static Object call(Object o, String name, Object... args) throws Exception
    {
        for (java.lang.reflect.Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(name);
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
     * messages with centre, shifts up to maxGear and steers between the centres of the next two grounds.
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
                int nextID = GameMain.levelMap.getNextGroundID(bike.getGroundID());
                LevelMap.Ground next = grounds[nextID], after = grounds[GameMain.levelMap.getNextGroundID(nextID)];
                com.raldania.math.Vec2D v = bike.getPhysicsObj().getVelocity();
                // between the next two grounds, so that corners are cut a little
                float dx = (next.x + after.x) / 2f - bike.getXf(), dy = (next.y + after.y) / 2f - bike.getYf();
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
