/*
 * Wraps one TrashTalkRange for a JCE stream under tag 0 and orders TrashTalk objects by that
 * range.
 */
package MTT;

public final class TrashTalk extends com.tencent.mtt.video.export.taf.jce.JceStruct	implements Comparable<TrashTalk>
															{

	static TrashTalkRange cache_stRange;

	public TrashTalkRange stRange =  null;

	public TrashTalk()
	{
	}


	/**
	 * Walks the single-slot results array for the first nonzero comparison. With one slot, this
	 * simply returns JceUtil's comparison of stRange. Slots are checked in order, so any later
	 * slot would only break ties left by earlier ones.
	 */
	public int compareTo(TrashTalk o)
	{
		int result = 0;
		int[] results = new int []{0};
		results[0] = com.tencent.mtt.video.export.taf.jce.JceUtil.compareTo(stRange, o.stRange);
		for (int i = 0; i < results.length; i++)
		{
			if (results[i] != 0)
			{
				result = results[i];
				break;
			}
		}
		return result;
	}

	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(stRange, 0);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_stRange)
		{
			cache_stRange = new TrashTalkRange();
		}
		stRange = (TrashTalkRange) _is.read(cache_stRange, 0, true);
	}
}
