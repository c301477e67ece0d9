/*
 * Holds two string constants, each valued as its own name.
 */
package com.evdazo.android.commons.addon.rfid.v1

class Config {
    companion object {
        const val CHANNELS = "CHANNELS"
        const val REGULATORY_REGION = "REGULATORY_REGION"
    }
}
