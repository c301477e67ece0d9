/*
 * Caches the first non-null result of f until clearCache() resets it.
 */
package com.evdazo.android.commons.addon.util

class MemoizeGetter<out T> (private val f: () -> T): () -> T {
    private var cache: T? = null

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): T {
        // Null results are not stored, so f runs again on each call.
        if(cache == null) {
            cache = f()
        }

        return cache as T
    }

        fun clearCache() {
        cache = null
    }
}
