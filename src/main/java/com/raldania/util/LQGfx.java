package com.raldania.util;

import com.raldania.math.MathFP;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A region of an image, drawn with an alpha of 0..255. The original pixels are kept, so the alpha
 * can be set again and again; the fades set it by the clock.
 */
public class LQGfx {
    private Image image;
    private int x, y, width, height;

    /** the region's original pixels, read on the first alpha change */
    private int[] pixels;
    private Image alphaImage;
    private int alpha = 255;

    private long fadeStart;
    private int fadeTime;
    private int minAlpha = 0, maxAlpha = 255;

    public LQGfx(String path) {
        try {
            image = Image.createImage(path);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(path);
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    public LQGfx(Image image, int x, int y, int w, int h) {
        this.image = image;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        draw(g, x, y, 0, 0, width, height, anchor);
    }

    /** Draws the part srcW x srcH at srcX, srcY of this region. */
    public void draw(Graphics g, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor) {
        if (alpha >= 255)
            g.drawRegion(image, this.x + srcX, this.y + srcY, srcW, srcH, Sprite.TRANS_NONE, x, y, anchor);
        else if (alpha > 0)
            g.drawRegion(alphaImage, srcX, srcY, srcW, srcH, Sprite.TRANS_NONE, x, y, anchor);
    }

    public void draw(Graphics g, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int alpha) {
        int old = this.alpha;
        setAlpha(alpha);
        draw(g, x, y, srcX, srcY, srcW, srcH, anchor);
        setAlpha(old);
    }

    public void setAlpha(int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        if (alpha == this.alpha)
            return;
        this.alpha = alpha;
        if (alpha >= 255 || alpha <= 0)
            return;
        if (pixels == null) {
            pixels = new int[width * height];
            image.getRGB(pixels, 0, width, x, y, width, height);
        }
        int[] rgb = new int[pixels.length];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = ((((pixels[i] >>> 24) * alpha) / 255) << 24) | (pixels[i] & 0xffffff);
        alphaImage = Image.createRGBImage(rgb, width, height, true);
    }

    public void initFade(int timeMs) {
        initFade(timeMs, 0, 255);
    }

    public void initFade(int timeMs, int minAlpha, int maxAlpha) {
        fadeTime = timeMs;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        fadeStart = System.currentTimeMillis();
    }

    /** share of the fade passed, 0..MathFP.ONE; a fade never started starts now */
    private int fadeProgress() {
        if (fadeStart == 0)
            initFade(500);
        long passed = System.currentTimeMillis() - fadeStart;
        if (fadeTime <= 0 || passed >= fadeTime)
            return MathFP.ONE;
        return (int)((passed << 12) / fadeTime);
    }

    /** Raises the alpha from the lowest to the highest; true when done. */
    public boolean fadeIn() {
        int p = fadeProgress();
        setAlpha(minAlpha + (((maxAlpha - minAlpha) * p) >> 12));
        return p >= MathFP.ONE;
    }

    /** Lowers the alpha from the highest to the lowest; true when done. */
    public boolean fadeOut() {
        int p = fadeProgress();
        setAlpha(maxAlpha - (((maxAlpha - minAlpha) * p) >> 12));
        return p >= MathFP.ONE;
    }

    /** Up and back down once; true at the end of the cycle. */
    public boolean fadeInOut() {
        int p = fadeProgress();
        int q = p < MathFP.ONE / 2 ? p * 2 : (MathFP.ONE - p) * 2;
        setAlpha(minAlpha + (((maxAlpha - minAlpha) * q) >> 12));
        return p >= MathFP.ONE;
    }

    /** rgb 0..255 to hue 0..360, saturation 0..1, value 0..255 */
    public static float[] RGBtoHSV(float[] rgb) {
        float r = rgb[0], g = rgb[1], b = rgb[2];
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h = 0;
        if (d > 0) {
            if (max == r)
                h = 60 * ((g - b) / d);
            else if (max == g)
                h = 60 * ((b - r) / d) + 120;
            else
                h = 60 * ((r - g) / d) + 240;
            if (h < 0)
                h += 360;
        }
        return new float[] { h, max > 0 ? d / max : 0, max };
    }

    /** hue 0..360, saturation 0..1, value 0..255 back to rgb 0..255 */
    public static float[] HSVtoRGB(float[] hsv) {
        float h = hsv[0], s = hsv[1], v = hsv[2];
        while (h >= 360)
            h -= 360;
        while (h < 0)
            h += 360;
        int sector = (int)(h / 60);
        float f = h / 60 - sector;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        switch (sector) {
            case 0: return new float[] { v, t, p };
            case 1: return new float[] { q, v, p };
            case 2: return new float[] { p, v, t };
            case 3: return new float[] { p, q, v };
            case 4: return new float[] { t, p, v };
            default: return new float[] { v, p, q };
        }
    }
}
