package com.evdazo.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evdazo.gui.AppDimension;
import com.evdazo.gui.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class represents the data for an application as read from its configuration file.
 * The data is held in MclProperties, either in the older "INFO" format or in the "APP_EXEC" format.
 */
public abstract class AbstractApplicationInfo implements IApplicationInfo {
	/**MclProperties read from the configuration file*/
	private final MclProperties	mclProperties;
	/**The application's directory*/
	private final File			appDir;

	/**Whether this app is built from the older version of the format*/
	protected boolean			isOldFormat;
	/**Whether this app is a system app*/
	private final boolean		isSystemApp;

	protected AbstractApplicationInfo(MclProperties props, File appDir, boolean isOldFormat) {
		this.mclProperties = props;
		this.appDir = appDir;
		this.isOldFormat = isOldFormat;
		// A directory counts as a system app whenever "sysapps" appears anywhere in its absolute
		// path, including in parent directories.
		isSystemApp = (appDir.getAbsolutePath().indexOf("sysapps") > -1);
	}

	/**
	 * @return the MCL properties
	 */
	@Override
	public MclProperties getMclProperties() {
		return this.mclProperties;
	}

	/**
	 * Returns the File pointer to the application's installation directory
	 *
	 * @return the application's install directory
	 */
	public final File getAppDir() {
		return appDir;
	}

	/**
	 * Returns the String value of the given key for the specified configuration file section.
	 *
	 *@param section the section of the configuration file
	 *@param key the key to look up in that section
	 *@return the value of key inside of section, or null if it does not exist
	 */
	public String get(String section, String key) {
		return mclProperties.get(section, key);
	}

	/**
	 * Returns whether this is a built-in system App
	 * @return true if the application directory path contains "sysapps"
	 */
	@Override
	public boolean isSystemApp() {
		return isSystemApp;
	}

	public Set<String> getSectionKeys(String section) {
		return mclProperties.getSectionKeys(section);
	}

	public String serialize() {
		return mclProperties.serialize();
	}

	public void put(String section, String key, String value) {
		mclProperties.put(section, key, value);
	}

	@Override
	public String getApplicationTargetPath() {
		return get("PARAMETERS", "Path");
	}

	/**
	 * Removes a key from the specified configuration file section.
	 *
	 *@param section the section of the configuration file
	 *@param key the key to remove from that section
	 *@return the result of the removal in the underlying properties
	 */
	public boolean remove(String section, String key) {
		return mclProperties.remove(section, key);
	}

	/**
	 * Builds a Map of the components from the COMPONENTS section.
	 * If no COMPONENTS section is defined, null is returned.
	 * 
	 * @return &lt;name&gt; --&gt; &lt;filename&gt;
	 */
	@Override
	public LinkedHashMap<String, String> getPdkComponents() {
		Set<String> keys = getSectionKeys("COMPONENTS");
		if (keys == null)
			return null;

		// A TreeMap orders components by their numeric key, so "2" comes before "10"; the "total"
		// key is skipped and any other non-integer key is logged and ignored.
		TreeMap<Integer, String> ordered = new TreeMap<Integer, String>();
		for (String key : keys) {
			if (!key.equalsIgnoreCase("total")) {
				try {
					Integer i = Integer.valueOf(key);
					String value = get("COMPONENTS", key);
					// Keys that parse to the same integer, such as "1" and "01", collide, and the
					// last one read wins.
					ordered.put(i, value);
				}
				catch (NumberFormatException e) {
					Log.w("MclDroidJava", "Invalid key in COMPONENTS section: " + key + ". Must be an integer. Ignoring.",
							e);
				}
			}
		}

		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		for (String e : ordered.values()) {
			// purposely only split at the first occurrence. this allows the name to contain '|'
			// characters
			int index = e.indexOf('|');
			// Only the first '|' splits name from filename, so "a|b|c.so" gives name "a" and file
			// "b|c.so"; a value with no '|' or nothing after it is dropped.
			if (index > -1 && index + 1 < e.length())
				ret.put(e.substring(0, index), e.substring(index + 1));
			else
				Log.w("MclDroidJava", "Invalid value in COMPONENTS section: " + e + ". Must contain a '|' with " +
						"at least 1 following character. Ignoring.");
		}
		return ret;
	}

