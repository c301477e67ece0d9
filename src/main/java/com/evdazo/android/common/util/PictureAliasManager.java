/*
 * Single process-wide instance that holds picture aliases in a concurrent map keyed by the
 * upper-cased name.
 */
package com.evdazo.android.common.util;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The picture aliases known to the process, by name (case-insensitive).
 */
public class PictureAliasManager {

    private static final PictureAliasManager INSTANCE = new PictureAliasManager();

    private final Map<String, PictureAlias> aliases = new ConcurrentHashMap<String, PictureAlias>();

    public static PictureAliasManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the alias of that name, or null when there is none
     */
    public PictureAlias findAlias(String aliasName) {
        // Upper-casing with Locale.ENGLISH makes "logo" and "LOGO" hit the same key and avoids
        // locale-specific case rules. A null name returns null rather than reaching
        // ConcurrentHashMap, which rejects null keys.
        return aliasName == null ? null : aliases.get(aliasName.toUpperCase(Locale.ENGLISH));
    }
}
