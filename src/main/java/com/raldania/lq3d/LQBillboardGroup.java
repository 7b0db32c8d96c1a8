/*
 * Batches many camera-facing quads that share one appearance into a single quad primitive, so the
 * whole group renders in one draw call with one transform. addBillboard appends a quad's vertices
 * and texture coordinates to the primitive and mirrors them into local arrays. The update methods
 * rebuild corner positions from the camera's up and right vectors and push them into the
 * primitive, either for every quad at once or for one quad at a start index. camUp, camRight and
 * tmpV are scratch state reused across calls, and draw renders with bbTrans, which only the batch
 * update changes.
 */
package com.raldania.lq3d;

import com.raldania.util.LQConsole;

/**
 * LQBillboardGroup
 * allow to assemble billboards which have same alpha blending-mode and texture. 
 */
public class LQBillboardGroup
{
	/**
	 * Chooses the corner formula in both update methods; a value that matches neither constant
	 * leaves all four corners at zero.
	 */
	protected byte 		 m_alignType   		                  =0;
	public static final  byte                 Align_CenterPoint   = 0;
	public 	static final byte				  Align_BottomMidPoint= 1;
	private LQPrimitive  bbPrim;
	/**
	 * Only the batch update with a non-null validarea resets this to a pure translation; otherwise
	 * it keeps its previous value, and draw uses it as it is.
	 */
	private LQTransform  bbTrans                                  =LQFactory.LQTransform();
	int 				 m_maxVertNum;
	/**
	 * Holds three shorts per vertex and four vertices per quad, so quad i occupies entries i*12 to
	 * i*12+11.
	 */
	short[]              verts;
	/**
	 * Holds two shorts per vertex, indexed by the same vertex position as verts.
	 */
	short[]              texels;			
	float[]              camUp                                    =new float[3];
	float[]              camRight                                 =new float[3];
	
	/**
	 * Scratch corners for the single-quad update, overwritten on every call.
	 */
	short[]              tmpV                                     =new short[12];
	/**
	 * Twelve zeros that disableBillboard writes over a quad, which collapses all four corners onto
	 * the origin so the quad has no area.
	 */
	short[]              resetV                                   =new short[12];

	public LQBillboardGroup( byte align,String textureFile,int pixelBlending,int maxVertNum)
	{
		m_alignType=align;
		// Flat shading, texture replace and back-face culling are fixed; only the pixel blending
		// comes from the caller.
		LQAppearance primApp = LQFactory.LQAppearance( LQAppearance.SHADING_FLAT, textureFile, 
				                                       LQTexture.TEX_BLEND_REPLACE, 
				                                       pixelBlending,   LQAppearance.CULL_BACK ); 
		init(primApp,maxVertNum);
	}
	public LQBillboardGroup( byte align, LQAppearance app,int maxVertNum)
	{		
		m_alignType=align;
		init(app,maxVertNum);
	}
	private void init(LQAppearance app,int maxVertNum)
	{	
		m_maxVertNum=maxVertNum;
		// The primitive gets capacity for maxVertNum vertices, and addBillboard treats a negative
		// index from addSubPrim as a full buffer.
		bbPrim=LQFactory.LQPrimitive(LQPrimitive.PRIMITIVE_QUADS, app, maxVertNum);
		verts= new short[maxVertNum*3];
		texels=new short[maxVertNum*2];
		for(int i=0;i<resetV.length;i++)
			resetV[i]=0;
	}
	/**
	 * Returns the primitive's start index, or, after logging, the negative value addSubPrim gave
	 * when the buffer is full; a null texCoord mirrors positions only.
	 */
	public int addBillboard(short[] verts,short[] texCoord)
	{
		// The primitive is updated first, and the local copies below are written only once it has
		// accepted the quad.
		int startIdx=bbPrim.addSubPrim(verts, null,null, texCoord);
		if(startIdx<0){ LQConsole.println("vertex buffer full"); return startIdx; }
	 
		// startIdx counts vertices: 3 shorts each in verts, 2 in texels.
		for(int i=0;i<verts.length;i++)
		   this.verts[startIdx*3+i]=verts[i];		
		if(texCoord!=null)
		 for(int i=0;i<texCoord.length;i++)
		   this.texels[startIdx*2+i]=texCoord[i];
		return startIdx;
	}
	public void setAppearance(LQAppearance app)
	{		bbPrim.setAppearance(app);}    
	public  LQPrimitive  getPrimitive(){ return bbPrim;}

	public void update(LQCamera camera, float[] newPosition,short[] texCoord)
	{}
	
