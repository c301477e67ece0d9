/*
 * Maps resolution names to width and height and back using three lists that share one index, so
 * entry i names a size of widths[i] by heights[i] and the lists must keep the same length and
 * order.
 */
package com.evdazo.android.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class performs the conversion from variants (QVGA, VGA) 
 * to <width, height> pairs (320x240, 640x480)
 *
 */
public class CameraResolutions {

	private static List<String> names = Arrays.asList("", "Pok\u00e9mon mini", "QQVGA", "QCIF", "QVGA", "CIF", "nHD", "VGA", "WVGA", "SVGA", "XGA", "720p", "SXGA-", "SXGA", "UXGA", "QXGA", "5MP", "QSXGA+", "QUXGA", "8MP", "Red Epic 617");
	private static List<Integer> widths = Arrays.asList(0, 96, 160, 176, 320, 352, 640, 640, 800, 800, 1024, 1280, 1280, 1280, 1600, 2048, 2592, 2800, 3200, 3264, 28000);
	private static List<Integer> heights = Arrays.asList(0, 64, 120, 144, 240, 288, 360, 480, 480, 600, 768, 720, 960, 1024, 1200, 1536, 1944, 2100, 2400, 2448, 9334);

	
	/**
	 * Returns [width, height] for the first exact, case-sensitive name match, or an empty list
	 * when nothing matches, e.g. "VGA" gives [640, 480].
	 */
	public static List<Integer> getSizeFromName(String sizeName) {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < names.size(); i++) {
			if (sizeName.equals(names.get(i))) {
				result.add(widths.get(i));
				result.add(heights.get(i));
				break;
			}
		}
		return result;
	}
	
	/**
	 * Scans every entry, so the last match wins; an unmatched size comes back as "width;height",
	 * e.g. 1920 by 1080 gives "1920;1080".
	 */
	public static String getNameForSize(int width, int height) {
		String result = null;
		for (int i = 0; i < widths.size(); i++) {
			if (width == widths.get(i) && height == heights.get(i)) {
				result = names.get(i);
			}
		}
		
		if (result == null)
			result = Integer.toString(width) + ";" + Integer.toString(height);
		
		return result;
	}
}
