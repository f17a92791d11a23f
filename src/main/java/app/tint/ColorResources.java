package app.tint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * Resolves color state lists. Below API 23 it inflates them from XML and caches them per context,
 * keyed by resource id.
 */
@SuppressLint("RestrictedAPI")
public final class ColorResources {

    /**
     * Each thread gets one reusable TypedValue, so isColorResource neither allocates per call nor
     * shares state across threads.
     */
    private static final ThreadLocal<TypedValue> tempTypedValue = new ThreadLocal<>();

    /**
     * Weak keys let contexts be collected. WeakHashMap is not thread-safe, so every access goes
     * through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    /**
     * Adds the given ColorStateList to the cache for {@code context} and {@code resId}.
     *
     * @param context The Context that was used to retrieve the color.
     * @param resId   The resource ID of the color that was returned.
     * @param entry   ColorStateList to cache.
     */
    private static void cacheColorStateList(Context context, int resId, ColorStateList entry) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // append is fastest for ascending ids. For any other id it behaves like put, replacing
            // an existing entry for that id.
            entries.append(resId, new ColorCacheEntry(entry, context.getResources().getConfiguration()));
        }
    }

    /**
     * Finds a cached ColorStateList for the given context and resource. Returns null if an entry
     * does not exist or the entry is no longer valid.
     *
     * @param context The Context that was used to retrieve the color.
     * @param resId   The resource ID of the color that was returned.
     * @return A color state list, or {@code null} if none exists in the cache.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry is valid only for the configuration it was loaded under. After a
                    // change such as rotation or night mode, the list is removed and reloaded.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    }
                    // If the configurations are not the same, remove the cache entry and return null.
                    entries.remove(resId);
                }
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // The cache is used only below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ the context resolves the list directly
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = loadColorStateListFromXml(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }
        // Reached when the resource is a plain color or XML inflation failed.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = tempTypedValue.get();
        if (tv == null) {
            tv = new TypedValue();
            tempTypedValue.set(tv);
        }
        return tv;
    }

    private static ColorStateList loadColorStateListFromXml(Context context, int resId) {
        // A plain color value has no XML to parse. Returning null sends the caller to
        // ContextCompat.
        if (isColorResource(context, resId)) {
            // The resource is a color, we don't need to attempt to inflate from
            // XML. Return null.
            return null;
        }
        final Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            // The theme is passed so that theme attribute references inside the XML resolve.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }

    private static boolean isColorResource(Context context, int id) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // Passing true follows references, so the type checked is that of the final value.
        r.getValue(id, value, true);
        // This range covers every color int format: ARGB8, RGB8, ARGB4 and RGB4.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorCacheEntry {
        final ColorStateList colors;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList colors, Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }
    }
}
