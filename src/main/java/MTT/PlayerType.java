/*
 * Defines a fixed set of three player codes: pause is 0, stop is 1 and recommend is 2. Each
 * constructor registers its instance in a static table, and convert looks an instance up from that
 * table by code or by name.
 */
package MTT;

/**
 * 
 * 视频播放器类型
 * 
 */
public final class PlayerType implements java.io.Serializable
{

	/**
	 * Declared before the constants so that the array exists when their constructors store into
	 * it. Its size of 3 covers indexes 0 to 2.
	 */
	static private PlayerType[] values = new PlayerType[3];
	/**
	 * 
	 * 暂停
	 * 
	 */
	public static final int _PLAYER_PAUSE = 0;
	public static final PlayerType PLAYER_PAUSE = new PlayerType(_PLAYER_PAUSE, 0, "PLAYER_PAUSE");
	/**
	 * 
	 * 停止
	 * 
	 */
	public static final int _PLAYER_STOP = 1;
	public static final PlayerType PLAYER_STOP = new PlayerType(_PLAYER_STOP, 1, "PLAYER_STOP");
	/**
	 * 
	 * 视频推荐
	 * 
	 */
	public static final int _PLAYER_RECOMM = 2;
	public static final PlayerType PLAYER_RECOMM = new PlayerType(_PLAYER_RECOMM, 2, "PLAYER_RECOMM");

	private String		__T = new String();
	private int		__value = 0;

	private PlayerType(int index, int value, String s)
	{
		__T = s;
		__value = value;
		values[index] = this;
	}

	/**
	 * Finds a code by a linear scan, so convert(2) returns PLAYER_RECOMM. A code outside 0 to 2
	 * returns null, unless assertions are enabled, in which case the assert fails first.
	 */
	public static PlayerType convert(int value){
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].value() == value)
				return values[i];
		}
		assert false;
		return null;
	}

	public static PlayerType convert(String s){
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].toString().equals(s))
				return values[i];
		}
		assert false;
		return null;
	}

	public int value()
	{
		return __value;
	}

	public String toString()
	{
		return __T;
	}
}
