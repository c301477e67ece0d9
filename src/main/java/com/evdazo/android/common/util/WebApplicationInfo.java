/*
 * Describes a web application installed as a directory, reading its name, code, version, icon and
 * URL through the inherited get(section, key) and getAppDir. getIcon and getIconDisabled first
 * store the requested size, then build the bitmaps lazily: a normal icon with a greyed copy, and
 * an _L icon with its greyed copy. The _L pair is returned when NamedVariableProvider reports a
 * logged-in state. Icon files are tried from larger suffixed variants down to the plain name, each
 * decoded with optional subsampling. getUrl fills placeholders, and getFullUrl turns a relative
 * URL into a file URI inside the app directory.
 */
package com.evdazo.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WebApplicationInfo extends AbstractApplicationInfo {
	private Bitmap iconBitmap_L = null;
	private Bitmap iconBitmap = null;
	private Bitmap disabledIcon_L = null;
	private Bitmap disabledIcon = null;
    WebApplicationInfo(MclProperties props, File mainFile) {
        super(props, mainFile, false);
    }

    @Override
    public boolean applicationExists() {
        return getAppDir().exists();
    }
    
    /**
     * Target icon size used for subsampling; getIcon and getIconDisabled set it before
     * buildIconBitmaps runs, and 0 or less means decode at full size.
     */
    private int requestedSize;
    
    /**
     * Decodes iconFile into iconBitmap and its grey copy disabledIcon. It returns the stream used
     * for the final decode, still open, for the caller to close. A null return means the file
     * could not be opened, and callers then try the next candidate file.
     */
    private FileInputStream processIconBitmap(File iconFile) {
		try {
			FileInputStream fis = null;
			if (requestedSize > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Bounds-only pass that fills the width and height in options without allocating
				// pixels, so the sample size can be chosen first; a fresh stream is opened below
				// because this one has been read.
				BitmapFactory.decodeStream(new FileInputStream(iconFile), null, options);
				// Calculate inSampleSize
				options.inSampleSize = FileUtils.calculateInSampleSize(options, requestedSize);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				fis = new FileInputStream(iconFile);
				iconBitmap = BitmapFactory.decodeStream(fis, null, options);
			} else {
				fis = new FileInputStream(iconFile);
				iconBitmap = BitmapFactory.decodeStream(fis);
			}
			disabledIcon = UIUtil.greyIt(iconBitmap);
			return fis;
		} catch(FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Same steps as processIconBitmap, but fills the _L fields, so the two icon sets can come from
	 * different files.
	 */
	private FileInputStream processIconBitmap_L(File iconFile_L) {
		try {
			FileInputStream fis_L = null;
			if (requestedSize > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(iconFile_L), null, options);
				// Calculate inSampleSize
				options.inSampleSize = FileUtils.calculateInSampleSize(options, requestedSize);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				fis_L = new FileInputStream(iconFile_L);
				iconBitmap_L = BitmapFactory.decodeStream(fis_L, null, options);
			} else {
				fis_L = new FileInputStream(iconFile_L);
				iconBitmap_L = BitmapFactory.decodeStream(fis_L);
			}
			disabledIcon_L = UIUtil.greyIt(iconBitmap_L);
			return fis_L;
		} catch(FileNotFoundException e) {
			return null;
		}
	}

	private void buildIconBitmaps() {
        String iconFileName = getIconFileName();
        String iconFileName_hdpi = getIconFileName();
        String iconFileName_xhdpi = getIconFileName();
        // Inserts a suffix before the last dot, e.g. icon.png becomes icon_128.png; a name with no
        // dot, or with its only dot at index 0, is kept as is.
        String tmp = (iconFileName_hdpi != null && iconFileName_hdpi.length() > 0 && iconFileName_hdpi.lastIndexOf(".") > 0)?iconFileName_hdpi.substring(0, iconFileName_hdpi.lastIndexOf(".")) + "_128" + iconFileName_hdpi.substring(iconFileName_hdpi.lastIndexOf(".")):iconFileName_hdpi;
        String finalIconFileName_hdpi = tmp;
        tmp = (iconFileName_xhdpi != null && iconFileName_xhdpi.length() > 0 && iconFileName_xhdpi.lastIndexOf(".") > 0)?iconFileName_xhdpi.substring(0, iconFileName_xhdpi.lastIndexOf(".")) + "_512" + iconFileName_xhdpi.substring(iconFileName_xhdpi.lastIndexOf(".")):iconFileName_xhdpi;
        String finalIconFileName_xhdpi = tmp;

		File iconFile = new File(getAppDir(), iconFileName);
        File iconFile_hdpi = new File(getAppDir(), finalIconFileName_hdpi);
		File iconFile_xhdpi = new File(getAppDir(), finalIconFileName_xhdpi);

		// test if app dpi = xhdpi
		FileInputStream fis = null;
		// Candidate order is the _512 file on screens at least 720 pixels wide, then the _128
		// file, then the plain name; a candidate is skipped when it does not exist or cannot be
		// opened.
		if (AppDimension.deviceWidth >= 720 && iconFile_xhdpi.exists()) {
			fis = processIconBitmap(iconFile_xhdpi);
		}
		if (fis == null && iconFile_hdpi.exists()) {
			fis = processIconBitmap(iconFile_hdpi);
		}
		if (fis == null) {
			fis = processIconBitmap(iconFile);
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
			}
		} else {
			Log.e("MCL","Error : no icon to load");
		}

        String iconFileName_L = getIconFileName_L();
		String iconFileName_L_hdpi = getIconFileName_L();
		// getIconFileName_L already adds _L, so for icon.png this gives icon_L.png and the hdpi
		// name icon_L_128.png.
		tmp = (iconFileName_L_hdpi != null && iconFileName_L_hdpi.length() > 0 && iconFileName_L_hdpi.lastIndexOf(".") > 0)?iconFileName_L_hdpi.substring(0, iconFileName_L_hdpi.lastIndexOf(".")) + "_128" + iconFileName_L_hdpi.substring(iconFileName_L_hdpi.lastIndexOf(".")):iconFileName_L_hdpi;
		String finalIconFileName_L_hdpi = tmp;

		File iconFile_L = new File(getAppDir(), iconFileName_L);
		File iconFile_L_hdpi = new File(getAppDir(), finalIconFileName_L_hdpi);

		FileInputStream fis_L = null;
		// The _L order is icon_L_128, then icon_L, then the non-_L _128 file, then the plain icon,
		// so the _L set falls back to the normal artwork when no _L file exists.
		if (iconFile_L_hdpi.exists()) {
			fis_L = processIconBitmap_L(iconFile_L_hdpi);
		}
		if (iconFile_L.exists() && fis_L == null) {
			fis_L = processIconBitmap_L(iconFile_L);
		}
		if (iconFile_hdpi.exists() && fis_L == null) {
			fis_L = processIconBitmap_L(iconFile_hdpi);
		}
		if (fis_L == null) {
			fis_L = processIconBitmap_L(iconFile);
		}

		if (fis_L != null) {
			try {
				fis_L.close();
			} catch (IOException e) {
			}
		} else {
			Log.e("MCL","Error : no icon _L to load");
		}
	}

    @Override
    public Bitmap getIcon(int adaptedTaskBarHeight) {
		// Bitmaps are built only while either cached one is null, so a later call with a different
		// height reuses the bitmaps decoded at the earlier size.
		requestedSize = adaptedTaskBarHeight;
    	if (getIconFileName() == null) return null;
		if (iconBitmap == null || iconBitmap_L == null) {
			this.buildIconBitmaps();
		}
		if (NamedVariableProvider.isLogged()) return iconBitmap_L;
    	return iconBitmap;
    }

	@Override
	public Bitmap getIconDisabled(final int adaptedTaskBarHeight) {
		requestedSize = adaptedTaskBarHeight;
		if (getIconFileName() == null) return null;
		if (disabledIcon == null || disabledIcon_L == null) {
			this.buildIconBitmaps();
		}
		if (NamedVariableProvider.isLogged()) return disabledIcon_L;
		return disabledIcon;
	}

    @Override
    public String getAppDirName() {
        return getAppDir().getName();
    }

    public String getUrl() {
		// The raw URL comes from key Url in section APP_EXEC before placeholder substitution.
		return doSubstitutionInUrl(get("APP_EXEC", "Url"));
    }
    
    private String doSubstitutionInUrl(String url) {
		String currentAccount = CloudUtils.getCurrentAccountCode();
		// ${accountCode} stays untouched when there is no current account, while ${siteId} is
		// always replaced by 1, e.g. app/${accountCode}/${siteId} with account AB gives app/AB/1.
		if (currentAccount != null) {
			url = url.replaceAll("\\$\\{accountCode\\}", CloudUtils.getCurrentAccountCode());
		}
		url = url.replaceAll("\\$\\{siteId\\}", "1");
		return url;
	}


	@Override
	public String getName() {
        return get("INFO", "Name");
    }

    @Override
    public String getCode() {
        return get("INFO", "Code");
    }

    @Override
    public String getVersion() {
        return get("INFO", "Version");
    }

    @Override
    public String getIconFileName() {
        return get("APP_EXEC", "Icon");
    }

	@Override
	public String getIconFileName_L() {
		String iconFileName = getIconFileName();
		// Inserts _L before the last dot, e.g. icon.png gives icon_L.png; a name without a dot is
		// returned unchanged.
		if (iconFileName.lastIndexOf(".") > -1) {
			return iconFileName.substring(0, iconFileName.lastIndexOf(".")) + "_L" + iconFileName.substring(iconFileName.lastIndexOf("."));
		} else return iconFileName;
	}

	@Override
	public String getSplashFileName(int adaptedTaskBarHeight) {
        return get("APP_EXEC", "Splash");
    }
    
    public String getFullUrl() {
    	String url = getUrl();
    	// A URL without a scheme separator is treated as a path inside the app directory, e.g.
    	// index.html becomes a file: URI for that file there.
    	if (url.indexOf("://") == -1) {
    		return new File(getAppDir(), url).toURI().toASCIIString();
    	} else return url;
    }

	@Override
	public String getConfigFileName() {
		return "_.inf";
	}

}
