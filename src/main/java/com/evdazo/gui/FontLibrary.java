/*
 * Keeps a process-wide cache of Android typefaces keyed by case-insensitive name plus bold and
 * italic flags, and resolves a requested style to the closest available typeface. loadFonts fills
 * the cache once with built-in sans-serif and monospace entries, then registers font files found
 * on disk. Each file is opened only when its typeface is first requested. getTypeface tries an
 * exact match, then a base name with a style suffix stripped and the style applied, then
 * monospace, Roboto or sans-serif fallbacks. It expects loadFonts to have run, since the mono and
 * default entries it falls back to are only added there.
 */
package com.evdazo.gui;

import android.graphics.Typeface;
import android.util.Log;

import com.evdazo.MclTrueTypeInfo;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Utility class for storing and retrieving fonts.
 *
 * @see #getTypeface(String, boolean, boolean)
 */
public class FontLibrary {
    /**
     * Raw font names used to build the lookup keys below; the key constructor lowercases them, so
     * "Roboto-Regular" is stored as "roboto-regular".
     */
    public static final String DEFAULT_FONT_NAME = "default";
    public static final String DEFAULT_MONO = "default_mono";
    public static final String ROBOTO_FONTNAME = "Roboto-Regular";
    public static final String COURIER_NEW = "cour";
    public static final String TAHOMA_FONTNAME = "tahoma";
    /**
     * Predefined keys for each family in all four bold/italic combinations, used both to fill the
     * cache in loadFonts and as fallback lookups in getTypeface.
     */
    public static final TypefaceKey TAHOMA = TypefaceKey.named(TAHOMA_FONTNAME).build();
    public static final TypefaceKey TAHOMA_BOLD = TypefaceKey.named(TAHOMA_FONTNAME).bold().build();
    public static final TypefaceKey TAHOMA_ITALIC = TypefaceKey.named(TAHOMA_FONTNAME).italic().build();
    public static final TypefaceKey TAHOMA_BOLD_ITALIC = TypefaceKey.named(TAHOMA_FONTNAME).bold().italic().build();
    public static final TypefaceKey DEFAULT = TypefaceKey.named(DEFAULT_FONT_NAME).build();
    public static final TypefaceKey DEFAULT_BOLD = TypefaceKey.named(DEFAULT_FONT_NAME).bold().build();
    public static final TypefaceKey DEFAULT_ITALIC = TypefaceKey.named(DEFAULT_FONT_NAME).italic().build();
    public static final TypefaceKey DEFAULT_BOLD_ITALIC = TypefaceKey.named(DEFAULT_FONT_NAME).bold().italic().build();
    public static final TypefaceKey MONO = TypefaceKey.named(DEFAULT_MONO).build();
    public static final TypefaceKey MONO_BOLD = TypefaceKey.named(DEFAULT_MONO).bold().build();
    public static final TypefaceKey MONO_ITALIC = TypefaceKey.named(DEFAULT_MONO).italic().build();
    public static final TypefaceKey MONO_BOLD_ITALIC = TypefaceKey.named(DEFAULT_MONO).bold().italic().build();
    public static final TypefaceKey ROBOTO = TypefaceKey.named(ROBOTO_FONTNAME).build();
    public static final TypefaceKey ROBOTO_BOLD = TypefaceKey.named(ROBOTO_FONTNAME).bold().build();
    public static final TypefaceKey ROBOTO_ITALIC = TypefaceKey.named(ROBOTO_FONTNAME).italic().build();
    public static final TypefaceKey ROBOTO_BOLD_ITALIC = TypefaceKey.named(ROBOTO_FONTNAME).bold().italic().build();
    /**
     * Shared by every static method; entries are added by loadFonts, loadFontsFromDir and
     * getTypeface, which caches typefaces it derives.
     */
    private static TypefaceProxyMap library = new TypefaceProxyMap();
    /**
     * Set before any entry is added, so later calls to loadFonts do nothing.
     */
    private static boolean isLoaded = false;

    private static class TypefaceProxyMap extends HashMap<TypefaceKey, TypefaceProxy> {
        @Override
        public TypefaceProxy put(TypefaceKey key, TypefaceProxy value) {
            return super.put(key, value);
        }

