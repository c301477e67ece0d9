/*
 * Builds an AddonPackage for each installed package whose name contains the add-on prefix.
 */
package com.evdazo.android.commons.addon.util

import android.content.Context

fun getInstalledAddons(context: Context): List<AddonPackage> {
    val rfidAddons = context.packageManager.getInstalledPackages(0)

    // The short name is the last dot segment, so com.evdazo.android.addon.zebrarfidscanner gives
    // zebrarfidscanner.
    return rfidAddons.filter { it.packageName.contains("com.evdazo.android.addon.zebrarfidscanner")}.map { AddonPackage(listOf("rfid", "scanner"), it.packageName, it.versionName, it.packageName.split(".").last()) }
}
