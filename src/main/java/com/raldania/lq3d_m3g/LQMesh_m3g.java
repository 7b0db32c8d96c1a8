/*
 * Loads meshes out of M3G files and exposes each one as an M3G Node. Each file is parsed once into
 * a MeshFile that is cached statically by file name. A companion table in that MeshFile maps mesh
 * names to user IDs, which fromFile resolves with World.find. The resulting Node is what data()
 * hands to the renderer; animate advances it, and setAppearance replaces the appearance of its
 * first submesh.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAction;
import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQMesh;
import com.raldania.text.LQLanguage;

import java.util.Hashtable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class LQMesh_m3g extends LQMesh
{
	static protected Hashtable m_meshFileTable = new Hashtable();

	static private class MeshFile
	{
		public String m_fileName;
		public Hashtable m_resNameTable;
		private Object3D[] objects;
		private World world;

		public MeshFile(String fileName)
		{
			m_fileName = fileName;
			m_resNameTable = new Hashtable();
			
			try
			{
				// If loading fails, objects stays null and world stays null, so every fromFile
				// call on this file returns without a node.
				objects = Loader.load(fileName);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			//find a world node
			if(objects != null)
	 		for(int j = objects.length-1; j >= 0; --j)
	 		{
	            // The search runs from the end, so the last World among the loaded roots is used.
	            if(objects[j] instanceof World)
	            {
	               world = (World)(objects[j]);
	               break;
	            }
	        }
	        
			//fileName -> table file name
			String tableFileName = fileName.substring(0, fileName.lastIndexOf('.')) + LQConfig.M3G_MeshIdFilePostfix;
			
			// The table name replaces the extension, for example "/ship.m3g" becomes "/ship" plus
			// M3G_MeshIdFilePostfix. fileName must contain a '.', or substring throws.
			loadResTable(tableFileName);
		}

		public int getMeshID(String meshName)
		{
			int uid = -1;

			Integer id = (Integer)m_resNameTable.get(meshName);
			if(id != null)
				uid = id.intValue();

			return uid;
		}
		
		public String getTexFileName()
		{
			return (String)m_resNameTable.get(LQConfig.M3G_MeshTexFileName);
		}

		public Object3D[] getObject3Ds()
		{
			return objects;
		}

		public World getWorld()
		{
			return world;
		}
		
		private void loadResTable(String fileName)
		{
			LQLanguage loader = new LQLanguage();
			String[] data = loader.load(fileName);
			
			int unitSize = 2;//name、value
			// Entries are flat name/value pairs, so an odd trailing element is ignored. The
			// texture-name value stays a String, and every other value must parse as an int or a
			// NumberFormatException is thrown. A repeated name keeps its last value.
			int nodeNum = data.length / unitSize;
			for(int i = 0; i < nodeNum; i ++)
			{
				if(data[i * unitSize].equals(LQConfig.M3G_MeshTexFileName))
					m_resNameTable.put(data[i * unitSize], data[i * unitSize + 1]);
				else//value is id
				{
					int id = Integer.parseInt(data[i * unitSize + 1]);
					m_resNameTable.put(data[i * unitSize], new Integer(id));
				}
			}
		}
	}

	protected Node m_node;
	
	public LQMesh_m3g(LQMesh copy)
	{
		Node node = ((LQMesh_m3g) copy).m_node;
		// copy must be an LQMesh_m3g with a loaded node. duplicate gives this mesh its own Node
		// object.
		m_node = (Node) node.duplicate();
	}

	public LQMesh_m3g(String fileName, String meshName)
	{
		fromFile(fileName, meshName);
	}

	public LQMesh_m3g(Object data)
	{
		m_node = (Node)data;
	}
	
	public void fromFile(String fileName, String meshName)
	{
		MeshFile meshFile = (MeshFile)m_meshFileTable.get(fileName);
		//create a MeshFile on the first time
		if(meshFile == null)
		{
			meshFile = new MeshFile(fileName);
			m_meshFileTable.put(fileName, meshFile);
			LQConfig.debug("load m3g file-> " + fileName);
		}

		//get mesh id
		int uid = meshFile.getMeshID(meshName);
		// A missing name or a missing world returns silently, leaving m_node unset; World.find
		// also yields null for an unknown ID.
		if(uid < 0)
		{
			return;
		}

		//get world node
		World world = meshFile.getWorld();
		if (world == null)
		{
			return;
		}

		//get mesh node
		try
		{
			m_node = (Node)world.find(uid);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public Object data()
	{
		return m_node;
	}

	public void animate(LQAction action)
	{
		// The action's render time is passed to M3G animate, which applies the animation tracks of
		// this node and its descendants.
		m_node.animate(action.getRenderTime());
	}
	
	public void setAppearance(LQAppearance appearance)
	{
		m_appearance = appearance;
		try
		{
			// m_appearance is kept even when the node is not a Mesh; in that case the cast fails
			// and a stack trace is printed. Only submesh 0 is changed.
			Mesh mesh = (Mesh)m_node;
			mesh.setAppearance(0, (Appearance)m_appearance.data());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
