package com.evdazo.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.ImageDisplayType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Utility Class for MCL File related functions
 */
public class FileUtils {

    public static final String MCL_INSTALL_DIR = "install";
    public static final String MCL_APP_DIR = "apps";
    /**
     * Directory for system apps
     */
    public static final String MCL_SYS_APP_DIR = "sysapps";
    public static boolean USE_INTERNAL_STORAGE_FOR_APP_DATA = false;

    private static final String MIME_JPEG = "image/jpeg";

    private static final String MIME_PNG = "image/png";

    /**
     * Whether a system app is running (selects the sysapps directory instead of apps)
     */
    public static boolean IS_SYSTEM_APP_RUNNING = false;
    private static File _mclBaseDirectory;
    private static File _mclAppDir;
    private static File _mclSysAppDir;
    private static File _mclInstallDir;

    private static File _mclPicturesDir;
    private static File _mclVideoDir;
    private static File _mclMusicDir;
    private static File _mclSdDir;
    private static File _mclSharedDir;
    public static final String MCL_INTERNAL_SHARED_DIR = "shared";

    public static final String MCL_INTERNAL_SD_DIR = "sd";
    public static final String MCL_INTERNAL_MUSIC_DIR = "music";
    public static final String MCL_INTERNAL_VIDEO_DIR = "video";
    public static final String MCL_INTERNAL_PICTURES_DIR = "pictures";

    private static Map<String, Bitmap> appBitmapCache = new HashMap<String, Bitmap>();
    private static Map<String, Bitmap> scaledAppBitmapCache = new HashMap<String, Bitmap>();
    private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * Get reference for a specific file
     *
     * @param appName        - Name of the directory that contains the specified file
     * @param fileName       - name of the file
     * @return - file reference to the specified file
     */
    public static File getApplicationFile(String appName, String fileName) {
        if (MclEngineProxyHelper.getInstance().isStarted()) {
            return new File(MclEngineProxy.GetFileLocation(fileName));
        } else {
            File file = new File(FileUtils.getAppDirectory(appName), fileName);
            return file;
        }
    }

    /**
     * Sync data from external engine folder to internal agent folder.
     *
     * @param from - full path to files with data on external storage
     * @param to   - full path to files on internal storage
     */
    private static void copyDataFromEngineToAgent(String from, String to) {
        File engineFolder = new File(from);
        File agentFolder = new File(to);
        // Nothing is copied when the source is missing, unreadable (listFiles gives null) or
        // empty.
        if (!engineFolder.exists() || (engineFolder.listFiles() == null) || (engineFolder.listFiles().length <= 0)) {
            return;
        }
        for (File f : engineFolder.listFiles()) {
            if (f.isDirectory()) {
                if (f.getName().equals("filebox")) {
                    Log.d("MclDroidJava-MclRoot", "restore filebox content");
                    copyFileboxContent(f, new File(agentFolder, "filebox"));
                }
                if (f.getName().equals("admin")) {
                    File sourcePath = new File(f, "scripts");
                    File destPath = new File(new File(agentFolder, "admin"), "scripts");
                    copyEnterpriseIni(sourcePath, destPath);
                }
            } else {
                File tempFile = new File(agentFolder, f.getName());
                // Top-level files are copied only when the agent copy is missing or older, so
                // newer agent data is never overwritten by this step.
                if (!tempFile.exists() || (tempFile.lastModified() < f.lastModified())) {
                    try {
                        FileUtils.copyFileToDirectory(f, agentFolder, true);
                    } catch (IOException e) {
                        Log.e("MclDroidJava", "error on recovery for file " + f.getName());
                    }
                }
            }
        }
    }

    /**
     * Check if enterprise.ini should be restored from engine's on agent's internal storage and do that restoring if needed.
     *
     * @param sourcePath - path to engine's enterprise.ini file
     * @param destPath   - path to agent's enterprise.ini file
     */
    private static void copyEnterpriseIni(File sourcePath, File destPath) {
        File iniFile = new File(sourcePath, "enterprise.ini");
        if (!iniFile.exists()) {
            return;
        }
        File destIniFile = new File(destPath, "enterprise.ini");
        // enterprise.ini is restored only when the agent copy is missing or the engine copy is
        // newer.
        if (!destIniFile.exists() || (iniFile.lastModified() > destIniFile.lastModified())) {
            try {
                destPath.mkdirs();
                FileUtils.copyFileToDirectory(iniFile, destPath, true);
            } catch (IOException e) {
                Log.e("MclDroidJava", "error on recovery for file " + iniFile.getName());
            }
        }

    }

    private static void copyFileboxContent(File from, File to) {
        if ((from.listFiles() == null) || (from.listFiles().length <= 0)) {
            return;
        }
        File inbox = new File(from, "inbox");
        if (!inbox.exists()) {
            return;
        }
        File[] files = inbox.listFiles();
        // An empty or unreadable inbox is skipped, so no empty destination inbox is created.
        if ((files == null) || (files.length == 0)) {
            return;
        }
        File toInbox = new File(to, "inbox");
        try {
            org.apache.commons.io.FileUtils.copyDirectory(inbox, toInbox, true);
        } catch (IOException e) {
            Log.e("MclDroidJava", "error on recovery for filebox/inbox");
        }
    }

