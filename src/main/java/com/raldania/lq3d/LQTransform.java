package com.raldania.lq3d;

/**
 * interface to matrix transformations
 */
public interface LQTransform {

        /**
         * Every rotate method in this interface takes degrees. LQVector.mul fills a 16-value array
         * through get and reads the rotation from indices 0-2, 4-6 and 8-10.
         */
        public void identity();

        /**
         * Includes translation into the current transformation
         *
         * @param x translation along x
         * @param y translation along y
         * @param z translation along z
         */
        public void translateWorld(float x, float y, float z);

        /**
         * @param angleDegrees angle in Degrees
         */
        public void rotateWorldX(float angleDegrees);

        /**
         * @param angleDegrees angle in Degrees
         */
        public void rotateWorldY(float angleDegrees);

        /**
         * @param angleDegrees angle in Degrees
         */
        public void rotateWorldZ(float angleDegrees);

        public void rotateX(float angleDegrees);

        public void rotateY(float angleDegrees);

        public void rotateZ(float angleDegrees);

        public void translate(float x, float y, float z);

        public void scale(float x, float y, float z);

        public void invert();

        /**
         * mul(other) changes this transform; mul(left, right) takes two operands and stores the
         * result in this.
         */
        public void mul(LQTransform other);

        public void mul(LQTransform left, LQTransform right);

        public void transform(float[] values);

        /**
         * Takes the source matrix and copies its values
         * 
         * @param values the source matrix values
         */
        public void set(float[] values);

        /**
         * Copies source to this
         * 
         * @param source the transform to copy
         */
        public void set(LQTransform source);

        /**
         * Copies this transform's matrix values into values
         * 
         * @param values the destination array
         */
        public void get(float[] values);

        // Internal //

        public Object data();

        public String toString();
}
