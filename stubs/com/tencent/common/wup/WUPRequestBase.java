/*
 * Stand-in for the host browser's common library: a WUP request (servant, function, named
 * parameters, the encoded post data and its callback) that QBServiceProxy.send hands on.
 */
package com.tencent.common.wup;

import java.util.ArrayList;

/**
 * Holds a WUP request's settings as plain fields read back through getters: put appends each name
 * and its value to the two parallel lists together, so they pair by position, and setPostData
 * records the encoded bytes along with their length (0 for null).
 */
public class WUPRequestBase {

	protected String mServerName;
	protected String mFuncName;
	protected ArrayList<String> mRequestParamNames = new ArrayList<String>();
	protected ArrayList<Object> mRequestParams = new ArrayList<Object>();
	protected byte mType;
	/** Integer.MIN_VALUE while no id is assigned. */
	protected int mRequestID = Integer.MIN_VALUE;
	protected Object mBindObject;
	protected boolean mNeedRetry = true;
	protected boolean mIsFromService;
	protected boolean mNeedCloseConnection;
	protected boolean mNeedEncrypt;
	protected String mUrl;
	protected boolean mNeedStatFlow;
	protected boolean mIsPacketRequest;
	protected byte[] mPostData;
	protected int mPacketSize;
	protected boolean mIsBackgroudTask;
	protected String mEncodeName = "UTF-8";
	protected int mNetworkStatus;
	protected String mFailedReason;
	protected String mRequestName;
	protected boolean mHasReplied;
	protected IWUPRequestCallBack mRequestCallBack;
	protected ClassLoader mClassLoader;

	/** Adds a named parameter; encode pairs names and values by position. */
	public void put(String name, Object value) {
		mRequestParamNames.add(name);
		mRequestParams.add(value);
	}

	public void setPostData(byte[] data) {
		mPostData = data;
		mPacketSize = data == null ? 0 : data.length;
	}

	/** The encoded request, as setPostData stored it. */
	public byte[] getPostDataFromWUPRequest(int len) {
		return mPostData;
	}

	public void setBindObject(Object obj) {
		mBindObject = obj;
	}

	public void setRequestCallBack(IWUPRequestCallBack callBack) {
		mRequestCallBack = callBack;
	}

	public void setType(byte type) {
		mType = type;
	}

	public String getServerName() {
		return mServerName;
	}

	public String getFuncName() {
		return mFuncName;
	}

	public ArrayList<String> getRequestParamNames() {
		return mRequestParamNames;
	}

	public ArrayList<Object> getRequestParams() {
		return mRequestParams;
	}

	public byte getType() {
		return mType;
	}

	public int getRequstID() {
		return mRequestID;
	}

	public Object getBindObject() {
		return mBindObject;
	}

	public boolean getNeedRetry() {
		return mNeedRetry;
	}

	public boolean getIsFromService() {
		return mIsFromService;
	}

	public boolean getNeedCloseConnection() {
		return mNeedCloseConnection;
	}

	public boolean getNeedEncrypt() {
		return mNeedEncrypt;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean getNeedStatFlow() {
		return mNeedStatFlow;
	}

	public boolean getIsPacketRequest() {
		return mIsPacketRequest;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public int getPackageSize() {
		return mPacketSize;
	}

	public boolean getIsBackGroudTask() {
		return mIsBackgroudTask;
	}

	public String getEncodeName() {
		return mEncodeName;
	}

	public int getNetworkStatus() {
		return mNetworkStatus;
	}

	public String getFailedReason() {
		return mFailedReason;
	}

	public String getRequestName() {
		return mRequestName;
	}

	public boolean getHasReplied() {
		return mHasReplied;
	}

	public IWUPRequestCallBack getRequestCallBack() {
		return mRequestCallBack;
	}

	public ClassLoader getClassLoader() {
		return mClassLoader;
	}
}