    /**
     * Retrieve the MCL base directory
     *
     * @return - base MCL directory
     */
    public static File getMclBaseDirectory() {
        if (_mclBaseDirectory != null) {
            return _mclBaseDirectory;
        }

        String mclBaseDirString = getMclBaseDirectoryPathFromPrefs();

        // A stored path that still names the engine is moved over once: its data is copied to the
        // matching agent path, and the agent path replaces the stored value, so later calls take
        // the plain branch.
        if (mclBaseDirString != null && mclBaseDirString.indexOf("engine") > -1) {
            copyDataFromEngineToAgent(mclBaseDirString, mclBaseDirString.replace("engine", "agent"));
            mclBaseDirString = mclBaseDirString.replace("engine", "agent");
            storeMclBaseDirectoryToPrefs(mclBaseDirString);
        }
        if (mclBaseDirString == null) {
            File tempMCLBaseDir = null;
            if (USE_INTERNAL_STORAGE_FOR_APP_DATA) {
                Log.d("MclDroidJava-MclRoot", "<MCL> is on internal storage :"
                        + MclAndroidApplication.getAppContext().getDir("mcl_data", Context.MODE_PRIVATE).getAbsolutePath());
                tempMCLBaseDir = MclAndroidApplication.getAppContext().getDir("mcl_data", Context.MODE_PRIVATE);
            } else {
                Log.d("MclDroidJava-MclRoot", "<MCL> is on external files dir :" + MclAndroidApplication.getAppContext().getExternalFilesDir(null));
                tempMCLBaseDir = MclAndroidApplication.getAppContext().getExternalFilesDir(null);
            }
            if (tempMCLBaseDir != null) {

                // the stored location points to the agent instead of the engine
                String mclBaseDirectory = tempMCLBaseDir.getAbsolutePath();
                if (mclBaseDirectory.indexOf("engine") > -1) {
                    mclBaseDirectory = mclBaseDirectory.replace("engine", "agent");
                }

                // A path that still contains ".engine." is not persisted, so the next cold start
                // resolves it again instead of reading it from preferences.
                if (!mclBaseDirectory.contains("" + "." + "engine" + ".")) {
                    storeMclBaseDirectoryToPrefs(mclBaseDirectory);
                }
            }

            // The cached base directory is the path the platform returned, not the engine-to-agent
            // rewritten string that was stored.
            _mclBaseDirectory = tempMCLBaseDir;
        } else {
            _mclBaseDirectory = new File(mclBaseDirString);
        }

        return _mclBaseDirectory;
    }

    /**
     * @return boolean result of clear related data
     */
    public static boolean clearSavedLocation() {
        // The sysapps and media directory caches are left as they are, so they can still point
        // under the old base directory.
        _mclBaseDirectory = null;
        _mclAppDir = null;
        _mclInstallDir = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MclAndroidApplication.getAppContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("mcl.base.directory");
        return editor.commit();
    }

    /**
     * @return base MCL Directory Path from Shared Preferences
     */
    public static String getMclBaseDirectoryPathFromPrefs() {
        SharedPreferences settings = MclSharedPreferences.getMclSharedPreferences();
        if (!settings.contains("mcl.base.directory")) {
            Log.d("MclDroidJava-MclRoot", "mcl.base.directory not in shared prefs");
            return null;
        }
        String mclBaseDirectoryFromPrefs = settings.getString("mcl.base.directory", null);
        Log.d("MclDroidJava-MclRoot", "mclBaseDirectoryFromPrefs = " + mclBaseDirectoryFromPrefs);
        return mclBaseDirectoryFromPrefs;
    }

    /**
     * @param mclBaseDirectory - directory to store
     * @return - result of store related data
     */
    public static boolean storeMclBaseDirectoryToPrefs(String mclBaseDirectory) {
        SharedPreferences instance = MclSharedPreferences.getMclSharedPreferences();
        SharedPreferences.Editor editor = instance.edit();
        editor.putString("mcl.base.directory", mclBaseDirectory);
        return editor.commit();
    }

