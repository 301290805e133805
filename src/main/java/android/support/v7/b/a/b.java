package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {

    // A cached color state list together with the configuration it was loaded for
    private static class a {
        /**
         * The configuration is kept so a lookup after a configuration change discards this entry.
         */
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList colorStateList, Configuration config) {
            this.a = colorStateList;
            this.b = config;
        }
    }

    private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected along with its cached lists; every access holds the
     * lock c.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b = new WeakHashMap<>(0);
    private static final Object c = new Object();

    // Per-thread reusable TypedValue
    private static TypedValue a() {
        // One TypedValue per thread, reused across calls without sharing between threads.
        TypedValue localTypedValue = a_4.get();
        if (localTypedValue == null) {
            localTypedValue = new TypedValue();
            a_4.set(localTypedValue);
        }
        return localTypedValue;
    }

    // Stores a color state list in the cache
    private static void a(Context baseContext, int resId, ColorStateList colorStateList) {
        synchronized (c) {
            SparseArray<a> entries = b.get(baseContext);
            if (entries == null) {
                entries = new SparseArray<>();
                b.put(baseContext, entries);
            }
            // Records the configuration current at store time for the check in d.
            entries.append(resId, new a(colorStateList, baseContext.getResources().getConfiguration()));
        }
    }

    // Returns the cached list if it still matches the current configuration
    private static ColorStateList d(Context baseContext, int resId) {
        synchronized (c) {
            SparseArray<a> entries = b.get(baseContext);
            if ((entries != null) && (entries.size() > 0)) {
                a entry = entries.get(resId);
                if (entry != null)
                    if (entry.b.equals(baseContext.getResources().getConfiguration())) {
                        return entry.a;
                    }
                    else {
                        entries.remove(resId);
                    }
            }
            return null;
        }
    }

    /**
     * Loads a color state list, using the framework directly from API 23 and the cache below that.
     */
    public static ColorStateList a(Context baseContext, int resId)
    {
        if (Build.VERSION.SDK_INT >= 23)
            return baseContext.getColorStateList(resId);
        ColorStateList itemColors = d(baseContext, resId);
        if (itemColors == null) {
            // A result is cached only when inflation succeeds; otherwise ContextCompat.getColorStateList
            // supplies it uncached.
            itemColors = c(baseContext, resId);
            if (null != itemColors)
                a(baseContext, resId, itemColors);
            else
                itemColors = ContextCompat.getColorStateList(baseContext, resId);
        }
        return itemColors;
    }

    // Inflates the color state list from XML unless the resource is a plain color
    private static ColorStateList c(Context baseContext, int resId) {
        // Plain color values have no XML to inflate, so they return null and take the fallback.
        if (!e(baseContext, resId)) {
            Resources res = baseContext.getResources();
            XmlResourceParser xrp = res.getXml(resId);
            try {
                return android.support.v7.b.a.a.a(res, xrp, baseContext.getTheme());
            } catch (Exception e) {
                // Any inflation failure is logged and yields null.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                xrp.close();
            }
        }
        return null;
    }

    public static Drawable b(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    // True when the resource resolves to a color value
    private static boolean e(Context baseContext, int resId) {
        Resources resources = baseContext.getResources();
        TypedValue value = a();
        // Resolves references so the type checked is that of the final value.
        resources.getValue(resId, value, true);
        // Types 28 to 31 are the TypedValue color-int range.
        return (value.type >= 28) && (value.type <= 31);
    }
}
