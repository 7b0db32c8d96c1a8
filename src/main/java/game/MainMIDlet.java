/*
 * Entry point of the application. The constructor records the static instance and reads descriptor
 * properties into static fields. startApp starts the canvas render thread only on its first call,
 * then shows the canvas on every call, so a resume after a pause does not start a second loop.
 * quitApp ends the MIDlet through the static instance. WebRequest pauses keys and sound, then
 * hands a URL to the platform on a background thread.
 */
package game;

import com.raldania.lq3d.LQConfig;
import com.raldania.util.LQKey;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// region MainMIDlet
public class MainMIDlet extends MIDlet
{
    public static MainMIDlet instance;
    /**
     * A field initialiser, so the canvas setup (Res.init, GameMain) runs before the constructor
     * body assigns instance.
     */
    MainCanvas displayable = new MainCanvas();
    public static boolean isDebugMode = false;           //是否是调试模式

    public static MainMIDlet getInstance()
    {
        return instance;
    }

    public MainMIDlet()
    {
        instance = this;
        GetAppInfo();
    }
    /**
     * Guards startApp, which the platform may call again after pauseApp.
     */
    boolean threadNotStarted = true;

    public void startApp()
    {
        try
        {
            if (threadNotStarted)
            {
                // The M3G version is queried before the thread starts; its result is not kept
                // here.
                LQConfig.getM3GVersion();
                Thread thread = new Thread(displayable);
                thread.start();
                threadNotStarted = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Outside the try, so the canvas is still shown if starting the thread failed.
        Display.getDisplay(this).setCurrent(displayable);
    }

    public void pauseApp()
    {

    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * After this call instance is null, so getInstance returns null and this method can run only
     * once.
     */
    static public void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    //--- URL ---//
    public static String Version = null;    // 软件版本
    public static String GameName = null;   //游戏名称
    public static String UrlGmg = null;     // 推广平台网址
    public static String UrlHighScore = null;   // 高分上傳網址

    public static boolean isSupportGMG = true;              // 是否安装GMG下载应用系统
    public static boolean isSupportHighScoreOnline = false;   //是否支持记录上传得分

    public static final String LINK_GMG = "URL_ECAP_GMG";

    public static final String LINK_TOP = "URL_HS_ONLINE";

    public void GetAppInfo()
    {
        try
        {
            GameName = getAppProperty("MIDlet-Name");
            // A missing MIDlet-Version falls back to "1.0.0"; a missing name leaves GameName null.
            Version = getAppProperty("MIDlet-Version");
            if (Version == null)
            {
                Version = "1.0.0";
            }
            UrlGmg = getAppProperty(LINK_GMG);
            if (UrlGmg != null && UrlGmg.length() > 4 && UrlGmg.indexOf("http:") >= 0)
            {
                isSupportGMG = true;
            }
            else
            {
                UrlGmg = null;
                isSupportGMG = false;
            }
            // Unlike the GMG link this one is not validated; a built-in default with idCompany=1
            // is used only when the property is absent.
            UrlHighScore = getAppProperty(LINK_TOP);
            if (UrlHighScore == null)
            {
                //--- 网址的格式为：http://url?idCompany=0 ---//
                UrlHighScore = "http://www.scores.example/3dzewq2/processScore.php?idCompany=1";
            }         
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public static boolean isGMG = false;    //是否需要返回GMG
    boolean isWebRequest = false;

    /**
     * platformRequest runs on a new thread, so the caller does not wait on it. It returns true
     * when the MIDlet must exit before the platform can handle the URL, and that result is stored
     * in isWebRequest.
     */
    public void WebRequest(final String url)
    {
        try
        {
            LQKey.ClearKey();
            // Checks UI.SOUND_OPEN alone, unlike the canvas Suspend, which also checks
            // LQSound.SOUND_ON.
            if (UI.SOUND_OPEN)
            {
                if (Res.audioManager != null)
                    Res.audioManager.Suspend();
            }
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        isWebRequest = platformRequest(url);
                    }
                    catch (ConnectionNotFoundException ex)
                    {
                        // A URL the platform cannot handle is only printed; isWebRequest keeps its
                        // previous value.
                        ex.printStackTrace();
                    }
                }
            }.start();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
// endregion
