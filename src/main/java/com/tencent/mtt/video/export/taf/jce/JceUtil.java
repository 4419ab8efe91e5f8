package com.tencent.mtt.video.export.taf.jce;

/**
 * Comparison helpers of the generated JCE structs.
 */
public final class JceUtil {
	private JceUtil() {
	}

	public static int compareTo(int l, int r) {
		return l < r ? -1 : (l == r ? 0 : 1);
	}

	/** null sorts first */
	public static <T extends Comparable<T>> int compareTo(T l, T r) {
		if (l == null) {
			return r == null ? 0 : -1;
		}
		if (r == null) {
			return 1;
		}
		return l.compareTo(r);
	}
}