        /**
         * This overload of HashMap.get(Object) is chosen at compile time whenever the argument is
         * a TypefaceKey; it delegates unchanged.
         */
        public TypefaceProxy get(TypefaceKey key) {
            return super.get(key);
        }
    }

    /**
     * Holds either a font file still to be opened or a typeface that is already built; the file
     * form is used for disk fonts so they are opened only when requested.
     */
    private static class TypefaceProxy {
        private File fontFile;
        private Typeface typeface;

        private TypefaceProxy(File fontFile) {
            this.fontFile = fontFile;
        }

        private TypefaceProxy(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Builds the typeface from the file on first call and keeps it, so later calls return the
         * same instance without reading the file again.
         */
        private Typeface getTypeface() {
            if (typeface == null) {
                typeface = Typeface.createFromFile(fontFile);
            }
            return typeface;
        }
    }

    /**
     * Immutable cache key; equality covers the lowercased name and both style flags, so "Tahoma"
     * bold and "tahoma" bold select the same entry.
     */
    public static class TypefaceKey {
        private final String name;
        private final boolean isBold;
        private final boolean isItalic;

        private TypefaceKey(String name, boolean isBold, boolean isItalic) {
            // Lowercasing here makes every lookup case-insensitive, and requires a non-null name
            // from the builder.
            this.name = name.toLowerCase(Locale.US);
            this.isBold = isBold;
            this.isItalic = isItalic;
        }

        /**
         * Matches names beginning with "cour", "monaco" or "monospace", e.g. "courier new";
         * getTypeface uses this only to choose the monospace fallback.
         */
        public boolean isMono() {
            return
                    name.toLowerCase(Locale.US).startsWith(COURIER_NEW)
                            || name.toLowerCase(Locale.US).startsWith("monaco")
                            || name.toLowerCase(Locale.US).startsWith("monospace");
        }

        public String getName() {
            return name;
        }

        public boolean isBold() {
            return isBold;
        }

        public boolean isItalic() {
            return isItalic;
        }

        /**
         * Starts a builder with both styles off; chain bold() or italic() and then build().
         */
        public static Builder named(String name) {
            Builder builder = new Builder();
            builder.name = name;
            return builder;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TypefaceKey key = (TypefaceKey) o;

            if (isBold != key.isBold) return false;
            if (isItalic != key.isItalic) return false;
            if (!name.equals(key.name)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, keeping equal keys in the same
            // hash bucket.
            int result = name.hashCode();
            result = 31 * result + (isBold ? 1 : 0);
            result = 31 * result + (isItalic ? 1 : 0);
            return result;
        }

        /**
         * Mutable helper for creating keys; the no-argument bold() and italic() switch a style on,
         * while the boolean overloads set it explicitly.
         */
        public static class Builder {
            private String name;
            private boolean bold = false;
            private boolean italic = false;

            public Builder bold() {
                bold = true;
                return this;
            }

            public Builder italic() {
                italic = true;
                return this;
            }

            public Builder bold(boolean isBold) {
                this.bold = isBold;
                return this;
            }

            public Builder italic(boolean isItalic) {
                this.italic = isItalic;
                return this;
            }

            public TypefaceKey build() {
                return new TypefaceKey(name, bold, italic);
            }
        }
    }

    /**
     * Returns an instance of {@code android.graphics.Typeface} that matches the specified parameters.
     * <p/>
     * If the font name is not found, it will default to Roboto (or the system sans serif font if Roboto
     * is not loaded) with the requested bold and italic attributes. Monospace-like names fall back to the
     * system monospace font.
     * <p/>
     * If no exact match exists and the font name ends with "B", "I" or "BI", the font without that suffix
     * is looked up and the requested bold and/or italic style is applied to it.
     *
     * @param fontName           the name of the font to find
     * @param requestedBold      True if you want the bold version, false if not.
     * @param requestedItalic    True if you want the italic version, false if not.
     * @return A matching Typeface, or the default if no match is found
     */
    public static Typeface getTypeface(String fontName, boolean requestedBold, boolean requestedItalic) {
        // Wraps the arguments in a key and defers all matching to the key-based overload.
        return getTypeface(TypefaceKey.named(fontName).bold(requestedBold).italic(requestedItalic).build());
    }

