/*
 * Stand-in for the host browser's common library: the answer to a WUP request (return code and
 * the encoded reply bytes), made by QBServiceProxy.
 */
package com.tencent.common.wup;

public class WUPResponseBase {

	protected Integer mReturnCode;
	protected String mContextFeature;
	protected int mFlow;
	protected String mApn;
	protected boolean mIsNeedStatFow;
	protected byte[] mOrglResponseData;
	protected String mEncodeName;
	protected ClassLoader mClassLoader;

	/** A value of the decoded reply; the base class holds no decoded values. */
	public Object get(String key) {
		return null;
	}

	public Integer getReturnCode() {
		return mReturnCode;
	}

	public String getContextFeature() {
		return mContextFeature;
	}

	public int getFlow() {
		return mFlow;
	}

	public String getApn() {
		return mApn;
	}

	public boolean getNeedStatFlow() {
		return mIsNeedStatFow;
	}

	public byte[] getOrglResponseData() {
		return mOrglResponseData;
	}

	public String getEncodeName() {
		return mEncodeName;
	}

	public ClassLoader getClassLoader() {
		return mClassLoader;
	}
}
