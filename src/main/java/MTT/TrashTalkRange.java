/*
 * Holds a start and end pair serialized under tags 0 and 1, and makes such pairs comparable by
 * their start.
 */
package MTT;

public final class TrashTalkRange extends com.tencent.mtt.video.export.taf.jce.JceStruct
																			implements Comparable<TrashTalkRange>
											{

	public int iStart =  0;

	public int iEnd =  0;

	public TrashTalkRange()
	{
	}


	/**
	 * Only iStart is compared, so the ranges 5 to 10 and 5 to 20 compare as equal, and iEnd never
	 * affects sort order. With one slot in results, the loop returns that start comparison.
	 */
	public int compareTo(TrashTalkRange o)
	{
		int result = 0;
		int[] results = new int []{0};
		results[0] = com.tencent.mtt.video.export.taf.jce.JceUtil.compareTo(iStart, o.iStart);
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
		_os.write(iStart, 0);
		_os.write(iEnd, 1);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		iStart = _is.read(iStart, 0, true);
		iEnd = _is.read(iEnd, 1, true);
	}
}