    private static String getRegularFontName(String fontName) {
        String regularFontName;

        // Strip a trailing "bi", "i" or "b" style suffix to get the base font name.

        if (fontName.toLowerCase(Locale.US).endsWith("bi")) {
            // The two-letter suffix is tested first, so "ArialBI" becomes "Arial" rather than
            // "ArialB". Any name ending in these letters is treated as suffixed, and an empty name
            // is returned unchanged.
            regularFontName = fontName.substring(0, fontName.length() - 2);
        } else if (fontName.toLowerCase(Locale.US).endsWith("i")) {
            regularFontName = fontName.substring(0, fontName.length() - 1);
        } else if (fontName.toLowerCase(Locale.US).endsWith("b")) {
            regularFontName = fontName.substring(0, fontName.length() - 1);
        } else {
            regularFontName = fontName;
        }
        return regularFontName;
    }

    /**
     * Resolution order is an exact match, then a suffixed name built from its base font, then
     * monospace for mono-like names, then Roboto in the nearest style, then built-in sans-serif.
     */
    public static Typeface getTypeface(TypefaceKey typefaceKey) {
        TypefaceProxy proxy = library.get(typefaceKey);
        // An existing entry whose typeface comes back null falls straight to the fallbacks below
        // without trying the suffix route.
        if (proxy != null && proxy.getTypeface() != null) {
            return proxy.getTypeface();
        } else {
            if (proxy == null) {
                // Example: a request for "TahomaB" bold with no exact entry looks up the plain key
                // "tahoma", applies BOLD to that typeface, and caches the result.
                String regularFontName = getRegularFontName(typefaceKey.getName());
                if (!regularFontName.equals(typefaceKey.getName())) {
                    // If the regular font names are equal, then just leave the fontName
                    // as given.
                    //
                    // If they are not equal, then try to find the regular version of
                    // the font, then later find the requested version of the font.

                    TypefaceKey regularFontKey = TypefaceKey.named(regularFontName).build();

                    // Only the plain, non-bold, non-italic entry of the base name is considered
                    // here.
                    if (library.containsKey(regularFontKey)) {
                        Typeface regularTypeface = library.get(regularFontKey).getTypeface();

                        if (regularTypeface != null) {
                            Typeface fontTypeface;

                            // Style comes from the request's flags, not from the stripped suffix,
                            // so "TahomaB" requested as italic only gets ITALIC.
                            if (typefaceKey.isItalic() && typefaceKey.isBold()) {
                                fontTypeface = Typeface.create(regularTypeface, Typeface.BOLD_ITALIC);
                            } else if (typefaceKey.isItalic()) {
                                fontTypeface = Typeface.create(regularTypeface, Typeface.ITALIC);
                            } else if (typefaceKey.isBold()) {
                                fontTypeface = Typeface.create(regularTypeface, Typeface.BOLD);
                            } else {
                                fontTypeface = regularTypeface;
                            }
                            // Cached under a key equal to the request, so the next identical call
                            // succeeds at the exact-match step.
                            library.put(TypefaceKey.named(typefaceKey.getName()).bold(typefaceKey.isBold()).italic(typefaceKey.isItalic()).build(), new TypefaceProxy(fontTypeface));
                            return fontTypeface;
                        }
                    }
                }
            }
        }
        // Mono-like names return the built-in monospace entries added by loadFonts in the matching
        // style.
        if (typefaceKey.isMono()) {
            if (typefaceKey.isBold() && typefaceKey.isItalic()) {
                return library.get(MONO_BOLD_ITALIC).getTypeface();
            } else if (typefaceKey.isBold()) {
                return library.get(MONO_BOLD).getTypeface();
            } else if (typefaceKey.isItalic()) {
                return library.get(MONO_ITALIC).getTypeface();
            } else {
                return library.get(MONO).getTypeface();
            }
        } else {
            // Prefers a Roboto entry already in the requested style; a plain request skips these
            // branches and uses the plain Roboto entry below.
            Typeface defaultTypeface = null;

            if (typefaceKey.isBold() && typefaceKey.isItalic()) {
                defaultTypeface = library.get(ROBOTO_BOLD_ITALIC) != null
                        ? library.get(ROBOTO_BOLD_ITALIC).getTypeface()
                        : null;
            } else if (typefaceKey.isBold()) {
                defaultTypeface = library.get(ROBOTO_BOLD) != null
                        ? library.get(ROBOTO_BOLD).getTypeface()
                        : null;
            } else if (typefaceKey.isItalic()) {
                defaultTypeface = library.get(ROBOTO_ITALIC) != null
                        ? library.get(ROBOTO_ITALIC).getTypeface()
                        : null;
            }

            // When no styled Roboto entry exists, the plain one is taken and styled below.
            if (defaultTypeface == null) {
                defaultTypeface = library.get(ROBOTO) != null
                        ? library.get(ROBOTO).getTypeface()
                        : null;
            }
            if (defaultTypeface != null) {

                // Styles are synthesized only when the chosen typeface lacks them, and the result
                // is stored under the matching Roboto key. Example: bold requested, only plain
                // Roboto loaded, so a BOLD typeface is created, saved as ROBOTO_BOLD and found
                // directly next time.
                if (typefaceKey.isBold() && typefaceKey.isItalic() && (!defaultTypeface.isBold() || !defaultTypeface.isItalic())) {
                    defaultTypeface = Typeface.create(defaultTypeface, Typeface.BOLD_ITALIC);
                    library.put(ROBOTO_BOLD_ITALIC, new TypefaceProxy(defaultTypeface));
                } else if (typefaceKey.isBold() && !defaultTypeface.isBold()) {
                    defaultTypeface = Typeface.create(defaultTypeface, Typeface.BOLD);
                    library.put(ROBOTO_BOLD, new TypefaceProxy(defaultTypeface));

                } else if (typefaceKey.isItalic() && !defaultTypeface.isItalic()) {
                    defaultTypeface = Typeface.create(defaultTypeface, Typeface.ITALIC);
                    library.put(ROBOTO_ITALIC, new TypefaceProxy(defaultTypeface));
                }
                return defaultTypeface;
            } else {
                // Roboto is absent, so the sans-serif entries from loadFonts are used.
                if (typefaceKey.isBold() && typefaceKey.isItalic()) {
                    return library.get(DEFAULT_BOLD_ITALIC).getTypeface();
                } else if (typefaceKey.isBold()) {
                    return library.get(DEFAULT_BOLD).getTypeface();
                } else if (typefaceKey.isItalic()) {
                    return library.get(DEFAULT_ITALIC).getTypeface();
                } else {
                    return library.get(DEFAULT).getTypeface();
                }
            }
        }
    }

