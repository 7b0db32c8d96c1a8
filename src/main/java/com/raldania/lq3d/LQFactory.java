/*
 * Static factory for the engine's scene objects. Each method except ModelingNumber calls a
 * constructor and returns a new object. Most methods are declared to return one of the package's
 * abstract types (LQMesh, LQCamera, LQTransform, LQAppearance, LQPrimitive, LQTexture,
 * LQBillboard, LQGraphics3D, LQActionList) but build the matching _mcv3 implementation, so callers
 * code against the abstract type. The particle-system classes, LQBufferedTexture, LQMesh2 and
 * LQBillboardGroup are built and returned as their concrete classes. The class keeps no state, so
 * the methods can be called in any order.
 */
package com.raldania.lq3d;

import com.raldania.lq3d.lq_particle_system.LQFountainEffect;
import com.raldania.lq3d.lq_particle_system.LQParticleEffect;
import com.raldania.lq3d.lq_particle_system.LQParticleSystem;
import com.raldania.lq3d.lq_particle_system.LQTractionWrap;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.lq3d_mcv3.LQActionList_mcv3;
import com.raldania.lq3d_mcv3.LQAppearance_mcv3;
import com.raldania.lq3d_mcv3.LQBillboard_mcv3;
import com.raldania.lq3d_mcv3.LQCamera_mcv3;
import com.raldania.lq3d_mcv3.LQGraphics3D_mcv3;
import com.raldania.lq3d_mcv3.LQMesh_mcv3;
import com.raldania.lq3d_mcv3.LQPrimitive_mcv3;
import com.raldania.lq3d_mcv3.LQTexture_mcv3;
import com.raldania.lq3d_mcv3.LQTransform_mcv3;

import java.io.DataInputStream;

/**
 * This class shall be used to generate different types of thingies
 */
public class LQFactory {

    /**
     * Returns the concrete fountain effect, which can be passed as the LQParticleEffect argument
     * of LQParticleSystem below.
     */
    public static LQFountainEffect LQFountainEffect(int particleCapacity, byte mode,
            String textureFileName, int pixelBlendMode, float scale,
            int texSrcX, int texSrcY, int texelSize, int texFrame) {
        return new LQFountainEffect(particleCapacity, mode, textureFileName,
                pixelBlendMode, scale, texSrcX, texSrcY, texelSize, texFrame);
    }

    public static LQTractionWrap LQTractionWrap() {
        return new LQTractionWrap();
    }

    /**
     * The effect, the particle count, the parameter array and the emitter position all go to the
     * LQParticleSystem constructor unchanged.
     */
    public static LQParticleSystem LQParticleSystem(LQParticleEffect effect,
            int numParticles, float[] psParams, float[] emitPos) {
        return new LQParticleSystem(effect, numParticles, psParams, emitPos);
    }

    /**
     * The stream goes straight to the LQBufferedTexture constructor; the result can be passed to
     * LQTexture(String, LQBufferedTexture).
     */
    public static LQBufferedTexture LQBufferedTexture( java.io.DataInputStream stream ) {
            return new LQBufferedTexture(stream);
    }

    /**
     * Turns a float into fixed point with one decimal digit kept, by scaling by 10 and casting to
     * short. For example 1.25 becomes 12.5 and then 12, and -3.27 becomes -32.7 and then -32.
     * Values whose scaled form is above 32767 or below -32767 throw, so 3276.8 (scaled to 32768)
     * is rejected and -32768 can never be produced. NaN fails both comparisons and casts to 0.
     */
    public static final short ModelingNumber( float num ) {
        num *= 10.0F;
        if ( num > 32767 || num < -32767 )
            throw new ArithmeticException( "Modeling number Overflow" );

        // The float-to-short cast truncates toward zero, so the fraction beyond one decimal digit
        // is dropped rather than rounded.
        return (short)num;
    }
    public static LQActionList LQActionList( String fileName ){
          return new  LQActionList_mcv3(fileName);
    }
    public static LQMesh LQMesh( String fileName, String meshName ){
          return new LQMesh_mcv3( fileName, meshName );
    }
    /**
     * The object passes to LQMesh_mcv3 untouched; what kinds of object it accepts is decided by
     * that constructor.
     */
    public static LQMesh LQMesh( Object data ){
          return new LQMesh_mcv3( data );
    }

    public static LQGraphics3D LQGraphics3D(){
          return new LQGraphics3D_mcv3();
    }

