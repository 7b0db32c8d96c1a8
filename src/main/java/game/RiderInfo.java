/*
 * A fixed roster of opponent riders, each with a name, a country, a numeric level and a bike type
 * code.
 */
package game;

public class RiderInfo {
	
	/**
	 * Yamaha uses -1 so it stays apart from the Honda codes 0 to 5. NpcBikeTypeNum is 6, the
	 * number of those Honda codes.
	 */
	public static final byte Bike_Yamaha=-1;
	
	public static final byte Bike_Honda0=0;
	
	public static final byte Bike_Honda1=1;
	
	public static final byte Bike_Honda2=2;
	
	public static final byte Bike_Honda3=3;
	
	public static final byte Bike_Honda4=4;
	
	public static final byte Bike_Honda5=5;
	
	public static final byte NpcBikeTypeNum=6;
	
    public String name;
    
    public String country;
    
    public byte level;
    
    public byte bikeType;
    
    /**
     * Level and bike type are narrowed to byte; values outside -128..127 would wrap.
     */
    public RiderInfo(String n,String c,int l,int b){
        this.name=n;
        this.country=c;
        this.level=(byte)l;
        this.bikeType=(byte)b;
    }
    
    /**
     * Seven riders. The last has level 0 and is the only one on Bike_Yamaha.
     */
    public static final RiderInfo[] infos={new RiderInfo("Billy Fox","USA",1,Bike_Honda0),
                                           new RiderInfo("Pepe Grenau","Spain",2,Bike_Honda1),
                                           new RiderInfo("Dick Mayden","USA",3,Bike_Honda2),
                                           new RiderInfo("Angel Pedrosa","Spain",4,Bike_Honda3),
                                           new RiderInfo("Boris Carossi","Italy",5,Bike_Honda4),
                                           new RiderInfo("Sammy Cloner","Australia",6,Bike_Honda5),
                                           new RiderInfo("Florentino Gossi","Italy",0,Bike_Yamaha),};
}