    /**
     * Must run before getTypeface is used; it adds the built-in fallback entries first and then
     * scans the system and app font directories.
     */
    public static void loadFonts() {
        if (!isLoaded) {
            isLoaded = true;
            library.put(DEFAULT, new TypefaceProxy(Typeface.SANS_SERIF));
            library.put(DEFAULT_BOLD, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)));
            library.put(DEFAULT_ITALIC, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)));
            library.put(DEFAULT_BOLD_ITALIC, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)));

            library.put(MONO, new TypefaceProxy(Typeface.MONOSPACE));
            library.put(MONO_BOLD, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)));
            library.put(MONO_ITALIC, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC)));
            library.put(MONO_BOLD_ITALIC, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)));
            // System fonts are scanned before app fonts, so an app font with the same family and
            // style replaces the system entry in the map.
            loadSystemFonts();
            loadMclFonts();
        }
    }

    private static void loadSystemFonts() {
        loadFontsFromDir("/system/fonts");
    }

    private static void loadMclFonts() {
        loadFontsFromDir(FileUtils.getMclFontDirectoryPath());
    }

    /**
     * Also callable on its own to register another directory; a missing directory is ignored.
     */
    public static void loadFontsFromDir(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            return;
        }

        // listFiles returns null when the path is not a readable directory, and no fonts are added
        // in that case.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                // Files that MclTrueTypeInfo cannot parse return null and are skipped, so only
                // recognised fonts are registered.
                MclTrueTypeInfo fontInfo = MclTrueTypeInfo.Load(file.getAbsolutePath());
                if (fontInfo != null) {
                    String fontName = fontInfo.getFamilyName();
                    Log.v("MclDebugJava", file.getName() + " > " + fontName);
                    TypefaceKey fontKey = TypefaceKey.named(fontName).bold(fontInfo.IsBold()).italic(fontInfo.IsItalic()).build();
                    // Registers only the file, with its family name and style flags taken from the
                    // font's own metadata; the typeface is created on first lookup.
                    library.put(fontKey, new TypefaceProxy(file));
                }
            }
        }
    }
}
