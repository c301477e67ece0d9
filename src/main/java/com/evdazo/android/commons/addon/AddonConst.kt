package com.evdazo.android.commons.addon

class AddonConst {
    companion object {
        const val ACTION_ADDON = "com.evdazo.android.ADDON"
        /**
         * Filled with a function name and an integer version, e.g. "rfid" and 2 give
         * "com.evdazo.android.ADDON.rfid.v2".
         */
        const val CATEGORY_TEMPLATE = "com.evdazo.android.ADDON.%s.v%d"
        const val BASE_PACKAGE_NAME = "com.evdazo.android.addon."

        const val FUNCTION_RFID = "rfid"
        const val FUNCTION_SCANNER = "scanner"
    }
}
