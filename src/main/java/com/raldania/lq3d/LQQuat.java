/*
 * Mutable quaternion with public X, Y, Z and scalar W; a new LQQuat starts as the identity
 * (0,0,0,1). Angles are taken in degrees and halved before use. Most methods overwrite this and
 * return it so calls can be chained. Slerp and NLerp write a blend of two other quaternions into
 * this, and ToMatrix turns the result into a 4x4 float array.
 */
package com.raldania.lq3d;

import com.raldania.math.LQMath;

public class LQQuat {
        public float X, Y, Z, W;

        public LQQuat() {
                this.setIdentity();
        }

        public LQQuat(float x, float y, float z, float w) {
                this.set(x, y, z, w);
        }

        public void setIdentity() {
                this.set(0f, 0f, 0f, 1f);
        }

        public void set(float x, float y, float z, float w) {
                X = x;
                Y = y;
                Z = z;
                W = w;
        }

        public double length() {
                return Math.sqrt(W * W + X * X + Y * Y + Z * Z);
        }

        /**
         * The axis need not be unit length, because the sine is divided by its length. A zero axis
         * gives the identity. For example, 90 degrees about (0,0,2) gives a half angle of 45
         * degrees, cos = sin ≈ 0.7071, scale 0.3536, and the result (0,0,0.7071,0.7071).
         */
        public LQQuat setAxisAngle(float angle, float ax, float ay, float az) {
                double length = Math.sqrt(ax * ax + ay * ay + az * az);
                if (length == 0)
                        this.setIdentity();
                else {// half angle in radians: degrees * PI/360
                        angle = (float) (.5 * angle * (Math.PI / 180));

                        double cangle = Math.cos(angle);
                        double sangle = Math.sin(angle);
                        double scale = sangle / length;

                        this.set((float) (scale * ax), (float) (scale * ay), (float) (scale * az), (float) cangle);
                }
                return this;
        }

        /**
         * Pitch, roll and yaw feed the x, y and z sine and cosine terms after halving. All zeros
         * give (0,0,0,1). Pitch 90 alone gives X = W ≈ 0.7071, a 90-degree turn about x.
         */
        public LQQuat setEuler(float pitch, float roll, float yaw) {
                double cxsy, cxcy, sxsy, sxcy;

                // Convert 0-360 to 0-PI
                pitch = (float) (.5f * pitch * (Math.PI / 180));
                roll = (float) (.5f * roll * (Math.PI / 180));
                yaw = (float) (.5f * yaw * (Math.PI / 180));

                //Create trig values

                double cx = Math.cos(pitch);
                double cy = Math.cos(roll);
                double cz = Math.cos(yaw);

                double sx = Math.sin(pitch);
                double sy = Math.sin(roll);
                double sz = Math.sin(yaw);

                cxsy = cx * sy;
                cxcy = cx * cy;

                sxsy = sx * sy;
                sxcy = sx * cy;

                this.set((float) (cxsy * sz + cz * cy * sx),
                         (float) (cxsy * cz - sxcy * sz),
                         (float) (cxcy * sz + sxsy * cz),
                         (float) (cxcy * cz - sxsy * sz));
                return this;
        }

        /**
         * Negates only the vector part; for a unit quaternion this is also the inverse.
         */
        public LQQuat conjugate() {
                this.X = -this.X;
                this.Y = -this.Y;
                this.Z = -this.Z;
                return this;
        }

        /**
         * Hamilton product with this on the left (this * rhs), stored back into this. All four
         * results are computed into locals before set, so passing this as rhs still works.
         */
        public LQQuat crossProduct(LQQuat rhs) {
                float x = this.W * rhs.X + this.X * rhs.W + this.Y * rhs.Z - this.Z * rhs.Y;
                float y = this.W * rhs.Y - this.X * rhs.Z + this.Y * rhs.W + this.Z * rhs.X;
                float z = this.W * rhs.Z + this.X * rhs.Y - this.Y * rhs.X + this.Z * rhs.W;
                float w = this.W * rhs.W - this.X * rhs.X - this.Y * rhs.Y - this.Z * rhs.Z;

                this.set(x, y, z, w);
                return this;
        }

        public double dotProduct(LQQuat quat) {
                return W * quat.W + X * quat.X + Y * quat.Y + Z * quat.Z;
        }

