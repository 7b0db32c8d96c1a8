/*
 * Abstract renderer: subclasses bind an output target, clear and render meshes or primitives under
 * a transform with the current camera, flush, then release the target.
 */
package com.raldania.lq3d;

abstract public class LQGraphics3D {
        /**
         * Static, so one counter is shared by every renderer. Nothing in this class changes it;
         * any counting is left to subclasses.
         */
        public static int renderedVertNum = 0;

        abstract public void bindTarget(Object target);

        abstract public void flush();

        abstract public void releaseTarget();

        abstract public void clear();

        abstract public void render(LQMesh mesh, LQTransform t);

        abstract public void render(LQPrimitive primitive, LQTransform t);

        abstract public void render(LQMesh mesh, int flag, LQTransform t);

        abstract public void render(LQPrimitive primitive, int flag,
                LQTransform t);

        // Camera //
        abstract public void setCamera(LQCamera cam);

        abstract public LQCamera getCamera();

        abstract public Object data();
}
