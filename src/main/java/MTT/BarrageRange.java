/*
 * Holds an integer start and end pair for a JCE stream. writeTo puts iStart under tag 0 and iEnd
 * under tag 1, and readFrom reads both tags back as required, so the two tag numbers must stay in
 * step.
 */
package MTT;

public final class BarrageRange extends com.tencent.mtt.video.export.taf.jce.JceStruct
{
	public int iStart =  0;

	public int iEnd =  0;

	public BarrageRange()
	{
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
