/*
 * Abstract texture that records a name and pixel size; subclasses load it from a file or from an
 * LQBufferedTexture and expose the native object through data().
 */
package com.raldania.lq3d;

abstract public class LQTexture {
        /** Texture Format = RGB or RGBA */
        public static final byte RGB = 0, RGBA = 1;
        /**
         * Blend-mode values: -1 stands apart from the four modes numbered 0 to 3.
         */
        public static final int TEX_BLEND_NO_CHANGE = -1;
        public static final int TEX_BLEND_REPLACE = 0;
        public static final int TEX_BLEND_BLEND = 1;
        public static final int TEX_BLEND_ADD = 2;
        public static final int TEX_BLEND_MODULATE = 3;

        protected String name;
       /** Image size */
        protected int width, height;

            /** Loads a texture from file */
        protected abstract void init(String texture);
        protected abstract void init(String texture,LQBufferedTexture src);

        public abstract Object data();
        /**
         * width and height are assigned only by subclasses; nothing in this class sets them, so
         * they read 0 until a subclass does.
         */
        public int getWidth(){ return width; }
        public int getHeight(){ return height; }

        public abstract void set(LQBufferedTexture src);
        public abstract void setBlending( int blendmode );
}
