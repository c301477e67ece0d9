package com.evdazo.gui;

/**
 * How a picture larger than its area is fitted into it (FileUtils.getAppBitmap).
 */
public enum ImageDisplayType {
    /** zoom: decoded at a reduced size */
    F,
    /** stretch, keeping the ratio */
    S,
    /** cropped around the centre */
    C,
    /** cropped from the top left corner */
    ONE,
    /** centred */
    T,
    /** shown as is */
    NINE
}
