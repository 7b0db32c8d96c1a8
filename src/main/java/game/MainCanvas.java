/*
 * Runs the game on a full-screen 240x320 canvas. The constructor sets the screen and console
 * bounds, initialises Res and builds GameMain. A separate thread runs run(), which asks for a
 * repaint about every 70 ms. Each paint polls the keys, advances the game by the time since the
 * last frame, then draws it. Key events go to LQKey, and hiding the canvas pauses input, sound and
 * the game.
 */
package game;

import com.raldania.lq3d.LQConfig;
import com.raldania.util.LQConsole;
import com.raldania.util.LQKey;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// region MainCanvas
public class MainCanvas extends Canvas implements Runnable
{

    // 游戏数据
    private GameMain game;
    /**
     * Raw code of the latest key press; it keeps that value until the next press.
     */
    public static int key;
    // 控制器
    private Res res = Res.instance();

    /**
     * Setup errors are printed rather than thrown, so construction itself does not fail.
     */
    public MainCanvas()
    {
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // 全屏
        this.setFullScreenMode(true);

        // 初始化按键
        LQKey.InitKey();

        Res.ScreenX = 0;
        Res.ScreenY = 0;
        Res.ScreenW = 240;
        Res.ScreenH = 320;
        LQConfig.setScreen(Res.ScreenX, Res.ScreenY, Res.ScreenW, Res.ScreenH);
        // The console gets a strip 10 pixels high across the full width at the top of the screen.
        LQConsole.setSize(Res.ScreenX, Res.ScreenY, Res.ScreenW, 10);

        Res.init();// 初始化Res

        game = new GameMain(this);
    }

    protected void hideNotify()
    {
        Suspend();
    }

    protected void showNotify()
    {

    }

    /**
     * Frame-timing state kept between paint calls; only paint reads and writes it.
     */
    long lastTime = 0;
    long lastTime_stop = 0;
    long startTime = 0;
    int elapsedTime = 0;

    protected void paint(Graphics g)
    {
        try
        {
            // Key state is refreshed once per frame before update, so press edges are seen at the
            // repaint rate.
            LQKey.UpdateKey();

            startTime = System.currentTimeMillis();
            // The first frame measures from 0, and a resume can leave a long gap. The clamp caps
            // both at 200 ms per update, before the cast to int.
            elapsedTime = (int) Math.min(startTime - lastTime, 200);
            lastTime = startTime;

            // For example, frames at 1000 and 1070 ms pass 70 to update.
            game.update(elapsedTime);

            // When the game clears isDraw, the frame skips both drawing and the console toggle
            // check, though update has already run.
            if (!game.isDraw)
            {
                return;
            }

            game.draw(g);

            // 按住一个键再按另一个键切换控制台显示
            if (LQKey.IsKeyHold(LQKey.GK_POUND) && LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT))
                isShowConsole = !isShowConsole;

            // The console is drawn after the game so it lies over the frame; the flag stays set
            // until the same key chord is pressed again.
            if (isShowConsole)
            {
                LQConsole.draw(g);
            }
        } catch (Exception e)
        {
            // An error aborts only this frame; its message goes to GameMain.errMessage3 and the
            // next repaint tries again.
            e.printStackTrace();
            GameMain.errMessage3 = e.getMessage();
        }
    }
    boolean isShowConsole = false;

    protected void keyReleased(int keyCode)
    {
        LQKey.keyReleased(keyCode);
    }

    protected void keyPressed(int keyCode)
    {
        key = keyCode;
        LQKey.keyPressed(keyCode);
    }

    /**
     * Loop with no exit: it requests a repaint, then sleeps 70 ms; errors are stored in
     * errMessage2 and the loop continues.
     */
    public void run()
    {
        for (;;)
        {
            try
            {
                repaint();
                Thread.sleep(70);
            } catch (Exception e)
            {
                e.printStackTrace();
                GameMain.errMessage2 = e.getMessage();
            }
        }
    }

    // 暂停系统
    public void Suspend()
    {
        // Clearing keys stops a key held while focus was lost from staying down; sound pauses only
        // if both sound flags are on and an audio manager exists.
        LQKey.ClearKey();
        if (LQSound.SOUND_ON)
        {
            if (UI.SOUND_OPEN)
            {
                if (Res.audioManager != null)
                    Res.audioManager.Suspend();
            }
        }

        game.suspend();
    }
}
// endregion
