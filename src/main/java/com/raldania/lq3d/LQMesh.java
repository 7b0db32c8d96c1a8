/*
 * Abstract mesh that loads from a file, is animated by LQAction and carries an appearance and a
 * transform.
 */
package com.raldania.lq3d;

abstract public class LQMesh {
        protected LQAppearance m_appearance;
        /**
         * Each mesh gets its own transform from the factory when it is constructed, so
         * getTransform returns a non-null object unless a subclass replaces it.
         */
        protected LQTransform m_transform = LQFactory.LQTransform();
        abstract public void fromFile(String fileName, String meshName);
        abstract public Object data();
        abstract public void animate(LQAction whichActionToApply);
        public LQAppearance getAppearance() { return m_appearance; }
        abstract public void setAppearance(LQAppearance a);
        public LQTransform getTransform(){return m_transform;}
}
