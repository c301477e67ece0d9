package com.evdazo.util;

import java.io.File;

/**
 * Tells where each entry of a zip is extracted to.
 */
public interface ZipDestinationProvider {
    /**
     * @return the file the entry is extracted to, or null to skip the entry
     */
    File getDestination(String zipEntryName);
}
