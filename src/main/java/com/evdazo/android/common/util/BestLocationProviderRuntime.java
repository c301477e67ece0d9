package com.evdazo.android.common.util;

/**
 * Concrete BestLocationProvider
 * @see BestLocationProvider
 */
public class BestLocationProviderRuntime extends BestLocationProvider {
  
}
