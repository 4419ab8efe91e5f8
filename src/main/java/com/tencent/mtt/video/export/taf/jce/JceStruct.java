package com.tencent.mtt.video.export.taf.jce;

import java.io.Serializable;

/**
 * A struct of the tag-based JCE codec: each field is written under its own tag, in ascending tag
 * order, and read back by the same tag.
 */
public abstract class JceStruct implements Serializable {
	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);
}
