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

public final class AppCompatResources {

    // A cached color state list together with the configuration it was loaded for
    private static class ColorStateListCacheEntry {
        /**
         * The configuration is kept so a lookup after a configuration change discards this entry.
         */
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList colorStateList, Configuration config) {
            this.value = colorStateList;
            this.configuration = config;
        }
    }

    private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected along with its cached lists; every access holds the
     * lock colorStateCacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> colorStateCaches = new WeakHashMap<>(0);
    private static final Object colorStateCacheLock = new Object();

    // Per-thread reusable TypedValue
    private static TypedValue getTypedValue() {
        // One TypedValue per thread, reused across calls without sharing between threads.
        TypedValue localTypedValue = typedValues.get();
        if (localTypedValue == null) {
            localTypedValue = new TypedValue();
            typedValues.set(localTypedValue);
        }
        return localTypedValue;
    }

    // Stores a color state list in the cache
    private static void addColorStateListToCache(Context baseContext, int resId, ColorStateList colorStateList) {
        synchronized (colorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateCaches.get(baseContext);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateCaches.put(baseContext, entries);
            }
            // Records the configuration current at store time for the check in
            // getCachedColorStateList.
            entries.append(resId, new ColorStateListCacheEntry(colorStateList, baseContext.getResources().getConfiguration()));
        }
    }

    // Returns the cached list if it still matches the current configuration
    private static ColorStateList getCachedColorStateList(Context baseContext, int resId) {
        synchronized (colorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateCaches.get(baseContext);
            if ((entries != null) && (entries.size() > 0)) {
                ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null)
                    if (entry.configuration.equals(baseContext.getResources().getConfiguration())) {
                        return entry.value;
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
    public static ColorStateList getColorStateList(Context baseContext, int resId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return baseContext.getColorStateList(resId);
        ColorStateList itemColors = getCachedColorStateList(baseContext, resId);
        if (itemColors == null) {
            // A result is cached only when inflation succeeds; otherwise ContextCompat.getColorStateList
            // supplies it uncached.
            itemColors = inflateColorStateList(baseContext, resId);
            if (null != itemColors)
                addColorStateListToCache(baseContext, resId, itemColors);
            else
                itemColors = ContextCompat.getColorStateList(baseContext, resId);
        }
        return itemColors;
    }

    // Inflates the color state list from XML unless the resource is a plain color
    private static ColorStateList inflateColorStateList(Context baseContext, int resId) {
        // Plain color values have no XML to inflate, so they return null and take the fallback.
        if (!isColorInt(baseContext, resId)) {
            Resources res = baseContext.getResources();
            XmlResourceParser xrp = res.getXml(resId);
            try {
                return AppCompatColorStateListInflater.createFromXml(res, xrp, baseContext.getTheme());
            } catch (Exception e) {
                // Any inflation failure is logged and yields null.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                xrp.close();
            }
        }
        return null;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    // True when the resource resolves to a color value
    private static boolean isColorInt(Context baseContext, int resId) {
        Resources resources = baseContext.getResources();
        TypedValue value = getTypedValue();
        // Resolves references so the type checked is that of the final value.
        resources.getValue(resId, value, true);
        return (value.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (value.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }
}
