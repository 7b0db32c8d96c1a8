/*
 * Implements the engine's transform interface on an M3G Transform held in trans. The local
 * operations post-multiply, so they act in the object's own frame, before the matrix already
 * there. The World variants build the operation in a fresh Transform and multiply the current
 * matrix on its right, so it acts after that matrix, in world axes. Each method taking another
 * LQTransform casts it to this class or casts its data() to Transform.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQTransform;

import javax.microedition.m3g.Transform;

public class LQTransform_m3g implements LQTransform {
    
    protected Transform trans=null;
    
    /** Creates a new instance of LQTransform_m3g */
    public LQTransform_m3g() {
        trans=new Transform();
    }
    
    public LQTransform_m3g(LQTransform copy) {
        // The copy is independent of the source.
        trans=new Transform(((LQTransform_m3g)copy).trans);
    }
    
    public void identity() {
        trans.setIdentity();
    }
    
    public void translateWorld(float dx, float dy, float dz) {
        // Gives T*M: if M rotates 90 degrees about z, translateWorld(1,0,0) moves along world x,
        // while translate(1,0,0) moves along the rotated axis, world y.
        Transform tmp=new Transform();
        tmp.postTranslate(dx,dy,dz);
        tmp.postMultiply(trans);
        trans.set(tmp);
    }
    
    public void translate(float dx, float dy, float dz) {
        trans.postTranslate(dx,dy,dz);
    }
    
    public void rotateWorldX(float deg) {
        Transform tmp=new Transform();
        tmp.postRotate(deg,1,0,0);
        tmp.postMultiply(trans);
        trans.set(tmp);
    }
    
    public void rotateWorldY(float deg) {
        Transform tmp=new Transform();
        tmp.postRotate(deg,0,1,0);
        tmp.postMultiply(trans);
        trans.set(tmp);
    }
    
    public void rotateWorldZ(float deg) {
        Transform tmp=new Transform();
        tmp.postRotate(deg,0,0,1);
        tmp.postMultiply(trans);
        trans.set(tmp);
    }
    
    public void rotateX(float deg) {
        trans.postRotate(deg,1,0,0);
    }
    
    public void rotateY(float deg) {
        trans.postRotate(deg,0,1,0);
    }

    public void rotateZ(float deg) {
        trans.postRotate(deg,0,0,1);
    }

    public void scale(float x, float y, float z) {
        trans.postScale(x,y,z);
    }
    
    public void invert() {
        // M3G throws ArithmeticException if the matrix cannot be inverted.
        trans.invert();
    }
    
    public void mul(LQTransform t) {
        // Gives this = this*t, so t acts first on a vertex.
        trans.postMultiply(((LQTransform_m3g)t).trans);
    }
    
    public void mul(LQTransform t1, LQTransform t2) {
        // Gives this = t1*t2, built in a copy so that t1 or t2 may be this object.
        Transform tmp=new Transform(((LQTransform_m3g)t1).trans);
        tmp.postMultiply(((LQTransform_m3g)t2).trans);
        trans.set(tmp);
    }
    
    public void transform(float[] values) {
        // Transforms the array in place as consecutive 4-component vectors; use w = 1 for points
        // and w = 0 for directions.
        trans.transform(values);
    }

    public void set(float[] matrix) {
        // Takes 16 floats in row-major order.
        trans.set(matrix);
    }
    
    public void set(LQTransform trans) {
        this.trans.set((Transform)trans.data());
    }

    public Object data() {
        return trans;
    }
    
    public void get(float matrix[]) {
    	trans.get(matrix);
    }
    
    public String toString() {
    	float matrix[]=new float[16];
    	get(matrix);
    	// Each printed line is one row of the row-major matrix.
    	return 	matrix[0]+" "+matrix[1]+" "+matrix[2]+" "+matrix[3]+"\n"+
    			matrix[4]+" "+matrix[5]+" "+matrix[6]+" "+matrix[7]+"\n"+
    			matrix[8]+" "+matrix[9]+" "+matrix[10]+" "+matrix[11]+"\n"+
    			matrix[12]+" "+matrix[13]+" "+matrix[14]+" "+matrix[15];
    }
}
