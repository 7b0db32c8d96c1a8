/*
 * Draws meshes and primitives through the single M3G Graphics3D instance in immediate mode. A
 * frame runs bindTarget, clear, render calls and then releaseTarget. Each render first installs
 * the Camera and pose of the camera given to setCamera, which must be an LQCamera_m3g and must be
 * set before the first render. Only primitive renders add to renderedVertNum, which bindTarget
 * resets for every frame.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQMesh;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTransform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public class LQGraphics3D_m3g extends LQGraphics3D
{
	protected Graphics3D m_g3d = Graphics3D.getInstance();
	protected LQCamera m_camera;
	protected Background m_background;

	/**
	 * Graphics3D.getInstance returns one shared object, so this ambient light is added to that
	 * object and lights everything rendered through it.
	 */
	public LQGraphics3D_m3g()
	{
		//lights
		Light light = new Light();
		light.setMode(Light.AMBIENT);
		light.setIntensity(LQConfig.M3G_LIGHT_INTENSITY);
		m_g3d.addLight(light, null);

		//background
		m_background = new Background();
		// With color clearing off, clear() resets only the depth buffer and keeps any 2D drawing
		// already in the target.
		m_background.setColorClearEnable(false);
		m_background.setDepthClearEnable(true);
	}

	public void bindTarget(final Object target)
	{
		((Graphics)target).setClip(LQConfig.ScreenX,
								   LQConfig.ScreenY,
								   LQConfig.ScreenWidth,
								   LQConfig.ScreenHeight);
		// The clip set above confines 3D drawing to the configured screen rectangle; hints 0
		// requests no rendering hints.
		m_g3d.bindTarget(target, LQConfig.M3G_EnableDepthBuffer, 0);
		renderedVertNum = 0;
	}

	public void flush()
	{
		// There is nothing to do here, because M3G output is completed by releaseTarget.
		return;
	}

	public void releaseTarget()
	{
		m_g3d.releaseTarget();
	}

	public void clear()
	{
		m_g3d.clear(m_background);
	}

	public void render(final LQMesh mesh, final LQTransform transform)
	{
		LQCamera_m3g.CamData camData = (LQCamera_m3g.CamData)m_camera.data();
		m_g3d.setCamera(camData.m_camera, 
			(Transform)camData.m_transform.data());
		m_g3d.render((Node)mesh.data(),
					 (Transform)transform.data());
	}
	
	public void render(final LQPrimitive primitive, final LQTransform transform)
	{
		LQCamera_m3g.CamData camData = (LQCamera_m3g.CamData)m_camera.data();
		m_g3d.setCamera(camData.m_camera, (Transform)camData.m_transform.data());
		Appearance app = (Appearance)primitive.getAppearance().data();
		// The primitive's data() must be an LQPrimitive_m3g.MeshData, whose buffers are drawn
		// directly with the appearance's M3G Appearance.
		LQPrimitive_m3g.MeshData data = (LQPrimitive_m3g.MeshData)primitive.data();
		m_g3d.render(data.vertexBuf, data.indexBuf, app, (Transform)transform.data());
		renderedVertNum += primitive.getTotalVertNum();
	}

	public void render(final LQMesh mesh, final int pixelBlendingMode, final LQTransform transform)
	{
		// The blending mode is swapped only for this draw and then restored, so an appearance
		// shared with other meshes keeps its own mode afterwards.
		int oldPixelBlendingMode = mesh.getAppearance().getPixelBlending();
		mesh.getAppearance().setPixelBlending(pixelBlendingMode);

		render(mesh, transform);

		mesh.getAppearance().setPixelBlending(oldPixelBlendingMode);
	}
	
	public void render(final LQPrimitive primitive, final int pixelBlendingMode, final LQTransform transform)
	{
		int oldPixelBlendingMode = primitive.getAppearance().getPixelBlending();
		primitive.getAppearance().setPixelBlending(pixelBlendingMode);

		//the vertex count is added by render(primitive, transform)
		render(primitive, transform);

		primitive.getAppearance().setPixelBlending(oldPixelBlendingMode);
	}

	public void setCamera(final LQCamera camera)
	{
		m_camera = camera;
	}

	public LQCamera getCamera()
	{
		return m_camera;
	}
	
	public Object data()
	{
		return m_g3d;
	}

}
