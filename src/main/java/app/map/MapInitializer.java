/*
 * Collects static helpers for drawables, color lists and device features, a once-only initialize
 * step, and two abstract callbacks that subclasses supply. The layout-direction helpers use
 * DrawableCompat from API 23; below that they look up Drawable's method by reflection once, cache
 * the Method and a checked flag in static fields, and drop the Method for good after a failed
 * call. checkFeatures caches two PackageManager answers in static Booleans, null meaning not yet
 * asked. No static cache here is reset, so each answer lasts as long as the loaded class.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.activity.result.EnumNames;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.PlatformVersion;

import java.lang.reflect.Method;


public abstract class MapInitializer
{
	/**
	 * Set by the first initialize call and never cleared, so later calls skip the renderer step.
	 */
	public static boolean initialized = false;
	/**
	 * Only read, by initialize; nothing in this class changes it.
	 */
	public static int rendererType = 1;
	/**
	 * isWatch and hasCnFeature are tri-state: null until checkFeatures first asks the package
	 * manager, then reused.
	 */
	public static Boolean isWatch = null;
	public static Boolean hasCnFeature = null;
	public static Boolean otherFeatureCache = null;
	public static Boolean extraFeatureCache = null;
	/**
	 * Each Method pairs with a checked flag: the flag stops a second lookup, and the Method is
	 * nulled after a failed call.
	 */
	public static Method setLayoutDirectionMethod;
	public static boolean setLayoutDirectionChecked;
	public static Method getLayoutDirectionMethod;
	public static boolean getLayoutDirectionChecked;

	public static void checkNotNull(Object object, String message)
	{
		if (object == null)
			throw new NullPointerException(message);
	}

	public static Drawable getDrawable(Context context, int id)
	{
		return AppCompatResources.getDrawable(context, id);
	}

	public static int getLayoutDirection(Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return DrawableCompat.getLayoutDirection(drawable);

		// Older platforms only expose this through reflection
		if (!getLayoutDirectionChecked)
		{
			// A missing method leaves the cached Method null; the flag below is set either way, so
			// the lookup runs once.
			try
			{
				Method method = Drawable.class.getDeclaredMethod("getLayoutDirection");
				getLayoutDirectionMethod = method;
				method.setAccessible(true);
			}
			catch (NoSuchMethodException ignored)
			{}

			getLayoutDirectionChecked = true;
		}
		Method method = getLayoutDirectionMethod;
		if (method != null)
		{
			try
			{
				// A null result fails on unboxing and is caught like any other invoke failure.
				return (Integer)method.invoke(drawable, new Object[]{});
			}
			catch (Exception ignored)
			{
				// With the Method cleared and the flag still set, every later call returns 0
				// without retrying.
				getLayoutDirectionMethod = null;
			}
		}
		return 0;
	}

	public abstract void onError(Throwable error);

	public abstract Object processIntent(Intent intent, int code);

	/**
	 * Synchronized so concurrent callers cannot install the delegates twice. Returns 0 on success,
	 * and every call here succeeds.
	 */
	public static synchronized int initialize(Activity activity)
	{
		// A null activity throws NullPointerException with this message before any state changes.
		Preconditions.checkNotNull(activity, "Context is null");
		new StringBuilder("preferredRenderer: ")
				.append("null");

		if (!initialized)
		{
			initialized = true;
			new StringBuilder("loadedRenderer: ")
					.append(EnumNames.modeName(rendererType));
		}
		return 0;
	}

	/**
	 * Returns true on watches below API 24 without further checks. Otherwise it returns true only
	 * when cn.google is present, unless PlatformVersion.isAtLeastO() holds on API levels below 30.
	 */
	public static boolean checkFeatures(Context context)
	{
		PackageManager manager = context.getPackageManager();
		if (isWatch == null)
		{
			isWatch = manager.hasSystemFeature("android.hardware.type.watch");
		}
		// Example: a watch on API 23 fails both parts, skips the block and returns true; a phone
		// on any API enters it.
		if (!isWatch || Build.VERSION.SDK_INT >= 24)
		{
			if (hasCnFeature == null)
			{
				hasCnFeature = context.getPackageManager().hasSystemFeature("cn.google");
			}
			// && binds tighter than ||, so the API 30 check applies only from API 26 (O) on.
			if (!hasCnFeature || PlatformVersion.isAtLeastO() && Build.VERSION.SDK_INT < 30)
			{
				// Example: cn.google present on API 29 gives false, since isAtLeastO holds and 29
				// is below 30; on API 30 the same device returns true.
				return false;
			}
		}
		return true;
	}

	public static boolean setLayoutDirection(Drawable drawable, int direction)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return DrawableCompat.setLayoutDirection(drawable, direction);

		// Older platforms only expose this through reflection
		if (!setLayoutDirectionChecked)
		{
			try
			{
				Method method = Drawable.class.getDeclaredMethod("setLayoutDirection", int.class);
				setLayoutDirectionMethod = method;
				method.setAccessible(true);
			}
			catch (NoSuchMethodException ignored)
			{}

			setLayoutDirectionChecked = true;
		}
		Method method = setLayoutDirectionMethod;
		if (method != null)
		{
			try
			{
				method.invoke(drawable, direction);
				// true only when the reflective call returned without throwing.
				return true;
			}
			catch (Exception ignored)
			{
				// The flag stays set, so every later call returns false with no new lookup.
				setLayoutDirectionMethod = null;
			}
		}
		return false;
	}

	/**
	 * The tint helpers pass straight to DrawableCompat without a version check.
	 */
	public static void setTintColor(Drawable drawable, int color)
	{
		DrawableCompat.setTint(drawable, color);
	}

	public static void setTintList(Drawable drawable, ColorStateList list)
	{
		DrawableCompat.setTintList(drawable, list);
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode mode)
	{
		DrawableCompat.setTintMode(drawable, mode);
	}

	/**
	 * From API 23, drawables come back unchanged. Older ones are wrapped unless they are already
	 * wrapped, so a drawable is never wrapped twice.
	 */
	public static Drawable wrapDrawable(Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return drawable;

		return DrawableCompat.wrap(drawable);
	}

	public static ColorStateList getColorStateList(Context context, int id)
	{
		// Passing the theme lets theme attributes inside the color list resolve against this
		// context's theme.
		Resources resources = context.getResources();
		Resources.Theme theme = context.getTheme();
		return ResourcesCompat.getColorStateList(resources, id, theme);
	}
}