    public static LQCamera LQCamera(){
          return new LQCamera_mcv3();
    }

    public static LQTransform LQTransform() {
        return new LQTransform_mcv3();
    }
    /**
     * Builds a new transform from an existing one, t.
     */
    public static LQTransform LQTransform( LQTransform t ){
          return new LQTransform_mcv3(t);
    }

    /**
     * This overload names the texture by file; the next one takes an LQTexture object, such as one
     * built by LQTexture(String) at the end of this class.
     */
    public static LQAppearance LQAppearance( int shadingMode,
                                            String fileName,
                                            int texBlendMode,
                                            int pixBlendMode,
                                            int cullingMode )
    {
          return new LQAppearance_mcv3(  shadingMode,
                                         fileName,
                                         texBlendMode,
                                         pixBlendMode,
                                         cullingMode );
    }

    public static LQAppearance LQAppearance( int shadingMode,
                                            LQTexture texture,
                                            int texBlendMode,
                                            int pixBlendMode,
                                            int cullingMode )
    {
          return new LQAppearance_mcv3(  shadingMode,
                                         texture,
                                         texBlendMode,
                                         pixBlendMode,
                                         cullingMode );
    }

    public static LQPrimitive LQPrimitive(
        short[] vertexArray,
        short[] normalArray,
        byte[]  colorArray,
        short[] texArray,
        int primitiveType,
        LQAppearance appearance ){
          return new LQPrimitive_mcv3( vertexArray, normalArray,
                    colorArray, texArray, primitiveType, appearance );
    }
    /**
     * Unlike the array overload above, this one takes no vertex data, only a type, an appearance
     * and maxVerts.
     */
    public static LQPrimitive LQPrimitive( int primitiveType,
            LQAppearance appearance, int maxVerts ){
          return new LQPrimitive_mcv3( primitiveType, appearance, maxVerts );
    }

    public static LQPrimitive LQPrimitive( String fileName,
                      String primitiveName , LQAppearance appearance ){
          return new LQPrimitive_mcv3(  fileName,
                                        primitiveName, appearance );
    }
    /**
     * Builds the primitive from an LQRenderNode rather than from arrays or a file.
     */
    public static LQPrimitive LQPrimitive( LQRenderNode node,
                                           LQAppearance appearance )
    {
          return new LQPrimitive_mcv3(  node, appearance );
    }

    /**
     * LQMesh2 has no _mcv3 variant. Its constructor reads the whole stream at once and prints any
     * read exception instead of throwing it.
     */
    public static LQMesh2 LQMesh2( DataInputStream stream ){
          return new LQMesh2( stream );
    }

    /**
     * Construct a bill board
     *
     * @param scaleX horizontal scale of the Billboard
     * @param scaleY vertical scale of the Billboard
     * @param textureFileName the texture
     * @param pixelBlendMode pixel blending mode
     *
     * @return a new billboard
     */
    public static LQBillboard BillBoard(float scaleX, float scaleY,
            String textureFileName, int pixelBlendMode) {
        return new LQBillboard_mcv3(scaleX, scaleY, textureFileName, pixelBlendMode);
    }

    public static LQBillboard BillBoard(float scaleX, float scaleY,
            LQAppearance appearance) {
        return new LQBillboard_mcv3(scaleX, scaleY, appearance);
    }

    /**
     * LQBillboardGroup is built directly from this package. All billboards in the group share
     * commonAlignType, and maxVertNum is passed on unchanged.
     */
    public static LQBillboardGroup BillBoardGroup(byte commonAlignType,
                                                  String textureFileName,
                                                  int pixelBlendMode,
                                                  int maxVertNum) {
          return new LQBillboardGroup(commonAlignType,
                                            textureFileName,
                                            pixelBlendMode,
                                            maxVertNum);
    }

    public static LQBillboardGroup BillBoardGroup(byte commonAlignType,
                                                  LQAppearance appearance,
                                                  int maxVertNum) {
          return new LQBillboardGroup(commonAlignType,
                                            appearance,
                                            maxVertNum);
    }

    public static LQTexture LQTexture( String file ){
          return new LQTexture_mcv3( file );
    }

    /**
     * Pairs a texture name with pixel data that is already loaded, instead of loading from the
     * file alone.
     */
    public static LQTexture LQTexture( String texFile, LQBufferedTexture data ){
          return new LQTexture_mcv3( texFile, data );
    }
}