	/**
	 * Builds a Map of the components from the COMPONENTS section of the given properties.
	 * If no COMPONENTS section is defined, null is returned.
	 *
	 * @param props the MclProperties
	 * @return LinkedHashMap mapping name (String) to filename (String)
	 */
	public static LinkedHashMap<String, String> getPdkComponents(MclProperties props) {
		// Same parsing as the instance method above, applied to any properties object; the two
		// must be kept in step.
		Set<String> keys = props.getSectionKeys("COMPONENTS");
		if (keys == null)
			return null;

		TreeMap<Integer, String> ordered = new TreeMap<Integer, String>();
		for (String key : keys) {
			if (!key.equalsIgnoreCase("total")) {
				try {
					Integer i = Integer.valueOf(key);
					String value = props.get("COMPONENTS", key);
					ordered.put(i, value);
				}
				catch (NumberFormatException e) {
					Log.w("MclDroidJava", "Invalid key in COMPONENTS section: " + key + ". Must be an integer. Ignoring.", e);
				}
			}
		}

		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		for (String e : ordered.values()) {
			// purposely only split at the first occurrence. this allows the name to contain '|' characters
			int index = e.indexOf('|');
			if (index > -1 && index + 1 < e.length())
				ret.put(e.substring(0, index), e.substring(index + 1));
			else
				Log.w("MclDroidJava", "Invalid value in COMPONENTS section: " + e + ". Must contain a '|' with " +
						"at least 1 following character. Ignoring.");
		}
		return ret;
	}

	/**
	 * Returns the filename of the (normal) icon, or null if no icon exists
	 *
	 * @return the filename of the (normal) icon, or null if no icon exists
	 */
	public String getIconFileName() {
		// The older format stores the icon under INFO, the newer one under APP_EXEC.
		return get(isOldFormat ? "INFO" : "APP_EXEC", "Icon");
	}

	/**
	 * Returns the filename of the "_L" variant of the icon
	 *
	 * @return the icon filename with "_L" inserted before its extension
	 */
	public String getIconFileName_L() {
		// Called only after checking getIconFileName is not null; a null name would throw here.
		// Example: "icon.png" becomes "icon_L.png", while a name without a dot is returned
		// unchanged.
		String _L = getIconFileName();
		if (_L.lastIndexOf(".") > -1)
			_L = _L.substring(0, _L.lastIndexOf(".")) + "_L" + _L.substring(_L.lastIndexOf("."));
		return _L;
	}

	private Bitmap iconBitmap;
	private Bitmap iconBitmap_L;
	private Bitmap disabledIcon_L;
	private Bitmap disabledIcon;

	/**
	 * Returns the icon, or its "_L" variant when a user is logged in.
	 * @return	Bitmap representing the icon
	 */
	@Override
	public Bitmap getIcon(int targetSize) {
		// If this method fails and returns null, supply a default icon
		if (getIconFileName() == null)
			return null;
		// Bitmaps are cached after the first build, so later calls with a different targetSize
		// reuse the first size.
		if (iconBitmap == null || iconBitmap_L == null) {
			Bitmap[] builtBitmaps = buildIconBitmaps(targetSize, getAppDir(), getIconFileName(), getIconFileName_L());
			iconBitmap = builtBitmaps[0];
			iconBitmap_L = builtBitmaps[1];
			disabledIcon = builtBitmaps[2];
			disabledIcon_L = builtBitmaps[3];
		}
		// The logged-in state is read on each call, so the choice between variants follows login
		// changes without rebuilding.
		return NamedVariableProvider.isLogged() ? iconBitmap_L : iconBitmap;
	}

	/**
	 * Returns the grayed version of the icon, or of its "_L" variant when a user is logged in.
	 * @return	Bitmap representing the icon
	 */
	@Override
	public Bitmap getIconDisabled(int targetSize) {
		if (getIconFileName() == null) {
			return null;
		}
		if (disabledIcon == null || disabledIcon_L == null) {
			Bitmap[] builtBitmaps = buildIconBitmaps(targetSize, getAppDir(), getIconFileName(), getIconFileName_L());
			iconBitmap = builtBitmaps[0];
			iconBitmap_L = builtBitmaps[1];
			disabledIcon = builtBitmaps[2];
			disabledIcon_L = builtBitmaps[3];
		}
		return NamedVariableProvider.isLogged() ? disabledIcon_L : disabledIcon;
	}

