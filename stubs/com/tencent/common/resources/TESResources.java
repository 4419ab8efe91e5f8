/*
 * Stand-in for the host browser's common library: the module's resources by name. Each name is
 * resolved with Resources.getIdentifier(name, type, packageName) on the context that the module
 * handed to updateContext (VideoManager.setContext); a name that is not there throws
 * Resources.NotFoundException.
 */
package com.tencent.common.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class TESResources {

	private static final TESResources sInstance = new TESResources();

	private volatile Context mContext;

	public static TESResources getInstance() {
		return sInstance;
	}

	public void updateContext(Context context) {
		mContext = context;
	}

	/** The context given to updateContext, or null before it. */
	public Context getContext() {
		return mContext;
	}

	public static Resources getResources() {
		return context().getResources();
	}

	public static String getString(String name) {
		return getResources().getString(id(name, "string"));
	}

	public static String getString(String name, Object... formatArgs) {
		return getResources().getString(id(name, "string"), formatArgs);
	}

	public static CharSequence getText(String name) {
		return getResources().getText(id(name, "string"));
	}

	public static String[] getStringArray(String name) {
		return getResources().getStringArray(id(name, "array"));
	}

	public static int getDimensionPixelSize(String name) {
		return getResources().getDimensionPixelSize(id(name, "dimen"));
	}

	public static int getColor(String name) {
		return getResources().getColor(id(name, "color"), context().getTheme());
	}

	public static Drawable getDrawable(String name) {
		return getResources().getDrawable(id(name, "drawable"), context().getTheme());
	}

	public static Bitmap getBitmap(String name) {
		return BitmapFactory.decodeResource(getResources(), id(name, "drawable"));
	}

	public static Animation getAnimation(String name) {
		return AnimationUtils.loadAnimation(context(), id(name, "anim"));
	}

	private static int id(String name, String type) {
		Context context = context();
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException(type + "/" + name + " in " + context.getPackageName());
		}
		return id;
	}

	private static Context context() {
		Context context = sInstance.mContext;
		if (context == null) {
			throw new IllegalStateException("TESResources.updateContext has not been called");
		}
		return context;
	}
}
