/*
 * Abstract geometry primitive that holds a primitive type (triangles by default) and an
 * appearance. Subclasses build it from arrays, append sub-primitives, and overwrite vertex, texel
 * and colour data in place through the fastUpdate methods.
 */
package com.raldania.lq3d;

abstract public class LQPrimitive {

        /**
         * The two values m_primitiveType can take; it starts as PRIMITIVE_TRIANGLES.
         */
        public static final int PRIMITIVE_TRIANGLES = 0;
        public static final int PRIMITIVE_QUADS = 1;
         
        /** Primitive Type = TRIANGLES or QUADS */
        protected int m_primitiveType = PRIMITIVE_TRIANGLES;
        protected LQAppearance m_appearance;
        /** Construct Primitive */
        abstract public void create(short[] v, short[] n, byte[] c, short[] t,
                int pType, LQAppearance a);
        /**
         * Adds a sub-primitive into this primitive.
         */
        abstract public int addSubPrim(
                short[] vertexArray,
                short[] normalArray,
                byte[] colorArray,
                short[] texArray);
        abstract public Object data();
        public LQAppearance getAppearance(){ return m_appearance; }
        abstract public void setAppearance(LQAppearance a);
        abstract public int getTotalVertNum();
        /**
         * The fastUpdate overloads write new data over the whole buffer, from an offset, or within
         * one sub-primitive for a given count, as chosen by the overload used.
         */
        abstract public void fastUpdateVert(short[] n);
        abstract public void fastUpdateVert(int offset, short[] n);
        abstract public void fastUpdateVert(int submeshID,
                                            short[] n,
                                            int verticesNum);
        abstract public void fastUpdateTexels(short[] n);
        abstract public void fastUpdateTexels(int submeshID,
                                              short[] n,
                                              int texelsNum);
        abstract public void fastUpdateTexels(int offset, short[] n);
        abstract public void fastUpdateColors(byte[] n);
        abstract public void fastUpdateColors(int offset, byte[] n);
        abstract public void setARGBColor(int argb);
}
