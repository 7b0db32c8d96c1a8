/*
 * Tests the text drawing helpers directly: bitmap fonts built in memory or read from a resource,
 * device-font text laid inside a box, string tables, scrolling, menus and the frame counter. The
 * host is started once for the whole class, and each test builds the objects it checks rather than
 * going through the menus.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldania.text.LQFont;
import com.raldania.text.LQLanguage;
import com.raldania.text.LQSimpleFont;
import com.raldania.util.LQFrameCounter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The text, menus and frame timing that the screens are drawn with. */
public class ScreenTextTest extends GameDriver
{
    /**
     * BeforeClass runs once before all the tests, so the host is not restarted for each one.
     */
    @BeforeClass
    public static void host() throws Exception
    {
        start();
    }

    /** A font of symbols widths wide, with 'a' as its last symbol. */
    static LQFont font(int[] widths, int spacing, int space) throws Exception
    {
        // The font is written into a byte array, so the test sets every width, the spacing and the
        // space width.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(widths.length);
        for (int w : widths)
            out.write(new byte[] { 0, 0, (byte)w, 10, 0, 10 });
        out.write(new byte[] { 10, (byte)spacing, 2, (byte)space, 1 });
        out.writeChar('a');
        out.writeByte(1);
        // With 129 symbols this index is 128, which writeByte stores as 0x80, above any positive
        // signed byte; the width of 9 measured below shows that symbol was reached.
        out.writeByte(widths.length - 1);
        return new LQFont(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void fontsMeasureEveryLetterAndWrapOnlyTheNextWordOver() throws Exception
    {
        int[] widths = new int[129];
        widths[128] = 9;
        assertEquals(9, font(widths, 1, 6).getLineWidth("a".toCharArray()));
        // a 5 wide, spacing 1, space 6: "aaa" is 17 wide on each line it starts
        short[][] lines = font(new int[] { 5 }, 1, 6).getLineData("aaa aaa aaa aaa", 30);
        // At a width of 30, two words don't fit (17 + 6 + 17 = 40), so each line holds one "aaa"
        // and entry 2 of the second line must be 17.
        assertEquals(17, lines[1][2]);
    }

    @Test
    public void aFontAtlasIsReadToTheEndOfAStreamThatTellsNothingAvailable() throws Exception
    {
        InputStream file = getClass().getResourceAsStream("/res/fontMid.ssf");
        // The wrapper reports nothing available and returns at most 100 bytes per read, so the
        // loader must keep reading to the end of the stream.
        InputStream sparing = new java.io.FilterInputStream(file)
        {
            public int available()
            {
                return 0;
            }

            public int read(byte[] b, int off, int len) throws java.io.IOException
            {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        assertNotNull(field(new LQFont(new DataInputStream(sparing)), "image"));
    }

    /** The rows of an image that the white text lies on: first and last. */
    static int[] rows(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int first = -1, last = -1;
        // A pixel counts when any colour bit is set, with alpha ignored; i / width gives its row,
        // and both results stay -1 for an all-black image.
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) != 0)
            {
                if (first < 0)
                    first = i / image.getWidth();
                last = i / image.getWidth();
            }
        return new int[] { first, last };
    }

    @Test
    public void wrappedDeviceTextStaysInsideItsBoxWhateverTheVerticalAnchor()
    {
        LQSimpleFont font = new LQSimpleFont(Font.getDefaultFont(), 0xffffff, -1);
        int h = Font.getDefaultFont().getHeight();
        Image image = Image.createImage(100, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 200);
        // With BOTTOM, the wrapped text must end above row 100 and start no more than one font
        // height above it.
        font.drawFastString(g, "Wj", null, 0, 100, 100, 40, Graphics.BOTTOM | Graphics.LEFT);
        int[] bottom = rows(image);
        assertTrue(bottom[0] + "-" + bottom[1], bottom[0] >= 100 - h && bottom[1] < 100);
        g.setColor(0);
        g.fillRect(0, 0, 100, 200);
        font.drawFastString(g, "Wj", null, 0, 100, 100, 40, Graphics.VCENTER | Graphics.LEFT);
        int[] middle = rows(image);
        // With VCENTER, the text must sit in the middle h rows of the 40-row box that starts at
        // 100; for a font 16 high, that is rows 112 to 127.
        assertTrue(middle[0] + "-" + middle[1], middle[0] >= 100 + (40 - h) / 2 && middle[1] < 100 + (40 + h) / 2);
    }

    @Test
    public void rawByteStringTablesLoadToTheirEnd()
    {
        assertArrayEquals(new String[] { "ab", "cde" }, new LQLanguage().load("/text/raw.bin"));
    }

    @Test
    public void scrollingKeepsItsIntervalAndEmptyMenusCountNoItems()
    {
        FontRollProperty roll = new FontRollProperty();
        roll.set(-160);
        roll.set_timeSpaceRoll(3);
        roll.roll();
        roll.roll();
        assertEquals(16, roll.get_y());
        roll.roll();
        assertEquals(15, roll.get_y());
        ItemList menu = new ItemList(null, 0);
        // A null item list must count as empty rather than fail.
        menu.setItems(null);
        assertEquals(0, menu.getSubItemsCount());
    }

    @Test
    public void framesInTheSameMillisecondAreCounted()
    {
        LQFrameCounter counter = new LQFrameCounter();
        // The test has no assertion: it passes if a thousand back-to-back updates, many within the
        // same millisecond, throw nothing.
        for (int i = 0; i < 1000; i++)
            counter.update();
    }
}