    /**
     * Retrieve the MCL apps directory <MCL Base Directory>/apps/
     *
     * @return - Apps Directory
     */
    public static File getMclAppsDirectory() {
        // The cache is rebuilt if the directory has vanished, so a removed folder is recreated on
        // the next call.
        if ((_mclAppDir == null) || !(_mclAppDir.exists())) {
            File tmpDir = new File(FileUtils.getMclBaseDirectory(), MCL_APP_DIR);
            //if this is -engine - change folder to -agent
            if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                tmpDir = new File(tmpDir.getPath().replace(".engine", ".agent"));
            }
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            // A failed mkdirs only logs; the nonexistent directory is still cached and returned.
            if (!tmpDir.exists()) {
                handleSDCardNotAvailable();
            }
            _mclAppDir = tmpDir;
        }
        return _mclAppDir;
    }

    public static File getMclSysAppsDirectory() {
        if ((_mclSysAppDir == null) || !(_mclSysAppDir.exists())) {
            File tmpDir = new File(FileUtils.getMclBaseDirectory(), MCL_SYS_APP_DIR);
            //if this is -engine - change folder to -agent
            if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                tmpDir = new File(tmpDir.getPath().replace(".engine", ".agent"));
            }
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            if (!tmpDir.exists()) {
                handleSDCardNotAvailable();
            }
            _mclSysAppDir = tmpDir;
        }
        return _mclSysAppDir;
    }

    /**
     * Placeholder method for when no mounted SD cards are available
     */
    private static void handleSDCardNotAvailable() {
        Log.e("MclDroidJava", "SDCard not available.");
    }

    private static void killApp(String processNameToKill) {
        ActivityManager mActivityManager = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        for (int i = 0; i < appProcesses.size(); i++) {
            if (appProcesses.get(i).processName.equals(processNameToKill)) {
                android.os.Process.killProcess(appProcesses.get(i).pid);
            }
        }
    }

    /**
     * @return - <MCL Base Directory>/
     */
    public static File getMCLRootDirectory() {
        File root = getMclBaseDirectory();
        // After a null base directory only a log follows; the getPath call below then throws for
        // engine packages.
        if (root == null) {
            handleSDCardNotAvailable();
        }
        if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
            root = new File(root.getPath().replace(".engine", ".agent"));
        }
        return root;
    }

    /**
     * @return - root directory of a removable SD card, or null if none is found
     */
    public static File getSDRootDirectory() {
        File sdCardDirectory = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //scan for external storage
            File[] dirs = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
            for (File f : dirs) {
                if (f != null && !Environment.isExternalStorageEmulated(f) && Environment.isExternalStorageRemovable(f)) {
                    // The card root is the path before "/Android", taken from the app-specific
                    // directory on a removable, non-emulated volume.
                    sdCardDirectory = new File(f.getPath().split("/Android")[0]);
                    break;
                }
            }
        } else {
            // Check the SECONDARY_STORAGE environment variable
            String secondary = System.getenv("SECONDARY_STORAGE");

            // If the result is set, try each of its paths
            if (secondary != null) {
                // SECONDARY_STORAGE can list several paths separated by colons; the first readable
                // and writable directory wins.
                String[] possibleSdPaths = secondary.split(":");
                for (String sdPath : possibleSdPaths) {
                    File testAsFile = new File(sdPath);
                    if (testAsFile.isDirectory() && testAsFile.canRead() && testAsFile.canWrite()) {
                        sdCardDirectory = testAsFile;
                        break;
                    }
                }
            }
        }
        return sdCardDirectory;
    }

    /**
     * @return - app files directory on a removable SD card, or null if none is found
     */
    public static File getSDDirectoryForMCL() {
        File sdCardDirectory = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //scan for external storage
            File[] dirs = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
            for (File f : dirs) {
                if (f != null && !Environment.isExternalStorageEmulated(f) && Environment.isExternalStorageRemovable(f)) {
                    sdCardDirectory = f;
                    if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                        sdCardDirectory = new File(sdCardDirectory.getPath().replace(".engine", ".agent"));
                    }

                    break;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File sdRootDirectory = getSDRootDirectory();
            if (sdRootDirectory != null) {
                File[] dirs = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
                for (File f : dirs) {
                    if (f != null && f.getAbsolutePath().startsWith(sdRootDirectory.getAbsolutePath())) {
                        sdCardDirectory = f;
                        if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                            sdCardDirectory = new File(sdCardDirectory.getPath().replace(".engine", ".agent"));
                        }
                        break;
                    }
                }
            }
        }
        return sdCardDirectory;
    }

    /**
     * @return - <MCL Base Dir>/install/
     */
    public static File getMCLInstallDirectory() {
        // Unlike the apps directory, this cache is not refreshed when the directory is deleted
        // later.
        if (_mclInstallDir == null) {
            File tmpDir = new File(FileUtils.getMclBaseDirectory(), MCL_INSTALL_DIR);
            //if this is -engine - change folder to -agent
            if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                tmpDir = new File(tmpDir.getPath().replace(".engine", ".agent"));
            }
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            if (!tmpDir.exists()) {
                handleSDCardNotAvailable();
            }
            _mclInstallDir = tmpDir;
        }
        return _mclInstallDir;
    }

    /**
     * @return - <MCL Base Dir>/shared, for files shared between internal mcl apps
     */
    public static File getMCLInternalSharedDirectory() {
        return getMCLInternalDirectory(MCL_INTERNAL_SHARED_DIR, _mclSharedDir);
    }

    /**
     * @return - <MCL Base Dir>/sd
     */
    public static File getMCLInternalSDDirectory() {
        return getMCLInternalDirectory(MCL_INTERNAL_SD_DIR, _mclSdDir);
    }

    /**
     * @return - <MCL Base Dir>/music
     */
    public static File getMCLInternalMusicDirectory() {
        return getMCLInternalDirectory(MCL_INTERNAL_MUSIC_DIR, _mclMusicDir);
    }

    /**
     * @return - <MCL Base Dir>/video
     */
    public static File getMCLInternalVideoDirectory() {
        return getMCLInternalDirectory(MCL_INTERNAL_VIDEO_DIR, _mclVideoDir);
    }

    /**
     * @return - <MCL Base Dir>/pictures
     */
    public static File getMCLInternalPicturesDirectory() {
        return getMCLInternalDirectory(MCL_INTERNAL_PICTURES_DIR, _mclPicturesDir);
    }

    /**
     * The field is passed by value, so assigning resolvedDirectory here never updates the static
     * caches, and each call recomputes and re-runs mkdirs.
     */
    private static File getMCLInternalDirectory(String dirName, File resolvedDirectory) {
        if (resolvedDirectory == null) {
            File tmpDir = new File(FileUtils.getMclBaseDirectory(), dirName);
            //if this is -engine - change folder to -agent
            if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                tmpDir = new File(tmpDir.getPath().replace(".engine", ".agent"));
            }
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            if (!tmpDir.exists()) {
                handleSDCardNotAvailable();
            }
            resolvedDirectory = tmpDir;
        }
        return resolvedDirectory;
    }

    /**
     * @param appName - name of the target directory
     * @return - the app directory inside the apps or sysapps directory
     */
    public static File getAppDirectory(String appName) {
        File appDir = null;
        if (IS_SYSTEM_APP_RUNNING) {
            appDir = new File(getMclSysAppsDirectory(), appName);
        } else {
            appDir = new File(getMclAppsDirectory(), appName);
        }
        return appDir;
    }

    public static String getAppDirectoryPath(String appName) {
        try {
            return getAppDirectory(appName).getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return <MCLRoot>/fonts
     */
    public static String getMclFontDirectoryPath() {
        try {
            return getMCLRootDirectory().getCanonicalPath() + "/fonts";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param appName
     * @return <app directory>/fonts
     */
    public static String getAppFontDirectoryPath(String appName) {
        try {
            return getAppDirectory(appName).getCanonicalPath() + "/fonts";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delete Folder or File
     *
     * @param file
     */
    public static void deleteFolderOrFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    if (childFile.isDirectory()) {
                        deleteFolderOrFile(childFile);
                    } else {
                        boolean deleted = childFile.delete();
                        if (!deleted) {
                            Log.e("FileUtils", "Fail to delete " + childFile.getAbsolutePath());
                        }
                    }
                }
            }
            boolean deleted = file.delete();
            if (!deleted) {
                Log.e("FileUtils", "Fail to delete " + file.getAbsolutePath());
            }
        } else {
            boolean deleted = file.delete();
            if (!deleted) {
                Log.e("FileUtils", "Fail to delete " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Delete the listed directories within the given file
     *
     * @param file
     * @param dirNames
     */
    public static void deleteDirectoriesInDir(File file, List<String> dirNames) {
        for (String dir : dirNames) {
            File d = new File(file, dir);
            if (d.exists()) {
                deleteFolderOrFile(d);
            }
        }
    }

    /**
     * Remove a bitmap from the local cache, will only remove if it exists.
     *
     * @param appName
     * @param filename
     */
    public static void removeFromCache(String appName, String filename) {
        File bmpFile = getBitmapFile(appName, filename);
        // Keys are lower-cased absolute paths, matching the keys that getAppBitmap stores.
        appBitmapCache.remove(bmpFile.getAbsolutePath().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Get A Bitmap file while explicitly not getting from Cache
     *
     * @param appName  - App directory
     * @param filename - filename
     * @return - the bitmap or null
     */
    public static Bitmap getAppBitmapNoCache(String appName, String filename) {
        return getAppBitmap(appName, filename, false);
    }

    /**
     * Get A Bitmap file
     *
     * @param appName  - App directory
     * @param filename - filename
     * @return - the bitmap or null
     */
    public static Bitmap getAppBitmap(String appName, String filename) {
        return getAppBitmap(appName, filename, true);
    }

    /**
     * return <width,height> of the bitmap
     *
     * @param sFilePath the bitmap file path
     */
    private static int[] getImageSize(String sFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(sFilePath, options);

        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * return mime type of the bitmap
     *
     * @param sFilePath the bitmap file path
     */
    private static String getImageMimeType(String sFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(sFilePath, options);

        return options.outMimeType;
    }


    /**
     * Extract alias / flip options from alias name and return resulting Matrix (only for engine)
     *
     * @param aliasName the alias used for bitmap extract
     * @return corresponding Matrix
     */
    private static Matrix getMatrixFromAliasName(String aliasName) {
        Matrix matrix = new Matrix();

        int rotation = 0;
        String flip = "N";
        PictureAlias pictureAlias = PictureAliasManager.getInstance().findAlias(aliasName);
        if (pictureAlias != null) {
            for (PictureAlias.PictureProperties prop : pictureAlias.getPropertyList()) {
                // "rotateflip" holds "angle;flip" such as "90;H". A malformed value throws
                // NumberFormatException or ArrayIndexOutOfBoundsException.
                if (prop.getProperty().toLowerCase().equals("rotateflip")) {
                    String[] parts = prop.getValue().split(";");
                    rotation = Integer.parseInt(parts[0]);
                    flip = parts[1];
                } else if (prop.getProperty().toLowerCase().equals("rotate")) {
                    rotation = Integer.parseInt(prop.getValue());
                } else if (prop.getProperty().toLowerCase().equals("flip")) {
                    flip = prop.getValue();
                }
            }
        }

        // process rotation angle
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }

        // process flip mode (Horizontal / Vertical / Horizontal + Vertical
        flip = flip.toUpperCase();
        if (!flip.equals("N")) {
            if (flip.equals("H")) {
                matrix.postScale(-1, 1);
            } else if (flip.equals("V")) {
                matrix.postScale(1, -1);
            } else if ((flip.equals("HV")) || (flip.equals("VH"))) {
                matrix.postScale(-1, -1);
            }
        }

        return matrix;
    }

    /**
     * Retrieve filename from an alias name (only for engine)
     *
     * @param aliasName alias name we want the filename
     * @return corresponding filename
     */
    private static String getFilenameFromAlias(String aliasName) {
        String filename = null;

        PictureAlias pictureAlias = PictureAliasManager.getInstance().findAlias(aliasName);
        if (pictureAlias != null) {
            filename = pictureAlias.getFilePath();
        }

        return filename;
    }

    public static Bitmap getAppBitmap(String appName, String filename, ImageDisplayType type, int requestedWidth, int requestedHeight,
                                      AppDimension appDimension) {

        Matrix matrix = new Matrix();

        // extract filename, apply matrix transformation if this is an alias name (engine mode only)
        if ((filename.startsWith("<")) && (filename.endsWith(">"))) {
            matrix = getMatrixFromAliasName(filename);

            filename = getFilenameFromAlias(filename);
        }

        // bitmap filename is not found with alias (engine mode only)
        if (filename == null) {
            Log.i("MclDroidJava", "Bitmap not found : filename == null");
            return null;
        }

        // if app name is not specified, filename is probably a resource name, so try to extract it
        if (appName == null) {
            return getAssetBitmap(filename, true);
        }

        Bitmap bitmap = null;

        File file = getBitmapFile(appName, filename);
        try {
            // get original size
            int[] size = getImageSize(file.getAbsolutePath());
            int originalWidth = size[0];
            int originalHeight = size[1];

            // check if we can paint the picture "as is"
            if (((originalWidth <= requestedWidth) && (originalHeight <= requestedHeight)) || (type == ImageDisplayType.NINE)) {
                bitmap = appDimension.scaleBitmapToScreen(buildBitmap(new FileInputStream(file)));
            } else {
                String sFilePath = file.getAbsolutePath();

                if (type == ImageDisplayType.F) {
                    // zoom
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

                    bmpFactoryOptions.outHeight = requestedHeight;
                    bmpFactoryOptions.outWidth = requestedWidth;
                    // inSampleSize is the larger of the two integer ratios; a 2000x1000 image
                    // requested at 500x400 gives max(1000/400, 2000/400) = max(2, 5) = 5. Both
                    // ratios divide by requestedHeight, as written.
                    bmpFactoryOptions.inSampleSize = Math.max(originalHeight / requestedHeight, originalWidth / requestedHeight);

                    bitmap = BitmapFactory.decodeFile(sFilePath, bmpFactoryOptions);
                } else if (type == ImageDisplayType.S) {
                    // stretch
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

                    float factor = Math.min((float) requestedHeight / (float) originalHeight, (float) requestedWidth
                            / (float) originalWidth);
                    bmpFactoryOptions.outHeight = (int) (factor * originalHeight);
                    bmpFactoryOptions.outWidth = (int) (factor * originalWidth);
                    // The sample size is the truncated inverse of the fit factor: a factor of 0.4
                    // gives (int)(1 / 0.4) = 2, so the decoded image can still be larger than
                    // requested.
                    bmpFactoryOptions.inSampleSize = (int) (1 / factor);

                    bitmap = BitmapFactory.decodeFile(sFilePath, bmpFactoryOptions);
                } else if ((type == ImageDisplayType.C) || (type == ImageDisplayType.ONE)) {
                    //if the image file is jpeg or png
                    String mimeType = getImageMimeType(sFilePath);
                    // Region cropping is attempted only for JPEG and PNG; other formats are
                    // decoded whole.
                    if ((MIME_JPEG.equals(mimeType)) || (MIME_PNG.equals(mimeType))) {
                        //only if the image file is larger than child view, crop it
                        if ((requestedWidth < originalWidth) || (requestedHeight < originalHeight)) {
                            bitmap = getCroppedBitmap(requestedWidth, requestedHeight, originalWidth, originalHeight, sFilePath, (type == ImageDisplayType.C));
                        } else {
                            bitmap = BitmapFactory.decodeFile(sFilePath);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(sFilePath);
                    }
                } else if (type == ImageDisplayType.T) {
                    // centered
                    try {
                        bitmap = getCroppedBitmap(requestedWidth, requestedHeight, originalWidth, originalHeight, sFilePath, true);
                    } catch (IOException e) {
                        Log.e("MCL", "Couldn't decode centered BMP");

                        // too bad, but we will at least display a bitmap ...
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

                        bmpFactoryOptions.outHeight = requestedHeight;
                        bmpFactoryOptions.outWidth = requestedWidth;
                        bmpFactoryOptions.inSampleSize = Math.max(originalHeight / requestedHeight, originalWidth / requestedHeight);

                        bitmap = BitmapFactory.decodeFile(sFilePath, bmpFactoryOptions);
                    }

                }

                // scale bitmap if necessary
                bitmap = appDimension.scaleBitmapToScreen(bitmap);
            }
        } catch (FileNotFoundException e) {
            // bitmap can also be packaged with .apk
            bitmap = FileUtils.getAssetBitmap(filename, true);

            if (bitmap == null) {
                Log.i("MclDroidJava", "Bitmap not found : " + filename);

                return null;
            }
        } catch (IOException e) {
            // This IOException branch returns null because bitmap is still null whenever the
            // exception is thrown.
            if (bitmap == null) {
                Log.i("MclDroidJava", "Error while loading bitmap : " + filename, e);

                return null;
            }
        }

        if (bitmap == null) {
            return null;
        }

        // apply matrix (alias processing)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static Bitmap scaleBitmapToScreen(String appName, String filename, AppDimension appDimension) {
        File f = getBitmapFile(appName, filename);

        if ((f == null) || (f.exists() == false)) {
            Log.e("MclDroidJava", "Bitmap not found. appName=" + appName + " filename=" + filename);

            return null;
        }

        // read bitmap size infos without decoding the image
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;

            FileInputStream inputStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(inputStream, null, option);
            } finally {
                inputStream.close();
            }

            // try to reduce bitmap size, if it's bigger than screen size
            int screenWidth = appDimension.getScaledWidth(option.outWidth, option.outWidth);
            int screenHeight = appDimension.getScaledHeight(option.outHeight, option.outHeight);
            // Reduction happens only when the image is larger than the screen on both axes; an
            // image larger on just one axis is decoded whole and then scaled.
            if ((screenWidth < option.outWidth) && (screenHeight < option.outHeight)) {
                BitmapFactory.Options optionScaled = new BitmapFactory.Options();
                int scale = 1;

                // compute best scale value (power of 2)
                while (((option.outWidth / scale / 2) >= screenWidth) && ((option.outHeight / scale / 2) >= screenHeight)) {
                    scale *= 2;
                }

                optionScaled.inSampleSize = scale;

                // decode bitmap with reduced size
                inputStream = new FileInputStream(f);
                try {
                    return BitmapFactory.decodeStream(inputStream, null, optionScaled);
                } finally {
                    inputStream.close();
                }
            } else if (screenWidth > option.outWidth) {
                // TODO : handling of too small pictures
            }

            // bitmap size is not too big, so no reduction needed
            inputStream = new FileInputStream(f);
            try {
                return appDimension.scaleBitmapToScreen(BitmapFactory.decodeStream(inputStream, null, null));
            } finally {
                inputStream.close();
            }

        } catch (Exception ex) {
            Log.e("MclDroidJava", "Cannot extract picture !", ex);
        }

        return null;
    }

    /**
     * Get a cropped bitmap from an image which is larger than the given bounds
     *
     * @param maxWidth   Maximum width allowed
     * @param maxHeight  Maximum height allowed
     * @param fullWidth  Full image width
     * @param fullHeight Full image height
     * @param sFilePath  Bitmap file
     * @param toCenter   Center the cropped image
     * @return A cropped Bitmap
     */
    private static Bitmap getCroppedBitmap(int maxWidth, int maxHeight, int fullWidth, int fullHeight, String sFilePath, boolean toCenter)
            throws IOException {
        int left = 0, right = 0, top = 0, bottom = 0;
        if (toCenter) {
            if (maxWidth < fullWidth) {
                // The crop window is centered: a 1000-pixel-wide image in an 800-pixel box gives
                // left = 100 and right = 900.
                left = (fullWidth - maxWidth) / 2;
                right = fullWidth - left;
            } else {
                left = 0;
                right = fullWidth;
            }
            if (maxHeight < fullHeight) {
                top = (fullHeight - maxHeight) / 2;
                bottom = fullHeight - top;
            } else {
                top = 0;
                bottom = fullHeight;
            }
        } else {
            left = 0;
            top = 0;
            if (maxWidth < fullWidth) {
                right = maxWidth;
            } else {
                right = fullWidth;
            }
            if (maxHeight < fullHeight) {
                bottom = maxHeight;
            } else {
                bottom = fullHeight;
            }
        }

        BitmapRegionDecoder bmpRegDec = BitmapRegionDecoder.newInstance(sFilePath, false);
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.outHeight = bottom - top;
        bmpOptions.outWidth = right - left;
        // Integer division makes each ratio 0 whenever the image is larger than the bounds, so
        // this value is 0 on the crop paths that reach it and the region is decoded at full
        // resolution.
        bmpOptions.inSampleSize = Math.min(maxHeight / fullHeight, maxWidth / fullWidth);

        return bmpRegDec.decodeRegion(new Rect(left, top, right, bottom), bmpOptions);
    }

    /**
     * @param appName  - Name of the target directory
     * @param filename - Name of the file to be loaded
     * @param useCache - true to use cache
     * @return - the Bitmap from the apps folder identified by the appName and filename
     */
    public static Bitmap getAppBitmap(String appName, String filename, boolean useCache) {
        return getAppBitmap(appName, filename, useCache, 0, 0);
    }

    /**
     * Get bitmap associated with filename
     *
     * @param appName  - Name of package that stores the bitmap file
     * @param filename - Name the the file to be loaded
     * @param useCache - true to use cache for getting the file bitmap data
     * @param maxWidth - The maximum width of the resulting bitmap
     * @param maxHeight - The maximum height of the resulting bitmap
     * @return - the Bitmap from the apps folder identified by the appName and filename
     */
    public static Bitmap getAppBitmap(String appName, String filename, boolean useCache, int maxWidth, int maxHeight) {
        Matrix matrix = new Matrix();

        // extract filename, get pixels matrix if this is an alias name (engine mode only)
        if (filename.startsWith("<") && filename.endsWith(">")) {
            matrix = getMatrixFromAliasName(filename);
            filename = getFilenameFromAlias(filename);
        }

        // bitmap filename is not found with alias (engine mode only)
        if (filename == null) {
            Log.i("MclDroidJava", "Bitmap not found : filename == null");
            return null;
        }

        // if app name is not specified, filename is probably a resource name, so try to extract it
        if (appName == null) {
            return FileUtils.getAssetBitmap(filename, useCache);
        }

        File file = getBitmapFile(appName, filename);
        Bitmap bitmap = null;
        if (useCache) {
            bitmap = appBitmapCache.get(file.getAbsolutePath().toLowerCase(Locale.ENGLISH));
        }
        if (bitmap == null) {
            try {
                // Sampled decoding is used only when both limits are positive; the two-argument
                // overload passes 0 and 0, so it decodes at full size.
                if (maxHeight > 0 && maxWidth > 0) {
                    bitmap = buildBitmap(new FileInputStream(file), maxWidth, maxHeight);
                } else bitmap = buildBitmap(new FileInputStream(file));
                if (bitmap != null && useCache) {
                    // The cache keeps the unrotated bitmap, so the same file under different
                    // aliases shares one entry.
                    appBitmapCache.put(file.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
                }
            } catch (FileNotFoundException e) {
                // bitmap can also be packaged with .apk
                bitmap = getAssetBitmap(filename, useCache);

                if (bitmap == null) {
                    Log.i("MclDroidJava", "Bitmap not found : " + filename);
                    return null;
                }
            }
        }

        if (bitmap == null) {
            return null;
        }

        // apply matrix transformations
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static Bitmap getAppBitmap(File file, boolean useCache) {

        Bitmap bitmap = null;
        if (useCache) {
            bitmap = appBitmapCache.get(file.getAbsolutePath().toLowerCase(Locale.ENGLISH));
        }
        if (bitmap == null) {
            try {
                bitmap = buildBitmap(new FileInputStream(file));
                if (bitmap != null && useCache) {
                    appBitmapCache.put(file.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
                }
            } catch (FileNotFoundException e) {
                Log.i("MclDroidJava", "Bitmap not found : " + file.getPath());
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Get A Scaled Bitmap from an file with app dimension scaling
     *
     * @param file
     * @param useCache
     * @param appDimension
     * @return - the scaled bitmap or null
     */
    public static Bitmap getAppBitmapScaled(File file, boolean useCache, AppDimension appDimension) {

        Bitmap bitmap = null;
        if (useCache) {
            bitmap = scaledAppBitmapCache.get(file.getAbsolutePath().toLowerCase(Locale.ENGLISH));
        }
        if (bitmap == null) {
            try {
                // Scaled bitmaps have a separate cache from unscaled ones, keyed by the same
                // lower-cased path.
                bitmap = appDimension.scaleBitmapToScreen(buildBitmap(new FileInputStream(file)));
                if (bitmap != null && useCache) {
                    scaledAppBitmapCache.put(file.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
                }
            } catch (FileNotFoundException e) {
                Log.i("MclDroidJava", "Bitmap not found : " + file.getPath());
                return null;
            }
        }
        return bitmap;
    }

    public static Bitmap getAssetBitmap(String name) {
        return getAssetBitmap(name, true);
    }

    public static Bitmap getAssetBitmap(String name, boolean useCache) {
        Bitmap bitmap = null;
        if (useCache) {
            // Asset keys are lower-cased, so names that differ only in case share one cache entry
            // even though asset lookup is case-sensitive.
            bitmap = bitmapCache.get(name.toLowerCase(Locale.ENGLISH));
        }
        if (bitmap == null) {
            try {
                bitmap = buildBitmap(MclAndroidApplication.getAppContext().getAssets().open(name));
                if (bitmap != null && useCache) {
                    bitmapCache.put(name.toLowerCase(Locale.ENGLISH), bitmap);
                }
            } catch (IOException e) {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * @param appName  - The app directory that we are starting from
     * @param filename - name of the file
     * @return - the bitmap file
     */
    public static File getBitmapFile(String appName, String filename) {
        if (!MclEngineProxyHelper.getInstance().isStarted()) {
            // Outside the engine, Windows-style ".\" prefixes and backslashes are turned into
            // plain relative paths.
            if (filename.startsWith(".\\")) {
                filename = filename.substring(2);
            }
            filename = filename.replaceAll("\\\\", "/");
        }
        return getApplicationFile(appName, filename);
    }

    public static Bitmap buildBitmap(InputStream is) {
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Build bitmap from stream, hint how big image should be. If this hint greater than original - original used
     *
     * @param is
     * @return
     */
    public static Bitmap buildBitmap(InputStream is, int maxWidth, int maxHeight) {
        Bitmap bmp;
        try {
            int bytesRead;
            // The whole stream is buffered in memory so it can be decoded twice: once for bounds,
            // once with the sample size.
            byte[] buffer = new byte[1024 * 2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            //make copy to use stream twice
            ByteArrayInputStream bais1 = new ByteArrayInputStream(baos.toByteArray());
            ByteArrayInputStream bais2 = new ByteArrayInputStream(baos.toByteArray());
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bais1, null, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            bmp = BitmapFactory.decodeStream(bais2, null, options);
        } catch (Exception e) {
            bmp = null;
            Log.e("MCL", e.toString());
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bmp;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        return calculateInSampleSize(options, reqSize, reqSize);
    }

    /**
     * Calculate InSampleSize
     *
     * @param options   - the Bitmap Options
     * @param reqWidth  - The width that we will resize to
     * @param reqHeight - Requested Height
     * @return - the sample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            //noinspection StatementWithEmptyBody
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @param appName  - The app directory that we are starting from
     * @param filename - name of the file
     * @return - a stream on the file, or null if it is not found
     */
    public static InputStream getApplicationFileStream(String appName, String filename) {
        try {
            return new FileInputStream(new File(getAppDirectory(appName), filename));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Copy an asset file or directory (recursively) to the destination
     *
     * @param path
     * @param destination
     */
    public static void copyAsset(String path, File destination) {
        try {
            AssetManager am = MclAndroidApplication.getAppContext().getAssets();
            String[] files = am.list(path);
            // An empty listing is treated as a file. A directory with no entries would also match,
            // and open then throws.
            if (files.length == 0) {
                InputStream is = am.open(path); //File
                try {
                    destination.getParentFile().mkdirs();
                    org.apache.commons.io.FileUtils.copyInputStreamToFile(is, destination);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            } else {
                destination.mkdirs();
                for (String next : files) {
                    copyAsset(path + "/" + next, new File(destination, next));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String stringFromFile(File f, String encoding) throws IOException {
        if ((f != null) && (f.exists())) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(f);
            IOUtils.copy(fis, baos);
            baos.flush();
            fis.close();
            // A missing or null file yields an empty string, not an exception.
            return baos.toString(encoding);
        }
        return "";
    }

    public static byte[] bytesFromFile(File f) throws IOException {
        if ((f != null) && (f.exists())) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(f);
            IOUtils.copy(fis, baos);
            baos.flush();
            fis.close();
            return baos.toByteArray();
        }
        // A missing or null file yields null, unlike stringFromFile.
        return null;
    }

    public static File copyFileToDirectory(File srcFile, File destinationDir, boolean preserveFileDate) throws IOException {
        if (destinationDir == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (destinationDir.exists() && !destinationDir.isDirectory()) {
            throw new IllegalArgumentException("Destination '" + destinationDir + "' is not a directory");
        }
        File destFile = new File(destinationDir, srcFile.getName());
        return doCopyFile(srcFile, destFile, preserveFileDate);

    }

    /**
     * @param srcFile
     * @param destinationDir
     * @param fileName
     * @param preserveFileDate
     * @return - the copied file
     * @throws IOException
     */
    public static File copyFileToDirectory(File srcFile, File destinationDir, String fileName, boolean preserveFileDate)
            throws IOException {
        if (destinationDir == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (destinationDir.exists() && !destinationDir.isDirectory()) {
            throw new IllegalArgumentException("Destination '" + destinationDir + "' is not a directory");
        }
        File destFile = new File(destinationDir, fileName);
        return doCopyFile(srcFile, destFile, preserveFileDate);

    }

    public static File copyFileToFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        return doCopyFile(srcFile, destFile, preserveFileDate);
    }

    private static File doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileInputStream fis = new FileInputStream(srcFile);
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                IOUtils.copy(fis, fos);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // A length mismatch after copying is reported as a failed copy; the partial destination
        // file is left in place.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
        return destFile;
    }

    public static String getPublicReadableLocation(String filename) {
        File f = new File(filename);
        // Only paths containing "data/data/" are copied to the public directory and opened to all
        // users; other paths are returned unchanged.
        if (filename.indexOf("data/data/") > -1) {
            File newFile = null;
            try {
                newFile = FileUtils.copyFileToDirectory(f, FileUtils.getPublicReadableDir(), true);
                newFile.setWritable(true, false);
                newFile.setReadable(true, false);
                newFile.setExecutable(true, false);
            } catch (IOException e) {
                Log.e("MclDroidJava", "Fail to copy file to external storage", e);
            }
            if (newFile != null) {
                return newFile.getAbsolutePath();
            }
        }
        return filename;
    }

    public static File getPublicReadableDir() {
        File public_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File enterprise_dir = new File("/enterprise/usr");
        // The fallback directory is used only when the public downloads directory is missing.
        if (!public_dir.exists() && enterprise_dir.exists() && enterprise_dir.isDirectory()) {
            return enterprise_dir;
        } else {
            return public_dir;
        }
    }
}
