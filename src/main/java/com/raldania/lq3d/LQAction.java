/*
 * Abstract timed action that subclasses step through frames with update(loop, reverse), exposing
 * their payload through data().
 */
package com.raldania.lq3d;

public abstract class LQAction
{
	protected int maxRenderTime;
	protected int frameNum;
	protected int frameStep;
	protected int renderTime;
	protected float speed=1.0f;
		
  		abstract public Object data();
  	/**
  	 * Stores what the subclass's getRenderTime(int) returns for the request, not the raw request.
  	 */
  	public  void   setRenderTime(int renderTime) { this.renderTime=getRenderTime(renderTime);}
  	abstract public int    getRenderTime(int renderTime);
  	abstract public int    getRenderTime();
  	abstract public boolean  update(boolean loop,boolean reverse);

  	public  void 	 		setSpeed(float speed){this.speed=speed;}
}