        /**
         * Scales all four components and, unlike most methods here, returns nothing.
         */
        public void mul(float value) {
                this.W *= value;
                this.X *= value;
                this.Y *= value;
                this.Z *= value;
        }

        /**
         * A zero quaternion gives 1/0 = infinity times zero, so all four components become NaN.
         */
        public LQQuat normalize() {
                // The length of the quaternion
                float inorm = (float) (1. / (Math.sqrt(W * W + X * X + Y * Y + Z * Z)));

                // Normalize it
                this.set(X * inorm, Y * inorm, Z * inorm, W * inorm);
                return this;
        }

        /**
         * Spherical blend with weights sin((1-t)θ)/sinθ for a and sin(tθ)/sinθ for b, where θ is
         * LQMath.acos of their dot product. At t = 0 the weights are 1 and 0, which gives a.
         */
        public void Slerp(LQQuat a, LQQuat b, float interpVal) {
                float w1, w2;

                double cosTheta = a.dotProduct(b);
                float theta = (float) LQMath.acos(cosTheta);

                float sinTheta = (float) Math.sin(theta);
                // When sinθ is 0.001 or less (a and b nearly parallel or opposite), dividing by it
                // would blow up, so plain linear weights are used.
                if (sinTheta > .001f) {
                        w1 = (float) (Math.sin((1.f - interpVal) * theta) / sinTheta);
                        w2 = (float) (Math.sin(interpVal * theta) / sinTheta);
                } else {
                        w1 = 1.f - interpVal;
                        w2 = interpVal;
                }

                this.W = a.W * w1 + b.W * w2;
                this.X = a.X * w1 + b.X * w2;
                this.Y = a.Y * w1 + b.Y * w2;
                this.Z = a.Z * w1 + b.Z * w2;
        }

        /**
         * Linear blend, then normalize. For example, t = 0.5 between the identity and
         * (0,0,0.7071,0.7071) gives W = 0.8536 and Z = 0.3536, which normalize to 0.9239 and
         * 0.3827, a 45-degree turn halfway to 90.
         */
        public void NLerp(LQQuat a, LQQuat b, float interpVal) {
                float inv = 1.f - interpVal;

                this.W = a.W * inv + b.W * interpVal;
                this.X = a.X * inv + b.X * interpVal;
                this.Y = a.Y * inv + b.Y * interpVal;
                this.Z = a.Z * inv + b.Z * interpVal;

                this.normalize();
        }

        /**
         * Writes the quaternion as a 4x4 rotation matrix into m.
         */
        public void ToMatrix(float[] m) {
                // m needs at least 16 entries. The rotation is written row by row into m[0..2],
                // m[4..6] and m[8..10], with zeros in the fourth column and row and 1 at m[15].
                // The formula gives a pure rotation only for a unit quaternion; the identity
                // quaternion gives the identity matrix.
                float x2 = 2.0F * X;
                float y2 = 2.0F * Y;
                float z2 = 2.0F * Z;

                float xy = x2 * Y;
                float xz = x2 * Z;
                float yy = y2 * Y;
                float yw = y2 * W;
                float zw = z2 * W;
                float zz = z2 * Z;

                m[0] = 1.0F - (yy + zz);
                m[1] = xy - zw;
                m[2] = xz + yw;
                m[3] = 0.0F;

                float xx = x2 * X;
                float xw = x2 * W;
                float yz = y2 * Z;

                m[4] = xy + zw;
                m[5] = 1.0F - (xx + zz);
                m[6] = yz - xw;
                m[7] = 0.0F;

                m[8] = xz - yw;
                m[9] = yz + xw;
                m[10] = 1.0F - (xx + yy);
                m[11] = 0.0F;
                m[12] = 0.0F;
                m[13] = 0.0F;
                m[14] = 0.0F;
                m[15] = 1.0F;
        }

        public String toString() {
                StringBuffer buffer = new StringBuffer();
                buffer.append("[x=");
                buffer.append(this.X);
                buffer.append(", y=");
                buffer.append(this.Y);
                buffer.append(", z=");
                buffer.append(this.Z);
                buffer.append(", w=");
                buffer.append(this.W);
                buffer.append(']');
                return buffer.toString();
        }
}
