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
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.fragment.app.r_2;

import f1.t_2;

import java.lang.reflect.Method;

import k.l2_2;

import s.l_2;
import s.n_2;

/**
 * Static helpers for map startup and drawable and color compatibility. All cached fields below are
 * shared by the whole process.
 */
public abstract class MapInitializer
{
	public static boolean initialized = false;
	/**
	 * Stays 1 unless initialize gets a reply of 2 from the creator.
	 */
	public static int rendererType = 1;
	/**
	 * Null means not queried yet, so each system feature lookup runs at most once per process.
	 */
	public static Boolean isWatch = null;
	public static Boolean hasCnFeature = null;
	public static Boolean otherFeatureCache = null;
	public static Boolean extraFeatureCache = null;
	public static Method setLayoutDirectionMethod;
	/**
	 * The Checked flags limit each reflective lookup to one attempt, even when the method does not
	 * exist.
	 */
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
		return l2_2.d().f(context, id);
	}

	public static int getLayoutDirection(Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return u.b_2.a(drawable);

		// Older platforms only expose this through reflection
		if (!getLayoutDirectionChecked)
		{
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
				return (Integer)method.invoke(drawable, new Object[]{});
			}
			catch (Exception ignored)
			{
				// A failed invoke drops the method, so later calls skip reflection and return 0.
				getLayoutDirectionMethod = null;
			}
		}
		// 0 is the left-to-right direction, used whenever the real value cannot be read.
		return 0;
	}

	public abstract void onError(Throwable error);

	public abstract void onResult(d2.l_2 result);

	public abstract Object processIntent(Intent intent, int code);

	/**
	 * Synchronized so concurrent callers cannot install the delegates twice. Returns 0 on success,
	 * or the code carried by c1.f.
	 */
	public static synchronized int initialize(Activity activity)
	{
		t_2.e(activity, "Context is null");
		new StringBuilder("preferredRenderer: ")
				.append("null");

		if (!initialized)
		{
			u1.d_2 creator;
			try
			{
				creator = z1.a_2.o(activity);
			}
			catch (c1.f exception)
			{
				// initialized stays false, so a later call tries again.
				return exception.a;
			}

			try
			{
				u1.a_2 cameraDelegate = creator.e();
				t_2.d(cameraDelegate);
				n1.f.k = cameraDelegate;
				r1.g_2 factoryDelegate = creator.g();
				// Only the first factory delegate is kept; later initializations leave it in
				// place.
				if (android.support.v4.media.session.a_2.i == null)
				{
					t_2.e(factoryDelegate, "delegate must not be null");
					android.support.v4.media.session.a_2.i = factoryDelegate;
				}
			}
			catch (RemoteException exception)
			{
				throw new r_2(exception);
			}

			// Set before the renderer query, so a failure there does not cause the setup to run
			// again.
			initialized = true;
			try
			{
				Parcel obtained = creator.b(creator.c(), 9);
				int res = obtained.readInt();
				obtained.recycle();

				// Any other reply keeps the default renderer type of 1.
				if (res == 2)
					rendererType = 2;

				m1.b_2 wrapper = new m1.b_2(activity);
				Parcel obtained2 = creator.c();
				r1.d_2.d(obtained2, wrapper);
				obtained2.writeInt(0);
				creator.d(obtained2, 10);
			}
			catch (RemoteException exception)
			{
				// This error is only logged, because the delegates above are already installed.
				Log.e("f", "Failed to retrieve renderer type or log initialization.", exception);
			}

			new StringBuilder("loadedRenderer: ")
					.append(androidx.activity.result.b_2.j(rendererType));
		}
		// Repeat calls reach this line without contacting the creator.
		return 0;
	}

	/**
	 * Returns true on watches below API 24 without further checks. Otherwise it returns true only
	 * when cn.google is present, unless u1.c.k() holds on API levels below 30.
	 */
	public static boolean checkFeatures(Context context)
	{
		PackageManager manager = context.getPackageManager();
		if (isWatch == null)
		{
			isWatch = manager.hasSystemFeature("android.hardware.type.watch");
		}
		if (!isWatch || Build.VERSION.SDK_INT >= 24)
		{
			if (hasCnFeature == null)
			{
				hasCnFeature = context.getPackageManager().hasSystemFeature("cn.google");
			}
			// && binds tighter than ||, so the API 30 check applies only when u1.c.k() is true.
			if (!hasCnFeature || u1.c.k() && Build.VERSION.SDK_INT < 30)
			{
				return false;
			}
		}
		return true;
	}

	public static boolean setLayoutDirection(Drawable drawable, int direction)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return u.b_2.b(drawable, direction);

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
				return true;
			}
			catch (Exception ignored)
			{
				setLayoutDirectionMethod = null;
			}
		}
		return false;
	}

	public static void setTintColor(Drawable drawable, int color)
	{
		u.a_2.g(drawable, color);
	}

	public static void setTintList(Drawable drawable, ColorStateList list)
	{
		u.a_2.h(drawable, list);
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode mode)
	{
		u.a_2.i(drawable, mode);
	}

	/**
	 * From API 23, drawables come back unchanged. Older ones are wrapped unless they are already a
	 * u.g_2, so a drawable is never wrapped twice.
	 */
	public static Drawable wrapDrawable(Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return drawable;

		if (!(drawable instanceof u.g_2))
		{
			u.i_2 wrap = new u.i_2();
			wrap.d = wrap.b();
			wrap.g(drawable);
			// A failed lookup leaves h null, so the next wrap tries again.
			if (u.i_2.h == null)
			{
				try
				{
					u.i_2.h = Drawable.class.getDeclaredMethod("isProjected");
				}
				catch (Exception ignored)
				{}
			}
			return wrap;
		}
		else
		{
			return drawable;
		}
	}

	/**
	 * Checks the cache for this resources and theme pair before inflating, and uses the platform
	 * loaders when inflation yields nothing.
	 */
	public static ColorStateList getColorStateList(Context context, int id)
	{
		Resources resources = context.getResources();
		Resources.Theme theme = context.getTheme();

		l_2 key = new l_2(resources, theme);
		ColorStateList stateList;
		// Cached entries are only valid for the same configuration and theme
		lookup:
		synchronized (n_2.c)
		{
			SparseArray colors = (SparseArray)n_2.b.get(key);
			if (colors != null && colors.size() > 0)
			{
				s.k_2 value = (s.k_2)colors.get(id);
				if (value != null)
				{
					// An entry is stale when the configuration changed or the theme hash differs.
					// A null theme matches only an entry stored with hash 0.
					if (!value.b.equals(resources.getConfiguration()) || (theme != null || value.c != 0) && (theme == null || value.c != theme.hashCode()))
					{
						// Stale entries are evicted so the list is rebuilt below.
						colors.remove(id);
					}
					else
					{
						stateList = value.a;
						break lookup;
					}
				}
			}
			stateList = null;
		}
		if (stateList == null)
		{
			// One TypedValue per thread avoids an allocation on every lookup.
			ThreadLocal<TypedValue> local = n_2.a;
			TypedValue value = local.get();
			if (value == null)
			{
				value = new TypedValue();
				local.set(value);
			}
			resources.getValue(id, value, true);
			// Plain color values are not inflated from XML
			if (value.type < 28 || value.type > 31)
			{
				XmlResourceParser parser = resources.getXml(id);
				try
				{
					// Any parse failure leaves stateList null, so the code falls through to the
					// platform loaders.
					stateList = s.c.a(resources, parser, theme);
				}
				catch (Exception ignored)
				{}
			}
			if (stateList != null)
			{
				// Only XML-inflated lists are cached; lists from the platform fallbacks are not
				// stored.
				n_2.a(key, id, stateList, theme);
			}
			else if (Build.VERSION.SDK_INT >= 23)
			{
				stateList = s.j_2.b(resources, id, theme);
			}
			else
			{
				stateList = resources.getColorStateList(id);
			}
		}
		return stateList;
	}
}
