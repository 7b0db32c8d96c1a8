/*
 * Wraps a Micro3D v3 Figure as a mesh. The figure is loaded from a file or adopted as given,
 * returned by data(), retextured from an appearance's texture data, and posed from an action's
 * table at that action's render time.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAction;
import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQMesh;
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public class LQMesh_mcv3 extends LQMesh
{
 	protected Figure m_figure;

	/**
	 * 從檔案載入.
	 */
	public LQMesh_mcv3(String fileName, String meshName)
	{
		fromFile(fileName, meshName);
	}
	
	/**
	 * 使用外部已存在的 object 建立 mesh.
	 */
	public LQMesh_mcv3(Object data)
	{
		m_figure = (Figure)data;
	}

	public Object data()
	{
		return m_figure;
	}

	public void fromFile(String fileName, String meshName)
	{
		if (m_figure != null)
			m_figure.dispose(); 	// 釋放殘餘 buffer

		// Cleared before loading, so a failed load leaves null and not the figure that was just
		// disposed.
		m_figure = null;

		try
		{
			m_figure = new Figure(fileName);
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
	}

	/**
	 * 只改 texture.
	 */
	public void setAppearance(LQAppearance app)
	{
		m_appearance = app;
		// Needs a loaded figure, and the texture's data() must be a Micro3D Texture for this cast.
		m_figure.setTexture((Texture)app.getTexture().data());
	}
	
	public void animate(LQAction action)
	{
		m_figure.setPosture ((ActionTable) action.data(), 0, action.getRenderTime());
	}
}
