/*
 * Deletes entries of a cache folder on background threads, leaving the choice of what to delete to
 * subclasses. startClean lists the direct children of a directory, sorts them oldest first by
 * modification time, and asks isNeedDelete about each in turn. It calls canContinue after every
 * entry, so a subclass can stop the sweep early. cleanDir makes the same isNeedDelete check on one
 * given file. Each call starts its own thread, so the abstract methods run off the caller's thread
 * and may overlap across calls.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public abstract class WonderCahceCleaner {

	/**
	 * Decides for one entry whether it is deleted; always called on a worker thread.
	 */
	public abstract boolean isNeedDelete(File f);
	
	/**
	 * Checked after every entry, whether or not it was deleted; false ends the sweep and leaves
	 * the remaining, newer entries alone.
	 */
	public abstract boolean canContinue();
	
	public static final String TAG = "WonderCacheManager";
	
	/**
	 * Orders files oldest first. It returns only the sign of the long difference, because that
	 * difference may not fit in an int; for example, 1000 and 2500 give -1500, which returns -1.
	 */
	static class CompratorByLastModified implements Comparator<File> {
		public int compare(File file1, File file2) {
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
	}
	
	
	public final void startClean(final String mediaPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, "WonderCahceCleaner delete in");
		        if (!TextUtils.isEmpty(mediaPath)) {
		            File folderFile = new File(mediaPath);
		            // A missing path or a plain file ends the thread without deleting anything.
		            if (!folderFile.exists() || !folderFile.isDirectory()) {
		            	return;
		            }
		            
		            File[] subfiles = folderFile.listFiles();
		            if (subfiles != null && subfiles.length > 0) {
		    			// If sorting throws, the error is logged and the loop still runs over the
		    			// array in whatever order it then holds.
		    			try {
		    				Arrays.sort(subfiles, new CompratorByLastModified());
		    			} catch (Throwable e) {
		    				LogUtils.e(TAG, e);
		    			}			
		                LogUtils.d(TAG, "WonderCahceCleaner subfiles Num = "+subfiles.length+" folderPath = "+folderFile.getPath());
		    			for (int i = 0 ; i < subfiles.length; i++) {
		    				if (isNeedDelete(subfiles[i])) {
		    					LogUtils.d(TAG, "WonderCahceCleaner forceDelete: "+subfiles[i].getName());
		    					FileUtils.deleteQuietly(subfiles[i]);
		    				}
		                    // Calling canContinue after the delete step lets a subclass stop once
		                    // enough has been removed.
		                    if (!canContinue()) {
		                    	return;
		                    }
		    			}
		            }
		        }
			}
		}, TAG + "::WonderCahceCleaner 1").start();
		
	}
	
	/**
	 * Checks a single file once, with no canContinue call.
	 */
	public final void cleanDir(final File dirFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isNeedDelete(dirFile)) {
					LogUtils.d(TAG, "WonderCahceCleaner cleanDir: "+dirFile.getName());
					FileUtils.deleteQuietly(dirFile);
				}
			}
		}, TAG + "::WonderCahceCleaner 2").start();
	}

}
