package com.raldania.lq3d;

public class LQVector {

        protected float m_x;
        protected float m_y;
        protected float m_z;
        /**
         * Shared by every vector, so mul cannot run on several threads at once.
         */
        private static float[] tmpMatrix = new float[16];

        /**
         * Starts at (0, 0, 0), Java's default for float fields.
         */
        public LQVector() {
        }

        public LQVector(float x, float y, float z) {
                this.set(x, y, z);
        }

        public LQVector(LQVector vector) {
                this.set(vector);
        }

        public float getX() {
                return m_x;
        }

        public float getY() {
                return m_y;
        }

        public float getZ() {
                return m_z;
        }

        public void setX(float x) {
                m_x = x;
        }

        public void setY(float y) {
                m_y = y;
        }

        public void setZ(float z) {
                m_z = z;
        }

        public void set(float x, float y, float z) {
                m_x = x;
                m_y = y;
                m_z = z;
        }

        public void set(LQVector vector) {
                m_x = vector.m_x;
                m_y = vector.m_y;
                m_z = vector.m_z;
        }

        public float innerProduct(LQVector vector) {
                return m_x * vector.m_x + m_y * vector.m_y + m_z * vector.m_z;
        }

        public static float innerProduct(LQVector v1, LQVector v2) {
                return v1.innerProduct(v2);
        }

        /**
         * outerProduct an LQVector and store the result inside this LQVector
         * <p>
         * Notes:
         * <p>
         * When using "Right-handed" coordinate systems:
         * <li>Using the right hand, point the index finger in the direction of the vector A.
         * <li>Orient the hand so that the middle finger points in the direction of the vector B; and only these two fingers.
         * <li>Point the thumb. It is in the direction of <b>n</b>.
         * </p>
         *
         * @param vector An LQVector
         */
        public void outerProduct(LQVector vector) {
                // Cross product this x vector, computed in place. The results go into locals
                // first, so vector may be this, which gives zero. For example, (1,0,0) x (0,1,0) =
                // (0,0,1).
                float x = m_y * vector.m_z - m_z * vector.m_y;
                float y = m_z * vector.m_x - m_x * vector.m_z;
                float z = m_x * vector.m_y - m_y * vector.m_x;

                m_x = x;
                m_y = y;
                m_z = z;
        }

        /**
         * Changes v1 and returns that same object; no new vector is made.
         */
        public static LQVector outerProduct(LQVector v1, LQVector v2) {
                v1.outerProduct(v2);
                return v1;
        }

        /**
         * Multiply the current LQVector with the rotation part of the given transform.
         *
         * @param trans A LQTransform
         */
        public void mul(LQTransform trans) {
                // x, y and z are saved first because m_x is overwritten before the y and z rows
                // use it. Only the nine rotation entries are read, so any translation in the
                // transform is ignored.
                float x = m_x;
                float y = m_y;
                float z = m_z;
                trans.get(tmpMatrix);
                m_x = x * tmpMatrix[0] + y * tmpMatrix[1] + z * tmpMatrix[2];
                m_y = x * tmpMatrix[4] + y * tmpMatrix[5] + z * tmpMatrix[6];
                m_z = x * tmpMatrix[8] + y * tmpMatrix[9] + z * tmpMatrix[10];
        }

        public String toString() {
                return new StringBuffer().append("[").append(m_x).append(", ").append(m_y).append(", ").append(m_z).
                        append("]").toString();
        }
}
