/*
 * Caches Typefaces from assets by name in a static map, so each font file is read once per
 * process. The method is synchronized because the cache is a plain HashMap shared by all callers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a font from assets/fonts/ once and hands out the same Typeface afterwards.
 */
public class FontLoader {
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            // fontName is appended unchanged to the fonts/ folder path.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
