/*
 * Callback that answers, for each entry name, whether that entry is removed from a zip.
 */
package com.evdazo.util;

/**
 * Tells which entries to remove from a zip.
 */
public interface ZipFileToRemoveProvider {
    boolean getMustRemove(String fileName);
}
