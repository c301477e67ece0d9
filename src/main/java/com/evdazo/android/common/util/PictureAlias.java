/*
 * Immutable pairing of a file path with an ordered list of property/value settings for a named
 * picture. The list is stored as passed, so changes the caller makes to that list show through
 * getPropertyList.
 */
package com.evdazo.android.common.util;

import java.util.List;

/**
 * A picture alias: the file a picture name stands for and the display properties
 * (rotate, flip, rotateflip) to apply to it.
 */
public class PictureAlias {

    /**
     * One property name and its value, both kept unchanged, null included.
     */
    public static class PictureProperties {
        private final String property;
        private final String value;

        public PictureProperties(String property, String value) {
            this.property = property;
            this.value = value;
        }

        public String getProperty() {
            return property;
        }

        public String getValue() {
            return value;
        }
    }

    private final String filePath;
    private final List<PictureProperties> propertyList;

    public PictureAlias(String filePath, List<PictureProperties> propertyList) {
        this.filePath = filePath;
        this.propertyList = propertyList;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<PictureProperties> getPropertyList() {
        return propertyList;
    }
}
