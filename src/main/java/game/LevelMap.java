/*
 * Loads one level's track from binary resources into ground tiles, decoration models and collision
 * outlines. The constructor reads shared collision templates from all.collide, then reads the
 * level file in a fixed order: bounding box, ground mesh definitions each with a rotation matrix,
 * placed tiles with driving points, tree meshes and placements, start points and the finish value.
 * It reports progress through GameMain.setLoading as it goes. Ground collision templates are
 * copied and rotated per mesh definition, so their outlines match the rotated meshes. Placed tiles
 * form a loop, which both the driving-direction pass and getNextGroundID wrap around.
 */
package game;

import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQTransform;
import com.raldania.lq3d.LQVector;
import com.raldania.lq3d.renderlist.LQMeshBuffer;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.math.LQMath;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.util.LQConsole;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelMap
{
	public static final byte RoadType_Road = 0;
	public static final byte RoadType_Sand = 1;
public static final byte GroundDir_Left	=		0;
public static final byte GroundDir_Right	=		1;
public static final byte GroundDir_Up		=		2;
public static final byte GroundDir_Down	=		3;

/**
 * Side length of one ground tile in map units; HalfGroundSize is half of it and is the edge that
 * readShape snaps collision points to.
 */
public static final int GroundSize = 320;   // 格子
public static final int HalfGroundSize = 160;
	/**
	 * Placed tiles in track order; the track is treated as a loop, so the last tile's successor is
	 * tile 0.
	 */
	private Ground[] grounds;//从0开始，每个格子的信息
	/**
	 * Indexed by the per-level mesh id that each Ground.meshID refers to.
	 */
	private LQMeshBuffer[] groundMeshes;//把文件中的mesh文件给缓存起来
	/**
	 * Filled by the constructor in the order mesh definitions appear in the level file, each shape
	 * already rotated by that definition's matrix.
	 */
	private CollideShape[][] groundCollideShapes;//每个格子类型和碰撞点等
	/**
	 * Parallel to grounds: one render node per placed tile, sharing the mesh buffer of that tile's
	 * meshID.
	 */
	private LQRenderNode[] groundRenderNodes;
	private Tree[][] trees;
	private LQMeshBuffer[] treeMeshes;//把文件中的mesh文件给缓存起来
	private CollideShape[][] treeCollideShapes;//碰撞的点
	/**
	 * Flat list of all tree nodes in file order across every group; entries stay null when
	 * Res.isSBmemory() is true.
	 */
	private LQRenderNode[] treeRenderNodes;
	private CollideShape[][] freeCollideShapes;
	/**
	 * Each entry holds four values, two shorts followed by two bytes widened to short, in file
	 * order.
	 */
	private short[][] startPoints;
	private int finishLineGroundID;//终点
	private short[] boundingBox;
	
	/**每个格子的坐标，类型，朝向，
	 * 
	 */
	public static class Ground
	{
		public short meshID;
		public short x;
		public short y;
		public short z;
		
		/**
		 * Fixed-point point converted from two shorts; drivingDir is the normalized vector from
		 * the previous tile's point to this one.
		 */
		public Vec2D drivingPointFP = new Vec2D();
		public Vec2D drivingDir = new Vec2D();
	}
	
	/**
	 * 树的坐标
	 */
	public static class Tree
	{
		public short meshID;
		public short x;
		public short y;
		public short z;
		public LQRenderNode renderNode;
	}
	
	
	/**
	CollideShape:层次结构
	  -byte  碰撞类型							
	  -byte  道路类型							
	  -short 点数量
	  	-float 点x坐标
	  	-float 点y坐标
	  	...
	 *
	 */
	public static class CollideShape
	{
		 //碰撞形状线   --拐点
		 public static final byte ShapeLine = 0;
		 //碰撞形状圆
		 public static final byte ShapeCircle = 1;
		 public short meshID;
		 public byte shapeType;
		 public byte roadType = RoadType_Road;
		 /**
		  * For line shapes these are x,y pairs in fixed point, so a shape with n points has 2n
		  * entries; readShape leaves this null for circle shapes.
		  */
		 public int[] pointsFP;
		 public CollideShape()
		 {
		 }
		 
		 /**
		  * Deep copy of a shape. With a matrix, each x,y pair is treated as a vector, transformed
		  * and rounded back to int, so the collision outline turns with its tile mesh.
		  */
		 public CollideShape(CollideShape copy,LQTransform rotationMatrix)
		 {
		  meshID = copy.meshID;
		  shapeType = copy.shapeType;
		  roadType = copy.roadType;
		  pointsFP = new int[copy.pointsFP.length];
		  if(rotationMatrix==null)
		  {
		   System.arraycopy(copy.pointsFP,0,pointsFP,0,pointsFP.length);
		  }
		  else
		  {
		  
		   for(int i=0;i<pointsFP.length/2;i++)
		   {
		    LQVector point = new LQVector();
		    point.setX(copy.pointsFP[i*2]);
		    point.setY(copy.pointsFP[i*2+1]);
		    point.mul(rotationMatrix);
		    pointsFP[i*2+0] = LQMath.round(point.getX());
		    pointsFP[i*2+1] = LQMath.round(point.getY());
		   }
		  }
		 }
		}

	/**
	 * Reads all.collide and then the level file strictly in stream order, so any change to the
	 * file layout must be mirrored here. An exception is printed and leaves the later fields
	 * unset.
	 */
	public LevelMap(int levelIndex)
	{
		GameMain.setLoading(1001);
		CollideShape[][] allShape = null;
		DataInputStream allCollideFile = new DataInputStream(getClass().getResourceAsStream(Res.DIR_3D+"all.collide"));
		
		GameMain.setLoading(1002);
		
		try
		{
			
			// all.collide layout: a short count of mesh types, then for each type a byte shape
			// count followed by that many shapes.
			short meshFileNum = allCollideFile.readShort();
			allShape = new CollideShape[meshFileNum][];
			for(int i=0;i<meshFileNum;++i)
			{
				byte shapeNum = allCollideFile.readByte();//每个格子由几个碰撞单元组成
				allShape[i] = new CollideShape[shapeNum];
				for(int shapeIndex=0;shapeIndex<shapeNum;++shapeIndex)
				{
					//一个格子的信息，树形，碰撞类型，数据类型，长度
					allShape[i][shapeIndex] = readShape(allCollideFile);
				}
			}
			
			GameMain.setLoading(1003);
			allCollideFile.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		GameMain.setLoading(1004);
		int groundGroup = Design.getGroundGroup(levelIndex);
		
		String mapFilePath = Res.DIR_3D+"level_"+levelIndex+".46";  //地图文件----格子ID  角度    格子实际坐标值
		
		GameMain.setLoading(1005);
		// Ground group 1 loads a separate _city map file when city circuits are enabled.
		if(Design.hasCityCircuits && groundGroup==1)
		{
			mapFilePath = Res.DIR_3D+"level_"+levelIndex+"_city.46";
		}
		DataInputStream mapFile = new DataInputStream(getClass().getResourceAsStream(mapFilePath));
		GameMain.setLoading(1006);
		try
		{
			boundingBox = new short[4];
			for(int i=0;i<boundingBox.length;++i)
			{
				boundingBox[i] = mapFile.readShort();
			}
			GameMain.setLoading(1007);
			int groundMeshNum = mapFile.readShort();
			groundMeshes = new LQMeshBuffer[groundMeshNum];//格子在地图文件中定义的类型
			groundCollideShapes = new CollideShape[groundMeshNum][];//每个格子类型和碰撞点等
			GameMain.setLoading(1008);
			for(int i=0;i<groundMeshNum;++i)
			{
				int fileID = mapFile.readShort();//格子群组定义的序号
				int id = mapFile.readShort();//在该地图中的序号
				
				// Starts from the factory transform and overwrites only its upper-left 3x3 with
				// nine floats read row by row. Since matrixCol*4+matrixRow stores them
				// column-major, the third float (row 0, column 2) lands in matrix[8].
				LQTransform rotationMatrix = LQFactory.LQTransform();
				float[] matrix = new float[16];
				rotationMatrix.get(matrix);
				for(int matrixRow=0;matrixRow<3;matrixRow++)
				{
					for(int matrixCol=0;matrixCol<3;matrixCol++)
					{
						matrix[matrixCol*4+matrixRow] = mapFile.readFloat();
					}
				}
				rotationMatrix.set(matrix);
				
				// Pads the file id to two digits: 7 gives ground_07, while 12 gives ground_12.
				String typeStr = ""+fileID;
				if(fileID<10)
				{
					typeStr = "0"+typeStr;
				}
				
				GameMain.setLoading(1009);
				
				///res/3d/ground群组号/ground_格子类型.lq3d
				String meshFilePath = Res.DIR_3D+"ground"+groundGroup+"/ground_"+typeStr+".lq3d";
				
				DataInputStream meshFile = new DataInputStream(getClass().getResourceAsStream(meshFilePath));
				groundMeshes[id] = new LQMeshBuffer(meshFile,rotationMatrix);//全局定义的格子id格子在地图中的序号  mesh只记录几何点
				meshFile.close();
				
				// fileID selects the collision template from all.collide, so it must be below that
				// file's mesh count. The shapes land at loop index i, while the mesh goes to slot
				// id.
				int shapeNum = allShape[fileID].length;//格子群组中定义的类型值，
				//一个格子几个碰撞单元
				groundCollideShapes[i] = new CollideShape[shapeNum];	
				for(int shapeIndex=0;shapeIndex<shapeNum;++shapeIndex)
				{
					//一个碰撞单元的信息，树形，碰撞类型，数据类型，长度
					groundCollideShapes[i][shapeIndex] 
					= new CollideShape(allShape[fileID][shapeIndex],rotationMatrix);
				}
			}
			
			GameMain.setLoading(1010);
			int groundNum = mapFile.readShort();
			// One appearance id shared by every ground render node.
			byte groundAppID = mapFile.readByte();
			groundRenderNodes = new LQRenderNode[groundNum];//实际的格子
			grounds = new Ground[groundNum];

			for(int i=0;i<groundNum;++i)
			{
				grounds[i] = new Ground();
				grounds[i].meshID 	= mapFile.readShort();//全局定义的格子id
				grounds[i].x 		= mapFile.readShort();
				grounds[i].y 		= mapFile.readShort();
				grounds[i].z 		= mapFile.readShort();
				grounds[i].drivingPointFP.X = MathFP.toFP(mapFile.readShort());
				grounds[i].drivingPointFP.Y = MathFP.toFP(mapFile.readShort());
				// meshID must name a slot already filled above, since all mesh definitions are
				// read before any placement.
				LQMeshBuffer buf = groundMeshes[grounds[i].meshID];
				groundRenderNodes[i] = new LQRenderNode(buf,groundAppID);
			}
			// For level 16 the driving directions are not computed and keep their freshly
			// constructed Vec2D values.
			if(levelIndex!=16)
			{
				// calc driving direction
				for(int i=0;i<groundNum;++i)
				{
					// Tile 0 uses the last tile as its predecessor, which closes the loop: with 5
					// tiles, tile 0's direction points from tile 4's driving point to its own.
					int prevID = i-1;
					if(prevID<0)
					{
						prevID = groundNum-1;
					}
					grounds[i].drivingDir.set(
					grounds[i].drivingPointFP.X,
					grounds[i].drivingPointFP.Y
					);
					grounds[i].drivingDir.sub(
					grounds[prevID].drivingPointFP
					);
					grounds[i].drivingDir.normalize();
				}
			}
			
			//////////////trees///////////////////
			
			int treeMeshNum = mapFile.readShort();//矢量模型数量
			treeMeshes = new LQMeshBuffer[treeMeshNum];
			GameMain.setLoading(1011);
			for(int i=0;i<treeMeshNum;++i)
			{
				// The tree model path is a short length followed by that many bytes, turned into a
				// String with the platform default charset.
				int strLen = mapFile.readShort();//模型文件地址的长度
				byte[] strData = new byte[strLen];
				mapFile.readFully(strData);//模型文件地址
				
				int fileID = mapFile.readShort();//序号
				int id = mapFile.readShort();//在该文件中不重复的序号
				
				LQTransform rotationMatrix = LQFactory.LQTransform();
				float[] matrix = new float[16];
				rotationMatrix.get(matrix);
				for(int matrixRow=0;matrixRow<3;matrixRow++)
				{
					for(int matrixCol=0;matrixCol<3;matrixCol++)
					{
						matrix[matrixCol*4+matrixRow] = mapFile.readFloat();
					}
				}
				rotationMatrix.set(matrix);
				
				String typeStr = ""+fileID;
				if(fileID<10)
				{
					typeStr = "0"+typeStr;
				}
				
				///res/3d/矢量模型文件地址_装饰预留ID.lq3d
				String meshFilePath = Res.DIR_3D+new String(strData)+"_"+typeStr+".lq3d";
				LQConsole.println("file >> "+meshFilePath);
				DataInputStream meshFile = new DataInputStream(
				getClass().getResourceAsStream(meshFilePath));
				// With Res.isSBmemory() the buffer is dropped at once and the whole array is
				// nulled after the loop, so no tree render nodes are built further down.
				treeMeshes[id] = new LQMeshBuffer(meshFile,rotationMatrix);
			     // ---将基本MeshBuffer释放
				if(Res.isSBmemory())
				treeMeshes[id] = null;
				meshFile.close();
			}
			// ---将基本MeshBuffer释放
			if(Res.isSBmemory())
			treeMeshes = null;
			GameMain.setLoading(1012);
			
			int treeGroupNum = mapFile.readShort();
			int treeNum = mapFile.readShort();
			trees = new Tree[treeGroupNum][];
			treeRenderNodes = new LQRenderNode[treeNum];
			int renderNodeCount = 0;
			for(int groupIndex=0;groupIndex<treeGroupNum;++groupIndex)
			{
				 
				int count = mapFile.readShort();
				trees[groupIndex] = new Tree[count];
				for(int i=0;i<count;++i)
				{
					trees[groupIndex][i] = new Tree();
					trees[groupIndex][i].meshID = mapFile.readShort();//矢量模型定义的序号
					byte appID = mapFile.readByte();
					trees[groupIndex][i].x = mapFile.readShort();
					trees[groupIndex][i].y = mapFile.readShort();
					trees[groupIndex][i].z = mapFile.readShort();
					if(!Res.isSBmemory())
					{
				    LQMeshBuffer buf = treeMeshes[trees[groupIndex][i].meshID];
					treeRenderNodes[renderNodeCount] = new LQRenderNode(buf,appID);
					trees[groupIndex][i].renderNode = treeRenderNodes[renderNodeCount];
					}
					// Counted even when no node is built, so treeRenderNodes indexes keep matching
					// the file's tree order.
					++renderNodeCount;
				}
			}  
			GameMain.setLoading(1013);
			startPoints = new short[mapFile.readShort()][];
			for(int i=0;i<startPoints.length;++i)
			{
				startPoints[i] = new short[4];
				startPoints[i][0] = mapFile.readShort();
				startPoints[i][1] = mapFile.readShort();
				startPoints[i][2] = mapFile.readByte();
				startPoints[i][3] = mapFile.readByte();
			}
			finishLineGroundID = mapFile.readShort();
			GameMain.setLoading(1014);
				
			mapFile.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		GameMain.setLoading(1015);
	}
	
	/**
	 * Reads all.collide straight into groundCollideShapes, one row per mesh type with no rotation,
	 * replacing whatever the constructor built.
	 */
	private void readCollide(String levelName)
	{
		DataInputStream collideFile = new DataInputStream(getClass().getResourceAsStream(Res.DIR_3D+"all.collide"));
		try
		{
			int groundMeshNum = collideFile.readShort();
			groundCollideShapes = new CollideShape[groundMeshNum][];
			for(int meshIndex=0;meshIndex<groundMeshNum;++meshIndex)
			{
				int shapeNum = collideFile.readByte();
				groundCollideShapes[meshIndex] = new CollideShape[shapeNum];
				for(int shapeIndex=0;shapeIndex<shapeNum;++shapeIndex)
				{
					groundCollideShapes[meshIndex][shapeIndex] = readShape(collideFile);
				}
			}
			collideFile.close();
		}
		catch (IOException ex1)
		{
			ex1.printStackTrace();
		}
	}
	
	/**
	 * Reads the type and road bytes, then for a line a short count of floats, each rounded,
	 * snapped and converted to fixed point. A circle reads nothing more and leaves pointsFP null.
	 * I/O errors are printed and the partly filled shape is still returned.
	 */
	private CollideShape readShape(DataInputStream dis)
	{
		CollideShape newShape = new CollideShape();
		try
		{
			newShape.shapeType 	= dis.readByte();//碰撞类型，直线和圆
			newShape.roadType 	= dis.readByte();//数据类型
			if(newShape.shapeType == CollideShape.ShapeLine)
			{
				int pointDataLen = dis.readShort();//长度
				newShape.pointsFP = new int[pointDataLen];
				for(int i=0;i<pointDataLen;++i)
				{
					int tmp = LQMath.round(dis.readFloat()); //读数据
					// 靠近格子边缘的点对齐到边缘
					int snapDis = 20;
					// Values within 20 units of a tile edge snap to plus or minus 160: 147 becomes
					// 160, -175 becomes -160, and 139 stays because it is 21 away.
					if ( Math.abs( Math.abs(tmp)-HalfGroundSize ) <= snapDis)
					{
						if (tmp < 0)
						{
							tmp = -HalfGroundSize;
						}
					    else
					    {
						   tmp = HalfGroundSize;
					    }
					}	
					newShape.pointsFP[ i ] = MathFP.toFP(tmp);
				}
			}
			else if(newShape.shapeType == CollideShape.ShapeCircle)
			{
				
				
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return newShape;
	}
	
	/**
	 * Orients a line shape relative to point c. The sign of the cross product of the first segment
	 * with the vector from its start to c decides the side; a positive result reverses the point
	 * order, a negative one leaves it, and zero is only logged.
	 */
	private void calcLineNormal(CollideShape shape,Vec2D c)
	{
		Vec2D startPoint = new Vec2D(shape.pointsFP[0],shape.pointsFP[1]);
		Vec2D line = new Vec2D(shape.pointsFP[2],shape.pointsFP[3]);
		line.sub(startPoint);
		Vec2D center = new Vec2D(c);
		center.sub(startPoint);
		int leftRight = line.crossProduct(center);
		if(leftRight>0)
		{
			// Swaps x,y pairs from both ends toward the middle, so pairs A,B,C become C,B,A with B
			// unmoved.
			int j = shape.pointsFP.length-2;
			for(int i=0;i<j;i+=2,j-=2)
			{
				int tmp_x = shape.pointsFP[i];
				int tmp_y = shape.pointsFP[i+1];
				shape.pointsFP[i] = shape.pointsFP[j];
				shape.pointsFP[i+1] = shape.pointsFP[j+1];
				shape.pointsFP[j] = tmp_x;
				shape.pointsFP[j+1] = tmp_y;
			}
		}
		else if(leftRight<0)
		{
			;
		}
		else
		{
			LQConsole.println("error: collision line cross (0,0)!!");
		}
	}
	
	public Ground[] getGrounds()
	{
		return grounds;
	}
	
	public LQRenderNode[] getGroundRenderNodes()
	{
		return groundRenderNodes;
	}
	
	public Tree[][] getTrees()
	{
		return trees;
	}
	
	public LQRenderNode[] getTreeRenderNodes()
	{
		return treeRenderNodes;
	}
	
	//格子的碰撞数据
	public CollideShape[] getGroundCollision(int meshID)
	{
		return groundCollideShapes[meshID];
	}
	//树的碰撞数据
	public CollideShape[] getTreeCollision(int meshID)
	{
		// Returns null when the tree collision table has not been built.
		if(treeCollideShapes == null)
		{
			return null;
		}
		return treeCollideShapes[meshID];
	}
	
//    自由区域的碰撞数据
 
	public CollideShape[] getFreeCollision(int groundID)
	{
		if(freeCollideShapes == null)
		{
			return null;
		}
		return freeCollideShapes[groundID];
	}
	
	public short[] getStartPoint(int posIndex)
	{
		return startPoints[posIndex];
	}
	
	public int getFinishLineGroundID()
	{
		return finishLineGroundID;
	}
	
	/**
	 * Wraps past the last tile, so with 10 grounds, id 9 yields 0.
	 */
	public int getNextGroundID(int groundID)
	{
		int nextID = groundID + 1;
		if(nextID >= grounds.length)
		{
			nextID -= grounds.length;
		}
		return nextID;
	}
	
	/**
	 * Classifies the step between two tiles by which coordinate differs by more than 318 (one tile
	 * minus 2), checking x before y. An x step of +320 gives Right and a y step of -320 gives
	 * Down. Anything smaller, including the same tile, falls back to Right.
	 */
	public byte getGroundDir(int groundID_from,int groundID_to)
	{
		if(grounds[groundID_to].x - grounds[groundID_from].x > GroundSize-2)
		{
			return GroundDir_Right;
		}
		else if(grounds[groundID_to].x - grounds[groundID_from].x < -(GroundSize-2))
		{
			return GroundDir_Left;
		}
		else if(grounds[groundID_to].y - grounds[groundID_from].y > GroundSize-2)
		{
			return GroundDir_Up;
		}
		else if(grounds[groundID_to].y - grounds[groundID_from].y < -(GroundSize-2))
		{
			return GroundDir_Down;
		}
		return GroundDir_Right;
	}
	
	public short[] getBoundingBox()
	{
		return boundingBox;
	}
}
