/*
 * Describes one installed add-on: its package, version, short name and supported functions.
 */
package com.evdazo.android.commons.addon.util

data class AddonPackage(
        val functions: List<String>,
        val packageName: String,
        val versionName: String,
        val shortName: String
)
