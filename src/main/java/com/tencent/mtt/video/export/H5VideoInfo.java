/*
 * Holds what a page knows of one video and moves it through Android Parcels. writeToParcel and the
 * private Parcel constructor must keep the same field order and the same types. If one side adds,
 * drops or reorders a field, every later value is read wrongly. copy reuses that round trip to
 * make an independent duplicate, and CREATOR uses it to rebuild instances on the receiving side.
 */
package com.tencent.mtt.video.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the page knows of one video. Parcelable, since it crosses to the SDK video service.
 * mExtraData keys: isPlaying, danmuMode, isCrossed, isTBS, isHardwareAccelerated, switchHD.
 */
public class H5VideoInfo implements Parcelable {
	public String mVideoUrl;
	public String mWebUrl;
	public String mWebTitle;
	public String mMimeType;
	public String mUA;
	/** cache folder of a cache handed over by another player, with mCacheFilePos */
	public String mVideoCachePath;
	/** -1: no cache handed over */
	public long mCacheFilePos = -1;
	/** 1 sniffed, 2 from the browser's own player page */
	public int mFromWhere;
	/** 101 inline, 102 fullscreen, 103 lite window */
	public int mScreenMode = 101;
	/** start position in ms */
	public int mPostion;
	public int mLiteWndPosX;
	public int mLiteWndPosY;
	public int mLiteWndWidth;
	public int mLiteWndHeight;
	public int mCurrentClassifyId = -1;
	public long mCurrentLiveID = -1;
	public boolean mPrivateBrowsingEnabled;
	public boolean mAutoPlayVideo;
	public boolean mHasClicked;
	public boolean mIsForceSniff;
	public boolean mLivePlay;
	/**
	 * Never null after the Parcel constructor, which swaps a missing bundle for an empty one.
	 */
	public Bundle mExtraData = new Bundle();

	public H5VideoInfo() {
	}

	/**
	 * Gives null for null. Otherwise it writes src to a fresh Parcel and reads it back, so the
	 * copy gets its own Bundle rather than sharing src's.
	 */
	public static H5VideoInfo copy(H5VideoInfo src) {
		if (src == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			src.writeToParcel(parcel, 0);
			// Rewinds to the first written field; without it the constructor would start reading
			// at the end of the data.
			parcel.setDataPosition(0);
			return new H5VideoInfo(parcel);
		} finally {
			// Returns the Parcel to the pool even when reading throws; the new object keeps no
			// reference to it.
			parcel.recycle();
		}
	}

	private H5VideoInfo(Parcel in) {
		mVideoUrl = in.readString();
		mWebUrl = in.readString();
		mWebTitle = in.readString();
		mMimeType = in.readString();
		mUA = in.readString();
		mVideoCachePath = in.readString();
		// Read as a long because it was written as one; a readInt here would shift every field
		// after it.
		mCacheFilePos = in.readLong();
		mFromWhere = in.readInt();
		mScreenMode = in.readInt();
		mPostion = in.readInt();
		mLiteWndPosX = in.readInt();
		mLiteWndPosY = in.readInt();
		mLiteWndWidth = in.readInt();
		mLiteWndHeight = in.readInt();
		mCurrentClassifyId = in.readInt();
		mCurrentLiveID = in.readLong();
		// Booleans travel as ints, 1 or 0; any non-zero value reads back as true.
		mPrivateBrowsingEnabled = in.readInt() != 0;
		mAutoPlayVideo = in.readInt() != 0;
		mHasClicked = in.readInt() != 0;
		mIsForceSniff = in.readInt() != 0;
		mLivePlay = in.readInt() != 0;
		// The class loader lets the Bundle rebuild custom Parcelable values stored in mExtraData.
		Bundle extra = in.readBundle(H5VideoInfo.class.getClassLoader());
		mExtraData = extra != null ? extra : new Bundle();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mVideoUrl);
		dest.writeString(mWebUrl);
		dest.writeString(mWebTitle);
		dest.writeString(mMimeType);
		dest.writeString(mUA);
		dest.writeString(mVideoCachePath);
		dest.writeLong(mCacheFilePos);
		dest.writeInt(mFromWhere);
		dest.writeInt(mScreenMode);
		dest.writeInt(mPostion);
		dest.writeInt(mLiteWndPosX);
		dest.writeInt(mLiteWndPosY);
		dest.writeInt(mLiteWndWidth);
		dest.writeInt(mLiteWndHeight);
		dest.writeInt(mCurrentClassifyId);
		dest.writeLong(mCurrentLiveID);
		dest.writeInt(mPrivateBrowsingEnabled ? 1 : 0);
		dest.writeInt(mAutoPlayVideo ? 1 : 0);
		dest.writeInt(mHasClicked ? 1 : 0);
		dest.writeInt(mIsForceSniff ? 1 : 0);
		dest.writeInt(mLivePlay ? 1 : 0);
		dest.writeBundle(mExtraData);
	}

	/**
	 * Returns 0, so the class declares no special contents such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by the Parcelable framework to rebuild instances; it goes through the same private
	 * constructor as copy.
	 */
	public static final Parcelable.Creator<H5VideoInfo> CREATOR = new Parcelable.Creator<H5VideoInfo>() {
		public H5VideoInfo createFromParcel(Parcel in) {
			return new H5VideoInfo(in);
		}

		// The array starts full of nulls, for the framework to fill.
		public H5VideoInfo[] newArray(int size) {
			return new H5VideoInfo[size];
		}
	};
}
