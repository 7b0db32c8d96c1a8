/*
 * Plays indexed sounds through MMAPI Players, in one of two modes. In multi-player mode the
 * constructor creates and prefetches one Player per sound id. In single-player mode one shared
 * Player is rebuilt whenever a different id is played. Every sound id is a row of total_sound,
 * which points at a path in snd_content and a MIME type in TYPE_CONTENT. The current id and loop
 * count are remembered so that SwitchControl and Resume can replay them. Each non-trivial method
 * returns at once while UI.SOUND_OPEN is false.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LQSound
{
 
	/**
	 * Global on/off flag shared by every instance; PlaySound does nothing while it is false, and
	 * SwitchControl toggles it.
	 */
	public static boolean  SOUND_ON                    = true;
	
	private  String[]  snd_content        = null;        //资源路径
	/**
	 * One row per sound id: column 0 indexes snd_content for the resource path and column 1
	 * indexes TYPE_CONTENT for the MIME type. A value of 1 in column 2 makes the load, play and
	 * stop methods skip that id.
	 */
	private int[][] total_sound           = null;        //类型　Index   Type  Delay
	/**
	 * Indexed by sound id; Resume replays the current sound only when its entry here is true.
	 */
	private boolean [] resume            = null;       //是否重听
	
	//midi类型
	public static final int             TYPE_MIDI              = 0;
	//AMR类型
	public static final int             TYPE_AMR               = 1;
	//MMF类型
	public static final int             TYPE_MMF               = 2;
	//WAV类型
	public static final int             TYPE_WAV               = 3;
	
	/**
	 * Order matches the TYPE_ constants, so a type code from total_sound column 1 selects its MIME
	 * string directly.
	 */
	private final static String[] 		TYPE_CONTENT={"audio/midi","audio/amr","audio/mmf","audio/x-wav"};
	//播放器列表
	public Player[]  m_multisound = null;         
	/**
	 * Used only in single-player mode and holds whichever sound was loaded last; it is replaced
	 * when a different id is played.
	 */
	public Player    m_singlesound       = null;  
	
	//单个播放器形式
	//是否所有声音只有一个声音播放器加载
	private boolean IsSinglePlayer = false;
	
    //当前播放声音ID
	public int      m_cursoundID = -1;
	//当前循环次数
	public int      m_curLoop =-1;
	
	/**
	 * In multi-player mode every player is created and prefetched here up front; in single-player
	 * mode nothing is loaded until the first PlaySound.
	 */
	public LQSound(String[] content,int[][] total,boolean[] needresume,boolean single)
    {
        snd_content  = content;  
        total_sound  = total;
        resume   = needresume;
        
        IsSinglePlayer = single;
        
        if (!IsSinglePlayer)
        {
        	LoadSounds();
        }
        
        
    }
	 
	private void LoadSounds()
    {
        try
        {
        	
           	// One slot per row of total_sound, so a sound id indexes both arrays; slots for
           	// disabled or missing resources stay null.
           	m_multisound = new Player[total_sound.length];
        	for (int i=0;i<total_sound.length;i++)
        	{
        		CreatePlayer(i);
        	}
   
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
    }
	
	/**
	 * Loads sound id from its snd_content path into its own slot, or into the shared player in
	 * single mode. It realizes and prefetches the player, then applies the class-wide Volume. A
	 * missing resource returns early and leaves the existing player untouched.
	 */
	private void CreatePlayer(int id)
    {
		if(!UI.SOUND_OPEN)
		{
			return;
		}
        try
        {
        	if (total_sound[id][2]==1)
        	{
        		return;
        	}
      
            InputStream is = getClass().getResourceAsStream(snd_content[total_sound[id][0]]);
    		if (is==null)
    		{
    			return;
    		}
      	    if (!IsSinglePlayer)
            {
    		   m_multisound[id] = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][1]]);
    		   m_multisound[id].realize();
    		   m_multisound[id].prefetch();
		
    		   VolumeControl vc = (VolumeControl)m_multisound[id].getControl("VolumeControl");                
               vc.setLevel(Volume);
            }
      	    else
      	    {
      	    	m_singlesound = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][1]]);
	    		m_singlesound.realize();
	    		m_singlesound.prefetch();
			
	    		VolumeControl vc = (VolumeControl)m_singlesound.getControl("VolumeControl");                
	            vc.setLevel(Volume);
      	    }
    		is.close();
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
	 
	/**
	 * Same loading steps, but it reads the file under /res/sound/ by name and closes any player
	 * already in the target slot before replacing it. The MIME type still comes from total_sound
	 * column 1 for that id.
	 */
	public void CreatePlayer(int id,String name)
    {
		if(!UI.SOUND_OPEN)
		{
			return;
		}
        try
        {
        	if (total_sound[id][2]==1)
        	{
        		return;
        	}
        	
            InputStream is = getClass().getResourceAsStream("/res/sound/"+name);
    		if (is==null)
    		{
    			return;
    		}
      	    if (!IsSinglePlayer)
            {
      	    	if(m_multisound[id]!=null)
      	    	{
      	    		m_multisound[id].close();
      	    		m_multisound[id]=null;
      	    	}
      	    	
    		   m_multisound[id] = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][1]]);
    		   m_multisound[id].realize();
    		   m_multisound[id].prefetch();
		
    		   VolumeControl vc = (VolumeControl)m_multisound[id].getControl("VolumeControl");                
               vc.setLevel(Volume);
            }
      	    else
      	    {
      	    	if(m_singlesound!=null)
      	    	{
      	    		m_singlesound.close();
      	    	}
      	    	m_singlesound = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][1]]);
	    		m_singlesound.realize();
	    		m_singlesound.prefetch();
			
	    		VolumeControl vc = (VolumeControl)m_singlesound.getControl("VolumeControl");                
	            vc.setLevel(Volume);
      	    }
    		is.close();
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Level from 0 to 100, applied to each player only as it is created; changing it later does
	 * not affect players already loaded.
	 */
	static int Volume = 100;
	
	/**
	 * Plays sound id with the given loop count. In multi mode it first stops a different current
	 * sound, so only one plays at a time. A player that is already STARTED keeps running and is
	 * not restarted. Exceptions are printed and leave the current id and loop unchanged.
	 */
	public void PlaySound(int id,int loop)
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		try
		{
			if (!SOUND_ON) 
			{
		  	    return;
		    }
			if (id==-1)
			{
				return;
			}
			if (total_sound[id][2]==1)
        	{
        		return;
        	}
			if (!IsSinglePlayer)
			{
				if (m_multisound[id]==null)
				{
				  return;
				}
				if ( (id!=m_cursoundID)&&(m_cursoundID!=-1) )
				{
					StopSound(m_cursoundID);
				}
				// Rewinding to 0 before start makes a stopped or finished sound replay from its
				// beginning.
				if (m_multisound[id].getState()!=Player.STARTED)  // <= PREFETCHED
				{
					m_multisound[id].prefetch();		 
					// reset media time
					if (m_multisound[id].getMediaTime() !=0) 
					{
						m_multisound[id].setMediaTime(0);	  
					}
					
					m_multisound[id].setLoopCount(loop);
					m_multisound[id].start();  	
				}
			}
			else
			{
				
				// Single mode: the first play creates the player, and playing a different id
				// releases the old one and loads the new one through ChangePlayer.
				if (m_singlesound==null)
				{
				   CreatePlayer(id);
				}
				else if ( (id!=m_cursoundID)&&(m_cursoundID!=-1) )
				{
					ChangePlayer(id); //更换
				}
				if (m_singlesound.getState()!=Player.STARTED)  // <= PREFETCHED
				{
					m_singlesound.prefetch();	
					
					// reset media time
					if (m_singlesound.getMediaTime() !=0) 
					{
						m_singlesound.setMediaTime(0);	  
					}
					
					m_singlesound.setLoopCount(loop);
					m_singlesound.start();  
					
				
					
				}
			}
			// Remembered so SwitchControl and Resume can replay the same sound with the same loop
			// count.
			m_cursoundID  = id;
			m_curLoop     = loop;
		}
		catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}
	
	public void StopCurrentSound()
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		StopSound(m_cursoundID);
	}
	
	/**
	 * Only a STARTED player is stopped and rewound; prefetched or null players are left as they
	 * are.
	 */
	public void StopSound(int id)
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		try
		{
			if (id==-1)
			{
				return;
			}
			if (total_sound[id][2]==1)
        	{
        		return;
        	}
			if (IsSinglePlayer)
			{
				if (m_singlesound==null)
				{
					return;    
				}
				if (m_singlesound.getState()==Player.STARTED)  // 	== STARTED
				{
				    m_singlesound.stop();
				    m_singlesound.setMediaTime(0);
				}
				
			}
			else
			{
				if (m_multisound==null)
				{
					return;
				}
				if (m_multisound[id]!=null)       //  	>= REALIZED
				{
				    if (m_multisound[id].getState()==Player.STARTED)  // 	== STARTED
				    {
				      m_multisound[id].stop();
					  m_multisound[id].setMediaTime(0);
				    }	
				}
			}
		}
		catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}    
    
    /**
     * Releases and then recreates the player for id; in single mode this swaps the one shared
     * player over to the new sound.
     */
    public void ChangePlayer(int id)
    {
    	if(!UI.SOUND_OPEN)
		{
			return;
		}
     	try
    	{
    		ReleaseSound(id);
    	    CreatePlayer(id);
    	}
    	catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    
//	 Switch Flag for show
    
    public void SwitchControl()
    {
    	// Toggling off stops the current sound. Toggling on replays the last remembered id and
    	// loop count, which does nothing if no sound has played yet (id -1).
    	if(!UI.SOUND_OPEN)
		{
			return;
		}
        //切换标示
    	SetSwitchStatus(!SOUND_ON) ;
    	//判断
		if (!SOUND_ON) 
		{
     	    //关闭当前播放声音
			StopCurrentSound();
		    
	    }
		else
		{
			PlaySound(m_cursoundID,m_curLoop);
		}	
    }
    //设置当前开关状态
	public void SetSwitchStatus(boolean flag)
    {
    	SOUND_ON = flag;
    }
    //获取当前开关状态
    public boolean GetSwitchStatus()
    {
    	return SOUND_ON;
    }
    
    /**
     * Stops id, then deallocates and closes its player and nulls the slot; in single mode the
     * shared player is released whatever id is given. In multi mode a failing deallocate is
     * ignored so that close still runs.
     */
    private void ReleaseSound(int id) 
    {
    	if(!UI.SOUND_OPEN)
		{
			return;
		}
    	
    	try
    	{
    		StopSound(id);
    		if (IsSinglePlayer)
    		{
    			if (m_singlesound!=null)
    			{
    		       m_singlesound.deallocate();     
    		       m_singlesound.close();
    		       m_singlesound = null;
    			}	
    		}
    		else
    		{
    		   
    		   if (m_multisound[id] != null) 
    		   {
    		      try
      		      {
    		    	  m_multisound[id].deallocate();
      		      }
      		      catch (Exception ee)
      		      {
      		    	  
      		      }
    		   
    		      m_multisound[id].close();            // 释放资源
    		      m_multisound[id] = null;             // 清除信号
    		   }
    	   
    		}
    	}
    	catch (Exception ex)
        {
            ex.printStackTrace();
        }
    	
    }
	
	private void ReleaseAllSounds() 
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
	
		if (IsSinglePlayer)
		{
			return;
		}
		for(int i=0;i<total_sound.length;i++)
		{
			ReleaseSound(i);
		}
	}

	/**
	 * Single mode releases the shared player, where id 0 only matters for the stop check; multi
	 * mode releases every slot.
	 */
	public void Close()    
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		if (IsSinglePlayer)
		{
			ReleaseSound(0);
		}
		else
		{
			ReleaseAllSounds();
		}
		System.gc();
	}
	
	
	public void Suspend()
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		StopCurrentSound();
	}
	
	/**
	 * Blocks the calling thread for one second, then replays the current sound only if one was
	 * played and its resume flag is set.
	 */
	public void Resume()
	{
		if(!UI.SOUND_OPEN)
		{
			return;
		}
		
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception ex)
        {
            ex.printStackTrace();
        } 
		
	  if ( (m_cursoundID==-1)||(!resume[m_cursoundID]) )
	  {
		  return;
	  }
	  PlaySound(m_cursoundID,m_curLoop);
	}
	
	

}