	/**
	 * Returns a Bitmap for the specified image file, optionally resized to targetSize if targetSize is > 0
	 * @param iconFile the image file
	 * @param targetSize the desired size, or -1 for any size
	 * @return a Bitmap with the specified resolution
	 */
	protected static Bitmap processIconBitmap(File iconFile, int targetSize) {
		Bitmap thisIconBitmap = null;
		FileInputStream is = null;
		FileInputStream is2 = null;
		try {
			is = new FileInputStream(iconFile);
			// Two streams are opened because the bounds-only decode consumes the first, and the
			// second decode needs to start from the beginning.
			is2 = new FileInputStream(iconFile);
			if (targetSize > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Only dimensions are read here, which lets the sample size be chosen before the
				// full bitmap is allocated.
				BitmapFactory.decodeStream(is2, null, options);
				// Calculate inSampleSize
				options.inSampleSize = FileUtils.calculateInSampleSize(options, targetSize);
				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				thisIconBitmap = BitmapFactory.decodeStream(is, null, options);
			} else {
				thisIconBitmap = BitmapFactory.decodeStream(is);
			}
		}
		catch (FileNotFoundException e) {
			// No icon file: no bitmap
		}

		// Streams are closed after the try so a missing file still reaches cleanup; close errors
		// are ignored.
		try {
			if (is != null)
				is.close();
		}
		catch (IOException fnf) {
		}

		try {
			if (is2 != null)
				is2.close();
		}
		catch (IOException fnf) {
		}

		return thisIconBitmap;
	}

	protected static Bitmap[] buildIconBitmaps(int targetSize, File _appDir, String iconFileName, String iconFileName_L) {
		Bitmap[] ret = new Bitmap[4];

		String iconFileName_hd = iconFileName;
		// The dot must not be at index 0, so ".png" keeps its name. Example: "icon.png" gives
		// "icon_128.png" and, below, "icon_512.png".
		if (iconFileName != null && iconFileName.length() > 0 && iconFileName.lastIndexOf(".") > 0)
			iconFileName_hd = iconFileName.substring(0, iconFileName.lastIndexOf(".")) + "_128" + iconFileName.substring(iconFileName.lastIndexOf("."));

        String iconFileName__hd = iconFileName;
        if (iconFileName != null && iconFileName.length() > 0 && iconFileName.lastIndexOf(".") > 0)
            iconFileName__hd = iconFileName.substring(0, iconFileName.lastIndexOf(".")) + "_512" + iconFileName.substring(iconFileName.lastIndexOf("."));

		// Compute the file handles once (we may or may not use them)
		File iconFile = new File(_appDir, iconFileName);
		File iconFile_hd = new File(_appDir, iconFileName_hd);
		File iconFile__hd = new File(_appDir, iconFileName__hd);

		ret[0] = null;
		// try _512 for device >= 720
        if (AppDimension.deviceWidth >= 720 && iconFile__hd.exists()) {
            ret[0] = processIconBitmap(iconFile__hd, targetSize);
        }
        // then try _128
		if (ret[0] == null && iconFile_hd.exists()) {
			ret[0] = processIconBitmap(iconFile_hd, targetSize);
		}
		// fallback to original
		if (ret[0] == null) {
			ret[0] = processIconBitmap(iconFile, targetSize);
		}

		// The grey version is built from whichever bitmap loaded; it stays null when no file could
		// be decoded.
		if (ret[0] != null)
			ret[2] = UIUtil.greyIt(ret[0]);
		else {
			ret[2] = null;
			Log.w("MCL", "Error : no icon to load");
		}

		// ret[0] is the hd icon if it exists, or the normal icon if this failed. ret[1] is the "_L" icon
		// used when a user is logged in, falling back to the hd or normal icon
		String iconFileName_L_hd = iconFileName_L;
		if (iconFileName_L != null && iconFileName_L.length() > 0 && iconFileName_L.lastIndexOf(".") > 0)
			iconFileName_L_hd = iconFileName_L.substring(0, iconFileName_L.lastIndexOf(".")) + "_128" + iconFileName_L.substring(iconFileName_L.lastIndexOf("."));

		// Compute the file handles once (we may or may not use them)
		File iconFile_L = new File(_appDir, iconFileName_L);
		File iconFile_L_hd = new File(_appDir, iconFileName_L_hd);

		ret[1] = null;
		// Order for the logged-in icon: _L_128, _L, then the plain 128 and original files, so it
		// always falls back to the normal icon.
		if (iconFile_L_hd.exists()) {
			ret[1] = processIconBitmap(iconFile_L_hd, targetSize);
		}
		if (iconFile_L.exists() && ret[1] == null) {
			ret[1] = processIconBitmap(iconFile_L, targetSize);
		}
		if (iconFile_hd.exists() && ret[1] == null) {
			ret[1] = processIconBitmap(iconFile_hd, targetSize);
		}
		if (ret[1] == null) {
			ret[1] = processIconBitmap(iconFile, targetSize);
		}

		if (ret[1] != null)
			ret[3] = UIUtil.greyIt(ret[1]);
		else {
			ret[3] = null;
			Log.e("MCL", "Error : no icon _L to load");
		}

		return ret;
	}
}
