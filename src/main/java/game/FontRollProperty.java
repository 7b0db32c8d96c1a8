/*
 * Produces a y offset that moves down by spY_roll every timeSpaceRoll calls to roll() and jumps
 * back to y_start once it falls below y_MaxRoll. Callers read it with get_y().
 */
package game;

/*
 * 字符滚动
 */
public class FontRollProperty
{
    //变量
    private int spY_roll;
    private int y_start;
    private int y_MaxRoll;
    private int y;
    private int time;//显示时间
    private int timeSpaceRoll;//参数:间隔多少次滚动一次

    //构造
    public FontRollProperty()
    {
        this.spY_roll = 1;
        this.y_start = 16;
        this.y_MaxRoll = 100;
        
        reset();
    }

    //滚动Def
    // Moves once every timeSpaceRoll calls (each call when it is 0 or 1).
    public void roll()
    {
        heartbeat();
        // With the defaults, y starts at 16 and the limit is 100, so the first step already
        // resets. For visible scrolling, set() needs a limit below y_start.
        if( this.time<this.timeSpaceRoll )
        {
            return;
        }
        this.time = 0;
        this.y  -= this.spY_roll;
        if( y<this.y_MaxRoll )
        {
            reset();
        }
    }
    
    //心跳
    public void heartbeat()
    {
        this.time++;
        this.time %= 100000;
    }
    
    //复位
    public void reset()
    {
        this.time = 0;
        y = y_start;
    }
    
    //参数set
    public void set( int yMaxRoll )
    {
        this.y_MaxRoll = yMaxRoll;
    }
    
    //Get_y
    public int get_y()
    {
        return this.y;
    }
    
    public void set_timeSpaceRoll( int timeSpace )
    {
        this.timeSpaceRoll = timeSpace;
    }
    
    public void set_spY_roll( int spY )
    {
        this.spY_roll = spY;
    }
}
