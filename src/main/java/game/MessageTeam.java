/*
 * Keeps a queue of up to ten on-screen messages, of which only slot 0 is active. A new message
 * starts as waiting; the first draw turns it hot, and after that each update counts its life down
 * and shifts the queue forward when it reaches zero. Hot messages jump to the front, while others
 * take the first empty slot. Drawing paints a translucent box, the text (scrolling on 128-wide
 * screens) and a blinking "press" prompt.
 */
package game;

import com.raldania.text.LQFont;
import com.raldania.util.LQGfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MessageTeam
{

    private Res res = Res.instance();
    /**
     * One font shared by every queued message; each add replaces it, and it is cleared when the
     * queue empties.
     */
    LQFont font = null;
    /**
     * Capacity. A non-hot add with no empty slot does nothing, and a hot add pushes the last slot
     * out.
     */
    private int MAX_msg = 10;
    /**
     * Counts draw calls and wraps after 99999; it drives the blink of the prompt.
     */
    private int heartbeat;
    public Message msg[] = null;

    public MessageTeam()
    {
        heartbeat = 0;
        msg = new Message[MAX_msg];
        for (int i = 0; i < msg.length; i++)
        {
            msg[i] = new Message();
        }
    }

    public void addNewMessage(LQFont font, String str, boolean isHot)
    {
        addNewMessage(font, str, isHot, 40);
    }

    public void addNewMessage(LQFont font, String str, boolean isHot, Image img)
    {
        addNewMessage(font, str, isHot, 40, img);
    }

    public void addNewMessage(LQFont font, String str, boolean isHot, int t)
    {
        addNewMessage(font, str, isHot, t, null);
    }

    /**
     * The lifetime t counts update calls and defaults to 40; a t of 0 or less never expires,
     * because updateLife counts down only positive values. The box image is loaded once, but alpha
     * 160 is set on every add.
     */
    public void addNewMessage(LQFont font, String str, boolean isHot, int t, Image img)
    {
        if (Res.menuWhiteBar == null)
            Res.menuWhiteBar = new LQGfx(Res.DIR + "menuSelectBar.png");
        Res.menuWhiteBar.setAlpha(160);
        this.font = font;
        // A null font falls back to the small white font, loaded on demand.
        if (this.font == null)
        {
            res.loadFontSmall();
            this.font = res.fontWhiteSmall;
        }
        if (isHot)
        {
            // 插到队首，其余消息后移
            for (int i = msg.length - 1; i >= 0; i--)
            {
                if (i == 0)
                {
                    msg[i] = new Message();
                    msg[i].newMessage(str, t, img);
                    break;
                }
                msg[i] = msg[i - 1];
            }
        }
        else
        {
            // Filled slots stay contiguous from 0, because every add and shift preserves that, so
            // this appends to the end of the queue.
            for (int i = 0; i < msg.length; i++)
            {
                if (msg[i].state == Message.STATE_NULL)
                {
                    msg[i].newMessage(str, t, img);
                    break;
                }
            }
        }
    }

    public boolean isHaveMessage()
    {
        return msg[0].state != Message.STATE_NULL;
    }

    public int get_lifeTime()
    {
        return msg[0].get_lifeTime();
    }

    public void update()
    {
        // Only a hot head ages; a waiting head stays put until draw makes it hot, so its life
        // never runs before it is shown.
        switch (msg[0].state)
        {
            case Message.STATE_WAIT:
                break;
            case Message.STATE_NULL:
                break;
            case Message.STATE_HOT:
                if (msg[0].updateLife())
                {
                    nextMessage();
                }
                break;
        }
    }

    public void draw(Graphics g)
    {
        heartbeat++;
        if (heartbeat > 99999)
        {
            heartbeat = 0;
        }
        // A waiting head switches to hot here and is first painted on the next draw.
        switch (msg[0].state)
        {
            case Message.STATE_WAIT:
                msg[0].init();
                break;
            case Message.STATE_NULL:
                break;
            case Message.STATE_HOT:
                msg[0].draw(g);
                break;
        }
    }

    /**
     * Shifts every slot left by one, dropping the head and putting a fresh empty Message at the
     * tail.
     */
    public void nextMessage()
    {
        for (int i = 0; i < msg.length; i++)
        {
            if (i == msg.length - 1)
            {
                msg[i] = new Message();
                break;
            }
            msg[i] = msg[i + 1];
        }
        if (!isHaveMessage())
        {
            font = null;
        }
    }

    class Message
    {

        Image img = null;
        String txt = null;
        private int state;
        private final static int STATE_WAIT = 0;
        private final static int STATE_NULL = 1;
        private final static int STATE_HOT = 2;
        private int lifeTime = 0;
        /**
         * The 210-wide box centred on a 240-wide screen gives x = 15; y is 52, or 8 on 128-wide
         * screens.
         */
        int w = 210;
        int h = 240;
        int x = (240 - w) / 2;
        int y = 52;

        public Message()
        {
            state = STATE_NULL;
        }

        public void newMessage(String str, int lifeTime, Image img)
        {
            this.img = img;
            txt = str;
            state = STATE_WAIT;
            this.lifeTime = lifeTime;
            if (Res.isW128())
            {
                y = 8;
            }
        }

        public void init()
        {
            state = STATE_HOT;
        }

        public void set_y(int y)
        {
            this.y = y;
            if (Res.isW128())
            {
                this.y = 8;
            }
        }
        private FontRollProperty roll_message = null;

        public void draw(Graphics g)
        {

            short[][] data = font.getLineData(txt, w);
            // Box height is (lines + 1) x (font height + spacing) + 24; for example, 3 lines at 12
            // + 2 px give 4 x 14 + 24 = 80, and the extra line leaves room for the prompt.
            int h_box = ((data.length + 1)) * (font.getFontHeight() + font.getLineSpacing()) + 24;
            if (Res.isW128())
            {
                h_box = 316;
            }
            UI.drawMessageBox(g, Res.menuWhiteBar, x - 8, y - 8, w + 16, h_box, 0, 0, 0);

            if (img != null)
            {
                g.drawImage(img, x + y, y + 8, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // On 128-wide screens the text uses fontWhiteSmall rather than the queue font. It is
            // clipped to a band and scrolled by a roller created once, starting at -160.
            if (Res.isW128())
            {
                if (roll_message == null)
                {
                    roll_message = new FontRollProperty();
                    roll_message.set(-160);
                }
                roll_message.roll();
                res.fontWhiteSmall.setArea(true, 0, 8, 600, 144);
                res.fontWhiteSmall.drawString(g, txt, 10, 8 + roll_message.get_y(), 220, 200, Graphics.HCENTER | Graphics.VCENTER);
                res.fontWhiteSmall.setArea(false, 0, 0, 0, 0);
            }
            else
            {
                // The text's left edge is 18 by default, 66 for 320x240 or 352x416, and 12 for
                // 176-wide screens.
                int x_message = 18;
                if (Res.is320x240() || Res.is352x416())
                {
                    x_message = 66;
                }
                else if (Res.isW176())
                {
                    x_message = 12;
                }
                font.drawString(g, txt, x_message, y, w, h, Graphics.LEFT | Graphics.TOP);
            }
            // The prompt sits 8 px below the last line; for example, y 52 with 3 lines of 14 px
            // gives 52 + 42 + 8 = 102.
            int y_anyKey = y + data.length * (font.getFontHeight() + font.getLineSpacing()) + 8;
            if (Res.isW128())
            {
                y_anyKey = 304 - font.getFontHeight();
            }
            // Shown on 4 of every 8 draws, which makes the prompt blink.
            if ((heartbeat % 8) < 4)
            {
                // Centres the prompt at x 120.
                font.drawString(g, res.txt[Txt.PressCenter], 120, y_anyKey, Graphics.HCENTER | Graphics.TOP);
            }
        }

        /**
         * Returns true only on the call that takes the life from positive to zero; with a life of
         * 2 the first call gives false and the second gives true.
         */
        public boolean updateLife()
        {
            if (lifeTime > 0)
            {
                lifeTime--;
                if (lifeTime <= 0)
                {
                    return true;
                }
            }
            return false;
        }

        public int get_lifeTime()
        {
            return lifeTime;
        }
    }
}
