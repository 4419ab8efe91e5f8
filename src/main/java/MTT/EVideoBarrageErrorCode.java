/*
 * Lists the barrage result codes as fixed instances, each carrying an int code and its name, and
 * looks up an instance from either form. Each constructor call registers its instance in the
 * static values table, so the table is filled as the constants are initialized in declaration
 * order.
 */
package MTT;

public final class EVideoBarrageErrorCode implements java.io.Serializable
{

	/**
	 * This array must stay declared above the constants, because static initializers run top to
	 * bottom and each constructor writes into it; declared lower, it would still be null when the
	 * first constructor runs. Its length of 15 covers indexes 0 through 14, so a new code also
	 * needs a larger array.
	 */
	static private EVideoBarrageErrorCode[] values = new EVideoBarrageErrorCode[15];
	public static final int _E_BG_OK = 0;
	public static final EVideoBarrageErrorCode E_BG_OK = new EVideoBarrageErrorCode(_E_BG_OK, 0, "E_BG_OK");
	public static final int _E_BG_ERROR = 1;
	public static final EVideoBarrageErrorCode E_BG_ERROR = new EVideoBarrageErrorCode(_E_BG_ERROR, 1, "E_BG_ERROR");
	public static final int _E_BG_WEBURL_EMPTY = 2;
	public static final EVideoBarrageErrorCode E_BG_WEBURL_EMPTY = new EVideoBarrageErrorCode(_E_BG_WEBURL_EMPTY, 2, "E_BG_WEBURL_EMPTY");
	public static final int _E_BG_IDCENTER_TOKEN = 3;
	public static final EVideoBarrageErrorCode E_BG_IDCENTER_TOKEN = new EVideoBarrageErrorCode(_E_BG_IDCENTER_TOKEN, 3, "E_BG_IDCENTER_TOKEN");
	public static final int _E_BG_IDCENTER_ERROR = 4;
	public static final EVideoBarrageErrorCode E_BG_IDCENTER_ERROR = new EVideoBarrageErrorCode(_E_BG_IDCENTER_ERROR, 4, "E_BG_IDCENTER_ERROR");
	public static final int _E_BG_BARRAGE_DCACHE = 5;
	public static final EVideoBarrageErrorCode E_BG_BARRAGE_DCACHE = new EVideoBarrageErrorCode(_E_BG_BARRAGE_DCACHE, 5, "E_BG_BARRAGE_DCACHE");
	public static final int _E_BG_DEV_STATUS = 6;
	public static final EVideoBarrageErrorCode E_BG_DEV_STATUS = new EVideoBarrageErrorCode(_E_BG_DEV_STATUS, 6, "E_BG_DEV_STATUS");
	public static final int _E_BG_PUSH = 7;
	public static final EVideoBarrageErrorCode E_BG_PUSH = new EVideoBarrageErrorCode(_E_BG_PUSH, 7, "E_BG_PUSH");
	public static final int _E_BG_APPINFO_TOKEN = 8;
	public static final EVideoBarrageErrorCode E_BG_APPINFO_TOKEN = new EVideoBarrageErrorCode(_E_BG_APPINFO_TOKEN, 8, "E_BG_APPINFO_TOKEN");
	public static final int _E_BG_PUSH_DCACHE = 9;
	public static final EVideoBarrageErrorCode E_BG_PUSH_DCACHE = new EVideoBarrageErrorCode(_E_BG_PUSH_DCACHE, 9, "E_BG_PUSH_DCACHE");
	public static final int _E_BG_TRASHTALK_DCACHE = 10;
	public static final EVideoBarrageErrorCode E_BG_TRASHTALK_DCACHE = new EVideoBarrageErrorCode(_E_BG_TRASHTALK_DCACHE, 10, "E_BG_TRASHTALK_DCACHE");
	public static final int _E_BG_WEBURL_INVALID = 11;
	public static final EVideoBarrageErrorCode E_BG_WEBURL_INVALID = new EVideoBarrageErrorCode(_E_BG_WEBURL_INVALID, 11, "E_BG_WEBURL_INVALID");
	public static final int _E_BG_SHOWTIME_INVALID = 12;
	public static final EVideoBarrageErrorCode E_BG_SHOWTIME_INVALID = new EVideoBarrageErrorCode(_E_BG_SHOWTIME_INVALID, 12, "E_BG_SHOWTIME_INVALID");
	public static final int _E_BG_QBID_INVALID = 13;
	public static final EVideoBarrageErrorCode E_BG_QBID_INVALID = new EVideoBarrageErrorCode(_E_BG_QBID_INVALID, 13, "E_BG_QBID_INVALID");
	public static final int _E_BG_GUID_INVALID = 14;
	public static final EVideoBarrageErrorCode E_BG_GUID_INVALID = new EVideoBarrageErrorCode(_E_BG_GUID_INVALID, 14, "E_BG_GUID_INVALID");


	private String		__T = new String();
	private int		__value = 0;

	/**
	 * index picks the slot in values and value is the code that value() returns; for every
	 * constant here the two are equal.
	 */
	private EVideoBarrageErrorCode(int index, int value, String s)
	{
		__T = s;
		__value = value;
		values[index] = this;
	}

	/**
	 * Scans values in index order and returns the first entry whose code matches, so convert(7)
	 * checks slots 0 to 7 and returns E_BG_PUSH. An unknown code trips the assertion only when
	 * assertions are enabled; otherwise the method returns null, which callers must handle.
	 */
	public static EVideoBarrageErrorCode convert(int value){
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].value() == value)
				return values[i];
		}
		assert false;
		return null;
	}

	/**
	 * Matches the exact constant name, case-sensitively, so "E_BG_OK" gives slot 0. A null or
	 * unknown name fails every equals check and reaches the same assert and null return.
	 */
	public static EVideoBarrageErrorCode convert(String s){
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