	/** 
	 * Update all billboards so that they face the camera.
	 */
	public void update(LQCamera camera, float[] scaleW,float[] scaleH,float[] bbBottomMidPoints,float[] validarea,short[] texels ,byte[] vColors)
	{
		// Inputs are per billboard: one scaleW and one scaleH entry and three point coordinates
		// each, counted by scaleW.length; faceNum*4 vertices must fit in maxVertNum. When
		// validarea is given, its first three entries replace whatever bbTrans held with a plain
		// translation.
		if(validarea!=null){
		   bbTrans.identity();
		   bbTrans.translateWorld(validarea[0], validarea[1], validarea[2]);
		  }
		// The right and up vectors are read once per call, so every quad in the batch faces the
		// same camera orientation.
		camera.getNormalUp(camUp);
		camera.getNormalRight(camRight);			
		int faceNum = scaleW.length;
		for (int i = 0; i < faceNum; i++)
		{
			float px = bbBottomMidPoints[i*3  ];
			float py = bbBottomMidPoints[i*3+1];
			float pz = bbBottomMidPoints[i*3+2];
			float ax=0;float ay=0;float az=0;
			float bx=0;float by=0;float bz=0;
			float cx=0;float cy=0;float cz=0;
			float dx=0;float dy=0;float dz=0;
			if (m_alignType == Align_CenterPoint)
			{
				// Corners a, b, c, d are bottom-left, bottom-right, top-left and top-right around
				// the point. Example: w=1, h=1, right=(1,0,0), up=(0,1,0), point (0,0,0) gives
				// (-1,-1,0), (1,-1,0), (-1,1,0), (1,1,0), a 2w by 2h quad.
				ax= px - (camRight[0] *scaleW[i] + camUp[0] * scaleH[i]);     
				ay= py - (camRight[1] *scaleW[i] + camUp[1] * scaleH[i]); 					
				az= pz - (camRight[2] *scaleW[i] + camUp[2] * scaleH[i]); 
				
				bx= px + (camRight[0] *scaleW[i] - camUp[0] * scaleH[i]);     
				by= py + (camRight[1] *scaleW[i] - camUp[1] * scaleH[i]); 					
				bz= pz + (camRight[2] *scaleW[i] - camUp[2] * scaleH[i]); 
				
				cx= px - (camRight[0] *scaleW[i] - camUp[0] * scaleH[i]);     
				cy= py - (camRight[1] *scaleW[i] - camUp[1] * scaleH[i]); 					
				cz= pz - (camRight[2] *scaleW[i] - camUp[2] * scaleH[i]); 
				
				dx= px + (camRight[0] *scaleW[i] + camUp[0] * scaleH[i]);     
				dy= py + (camRight[1] *scaleW[i] + camUp[1] * scaleH[i]); 					
				dz= pz + (camRight[2] *scaleW[i] + camUp[2] * scaleH[i]);
			}
			else if (m_alignType == Align_BottomMidPoint)
			{
				// Corners a and b sit at the point plus or minus right times w, and c and d lie 2h
				// further along up, so the quad stands on the point. Example: w=1, h=1,
				// right=(1,0,0), up=(0,1,0) and point (0,0,0) give (-1,0,0), (1,0,0), (-1,2,0) and
				// (1,2,0).
				ax= px - camRight[0] * scaleW[i];     
				ay= py - camRight[1] * scaleW[i]; 
				az= pz - camRight[2] * scaleW[i]; 
				
				bx= px + camRight[0] * scaleW[i];     
				by= py + camRight[1] * scaleW[i]; 
				bz= pz + camRight[2] * scaleW[i]; 
				
				cx= px- camRight[0] * scaleW[i] +camUp[0] * scaleH[i]*2;  
				cy= py- camRight[1] * scaleW[i] +camUp[1] * scaleH[i]*2; 
				cz= pz- camRight[2] * scaleW[i] +camUp[2] * scaleH[i]*2; 
				
				dx= px +camRight[0] * scaleW[i] +camUp[0] * scaleH[i]*2;  
				dy= py +camRight[1] * scaleW[i] +camUp[1] * scaleH[i]*2; 
				dz= pz +camRight[2] * scaleW[i] +camUp[2] * scaleH[i]*2; 
			}				
			// Each corner is converted with LQFactory.ModelingNumber into the short vertex format
			// and written in a, b, c, d order.
			verts[i*12 ]=LQFactory.ModelingNumber(ax);  verts[i*12+1]=LQFactory.ModelingNumber(ay); verts[i*12+2]=LQFactory.ModelingNumber(az);
			verts[i*12+3]=LQFactory.ModelingNumber(bx); verts[i*12+4]=LQFactory.ModelingNumber(by); verts[i*12+5]=LQFactory.ModelingNumber(bz);
			verts[i*12+6]=LQFactory.ModelingNumber(cx);  verts[i*12+7]=LQFactory.ModelingNumber(cy); verts[i*12+8]=LQFactory.ModelingNumber(cz);
			verts[i*12+9]=LQFactory.ModelingNumber(dx); verts[i*12+10]=LQFactory.ModelingNumber(dy); verts[i*12+11]=LQFactory.ModelingNumber(dz);                                                                                                                        
		}
		// Pushes the whole verts array, so slots past faceNum keep what addBillboard or earlier
		// calls left there.
		bbPrim.fastUpdateVert(verts);
		// A null texels or vColors skips that update, so the call can change positions alone.
		if(texels!=null)
		   bbPrim.fastUpdateTexels(texels);
		if(vColors!=null)
		   bbPrim.fastUpdateColors(vColors);
	}
	/**
	 * Uses the same corner math as the batch update for one quad with scalar sizes; it does not
	 * touch bbTrans or the local verts mirror.
	 */
	public void update(int startIndex, LQCamera camera, float scaleW,float scaleH,float[] billboardBottomMidPoint,short[] texels ,byte[] vColors) 
	{
		
		camera.getNormalUp(camUp);
		camera.getNormalRight(camRight);			
			float px = billboardBottomMidPoint[0];
			float py = billboardBottomMidPoint[1];
			float pz = billboardBottomMidPoint[2];
			float ax=0;float ay=0;float az=0;
			float bx=0;float by=0;float bz=0;
			float cx=0;float cy=0;float cz=0;
			float dx=0;float dy=0;float dz=0;
			if (m_alignType == Align_CenterPoint)
			{
				ax= px - (camRight[0] *scaleW + camUp[0] * scaleH);     
				ay= py - (camRight[1] *scaleW + camUp[1] * scaleH); 					
				az= pz - (camRight[2] *scaleW + camUp[2] * scaleH); 
				
				bx= px + (camRight[0] *scaleW - camUp[0] * scaleH);     
				by= py + (camRight[1] *scaleW - camUp[1] * scaleH); 					
				bz= pz + (camRight[2] *scaleW - camUp[2] * scaleH); 
				
				cx= px - (camRight[0] *scaleW - camUp[0] * scaleH);     
				cy= py - (camRight[1] *scaleW - camUp[1] * scaleH); 					
				cz= pz - (camRight[2] *scaleW - camUp[2] * scaleH); 
				
				dx= px + (camRight[0] *scaleW + camUp[0] * scaleH);     
				dy= py + (camRight[1] *scaleW + camUp[1] * scaleH); 					
				dz= pz + (camRight[2] *scaleW + camUp[2] * scaleH);
			}
			else if (m_alignType == Align_BottomMidPoint)
			{
				ax= px - camRight[0] * scaleW;     
				ay= py - camRight[1] * scaleW; 
				az= pz - camRight[2] * scaleW; 
				
				bx= px + camRight[0] * scaleW;     
				by= py + camRight[1] * scaleW; 
				bz= pz + camRight[2] * scaleW; 
				
				cx= px- camRight[0] * scaleW +camUp[0] * scaleH*2;  
				cy= py- camRight[1] * scaleW +camUp[1] * scaleH*2; 
				cz= pz- camRight[2] * scaleW +camUp[2] * scaleH*2; 
				
				dx= px +camRight[0] * scaleW +camUp[0] * scaleH*2;  
				dy= py +camRight[1] * scaleW +camUp[1] * scaleH*2; 
				dz= pz +camRight[2] * scaleW +camUp[2] * scaleH*2; 
			}				
			// tmpV takes the four corners in a, b, c, d order, the same twelve-short layout as one
			// quad in verts.
			tmpV[0 ]=LQFactory.ModelingNumber(ax);  tmpV[1]=LQFactory.ModelingNumber(ay); tmpV[2]=LQFactory.ModelingNumber(az);
			tmpV[3]=LQFactory.ModelingNumber(bx); tmpV[4]=LQFactory.ModelingNumber(by); tmpV[5]=LQFactory.ModelingNumber(bz);
			tmpV[6]=LQFactory.ModelingNumber(cx);  tmpV[7]=LQFactory.ModelingNumber(cy); tmpV[8]=LQFactory.ModelingNumber(cz);
			tmpV[9]=LQFactory.ModelingNumber(dx); tmpV[10]=LQFactory.ModelingNumber(dy); tmpV[11]=LQFactory.ModelingNumber(dz);                                                                                                                        
		// startIndex goes unchanged to each indexed primitive update, for positions, texels and
		// colors alike.
		bbPrim.fastUpdateVert(startIndex,tmpV);
		if(texels!=null)
		   bbPrim.fastUpdateTexels(startIndex,texels);
		if(vColors!=null)
		   bbPrim.fastUpdateColors(startIndex,vColors);
	}

	public void disableBillboard(int startIndex){    bbPrim.fastUpdateVert(startIndex, resetV);}
	/**
	 * Applies to the one shared primitive, not to a single quad.
	 */
	public void setARGBColor(int color)         {    bbPrim.setARGBColor(color);}
	/**
	 * Renders every quad in the group in one call with bbTrans.
	 */
	public void  draw(LQGraphics3D g3d)         {    g3d.render(bbPrim,bbTrans); }
}
