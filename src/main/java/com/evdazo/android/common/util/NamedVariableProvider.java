/*
 * Exposes device, network, power, location, scanner, RFID and camera state to the engine as named
 * variables. performRegistration binds each variable name to a getter, and for writable ones a
 * setter, on the single instance; each such method fills or reads an MclVariant and reports
 * success as a boolean. init must run first, either directly or through getInstance, because it
 * captures the Context and system services, computes the identity strings, probes the cameras into
 * cameraConfigs and builds the hardware-info map from them. Callers push location fixes in through
 * plain setters such as setGpsTimeMillis and setGpsLatitude, and the GPS getters read those fields
 * back, with tooOld blanking them once a fix outlives the refresh window. Setters that change
 * location settings broadcast LOCATION_SERVICE_CONFIG_CHANGE so that listeners can reconfigure.
 */
package com.evdazo.android.common.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.ConnectionType;
import com.evdazo.IMclAudioService;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.IoTSensor.IoTSensorNamedVariableProvider;
import com.evdazo.android.common.util.nfc.NfcNamedVariableProvider;
import com.evdazo.android.common.util.rfid.addon.IRfidAddonSystemVariable;
import com.evdazo.android.misc.utils.CellularSignalHelper;
import com.evdazo.gui.AppDimension;
import com.evdazo.intent.Const;
import com.evdazo.util.Connectivity;
import com.evdazo.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NamedVariableProvider {

    /**
     * Broadcast action that setSYS_ID_NAME sends after it stores a device name different from the
     * current one.
     */
    public static final String SYS_ID_NAME_CHANGE_ACTION = "com.evdazo.android.sys.id.name";
    /**
     * Platform string that makeMclPlatform returns in place of one specific built value, so that
     * device family reports this fixed name.
     */
    public static final String BLACK_PLATFORMNAME = "HON_DOLPHINBLACK70E_AD4";
    public static final String MOTOTC55_PLATFORMNAME = "MOT_TC55_AD4";
    public static final String MOTO_PLATFORMNAME = "MOT_MC40N0_AD4";
    /**
     * Broadcast action sent by locationServiceConfigChange each time a GPS enable, refresh rate,
     * distance or source setting actually changes; the intent carries a boolean "isAgentContext"
     * extra.
     */
    public static final String LOCATION_SERVICE_CONFIG_CHANGE = "com.evdazo.android.locationserviceconfigchange";
    /**
     * Key for front-facing cameras in cameraConfigs. Back-facing cameras are keyed with the
     * literal "REAR", not with CAMERA_BACK_NAME, so lookups by CAMERA_BACK_NAME find nothing.
     */
    public static final String CAMERA_FRONT_NAME = "FRONT";
    public static final String CAMERA_BACK_NAME = "BACK";
    /**
     * Singleton created once by init. The static accessors such as getSYS_MANUFACTURER and
     * getConnectionType dereference it directly, so they need init or getInstance to have run
     * first.
     */
    private static NamedVariableProvider INSTANCE;
    /**
     * Six-decimal pattern used for latitude and longitude in GPS_DATA; for example 48.8566 is
     * written as 48.856600.
     */
    private static DecimalFormat GPSPOS_FORMAT = new DecimalFormat("##0.000000");
    /**
     * Two-decimal pattern for the three speed fields in GPS_DATA; for example 36 is written as
     * 36.00.
     */
    private static DecimalFormat GPSSPEED_FORMAT = new DecimalFormat("##0.00");
    public static boolean isHelpIconAvailable = false;
    public static String helpMessage = "";
    /**
     * Built once in init from manufacturer code, model and OS version by makeMclPlatform, and
     * returned unchanged by getMCL_PLATFORM.
     */
    public String MCL_PLATFORM;
    public String SYS_OS_TYPE;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private String AGENT_PACKAGE_NAME;
    private String ENGINE_PACKAGE_NAME;
    private String CLIENT_PACKAGE_NAME;
    private String SYS_USN;
    private String deviceName;
    private String SYS_OEM_PLATFORM;
    private String osVersion;
    private String productBrand;
    private String SYS_OS_VER;
    private String SYS_ESN;
    private String SYS_MANUFACTURER;
    private String model;
    private String SYS_FIRMWARE_VER;
    /**
     * Last value accepted by setSCREEN_BRIGHTNESS, in the range 0 to 5; it is not read back from
     * system settings, so it starts at 0 whatever the device is actually set to.
     */
    private int SCREEN_BRIGHTNESS = 0;
    private int SCREEN_DPI;
    private int SCREEN_HEIGHT;
    private String SCREEN_ORIENTATION;
    private int SCREEN_WIDTH;
    private Context context;
    private PackageManager packageManager;
    /**
     * Both intents target the same service class, chosen in init by whether the code runs in the
     * agent context; one is passed to startService and the other to stopService.
     */
    private Intent startGpsIntent;
    private Intent stopGpsIntent;
    /**
     * Records the last state requested through setGPS_ENABLE, not whether GPS is actually running;
     * getGPS_ENABLE checks the real state through isGpsRunning.
     */
    private boolean gpsEnabled = false;

    /**
     * Held as a string because it is read and written as text through MCL_SCAN_DECODE_TIME;
     * getScanBeepDuration parses it into the beep length in milliseconds.
     */
    private String MCL_SCAN_DECODE_TIME = "100";
    private String MCL_SCAN_LAST_AIM;
    private String MCL_SCAN_LAST_DATA;
    private String MCL_SCAN_LAST_TYPE;
    /**
     * True means the "H" trigger mode and false the "S" mode, as read and written by
     * getSCAN_TRIGGERMODE and setSCAN_TRIGGERMODE.
     */
    private boolean SCAN_TRIGGERMODE = true;
    /**
     * Last reported RFID tag distance and the wall-clock millisecond time it was reported; the
     * distance counts as valid only for 2000 ms after that timestamp.
     */
    private int rfidTagLocateDistance = 0;
    private long rfidTagLocateTimestamp = 0;
    private String SYS_KNOX_VER = "NONE";
    /**
     * Holds a single "cameras" entry built in init; getHARDWARE_INFO serializes the whole map to
     * JSON on each read.
     */
    private Map<String, Object> _hardwareInfo = new HashMap<String, Object>();
    /**
     * Keyed by camera name; insertion order is kept, so the "first camera" fallbacks in
     * initCamera, setCAMERA_NAME and getCurrentCameraConfig always pick the first camera probed.
     */
    private Map<String, CameraConfig> cameraConfigs = new LinkedHashMap<String, CameraConfig>();
    /**
     * Selects which CameraConfig the CAMERA_* variables act on. While null, getCurrentCameraConfig
     * falls back to the first config; an unknown name makes it return null.
     */
    private String CAMERA_NAME;
    /**
     * Age limit in milliseconds, 120000 being two minutes; this class only stores it and returns
     * it through LOCATION_AGE_THRESHOLD.
     */
    private long locationAgeThreshold = 120 * 1000;
    private long locationAccuracyThreshold = 200;
    /**
     * Network-location refresh period in milliseconds and minimum distance change; changing either
     * through its setter triggers a config-change broadcast.
     */
    private long netLocationRefreshRate = 15000;
    private long netLocationRefreshMinimalDistanceChange = 10;
    /**
     * GPS refresh period in milliseconds. It doubles as the freshness window: setGpsTimeMillis
     * sets the stale deadline to now plus this value, and a value of 0 makes tooOld always report
     * fresh.
     */
    private long gpsLocationRefreshRate = 15000;
    private long gpsLocationRefreshMinimalDistanceChange = 0;
    /**
     * Matched case-insensitively by substring in isGpsAllowed and isNetworkAllowed, so a value
     * such as "gps,network" allows both providers.
     */
    private String locationSources = "gps";
    /**
     * Default display event duration of 250 ms, readable statically through
     * getMclDisplayEventDuration.
     */
    private long mclDisplayEventDuration = 250;
    /**
     * Freshness state seen by the previous tooOld call. It starts true so that the first stale
     * check does not clear fields that still hold their initial "?" values.
     */
    private boolean wasTooOld = true;
    /**
     * "?" marks a value that is not known yet, and tooOld writes it back into the GPS fields once
     * a fix goes stale.
     */
    private String gpsAltitude = "?", gpsLongitude = "?", gpsLatitude = "?", locationAltitude = "?", locationLongitude = "?", locationLatitude = "?";
    private String gpsProvider = "?";
    private String gpsMagVar = "?", gpsCompass = "?", gpsDirection = "?", gpsSpeedKnt = "?", gpsSpeedKph = "?", gpsSpeedMph = "?";
    private int gpsSatCountInFix = 0, gpsSatView = 0;
    private String gpsTime = "?";
    private long gpsTimeMillis = 0;
    /**
     * Wall-clock time after which the last GPS fix counts as stale. It starts at -1, so tooOld
     * reports stale until setGpsTimeMillis first moves it forward.
     */
    private long gpsMaxTimeInSystemTime = -1;
    private String gpsData;
    /**
     * Only "Y" or "N" are ever stored here, because setMCL_REMOTE_SESSION collapses any other
     * input to "N".
     */
    private String MCL_REMOTE_SESSION = "N";
    /**
     * Location object behind GPS_DATA and GPS_AGE; it is set only through setLastGpsLocation and
     * may stay null.
     */
    private Location lastGpsLocation;
    private String CAMERA_FRONT_RESOLUTION;
    private String CAMERA_BACK_RESOLUTION;
    private boolean CAMERA_FRONT_OPTION_FLASH;
    private boolean CAMERA_BACK_OPTION_FLASH;
    private boolean CAMERA_FRONT_OPTION_AUTOFOCUS;
    private boolean CAMERA_BACK_OPTION_AUTOFOCUS;
    private int CAMERA_BACK_OPTION_QUALITY;
    private int CAMERA_FRONT_OPTION_QUALITY;
    /**
     * Semicolon-separated names of the cameras that initCamera probed successfully, for example
     * "REAR;FRONT".
     */
    private String CAMERA_LIST;

    /**
     * Set together with isScanToPair by setSerialScannerState and exposed as the
     * SERIAL_SCANNER_STATE variable.
     */
    private int serialScannerState = 0;
    private boolean isScanToPair = false;
    /**
     * One ObjectMapper reused for every HARDWARE_INFO read instead of creating a new one each
     * time.
     */
    private ObjectMapper mapper = new ObjectMapper();

    private String locationAccuracy = "?";
    private String gpsAccuracy = "?";
    /**
     * Volume and speed are stored as strings because the VOICE_TTS_* variables pass them through
     * as text without parsing.
     */
    private String tts_volume = "100";
    private String tts_speed = "130";
    private String locationProvider = "?";
    private String customUserData;
    private String customUserData2;
    private String customUserData3;
    /**
     * Stays null until setRfidAddonSystemVariable is called; while it is null the RFID getters
     * return false and leave the variant untouched.
     */
    private IRfidAddonSystemVariable rfidAddonSystemVariable;
    private CellularSignalHelper cellularSignalHelper;

    /**
     * Builds the singleton only once; later calls are ignored, even with a different Context.
     * Fields are filled in a set order: model and SYS_OS_VER before MCL_PLATFORM because they are
     * its inputs, and initCamera before initHardawareInfoVariable because the latter reads
     * cameraConfigs.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NamedVariableProvider();
            INSTANCE.context = context;
            INSTANCE.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            INSTANCE.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            INSTANCE.packageManager = context.getPackageManager();
            INSTANCE.AGENT_PACKAGE_NAME = Const.getAgentName();
            INSTANCE.ENGINE_PACKAGE_NAME = Const.getEngineName();
            INSTANCE.CLIENT_PACKAGE_NAME = Const.getClientName();

            // Same ANDROID_ID lookup as buildSYS_USN, cached so that getSYS_USN does not query the
            // content resolver on each read.
            INSTANCE.SYS_USN = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            INSTANCE.deviceName = buildDeviceName();
            INSTANCE.SYS_OEM_PLATFORM = Build.MODEL;
            INSTANCE.SYS_OS_TYPE = "ANDROID";
            INSTANCE.osVersion = SystemPropertiesProxy.get(context, "ro.build.version.release");
            INSTANCE.productBrand = SystemPropertiesProxy.get(context, "ro.product.brand");
            // Yields "AD" followed by the release string, for example "AD4.4.2", which
            // makeMclPlatform later reduces to its first digit.
            INSTANCE.SYS_OS_VER = buildSYS_OS_VER(context);
            INSTANCE.SYS_ESN = buildSYS_ESN(context);
            INSTANCE.SYS_MANUFACTURER = makeSysManufacturer(context);
            INSTANCE.model = buildModel(context);
            INSTANCE.SYS_FIRMWARE_VER = buildSysFirmwareVer(context);
            // makeSysManufacturer is evaluated a second time here rather than reusing
            // SYS_MANUFACTURER; both calls read the same system properties and give the same code.
            INSTANCE.MCL_PLATFORM = makeMclPlatform(makeSysManufacturer(context), INSTANCE.model, INSTANCE.SYS_OS_VER);
            INSTANCE.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            INSTANCE.cellularSignalHelper = new CellularSignalHelper(context);
            // Opens and releases every camera once during startup, so init costs more on devices
            // with several cameras.
            INSTANCE.initCamera();
            // The agent context and the runtime context each use their own location service class,
            // and both intents must point at the same class so that stopService stops what
            // startService started.
            INSTANCE.startGpsIntent = new Intent(context, Const.isAgentContext() ? BestLocationProviderAgent.class : BestLocationProviderRuntime.class);
            INSTANCE.stopGpsIntent = new Intent(context, Const.isAgentContext() ? BestLocationProviderAgent.class : BestLocationProviderRuntime.class);

            initHardawareInfoVariable();
        }
    }

    /**
     * Turns each CameraConfig into a map of its supported modes and sizes under its name, then
     * files all of them under "cameras". Any Throwable is logged and swallowed, which leaves
     * _hardwareInfo without a "cameras" entry, so HARDWARE_INFO then serializes an empty object.
     */
    private static void initHardawareInfoVariable() {
        try {
            Map<String, Object> mediaMap = new HashMap<String, Object>();
            for (CameraConfig config : INSTANCE.cameraConfigs.values()) {
                mediaMap.put(config.getName(), config.toMap());
            }

            INSTANCE._hardwareInfo.put("cameras", mediaMap);
        } catch (Throwable e) {
            Log.e("MclDroidJava", "Fail to init hardware info variable", e);
        }
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Flattens the sizes into "width;height-" chunks so that initCamera can test for a size with a
     * plain substring search; for 640x480 and 800x600 the result is "640;480-800;600-".
     */
    private String toSizeStringList(List<Camera.Size> supportedPictureSizes) {
        StringBuilder sb = new StringBuilder();
        for (Camera.Size size : supportedPictureSizes) {
            sb.append(size.width).append(";").append(size.height).append("-");
        }
        return sb.toString();
    }

    /**
     * Probes each camera index in turn. An index that fails to open, or that reports no picture
     * sizes, is skipped; every other index becomes a CameraConfig with a chosen default
     * resolution, autofocus and quality, and is added to cameraConfigs and CAMERA_LIST.
     */
    private void initCamera() {
        Camera camera = null;
        Camera.CameraInfo camInfo;
        StringBuilder cl_sb = new StringBuilder();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            try {
                // Camera.open throws a RuntimeException when the camera is busy or unavailable;
                // the index is then logged and skipped rather than aborting the whole probe.
                camera = Camera.open(i);
            } catch (RuntimeException e) {
                Log.e("MclDroidJava", "Fail to open camera", e);
                camera = null;
            }

            if (camera == null) {
                continue;
            }
            camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            // A camera without picture sizes is released at once and reported with a long Toast;
            // it never reaches cameraConfigs or CAMERA_LIST.
            if (camera.getParameters().getSupportedPictureSizes() == null) {
                camera.release();
                Toast.makeText(context, "Can't initialize camera with id:" + i, Toast.LENGTH_LONG).show();
            } else {
                // Every camera that is not front-facing is named "REAR". A second camera with the
                // same facing replaces the first one's config in cameraConfigs, keeping its
                // original position, while CAMERA_LIST lists the name twice.
                String name = camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CAMERA_FRONT_NAME : "REAR";
                // Once any back-facing camera is seen, CAMERA_NAME is fixed to "REAR", so the back
                // camera becomes the default even when a front camera was probed first.
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    CAMERA_NAME = "REAR";
                }
                CameraConfig cameraConfig = new CameraConfig(name, i, camInfo.orientation, camera.getParameters());
                String supportedPictureSizes = toSizeStringList(camera.getParameters().getSupportedPictureSizes());
                // The sizes are tried in a fixed preference order and the first one present wins;
                // a camera offering both 640x480 and 1280x720 gets "640;480", because 800x600 is
                // absent and 640x480 comes next.
                if (supportedPictureSizes.contains("800;600")) {
                    cameraConfig.setResolution("800;600");
                } else if (supportedPictureSizes.contains("640;480")) {
                    cameraConfig.setResolution("640;480");
                } else if (supportedPictureSizes.contains("320;240")) {
                    cameraConfig.setResolution("320;240");
                } else if (supportedPictureSizes.contains("720;480")) {
                    cameraConfig.setResolution("720;480");
                } else if (supportedPictureSizes.contains("960;720")) {
                    cameraConfig.setResolution("960;720");
                } else if (supportedPictureSizes.contains("1280;720")) {
                    cameraConfig.setResolution("1280;720");
                } else if (supportedPictureSizes.contains("1440;1080")) {
                    cameraConfig.setResolution("1440;1080");
                } else if (supportedPictureSizes.contains("1920;1080")) {
                    cameraConfig.setResolution("1920;1080");
                } else {
                    // When none of the preferred sizes is offered, the camera's current picture
                    // size becomes the resolution; if that is null too, the config keeps its
                    // defaults of SVGA and 800x600.
                    Camera.Size cameraSize = camera.getParameters().getPictureSize();
                    if (cameraSize != null) {
                        cameraConfig.setResolution(cameraSize.width + ";" + cameraSize.height);
                    }
                }

                // Autofocus is on only when the current focus mode is exactly the "auto" mode;
                // continuous or fixed focus modes give false.
                cameraConfig.setAutofocus(Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode()));
                try {
                    // A NumberFormatException while reading the JPEG quality is ignored, which
                    // leaves the config's default quality of 2.
                    cameraConfig.setQuality(camera.getParameters().getJpegQuality());
                } catch (NumberFormatException e) {
                }


                // The camera is released before the next index is opened, because it was only
                // needed to read its parameters.
                camera.release();
                // Joins names with ";" and puts no separator before the first one, giving for
                // example "REAR;FRONT".
                cl_sb.append(cl_sb.length() > 0 ? ";" : "").append(cameraConfig.name);
                cameraConfigs.put(cameraConfig.getName(), cameraConfig);
            }
        }
        CAMERA_LIST = cl_sb.toString();

        // When no back camera was found, the first probed camera becomes current, or the empty
        // string when none could be probed, in which case getCurrentCameraConfig returns null.
        if (CAMERA_NAME == null) {
            CAMERA_NAME = cameraConfigs.size() == 0 ? "" : cameraConfigs.values().iterator().next().name;
        }
    }

    /**
     * Avoids repeating the manufacturer when the model already begins with it. With manufacturer
     * "Acme" and model "Acme X1" the result is "Acme X1", and with model "X1" it is "Acme X1" as
     * well; the prefix check is case-sensitive.
     */
    public static String buildDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Tries three system properties in turn and falls back to Build.SERIAL; each step runs only
     * while the previous result is empty according to StringUtil.isEmpty.
     */
    public static String buildSYS_ESN(Context context) {
        String sysESN = SystemPropertiesProxy.get(context, "ril.serialnumber");
        if (StringUtil.isEmpty(sysESN)) {
            sysESN = SystemPropertiesProxy.get(context, "persist.radio.honeysn");
        }
        if (StringUtil.isEmpty(sysESN)) {
            sysESN = SystemPropertiesProxy.get(context, "ro.serialno");
        }
        if (StringUtil.isEmpty(sysESN)) {
            sysESN = Build.SERIAL;
        }
        return sysESN;
    }

    /**
     * Reads the ANDROID_ID secure setting directly, without the singleton, so it can be called
     * before init.
     */
    public static String buildSYS_USN(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getSYS_MANUFACTURER() {
        return INSTANCE.SYS_MANUFACTURER;
    }

    public static String getSYS_DEVICE_MODEL() {
        return INSTANCE.model;
    }

    /**
     * Delegates to the app manager and always reports success, whatever value it returns.
     */
    public boolean getSYS_DEVICE_DATE(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getSysDeviceDate());
        return true;
    }

    public static String buildModel(Context context) {
        return SystemPropertiesProxy.get(context, "ro.product.model");
    }

    /**
     * Returns "N/A" when the package is not installed, so callers such as getMCL_VER_PRODUCT
     * always receive a string.
     */
    private String getPackageVersionName(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "N/A";
        }
    }

    public static String buildSysFirmwareVer(Context context) {
        return SystemPropertiesProxy.get(context, "ro.build.display.id");
    }

    /**
     * Prefixes the release property with "AD"; release "10" gives "AD10".
     */
    public static String buildSYS_OS_VER(Context context) {
        String osVersion = SystemPropertiesProxy.get(context, "ro.build.version.release");
        return "AD" + osVersion;
    }

    /**
     * Rebuilds the platform string from the system properties without touching the singleton,
     * using the same inputs init passes to makeMclPlatform.
     */
    public static String buildMCL_PLATFORM(Context context) {
        return makeMclPlatform(makeSysManufacturer(context), buildModel(context), buildSYS_OS_VER(context));
    }

    public static String buildRomDeveloperId(Context context) {
        return SystemPropertiesProxy.get(context, "ro.rommanager.developerid");
    }

    public String getProductBrand() {
        return productBrand;
    }

    /**
     * Maps the brand and manufacturer properties to a short manufacturer code. Both are
     * upper-cased and stripped of every non-alphanumeric character, then checked against a fixed
     * list of keywords in order; the first keyword found in either value picks its three-letter
     * code. When none matches, the first three characters of the normalized brand are used.
     */
    public static String makeSysManufacturer(Context context) {
        String sysManufacturer = SystemPropertiesProxy.get(context, "ro.product.brand");
        String productManufacturer = SystemPropertiesProxy.get(context, "ro.product.manufacturer");

        // Normalization makes the keyword checks ignore case and punctuation; for example
        // "Acme-Corp" becomes "ACMECORP".
        String prefixed = sysManufacturer.toUpperCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9]", "");
        String productManufacturerPrefixed = productManufacturer.toUpperCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9]", "");

        // The checks run in a fixed order and the first keyword found wins, so a value containing
        // two keywords maps to the code of the earlier check.
        if (prefixed.contains("HONEYWELL") || productManufacturerPrefixed.contains("HONEYWELL")) {
            return "HON";
        } else if (prefixed.contains("MOTOROLA") || productManufacturerPrefixed.contains("MOTOROLA")) {
            return "MOT";
        } else if (prefixed.contains("ZEBRA") || productManufacturerPrefixed.contains("ZEBRA")) {
            return "ZBR";
        } else if (prefixed.contains("INTERMEC") || productManufacturerPrefixed.contains("INTERMEC")) {
            return "IMC";
        } else if (prefixed.contains("UNITECH") || productManufacturerPrefixed.contains("UNITECH")) {
            return "UTC";
        } else if (prefixed.contains("DATALOGIC") || productManufacturerPrefixed.contains("DATALOGIC")) {
            return "DTL";
        } else if (prefixed.contains("M3")) {
            return "M3M";
        } else if (buildRomDeveloperId(context).toUpperCase(Locale.US).equals("CYANOGENMOD") && buildModel(context).toUpperCase(Locale.US).equals("GT-I8190")) {
            return "CID";
        } else {
            // Fallback code: brand "ACMECORP" gives "ACM", and a brand shorter than three
            // characters is returned whole, so an empty brand gives an empty code.
            return prefixed.length() > 3 ? prefixed.substring(0, 3).toUpperCase(Locale.ENGLISH) : prefixed.toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Builds "<manufacturer>_<MODEL>_AD<major>" from its inputs. For manufacturer "ABC", model
     * "TC-55" and OS version "AD4.4.2", the model becomes "TC55", the version becomes "442" and
     * then its first digit, giving "ABC_TC55_AD4".
     */
    private static String makeMclPlatform(String sysManufacturer, String sysModel, String sysOsVer) {
        StringBuilder sb = new StringBuilder();
        // Punctuation is removed from the model so the platform string stays alphanumeric apart
        // from its underscores.
        sysModel = sysModel.replaceAll("[^a-zA-Z0-9]", "");
        // Two model families are normalized: one exact model loses its trailing character, and
        // every model starting with "CN51" is cut down to "CN51", so variants share one platform
        // string.
        if (sysModel.toUpperCase(Locale.ENGLISH).equals("GTI8190N")) {
            sysModel = sysModel.substring(0, sysModel.length() - 1);
        } else if (sysModel.startsWith("CN51")) {
            sysModel = "CN51";
        }
        // The first pass strips non-word characters and the second keeps only digits, which
        // removes the "AD" prefix; only the first digit is then used, so "AD10" yields "AD1".
        sysOsVer = sysOsVer.replaceAll("[^\\w]", "");
        sysOsVer = sysOsVer.replaceAll("[^\\d]", "");

        // Builds from a package whose name ends in ".generic" report "MCL" instead of the
        // manufacturer code.
        sb.append(MclAndroidApplication.applicationContext.getPackageName().endsWith(".generic") ? "MCL" : sysManufacturer)
                .append("_")
                .append(sysModel.toUpperCase(Locale.ENGLISH))
                .append("_")
                .append("AD")
                .append(sysOsVer.substring(0, 1));
        // The comparison ignores case, and one specific platform string is swapped for the fixed
        // BLACK_PLATFORMNAME constant.
        if (sb.toString().toUpperCase(Locale.US).equals("HON_DOLPHIN70EBLACK_AD4")) {
            return NamedVariableProvider.BLACK_PLATFORMNAME;
        }
        return sb.toString();
    }


    /**
     * Creates the singleton lazily from the application context when init has not yet run, so this
     * is the accessor to use when the order of calls is not known.
     */
    public static NamedVariableProvider getInstance() {
        if (INSTANCE == null) {
            init(MclAndroidApplication.getAppContext());
        }
        return INSTANCE;
    }

    /**
     * Classifies the active network. A missing or disconnected network, a type other than Wi-Fi,
     * Ethernet or mobile, and an unlisted mobile subtype all give ConnectionType.None; mobile
     * subtypes are grouped into the Edge, Gprs, ThirdG and LTE buckets.
     */
    public static ConnectionType getConnectionType() {
        NetworkInfo activeNetwork = INSTANCE.connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int networkType = activeNetwork.getType();
            int subType = activeNetwork.getSubtype();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return ConnectionType.Wireless;
            } else if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                return ConnectionType.Ethernet;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return ConnectionType.Edge; // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return ConnectionType.Edge; // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return ConnectionType.Edge;// ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return ConnectionType.ThirdG; // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return ConnectionType.ThirdG; // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return ConnectionType.Gprs; // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return ConnectionType.ThirdG; // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return ConnectionType.ThirdG; // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return ConnectionType.ThirdG; // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return ConnectionType.ThirdG; // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
                        return ConnectionType.ThirdG; // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                        return ConnectionType.ThirdG; // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
                        return ConnectionType.ThirdG; // ~ 10-20 Mbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
                        return ConnectionType.Edge; // ~25 kbps
                    case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
                        return ConnectionType.LTE; // ~ 10+ Mbps
                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return ConnectionType.None;
                }
            } else {
                return ConnectionType.None;
            }
        } else {
            return ConnectionType.None;
        }
    }

    /**
     * Returns a hex String of bytes of specified array, for example "0a-1b"
     *
     * @param bytes The bytes to convert.
     * @return Hex String of all bytes in array.
     */
    public static String getHexString(byte[] bytes) {
        // A null array gives an empty string instead of throwing.
        if (bytes == null) {
            return "";
        }

        String hex = "";
        int lastByte = bytes.length - 1;
        for (int i = 0; i <= lastByte; i++) {
            // Adding 0x100 forces three hex digits and dropping the first keeps exactly two: 0x0a
            // becomes 0x10a, which prints as "10a" and is cut to "0a".
            hex += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
            if (i < lastByte) {
                hex += "-";
            }
        }

        return hex;
    }

    private static String intToIp(int i) {

        // Each >>>= shifts i permanently, so every following byte is read from the already shifted
        // value; the last term shifts once more without assigning.
        return (i & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                (i >>> 8 & 0xFF);
    }

    /**
     * Joins unsigned byte values with dots placed after the first three entries only; a null or
     * empty array gives "".
     */
    private static String bytesToIp(byte[] macAddr) {
        if (macAddr == null || macAddr.length == 0) return "";

        String ipAddr = "";
        int dotCount = 4;
        for (byte b : macAddr) {
            ipAddr += b & 0xFF;
            dotCount--;
            if (dotCount > 0) {
                ipAddr += '.';
            }
        }

        return ipAddr;
    }

    /**
     * Registers every named variable with the engine. Each call binds a name to a getter method
     * name on this object, plus a setter method name, or null for names registered with a getter
     * only. The NFC provider, and on SDK 18 or newer the IoT sensor provider, register their own
     * variables in the middle of the list.
     */
    public void performRegistration() {
        MclEngineProxy.RegisterNamedVariable("SYS_USN", this, "getSYS_USN", null);
        MclEngineProxy.RegisterNamedVariable("SYS_OS_VER", this, "getSYS_OS_VER", null);
        MclEngineProxy.RegisterNamedVariable("SYS_OS_TYPE", this, "getSYS_OS_TYPE", null);
        MclEngineProxy.RegisterNamedVariable("SYS_ESN", this, "getSYS_ESN", null);
        MclEngineProxy.RegisterNamedVariable("POWER_SOURCE_RT", this, "getPOWER_SOURCE_RT", null);
        MclEngineProxy.RegisterNamedVariable("SYS_MANUFACTURER", this, "getSYS_MANUFACTURER", null);
        MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_MODEL", this, "getSYS_DEVICE_MODEL", null);
        MclEngineProxy.RegisterNamedVariable("SYS_OEM_PLATFORM", this, "getSYS_OEM_PLATFORM", null);
        MclEngineProxy.RegisterNamedVariable("SYS_FIRMWARE_VER", this, "getSYS_FIRMWARE_VER", null);
        MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_UP_TIME", this, "getSYS_DEVICE_UP_TIME", null);
        MclEngineProxy.RegisterNamedVariable("SYS_DISK_FREE_SPACE", this, "getSYS_DISK_FREE_SPACE", null);
        MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_DATE", this, "getSYS_DEVICE_DATE", null);

        MclEngineProxy.RegisterNamedVariable("GPS_VALID", this, "getGPS_VALID", null);
        MclEngineProxy.RegisterNamedVariable("GPS_DEVICE_STATE", this, "getGPS_DEVICE_STATE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SERVICE_STATE", this, "getGPS_SERVICE_STATE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_ENABLE", this, "getGPS_ENABLE", "setGPS_ENABLE");
        MclEngineProxy.RegisterNamedVariable("GPS_LONGITUDE", this, "getGPS_LONGITUDE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_LATITUDE", this, "getGPS_LATITUDE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_ALTITUDE", this, "getGPS_ALTITUDE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_PROVIDER", this, "getGPS_PROVIDER", null);
        MclEngineProxy.RegisterNamedVariable("GPS_COMPASS", this, "getGPS_COMPASS", null);
        MclEngineProxy.RegisterNamedVariable("GPS_DIRECTION", this, "getGPS_DIRECTION", null);
        MclEngineProxy.RegisterNamedVariable("GPS_MAGVAR", this, "getGPS_MAGVAR", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Knt", this, "getGPS_SPEED_Knt", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Kph", this, "getGPS_SPEED_Kph", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Mph", this, "getGPS_SPEED_Mph", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SATCOUNT", this, "getGPS_SATCOUNT", null);
        MclEngineProxy.RegisterNamedVariable("GPS_SATVIEW", this, "getGPS_SATVIEW", null);
        MclEngineProxy.RegisterNamedVariable("GPS_UTIME", this, "getGPS_UTIME", null);
        MclEngineProxy.RegisterNamedVariable("GPS_AGE", this, "getGPS_AGE", null);
        MclEngineProxy.RegisterNamedVariable("GPS_MAXAGE", this, "getGPS_MAXAGE", "setGPS_MAXAGE");
        MclEngineProxy.RegisterNamedVariable("GPS_ACCURACY", this, "getGPS_ACCURACY", null);
        MclEngineProxy.RegisterNamedVariable("GPS_DATA", this, "getGPS_DATA", null);

        MclEngineProxy.RegisterNamedVariable("LOCATION_AGE_THRESHOLD", this, "getLOCATION_AGE_THRESHOLD", "setLOCATION_AGE_THRESHOLD");
        MclEngineProxy.RegisterNamedVariable("LOCATION_ACCURACY_THRESHOLD", this, "getLOCATION_ACCURACY_THRESHOLD", "setLOCATION_ACCURACY_THRESHOLD");
        MclEngineProxy.RegisterNamedVariable("LOCATION_NET_REFRESH_RATE", this, "getLOCATION_NET_REFRESH_RATE", "setLOCATION_NET_REFRESH_RATE");
        MclEngineProxy.RegisterNamedVariable("LOCATION_NET_MIN_DIST_CHANGE", this, "getLOCATION_NET_MIN_DIST_CHANGE", "setLOCATION_NET_MIN_DIST_CHANGE");

        MclEngineProxy.RegisterNamedVariable("LOCATION_GPS_REFRESH_RATE", this, "getLOCATION_GPS_REFRESH_RATE", "setLOCATION_GPS_REFRESH_RATE");
        MclEngineProxy.RegisterNamedVariable("LOCATION_GPS_MIN_DIST_CHANGE", this, "getLOCATION_GPS_MIN_DIST_CHANGE", "setLOCATION_GPS_MIN_DIST_CHANGE");

        MclEngineProxy.RegisterNamedVariable("LOCATION_ACCURACY", this, "getLOCATION_ACCURACY", null);

        MclEngineProxy.RegisterNamedVariable("LOCATION_PROVIDER", this, "getLOCATION_PROVIDER", null);
        MclEngineProxy.RegisterNamedVariable("LOCATION_SOURCES", this, "getLOCATION_SOURCES", "setLOCATION_SOURCES");
        // The text-to-speech variables are registered only when the application is not the voice
        // build.
        if (!MclAndroidApplication.IS_VOICE) {
            MclEngineProxy.RegisterNamedVariable("VOICE_TTS_VOLUME", this, "getTTS_VOLUME", "setTTS_VOLUME");
            MclEngineProxy.RegisterNamedVariable("VOICE_TTS_SPEED", this, "getTTS_SPEED", "setTTS_SPEED");
        }

        MclEngineProxy.RegisterNamedVariable("LOCATION_LONGITUDE", this, "getLOCATION_LONGITUDE", null);
        MclEngineProxy.RegisterNamedVariable("LOCATION_LATITUDE", this, "getLOCATION_LATITUDE", null);
        MclEngineProxy.RegisterNamedVariable("LOCATION_ALTITUDE", this, "getLOCATION_ALTITUDE", null);
        // LOCATION_UTIME is served by the same getter as GPS_UTIME, so both report the same time
        // string.
        MclEngineProxy.RegisterNamedVariable("LOCATION_UTIME", this, "getGPS_UTIME", null);
        MclEngineProxy.RegisterNamedVariable("POWER_BATTERY_LEVEL", this, "getPOWER_BATTERY_LEVEL", null);
        MclEngineProxy.RegisterNamedVariable("POWER_BATTERY_LEVEL_RT", this, "getPOWER_BATTERY_LEVEL_RT", null);
        MclEngineProxy.RegisterNamedVariable("POWER_SOURCE", this, "getPOWER_SOURCE", null);
        MclEngineProxy.RegisterNamedVariable("BATT_SERIAL_NUMBER", this, "getBATT_SERIAL_NUMBER", null);
        MclEngineProxy.RegisterNamedVariable("BATT_STATE_HEALTH", this, "getBATT_STATE_HEALTH", null);
        MclEngineProxy.RegisterNamedVariable("BATT_DATE", this, "getBATT_DATE", null);
        MclEngineProxy.RegisterNamedVariable("BATT_CHARGE_CYCLES", this, "getBATT_CHARGE_CYCLES", null);

        MclEngineProxy.RegisterNamedVariable("MCL_PLATFORM", this, "getMCL_PLATFORM", null);
        MclEngineProxy.RegisterNamedVariable("MCL_VER_CLIENT", this, "getMCL_VER_CLIENT", null);
        // MCL_VER_ADMIN is served by getMCL_VER_ADMIN, which returns the agent package version.
        MclEngineProxy.RegisterNamedVariable("MCL_VER_ADMIN", this, "getMCL_VER_ADMIN", null);
        MclEngineProxy.RegisterNamedVariable("MCL_VER_CLIENT", this, "getMCL_VER_CLIENT", null);
        MclEngineProxy.RegisterNamedVariable("MCL_VER_AGENT", this, "getMCL_VER_AGENT", null);
        MclEngineProxy.RegisterNamedVariable("MCL_VER_ENGINE", this, "getMCL_VER_ENGINE", null);
        MclEngineProxy.RegisterNamedVariable("MCL_VER_LIST", this, "getMCL_VER_LIST", null);
        MclEngineProxy.RegisterNamedVariable("SYS_ID_NAME", this, "getSYS_ID_NAME", "setSYS_ID_NAME");
        MclEngineProxy.RegisterNamedVariable("MCL_VER_PRODUCT", this, "getMCL_VER_PRODUCT", null);
        MclEngineProxy.RegisterNamedVariable("MCL_PID", this, "getMCL_PID", null);
        MclEngineProxy.RegisterNamedVariable("MCL_DISPLAY_EVENTDURATION", this, "getMCL_DISPLAY_EVENTDURATION", "setMCL_DISPLAY_EVENTDURATION");
        MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_AIM", this, "getMCL_SCAN_LAST_AIM", null);
        MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_DATA", this, "getMCL_SCAN_LAST_DATA", null);
        MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_TYPE", this, "getMCL_SCAN_LAST_TYPE", null);

        MclEngineProxy.RegisterNamedVariable("MCL_SCAN_DECODE_TIME", this, "getMCL_SCAN_DECODE_TIME", "setMCL_SCAN_DECODE_TIME");

        MclEngineProxy.RegisterNamedVariable("SCAN_TRIGGERMODE", this, "getSCAN_TRIGGERMODE", "setSCAN_TRIGGERMODE");
        MclEngineProxy.RegisterNamedVariable("SERIAL_SCANNER_STATE", this, "getSERIAL_SCANNER_STATE", null);
        NfcNamedVariableProvider.getInstance().performRegistration();
        // SDK 18 is the Android level where the Bluetooth Low Energy APIs appeared; below it the
        // IoT sensor variables are never registered.
        if (Build.VERSION.SDK_INT >= 18) {
            IoTSensorNamedVariableProvider.getInstance().performRegistration();
        }

        MclEngineProxy.RegisterNamedVariable("RFID_LOC_DIST", this, "getRFID_LOC_DIST", null);
        MclEngineProxy.RegisterNamedVariable("RFID_POWER_ANTENNA", this, "getRFID_POWER_ANTENNA", "setRFID_POWER_ANTENNA");
        MclEngineProxy.RegisterNamedVariable("RFID_CONNECTED", this, "getRFID_CONNECTED", null);
        MclEngineProxy.RegisterNamedVariable("RFID_REGULATORY_REGION", this, "getRFID_REGULATORY_REGION", null);
        MclEngineProxy.RegisterNamedVariable("RFID_CHANNELS", this, "getRFID_CHANNELS", null);
        MclEngineProxy.RegisterNamedVariable("RFID_SN", this, "getRFID_SN", null);
        MclEngineProxy.RegisterNamedVariable("RFID_MODEL", this, "getRFID_MODEL", null);
        MclEngineProxy.RegisterNamedVariable("RFID_FW_VER", this, "getRFID_FW_VER", null);
        MclEngineProxy.RegisterNamedVariable("RFID_BTADDRESS", this, "getRFID_BTADDRESS", null);
        MclEngineProxy.RegisterNamedVariable("RFID_BATTERY_LEVEL", this, "getRFID_BATTERY_LEVEL", null);
        MclEngineProxy.RegisterNamedVariable("RFID_BATTERY_POWER", this, "getRFID_BATTERY_POWER", null);


        MclEngineProxy.RegisterNamedVariable("NET_ADAPTERS_IPCONFIG", this, "getNET_ADAPTERS_IPCONFIG", null);
        MclEngineProxy.RegisterNamedVariable("NET_WLAN_IPCONFIG", this, "getNET_WLAN_IPCONFIG", null);
        MclEngineProxy.RegisterNamedVariable("NET_IP_V4", this, "getNET_IP_V4", null);
        MclEngineProxy.RegisterNamedVariable("NET_WLAN_IP_V4", this, "getNET_WLAN_IP_V4", null);
        MclEngineProxy.RegisterNamedVariable("NET_CONNECTION", this, "getNET_CONNECTION", null);
        MclEngineProxy.RegisterNamedVariable("NET_CONNECTION_TYPE", this, "getNET_CONNECTION_TYPE", null);
        MclEngineProxy.RegisterNamedVariable("NET_CONNECTION_LEVEL", this, "getNET_CONNECTION_LEVEL", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_WIDTH", this, "getSCREEN_WIDTH", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_HEIGHT", this, "getSCREEN_HEIGHT", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_DPI", this, "getSCREEN_DPI", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_BRIGHTNESS", this, "getSCREEN_BRIGHTNESS", "setSCREEN_BRIGHTNESS");
        MclEngineProxy.RegisterNamedVariable("SCREEN_ORIENTATION", this, "getSCREEN_ORIENTATION", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_BACKLIGHT_TIMEOUT_AC", this, "getSCREEN_BACKLIGHT_TIMEOUT_AC", null);
        MclEngineProxy.RegisterNamedVariable("SCREEN_BACKLIGHT_TIMEOUT_BATT", this, "getSCREEN_BACKLIGHT_TIMEOUT_BATT", null);
        MclEngineProxy.RegisterNamedVariable("POWER_SUSPEND_TIMEOUT", this, "getPOWER_SUSPEND_TIMEOUT", null);
        MclEngineProxy.RegisterNamedVariable("WIFI_SSID", this, "getWIFI_SSID", null);
        MclEngineProxy.RegisterNamedVariable("WIFI_RSSI_PERCENT", this, "getWIFI_RSSI_PERCENT", null);
        MclEngineProxy.RegisterNamedVariable("WIFI_RSSI_DBM", this, "getWIFI_RSSI_DBM", null);
        MclEngineProxy.RegisterNamedVariable("WIFI_BSSID", this, "getWIFI_BSSID", null);
        MclEngineProxy.RegisterNamedVariable("WIFI_MAC", this, "getWIFI_MAC", null);
        MclEngineProxy.RegisterNamedVariable("BLUETOOTH_MAC", this, "getBLUETOOTH_MAC", null);
        MclEngineProxy.RegisterNamedVariable("BLUETOOTH_ENABLED", this, "getBLUETOOTH_ENABLED", "setBLUETOOTH_ENABLED");
        MclEngineProxy.RegisterNamedVariable("BLUETOOTH_NAME", this, "getBLUETOOTH_NAME", "setBLUETOOTH_NAME");

        MclEngineProxy.RegisterNamedVariable("GSM_RSSI", this, "getGSM_RSSI", null);
        MclEngineProxy.RegisterNamedVariable("PHONE_RSSI", this, "getPhone_RSSI", null);
        MclEngineProxy.RegisterNamedVariable("GSM_SIGNAL_STRENGTH", this, "getGSM_SIGNAL_STRENGTH", null);
        MclEngineProxy.RegisterNamedVariable("PHONE_SIGNAL_STRENGTH", this, "getPHONE_SIGNAL_STRENGTH", null);
        MclEngineProxy.RegisterNamedVariable("PHONE_ICCID", this, "getPHONE_ICCID", null);
        MclEngineProxy.RegisterNamedVariable("PHONE_IMEI", this, "getPHONE_IMEI", null);
        MclEngineProxy.RegisterNamedVariable("PHONE_IMSI", this, "getPHONE_IMSI", null);
        MclEngineProxy.RegisterNamedVariable("CAMERA_EXTENSION", this, "getCAMERA_EXTENSION", "setCAMERA_EXTENSION");
        MclEngineProxy.RegisterNamedVariable("CAMERA_NAME", this, "getCAMERA_NAME", "setCAMERA_NAME");
        MclEngineProxy.RegisterNamedVariable("CAMERA_RESOLUTION", this, "getCAMERA_RESOLUTION", "setCAMERA_RESOLUTION");
        MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_AUTOFOCUS", this, "getCAMERA_OPTION_AUTOFOCUS", "setCAMERA_OPTION_AUTOFOCUS");
        MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_FLASH", this, "getCAMERA_OPTION_FLASH", "setCAMERA_OPTION_FLASH");
        MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_QUALITY", this, "getCAMERA_OPTION_QUALITY", "setCAMERA_OPTION_QUALITY");
        MclEngineProxy.RegisterNamedVariable("CAMERA_LIST", this, "getCAMERA_LIST", null);


        MclEngineProxy.RegisterNamedVariable("SYS_KNOX_VER", this, "getSYS_KNOX_VER", null);
        MclEngineProxy.RegisterNamedVariable("MCL_REMOTE_SESSION", this, "getMCL_REMOTE_SESSION", "setMCL_REMOTE_SESSION");

        MclEngineProxy.RegisterNamedVariable("HARDWARE_INFO", this, "getHARDWARE_INFO", null);
    }

    /**
     * Returns the platform string cached in init without recomputing it.
     */
    public boolean getMCL_PLATFORM(MclVariant var) {
        var.Set(MCL_PLATFORM);
        return true;
    }

    /**
     * In a process whose package name contains ".client.", only the engine package version is
     * returned, as "Client (x)", and a missing package gives "!" and false. Otherwise both
     * packages are looked up and the result looks like "Agent (1.2);Client (3.4)", where a missing
     * package shows as "!" and the call still succeeds.
     */
    public boolean getMCL_VER_LIST(MclVariant var) {
        String clientName = MclAndroidApplication.getAppContext().getPackageName();
        if (clientName.contains(".client.")) {//we are inside client
            PackageInfo clientPI;
            try {
                clientPI = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                var.Set("!");
                return false;
            }
            var.Set("Client (" + clientPI.versionName + ")");
            return true;
        } else {
            StringBuilder sb = new StringBuilder();
            PackageInfo clientPI, agentPI;
            try {
                agentPI = packageManager.getPackageInfo(Const.getAgentPackageName(), 0);
                sb.append("Agent (" + agentPI.versionName + ");");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("Agent (!);");
            }
            try {
                clientPI = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
                sb.append("Client (" + clientPI.versionName + ")");
            } catch (PackageManager.NameNotFoundException e) {
                sb.append("Client (!)");
            }
            var.Set(sb.toString());
        }
        return true;
    }

    /**
     * Reads the engine package version, despite the CLIENT name; when that package is missing the
     * variant is set to 0 and false is returned.
     */
    public boolean getMCL_VER_CLIENT(MclVariant var) {
        PackageInfo pinfo = null;
        try {
            pinfo = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            var.Set(0L);
            return false;
        }
        var.Set(pinfo.versionName);
        return true;
    }

    public boolean getMCL_VER_AGENT(MclVariant var) {
        PackageInfo pinfo = null;
        try {
            pinfo = packageManager.getPackageInfo(AGENT_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            var.Set(0L);
            return false;
        }
        var.Set(pinfo.versionName);

        return true;
    }

    public boolean getMCL_VER_ADMIN(MclVariant var) {
        // MCL_VER_ADMIN reports the agent package version.
        return getMCL_VER_AGENT(var);
    }

    /**
     * Same lookup as getMCL_VER_AGENT but for the engine package name resolved in init.
     */
    public boolean getMCL_VER_ENGINE(MclVariant var) {

        PackageInfo pinfo = null;
        try {
            pinfo = packageManager.getPackageInfo(ENGINE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            var.Set(0L);
            return false;
        }
        var.Set(pinfo.versionName);

        return true;
    }

    public boolean getSYS_DEVICE_MODEL(MclVariant var) {
        return var.Set(INSTANCE.model);
    }

    public boolean getMCL_VER_PRODUCT(MclVariant var) {
        String packageName = Const.isAgentContext() ?
                INSTANCE.getPackageVersionName(Const.getAgentPackageName())
                :
                INSTANCE.getPackageVersionName(Const.getEnginePackageName());
        String[] verions = packageName.split("\\.");
        if (verions.length < 3) {
            return var.Set(packageName);
        }
        return var.Set(verions[0] + "." + verions[1] + "." + verions[2]);
    }

    /**
     * Returns one of two fixed product ids as a string, chosen by whether the code runs in the
     * agent context.
     */
    public boolean getMCL_PID(MclVariant var) {
        if (Const.isAgentContext())
            return var.Set(Integer.toString(99101));
        else
            return var.Set(Integer.toString(99111));
    }

    /**
     * Milliseconds since boot as counted by SystemClock.uptimeMillis, which leaves out time spent
     * in deep sleep.
     */
    public boolean getSYS_DEVICE_UP_TIME(MclVariant var) {

        var.Set(SystemClock.uptimeMillis());
        return true;
    }

    /**
     * GPS counts as running only when the device has GPS hardware, the GPS provider is enabled in
     * settings and BestLocationProvider reports its service as running; all three are checked on
     * every call.
     */
    private boolean isGpsRunning() {
        boolean hasGPS = MclAndroidApplication.applicationContext
                .getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_LOCATION_GPS);
        LocationManager locationManager = (LocationManager) MclAndroidApplication.applicationContext
                .getSystemService(Context.LOCATION_SERVICE);
        return hasGPS && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && BestLocationProvider.isRunning();
    }

    public boolean getGPS_ENABLE(MclVariant var) {
        var.Set(isGpsRunning() ? "Y" : "N");
        return true;
    }

    /**
     * Enabling starts the location service and broadcasts a config change only on a change from
     * off to on, so repeated enables do nothing. Disabling always stops the service and sends no
     * broadcast. A value that cannot be read as a boolean is treated as a request to disable.
     */
    public boolean setGPS_ENABLE(MclVariant var) {
        if (safeGetAsBool(var, false, "GPS_ENABLE")) {
            boolean prevGpsState = gpsEnabled;
            gpsEnabled = true;
            if (prevGpsState != gpsEnabled) {
                MclAndroidApplication.applicationContext
                        .startService(startGpsIntent);
                locationServiceConfigChange();
            }
        } else {
            gpsEnabled = false;
            MclAndroidApplication.applicationContext.stopService(stopGpsIntent);
        }
        return true;
    }

    public boolean getSYS_ID_NAME(MclVariant var) {
        var.Set(getSYS_ID_NAME());
        return true;
    }

    /**
     * Compares the incoming name with the stored one and does nothing when they match, both nulls
     * counting as a match. Otherwise the new name is stored in shared preferences and
     * SYS_ID_NAME_CHANGE_ACTION is broadcast so other components can react.
     */
    public boolean setSYS_ID_NAME(MclVariant var) {
        String prevSysIdName = var.GetAsIMclString();
        String anotherSysIdName = getSYS_ID_NAME();
        if (prevSysIdName == null && anotherSysIdName == null) {
            return true;
        } else if (prevSysIdName != null && prevSysIdName.equals(anotherSysIdName)) {//if sys id name is equals to current - just skip
            return true;
        } else {
            MclSharedPreferences.setSysIdName(var.GetAsIMclString());
            MclAndroidApplication.getAppContext().sendBroadcast(new Intent(SYS_ID_NAME_CHANGE_ACTION));
        }
        return true;
    }

    /**
     * Static shortcut to the singleton's display event duration; it needs init to have run.
     */
    public static long getMclDisplayEventDuration() {
        return INSTANCE.mclDisplayEventDuration;
    }

    public boolean getMCL_DISPLAY_EVENTDURATION(MclVariant var) {
        var.Set(mclDisplayEventDuration);
        return true;
    }

    public boolean setMCL_DISPLAY_EVENTDURATION(MclVariant var) {
        // The value is stored as given, with no range check.
        mclDisplayEventDuration = var.GetAsLong();
        return true;
    }

    /**
     * The three custom user data slots are held only in memory for the life of the instance and
     * are not persisted.
     */
    public boolean getCUSTOM_USER_DATA(MclVariant var) {
        var.Set(customUserData);
        return true;
    }

    public boolean setCUSTOM_USER_DATA(MclVariant var) {
        customUserData = var.GetAsIMclString();
        return true;
    }

    public boolean getCUSTOM_USER_DATA2(MclVariant var) {
        var.Set(customUserData2);
        return true;
    }

    public boolean setCUSTOM_USER_DATA2(MclVariant var) {
        customUserData2 = var.GetAsIMclString();
        return true;
    }

    public boolean getCUSTOM_USER_DATA3(MclVariant var) {
        var.Set(customUserData3);
        return true;
    }

    public boolean setCUSTOM_USER_DATA3(MclVariant var) {
        customUserData3 = var.GetAsIMclString();
        return true;
    }


    /**
     * Reports "N" when the last fix is stale. Because it calls tooOld, a read here can also clear
     * the cached GPS fields.
     */
    public boolean getGPS_VALID(MclVariant var) {

        var.Set(tooOld() ? "N" : "Y");
        return true;
    }

    /**
     * Reports "1" when the GPS provider is enabled in system settings and "0" otherwise, whether
     * or not the location service is running.
     */
    public boolean getGPS_DEVICE_STATE(MclVariant var) {

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        var.Set(locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
        return true;
    }

    /**
     * GPS_SERVICE_STATE reports the same provider setting as GPS_DEVICE_STATE.
     */
    public boolean getGPS_SERVICE_STATE(MclVariant var) {
        return getGPS_DEVICE_STATE(var);
    }

    /**
     * A fix is stale once the wall clock passes the deadline set by setGpsTimeMillis. With a 15000
     * ms refresh rate and a fix at t=1000, the deadline is 16000 and a call at 16001 reports
     * stale. A refresh rate of 0 disables the check.
     */
    public boolean tooOld() {
        if (gpsLocationRefreshRate == 0)
            return false;

        boolean stale = System.currentTimeMillis() > gpsMaxTimeInSystemTime;

        // Fields are cleared only on a change from fresh to stale; calls that stay stale, or stay
        // fresh, leave the cached values alone.
        if (wasTooOld || !stale) {

        } else {
            // On going stale the position, motion and satellite fields are reset to "?" or 0;
            // gpsTime, gpsProvider and gpsTimeMillis keep their last values.
            wasTooOld = true;
            gpsAltitude = "?";
            gpsLongitude = "?";
            gpsLatitude = "?";
            gpsMagVar = "?";
            gpsAccuracy = "?";
            gpsCompass = "?";
            gpsData = "?";
            gpsDirection = "?";
            setGpsSpeedKnt("?");
            setGpsSpeedKph("?");
            setGpsSpeedMph("?");
            setGpsSatCountInFix(0);
            setGpsSatView(0);
        }

        // The current result is remembered so the next call can detect a change from fresh to
        // stale.
        wasTooOld = stale;
        return stale;
    }


    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsAltitude(String gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public void setLocationAltitude(String locationAltitude) {
        this.locationAltitude = locationAltitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public boolean getGPS_LONGITUDE(MclVariant var) {

        var.Set(gpsLongitude);
        return true;
    }

    public boolean getGPS_LATITUDE(MclVariant var) {

        var.Set(gpsLatitude);
        return true;
    }

    public boolean getGPS_DATA(MclVariant var) {

        var.Set(getGpsData(lastGpsLocation));
        return true;
    }

    private String getGpsData(Location lastKnownLocation) {
        StringBuilder sb = new StringBuilder();

        if (lastKnownLocation == null) {
            sb.append("N;;;?;;;;;;;;;;;;;;;");
        } else {
            sb.append(BestLocationProvider.tooOld(lastKnownLocation) ? "N" : "Y").append(";");
            sb.append(";;");
            sb.append("?;");
            sb.append(NamedVariableProvider.getInstance().getGpsLocationRefreshRate()).append(";");
            sb.append(BestLocationProvider.getLastGpsLocationDate(lastKnownLocation)).append(";");
            sb.append(GPSPOS_FORMAT.format(lastKnownLocation.getLatitude())).append(";");
            sb.append(GPSPOS_FORMAT.format(lastKnownLocation.getLongitude())).append(";");
            if (lastKnownLocation.hasSpeed()) {
                sb.append(GPSSPEED_FORMAT.format(lastKnownLocation.getSpeed() * 1.943844)).append(";");
                sb.append(GPSSPEED_FORMAT.format(lastKnownLocation.getSpeed() * 3.6)).append(";");
                sb.append(GPSSPEED_FORMAT.format(lastKnownLocation.getSpeed() * 3.6 * 0.621371)).append(";");
            } else {
                sb.append(";;;");
            }

            if (lastKnownLocation.hasBearing()) {
                sb.append(lastKnownLocation.getBearing()).append(";");
                sb.append(bearToDirection(lastKnownLocation.getBearing())).append(";");
            } else {
                sb.append(";;");
            }
            sb.append(gpsMagVar != null && !gpsMagVar.equals("?") ? gpsMagVar + ";" : ";");
            sb.append(lastKnownLocation.getExtras().getInt("satellites", -1)).append(";");
            sb.append(BestLocationProvider.getSatelliteCount());

        }
        return sb.toString();
    }

    public boolean getGPS_ALTITUDE(MclVariant var) {

        var.Set(gpsAltitude);
        return true;
    }

    public boolean getLOCATION_LONGITUDE(MclVariant var) {

        var.Set(locationLongitude);
        return true;
    }

    public boolean getLOCATION_LATITUDE(MclVariant var) {

        var.Set(locationLatitude);
        return true;
    }

    public boolean getLOCATION_ALTITUDE(MclVariant var) {

        var.Set(locationAltitude);
        return true;
    }

    public boolean getGPS_PROVIDER(MclVariant var) {

        var.Set(gpsProvider);
        return true;
    }

    public boolean getLOCATION_PROVIDER(MclVariant var) {

        var.Set(locationProvider);
        return true;
    }

    /**
     * A "?" value is ignored so the last known direction survives updates that lack one; only
     * tooOld writes "?" into the field directly.
     */
    public void setGpsDirection(String gpsDirection) {
        if ("?".equals(gpsDirection))
            return;
        this.gpsDirection = gpsDirection;
    }

    /**
     * Like setGpsDirection, a "?" value is ignored and the previous compass value is kept.
     */
    public void setGpsCompass(String gpsCompass) {
        if ("?".equals(gpsCompass))
            return;
        this.gpsCompass = gpsCompass;
    }

    /**
     * A "?" value is ignored and the previous magnetic variation is kept.
     */
    public void setGpsMagVar(String gpsMagVar) {
        if ("?".equals(gpsMagVar))
            return;
        this.gpsMagVar = gpsMagVar;
    }

    public boolean getGPS_COMPASS(MclVariant var) {

        var.Set(gpsCompass);
        return true;
    }

    public boolean getGPS_DIRECTION(MclVariant var) {

        var.Set(gpsDirection);
        return true;
    }

    public boolean getGPS_MAGVAR(MclVariant var) {

        var.Set(gpsMagVar);
        return true;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    /**
     * Each new fix pushes the stale deadline to now plus the GPS refresh rate. With a rate of
     * 15000 and a call at t=1000, tooOld stays fresh until 16000.
     */
    public void setGpsTimeMillis(long gpsTimeMillis) {
        this.gpsTimeMillis = gpsTimeMillis;
        gpsMaxTimeInSystemTime = System.currentTimeMillis() + gpsLocationRefreshRate;
    }

    public void setGpsSatView(int gpsSatView) {
        this.gpsSatView = gpsSatView;
    }

    public void setGpsSatCountInFix(int gpsSatCountInFix) {
        this.gpsSatCountInFix = gpsSatCountInFix;
    }

    public void setGpsSpeedMph(String gpsSpeedMph) {
        this.gpsSpeedMph = gpsSpeedMph;
    }

    public void setGpsSpeedKph(String gpsSpeedKph) {
        this.gpsSpeedKph = gpsSpeedKph;
    }

    public void setGpsSpeedKnt(String gpsSpeedKnt) {
        this.gpsSpeedKnt = gpsSpeedKnt;
    }

    public void setGpsProvider(String gpsProvider) {
        this.gpsProvider = gpsProvider;
    }

    public boolean getGPS_SPEED_Knt(MclVariant var) {

        var.Set(gpsSpeedKnt);
        return true;
    }

    public boolean getGPS_SPEED_Kph(MclVariant var) {

        var.Set(gpsSpeedKph);
        return true;
    }

    public boolean getGPS_SPEED_Mph(MclVariant var) {

        var.Set(gpsSpeedMph);
        return true;
    }

    /**
     * Reports 0 satellites while the fix is stale, and like GPS_VALID it may clear the cached
     * fields through tooOld.
     */
    public boolean getGPS_SATCOUNT(MclVariant var) {

        var.Set(tooOld() ? 0L : gpsSatCountInFix);
        return true;
    }

    /**
     * Reports the satellite count only while GPS is running and "?" otherwise, so the variant
     * holds a number in one case and a string in the other.
     */
    public boolean getGPS_SATVIEW(MclVariant var) {

        if (isGpsRunning())
            var.Set(gpsSatView);
        else
            var.Set("?");

        return true;
    }

    public boolean getGPS_UTIME(MclVariant var) {

        var.Set(gpsTime);
        return true;
    }

    /**
     * A negative age from BestLocationProvider, for example when no fix exists, is shown as "?";
     * any exception while setting the variant is logged and reported as false.
     */
    public boolean getGPS_AGE(MclVariant var) {

        long age = BestLocationProvider.getLastGpsLocationAge(lastGpsLocation);
        try {
            var.Set(age < 0 ? "?" : ("" + age));
        } catch (Exception e) {
            Log.e("MclDroidJava - GPS_AGE", e.getMessage(), e);
            return false;
        }
        return true;
    }


    /**
     * Maps RSSI linearly onto 0 to 100: -100 dBm or below gives 0, -50 dBm or above gives 100, and
     * values in between give 2 times (rssi + 100), so -75 dBm gives 50.
     */
    public boolean getWIFI_RSSI_PERCENT(MclVariant var) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }
        int rssi = wifiInfo.getRssi();

        int level = 0;
        if (rssi <= -100) {
            level = 0;
        } else if (rssi >= -50) {
            level = 100;
        } else {
            level = 2 * (rssi + 100);
        }

        if (level > 0 && level < 100) {
            int halfLevel = level / 2;
        }

        var.Set(level);
        return true;
    }

    /**
     * Raw RSSI in dBm from the current Wi-Fi connection info; false only when there is no
     * connection info at all.
     */
    public boolean getWIFI_RSSI_DBM(MclVariant var) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }

        var.Set(wifiInfo.getRssi());
        return true;
    }

    public boolean getSYS_USN(MclVariant var) {
        var.Set(SYS_USN);
        return true;
    }

    public String getDeviceUsn() {
        return SYS_USN;
    }

    public String getSYS_OEM_PLATFORM() {
        return SYS_OEM_PLATFORM;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean getSYS_OS_VER(MclVariant var) {

        var.Set(SYS_OS_VER);
        return true;
    }

    public boolean getSYS_OS_TYPE(MclVariant var) {

        var.Set(SYS_OS_TYPE);
        return true;
    }

    public boolean getSYS_MANUFACTURER(MclVariant var) {

        var.Set(SYS_MANUFACTURER);

        return true;
    }

    /**
     * Static read of the stored device name from shared preferences; it does not need the
     * singleton.
     */
    public static String getSYS_ID_NAME() {
        return MclSharedPreferences.getSysIdName();
    }

    public boolean getSYS_OEM_PLATFORM(MclVariant var) {

        var.Set(SYS_OEM_PLATFORM);

        return true;
    }

    public boolean getSYS_FIRMWARE_VER(MclVariant var) {

        var.Set(SYS_FIRMWARE_VER);

        return true;
    }

    public boolean getSYS_ESN(MclVariant var) {

        var.Set(SYS_ESN);
        return true;
    }

    public String getSysEsn() {
        return SYS_ESN;
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, so nothing stays
     * registered. The result is level divided by scale as a percentage, truncated: level 150 of
     * scale 200 gives 75. A level above the scale gives "?".
     */
    public boolean getPOWER_BATTERY_LEVEL(MclVariant var) {


        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
        if (level > scale) {
            var.Set("?");
        } else {
            var.Set((int) (((float) level / scale) * 100));
        }

        return true;
    }

    /**
     * The real-time battery level uses the same sticky-intent reading as POWER_BATTERY_LEVEL.
     */
    public boolean getPOWER_BATTERY_LEVEL_RT(MclVariant var) {
        return getPOWER_BATTERY_LEVEL(var);
    }

    /**
     * Any non-zero plugged value, whether AC, USB or another source, reports 1, and 0 means
     * running on battery.
     */
    public boolean getPOWER_SOURCE_RT(MclVariant var) {


        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        var.Set(status == 0 ? 0L : 1L);
        return true;
    }

    public boolean getBATT_SERIAL_NUMBER(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getBatterySerialNumber());
        return true;
    }

    public boolean getBATT_CHARGE_CYCLES(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getBatteryChargeCycles());
        return true;
    }

    public boolean getBATT_DATE(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getBatteryManufacturingDate());
        return true;
    }

    public boolean getBATT_STATE_HEALTH(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getBatteryHealth());
        return true;
    }

    /**
     * Returns the battery technology string from the sticky battery intent, or "" when the extra
     * is absent.
     */
    public boolean getBATT_CHEM_TYPE(MclVariant var) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
        String data = batteryStatus.getStringExtra("technology");

        var.Set(data == null ? "" : data);
        return true;
    }

    /**
     * Reports 0 on battery and 1 for AC or USB power; any other plugged value leaves the variant
     * as it was and still returns true.
     */
    public boolean getPOWER_SOURCE(MclVariant var) {


        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
        int plug = batteryStatus.getIntExtra("plugged", 0);

        if (plug == 0) {
            var.Set(0L);
        } else if (plug == BatteryManager.BATTERY_PLUGGED_AC) {
            var.Set(1L);
        } else if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
            var.Set(1L);
        }
        return true;
    }

    /**
     * Returns the display name of the connection type classified by getConnectionType.
     */
    public boolean getNET_CONNECTION_TYPE(MclVariant var) {


        var.Set(getConnectionType().getDisplayName());
        return true;
    }

    /**
     * On Wi-Fi, RSSI is bucketed into six levels, 0 to 5, by WifiManager.calculateSignalLevel. On
     * any other connection, including none, the cellular helper's level is used, and a failure
     * there is logged and reported as 0.
     */
    public boolean getNET_CONNECTION_LEVEL(MclVariant var) {
        int connectionLevel = 0;
        if (getConnectionType() == ConnectionType.Wireless) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                connectionLevel = 0;
            } else {
                int num = 6;
                connectionLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), num);
            }
        } else {
            try {
                connectionLevel = cellularSignalHelper.getSignalStrengthLeveleke();
            } catch (CellularSignalHelper.SignalStrengthNotFoundException e) {
                Log.e("MclDroidJava", "Cannot retrieve signal strength");
            }
        }
        return var.Set(connectionLevel);
    }

    /**
     * "Y" only when an active network exists and reports itself connected.
     */
    public boolean getNET_CONNECTION(MclVariant var) {


        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();

        var.Set(activeNetwork != null && activeNetwork.isConnected() ? "Y"
                : "N");
        return true;
    }

    /**
     * Removes the surrounding quotes that Android puts around SSIDs, so "MyNet" in quotes is
     * returned as MyNet.
     */
    public boolean getWIFI_SSID(MclVariant var) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }

        var.Set(StringUtil.removeSurroundingQuotes(wifiInfo.getSSID()));
        return true;
    }

    public boolean getWIFI_MAC(MclVariant var) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }

        var.Set(wifiInfo.getMacAddress());
        return true;
    }

    public boolean getWIFI_BSSID(MclVariant var) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }

        var.Set(wifiInfo.getBSSID());
        return true;
    }

    public boolean getNET_IP_V4(MclVariant var) {
        var.Set(Connectivity.getIPAddress(true));
        return true;
    }

    public boolean getNET_WLAN_IP_V4(MclVariant var) {


        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        var.Set(wifiInfo == null ? "" : intToIp(wifiInfo.getIpAddress()));
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean getBLUETOOTH_MAC(MclVariant var) {
        var.Set(getBluetoothMacAddress());
        return true;
    }

    /**
     * Chooses the lookup by SDK level: below 19 the default adapter, from 19 to 22 the
     * BluetoothManager's adapter, from 26 the "bluetooth_address" secure setting, and for 23 to 25
     * reflection on the adapter's internal "mService" object and its getAddress method. A missing
     * adapter or a failed reflective step gives "N/A", and a missing setting gives "!".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public String getBluetoothMacAddress() {
        String bluetoothMacAddress;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothMacAddress = bluetoothAdapter.getAddress();
            } else {
                bluetoothMacAddress = "N/A";
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
                bluetoothMacAddress = bluetoothManager.getAdapter().getAddress();
            } else {
                bluetoothMacAddress = "N/A";
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bluetoothMacAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            if (bluetoothMacAddress == null) {
                bluetoothMacAddress = "!";
            }
        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return "N/A";
            }
            Field mServiceField = null;
            try {
                mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
                mServiceField.setAccessible(true);

                Object btManagerService = mServiceField.get(mBluetoothAdapter);

                if (btManagerService != null) {
                    bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
                } else {
                    bluetoothMacAddress = "N/A";
                }
            } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                bluetoothMacAddress = "N/A";
            }
        }
        return bluetoothMacAddress;
    }


    /**
     * The adapter is obtained the same way as in setBLUETOOTH_ENABLED; "!" means no adapter,
     * otherwise the variant holds the enabled flag.
     */
    public boolean getBLUETOOTH_ENABLED(MclVariant var) {
        BluetoothAdapter bluetoothAdapter = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        if (bluetoothAdapter == null) {
            var.Set("!");
        } else {
            var.Set(bluetoothAdapter.isEnabled());
        }
        return true;
    }

    /**
     * The result of enable or disable is not checked, so true is returned even when the change is
     * refused or there is no adapter.
     */
    public boolean setBLUETOOTH_ENABLED(MclVariant var) {
        BluetoothAdapter bluetoothAdapter = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        if (bluetoothAdapter != null) {
            if (var.GetAsBool()) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
        return true;
    }

    /**
     * Returns false when there is no default adapter or when it reports no name.
     */
    public boolean getBLUETOOTH_NAME(MclVariant var) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }

        String bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
        if (bluetoothName == null) {
            return false;
        }
        var.Set(bluetoothName);
        return true;
    }

    /**
     * Returns the adapter's own result for the rename, or false when there is no default adapter.
     */
    public boolean setBLUETOOTH_NAME(MclVariant var) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter().setName(var.GetAsIMclString());
    }


    /**
     * Screen size, DPI and orientation come from AppDimension's stored values rather than from a
     * fresh query to the system.
     */
    public boolean getSCREEN_WIDTH(MclVariant var) {
        var.Set(AppDimension.nativeSystemWidth);
        return true;
    }

    public boolean getSCREEN_HEIGHT(MclVariant var) {
        var.Set(AppDimension.nativeSystemHeight);
        return true;
    }

    public boolean getSCREEN_DPI(MclVariant var) {
        var.Set(AppDimension.deviceDpi);
        return true;
    }

    public boolean getSCREEN_BRIGHTNESS(MclVariant var) {
        var.Set(getSCREEN_BRIGHTNESS());
        return true;
    }

    public boolean getSCREEN_ORIENTATION(MclVariant var) {
        var.Set(AppDimension.nativeSystemOrientation);
        return true;
    }


    /**
     * Delegates to the app manager's version string and always reports success.
     */
    public boolean getSYS_KNOX_VER(MclVariant var) {
        var.Set(AbstractAppManager.getManager().getKnoxVersion());
        return true;
    }

    public static String getKnoxVersion() {
        return AbstractAppManager.getManager().getKnoxVersion();
    }

    public int getSCREEN_BRIGHTNESS() {
        return SCREEN_BRIGHTNESS;
    }

    /**
     * Accepts only 0 to 5 and returns false without changing anything outside that range; a value
     * that cannot be read falls back to 5. Only the brightness mode setting is written: 0 selects
     * manual mode and 1 to 5 select automatic mode, and the level itself is only stored in the
     * field. The return value is whether the settings write succeeded.
     */
    public boolean setSCREEN_BRIGHTNESS(MclVariant var) {
        Log.d("MclDebug", "setSCREEN_BRIGHTNESS");
        long newValue = safeGetAsLong(var, 5, "SCREEN_BRIGHTNESS");
        if (newValue < 0 || newValue > 5) {
            return false;
        }
        SCREEN_BRIGHTNESS = (int) newValue;
        Context context = MclAndroidApplication.getAppContext();
        int mode = SCREEN_BRIGHTNESS == 0 ? 0 : 1;
        boolean res = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        Log.d("MclDebug", "Settings.System.putInt(" + Boolean.toString(res) + ") >> " + Integer.toString(mode) + ", " + Integer.toString(SCREEN_BRIGHTNESS));
        return res;
    }

    /**
     * Both backlight timeouts are always reported as "?".
     */
    public boolean getSCREEN_BACKLIGHT_TIMEOUT_AC(MclVariant var) {
        var.Set("?");
        return true;
    }

    public boolean getSCREEN_BACKLIGHT_TIMEOUT_BATT(MclVariant var) {
        var.Set("?");
        return true;
    }

    /**
     * Converts the screen-off timeout from milliseconds to whole seconds, so 60000 gives 60; "!"
     * is returned when the setting does not exist.
     */
    public boolean getPOWER_SUSPEND_TIMEOUT(MclVariant var) {
        try {
            var.Set(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) / 1000);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("MclDroidJava", "Error while computing screen off timeout");
            var.Set("!");
        }
        return true;
    }

    public boolean getSYS_DISK_FREE_SPACE(MclVariant var) {
        var.Set(getFreeSpace());
        return true;
    }

    /**
     * Free bytes on the volume holding the base directory. Before SDK 18 the block count is cast
     * to long before multiplying so that the product of the two ints cannot overflow.
     */
    private long getFreeSpace() {

        StatFs fs = new StatFs(FileUtils.getMclBaseDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } else {
            return (long) fs.getAvailableBlocks() * fs.getBlockSize();
        }
    }

    /**
     * True only for a connected mobile network whose subtype getConnectionType puts in the ThirdG
     * bucket.
     */
    public boolean isConnected3G() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && getConnectionType() == ConnectionType.ThirdG;

    }

    /**
     * Only the LTE subtype counts as 4G here.
     */
    public boolean isConnected4G() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;

    }

    public boolean isConnectedWifi() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

    }

    public boolean isConnectedEthernet() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && ConnectivityManager.TYPE_ETHERNET == activeNetwork.getType();

    }

    public boolean isConnectedGPRS() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS;
    }

    public boolean isConnectedEdge() {

        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE;
    }

    /**
     * Produces at most one record, "ssid,ip,netmask,gateway,mac;", or an empty string when the
     * Wi-Fi manager has no DHCP info. The IP comes from Connectivity.getIPAddress, not from the
     * DHCP info.
     */
    public boolean getNET_WLAN_IPCONFIG(MclVariant var) {
        StringBuilder sb = new StringBuilder();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            sb.append(Connectivity.getWifiSSID()).append(",")
                    .append(Connectivity.getIPAddress(true)).append(",")
                    .append(intToIp(dhcpInfo.netmask)).append(",")
                    .append(intToIp(dhcpInfo.gateway)).append(",")
                    .append(wifiInfo == null ? "" : wifiInfo.getMacAddress()).append(";");
        }

        var.Set(sb.toString());
        return true;
    }

    /**
     * Produces one "name,ip,mask,gateway,mac;" record for each interface that is up and not
     * loopback, using the first non-loopback IPv4 address of each. The gateway is always the Wi-Fi
     * DHCP gateway, whatever the adapter. Any exception logs and returns false with the variant
     * untouched.
     */
    public boolean getNET_ADAPTERS_IPCONFIG(MclVariant var) {
        StringBuilder sb = new StringBuilder();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                if (!ni.isLoopback() && ni.isUp()) {
                    // num counts the addresses visited so far, and the same position is then read
                    // from getInterfaceAddresses to get the prefix length for the mask.
                    int num = -1;
                    for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        num++;
                        InetAddress address = enumIpAddr.nextElement();
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            sb.append(ni.getName()).append(",")
                                    .append(address.getHostAddress()).append(",")
                                    .append(subnetMask(ni.getInterfaceAddresses().get(num).getNetworkPrefixLength(), address)).append(",")
                                    .append(dhcpInfo == null ? "" : intToIp(dhcpInfo.gateway)).append(",")
                                    .append(getHexString(ni.getHardwareAddress())).append(";");
                            // Only the first matching IPv4 address of each interface is reported.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("MclDroidJava", ex.toString());
            return false;
        }
        var.Set(sb.toString());

        Log.d("MclDroidJava", "value for NET_ADAPTERS_IPCONFIG is " + sb.toString());
        return true;
    }

    private static String subnetMask(short mask, InetAddress ip) {
        if (ip instanceof Inet4Address) {
            int maskBits = (-1) << (32 - mask);
            try {
                return bytesToIp(new byte[]{(byte) (maskBits >>> 24), (byte) ((maskBits >> 16) & 0xFF), (byte) ((maskBits >> 8) & 0xFF), (byte) (maskBits & 0xFF)});
            } catch (Exception e) {
            }
            return "";
        }
        // Non-IPv4 addresses get a backslash followed by the prefix length, for example "\64".
        return "\\" + mask;
    }

    /**
     * Parses MCL_SCAN_DECODE_TIME as milliseconds, keeping 100 when the text is not a number.
     */
    public double getScanBeepDuration() {
        double decodeTime = 100;
        try {
            decodeTime = Double.valueOf(MCL_SCAN_DECODE_TIME);
        } catch (NumberFormatException e) {
        }

        return decodeTime;
    }

    /**
     * Plays a beep in background mode for the decode-time duration, truncated to an int; a
     * duration of 0 or less plays nothing.
     */
    public void playScanBeep() {
        if (getScanBeepDuration() > 0) {
            MclEngineProxy.GetAudioService().Beep(3000, (int) getScanBeepDuration(), 1, IMclAudioService.PlayBeepMode.pbmBackground);

        }
    }

    /**
     * Returns "" when no user is logged in or when the engine has no value for the name, so
     * callers never receive null.
     */
    public String getOperatorVariableValue(String varName) {
        if (!isLogged()) {
            return "";
        }
        String v = MclEngineProxy.GetNamedVariable(varName);
        return v == null ? "" : v;
    }

    /**
     * Passes the variant as text to the engine and returns its result.
     */
    public boolean setOperatorVariableValue(String varName, MclVariant var) {
        return MclEngineProxy.SetNamedVariable(varName, var.GetAsIMclString());
    }

    /**
     * GSM_RSSI and PHONE_RSSI both report the cellular helper's dBm value; false when the helper
     * cannot find a signal strength.
     */
    public boolean getGSM_RSSI(MclVariant var) {
        return getPhone_RSSI(var);
    }

    public boolean getPhone_RSSI(MclVariant var) {
        try {
            return var.Set(cellularSignalHelper.getDbmLevel());
        } catch (CellularSignalHelper.SignalStrengthNotFoundException e) {
            Log.e("MclDroidJava", "Cannot find signal strength");
            return false;
        }
    }

    public boolean getPHONE_SIGNAL_STRENGTH(MclVariant var) {
        return getGSM_SIGNAL_STRENGTH(var);
    }

    /**
     * Signal strength as a percentage from the cellular helper; a lookup failure is logged and
     * reported as false.
     */
    public boolean getGSM_SIGNAL_STRENGTH(MclVariant var) {
        int percents;
        try {
            percents = cellularSignalHelper.getSignalStrengthPercent();
        } catch (CellularSignalHelper.SignalStrengthNotFoundException e) {
            Log.e("MclDroidJava", "Cannot retrieve signal strength");
            return false;
        }
        return var.Set(percents);
    }

    /**
     * Only GSM phones report the SIM serial; other phone types give "?", and an absent SIM or a
     * null serial gives "!".
     */
    public boolean getPHONE_ICCID(MclVariant var) {
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                return var.Set("!");
            }

            String simSerialNumber = telephonyManager.getSimSerialNumber();
            return var.Set(simSerialNumber == null ? "!" : simSerialNumber);
        }

        return var.Set("?");
    }

    /**
     * Only GSM phones report the device id; other phone types give "?" and a null id gives "!".
     */
    public boolean getPHONE_IMEI(MclVariant var) {
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            String deviceId = telephonyManager.getDeviceId();
            return var.Set(deviceId == null ? "!" : deviceId);
        }
        return var.Set("?");
    }

    /**
     * Only GSM phones report the subscriber id; other phone types give "?", and an absent SIM or a
     * null id gives "!".
     */
    public boolean getPHONE_IMSI(MclVariant var) {
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                return var.Set("!");
            }

            String subscriberId = telephonyManager.getSubscriberId();
            return var.Set(subscriberId == null ? "!" : subscriberId);
        }
        return var.Set("?");
    }

    /**
     * Nine entries with "N" repeated at the end, so bearings close to 360 degrees map back to
     * north.
     */
    private static String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};

    /**
     * Splits the circle into 22.5-degree steps, adds one and halves, which centres each of the
     * eight directions on its heading: 0 gives index 0, "N"; 22.5 gives 2/2 = 1, "NE"; 359 gives
     * 16/2 = 8, "N".
     */
    static String bearToDirection(float bearing) {
        int dir = (int) (bearing / 22.5f) + 1;
        dir = dir / 2;
        return dirs[dir];
    }

    /**
     * Buckets RSSI into 0 to 5 using fixed dBm limits: -100 or below gives 0, -70 gives 3, and
     * above -56 gives 5; no connection info gives 0.
     */
    private int getWifiStrength() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 0;
        }
        int rssi = wifiInfo.getRssi();
        int strength = 0;
        if (rssi <= -100)
            strength = 0;
        else if (rssi <= -88)
            strength = 1;
        else if (rssi <= -77)
            strength = 2;
        else if (rssi <= -66)
            strength = 3;
        else if (rssi <= -56)
            strength = 4;
        else
            strength = 5;

        return strength;
    }


    public void setMCL_SCAN_LAST_AIM(String mCL_SCAN_LAST_AIM) {
        MCL_SCAN_LAST_AIM = mCL_SCAN_LAST_AIM;
    }

    public void setMCL_SCAN_LAST_DATA(String mCL_SCAN_LAST_DATA) {
        MCL_SCAN_LAST_DATA = mCL_SCAN_LAST_DATA;
    }

    public void setMCL_SCAN_LAST_TYPE(String mCL_SCAN_LAST_TYPE) {
        MCL_SCAN_LAST_TYPE = mCL_SCAN_LAST_TYPE;
    }

    /**
     * Plain setter that skips the null check; the MclVariant overload returns false when the text
     * is null.
     */
    public void setMCL_SCAN_DECODE_TIME(String mCL_SCAN_DECODE_TIME) {
        MCL_SCAN_DECODE_TIME = mCL_SCAN_DECODE_TIME;
    }

    public boolean setMCL_SCAN_DECODE_TIME(MclVariant var) {

        MCL_SCAN_DECODE_TIME = var.GetAsIMclString();
        return MCL_SCAN_DECODE_TIME != null;
    }

    public boolean getMCL_SCAN_LAST_AIM(MclVariant var) {
        var.Set(MCL_SCAN_LAST_AIM);
        return true;
    }

    public boolean getMCL_SCAN_LAST_DATA(MclVariant var) {
        var.Set(MCL_SCAN_LAST_DATA);
        return true;
    }

    public boolean getMCL_SCAN_LAST_TYPE(MclVariant var) {
        var.Set(MCL_SCAN_LAST_TYPE);
        return true;
    }

    public boolean getMCL_SCAN_DECODE_TIME(MclVariant var) {
        var.Set(MCL_SCAN_DECODE_TIME);
        return true;
    }

    /**
     * "y" or "Y" stores "Y", and any other text stores "N".
     */
    public boolean setMCL_REMOTE_SESSION(MclVariant var) {
        MCL_REMOTE_SESSION = var.GetAsIMclString().equalsIgnoreCase("Y") ? "Y" : "N";
        return true;
    }

    public boolean getMCL_REMOTE_SESSION(MclVariant var) {
        var.Set(MCL_REMOTE_SESSION);
        return true;
    }

    public boolean getSCAN_TRIGGERMODE(MclVariant var) {
        var.Set(SCAN_TRIGGERMODE ? "H" : "S");
        return true;
    }

    /**
     * Only the first character decides: "H" or "h" selects H mode, and everything else selects S
     * mode.
     */
    public boolean setSCAN_TRIGGERMODE(MclVariant var) {
        char v = var.GetAsByte();
        SCAN_TRIGGERMODE = v == 'H' || v == 'h';
        return true;
    }

    public boolean isSCAN_TRIGGERMODE() {
        return SCAN_TRIGGERMODE;
    }

    /**
     * A distance older than 2000 ms reads as 0 with false; a fresher one is returned with true.
     */
    public boolean getRFID_LOC_DIST(MclVariant var) {
        if (System.currentTimeMillis() - rfidTagLocateTimestamp > 2000) {
            var.Set(0L);
            return false;
        } else {
            var.Set(rfidTagLocateDistance);
            return true;
        }
    }

    /**
     * Same 2000 ms freshness rule as the variant getter, returning 0 when stale.
     */
    public int getRFID_LOC_DIST() {
        if (System.currentTimeMillis() - rfidTagLocateTimestamp > 2000) {
            return 0;
        } else {
            return rfidTagLocateDistance;
        }
    }

    /**
     * The timestamp must be wall-clock milliseconds, because the getters compare it with
     * System.currentTimeMillis.
     */
    public void setRFID_LOCATE_DIST(int rfidTagLocateDistance, long rfidTagLocateTimestamp) {
        this.rfidTagLocateDistance = rfidTagLocateDistance;
        this.rfidTagLocateTimestamp = rfidTagLocateTimestamp;
    }

    public boolean getRFID_POWER_ANTENNA(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getConfiguredAntennaPower());
        return true;
    }

    public boolean setRFID_POWER_ANTENNA(MclVariant var) {
        // The antenna power is set from the value read as a boolean; false when no RFID addon is
        // attached.
        return rfidAddonSystemVariable != null ? rfidAddonSystemVariable.setConfiguredAntennaPower(var.GetAsBool()) : false;
    }

    public void setRfidAddonSystemVariable(IRfidAddonSystemVariable rfidAddonSystemVariable) {
        this.rfidAddonSystemVariable = rfidAddonSystemVariable;
    }

    /**
     * False when no addon is attached, otherwise the addon's reader-connected flag; the call
     * always reports success.
     */
    public boolean getRFID_CONNECTED(MclVariant var) {
        var.Set(rfidAddonSystemVariable != null && rfidAddonSystemVariable.isReaderConnected());
        return true;
    }

    public boolean getRFID_REGULATORY_REGION(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        String regulatoryRegion = rfidAddonSystemVariable.getConfiguredRegulatoryRegion();
        var.Set(regulatoryRegion == null ? "!" : regulatoryRegion);
        return true;
    }

    public boolean getRFID_CHANNELS(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        // An empty channel array gives "!", and otherwise the list is formatted like "[1, 2, 3]".
        String[] channels = rfidAddonSystemVariable.getConfiguredChannels();
        if (channels.length == 0) {
            var.Set("!");
        } else {
            var.Set(Arrays.toString(channels));
        }
        return true;
    }

    public boolean getRFID_SN(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getSerialNumber());
        return true;
    }

    public boolean getRFID_MODEL(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getModelName());
        return true;
    }

    public boolean getRFID_FW_VER(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getFirmwareVersion());
        return true;
    }

    public boolean getRFID_BTADDRESS(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getBluetoothAddress());
        return true;
    }

    public boolean getRFID_BATTERY_LEVEL(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.getBatteryLevel());
        return true;
    }

    public boolean getRFID_BATTERY_POWER(MclVariant var) {
        if (rfidAddonSystemVariable == null) {
            return false;
        }
        var.Set(rfidAddonSystemVariable.isCharging());
        return true;
    }


    public int getSerialScannerState() {
        return serialScannerState;
    }

    public boolean isScanToPair() {
        return isScanToPair;
    }

    /**
     * Both values are updated together so readers see a matching state and scan-to-pair flag.
     */
    public void setSerialScannerState(int serialScannerState, boolean isScanToPair) {
        this.serialScannerState = serialScannerState;
        this.isScanToPair = isScanToPair;
    }

    public boolean getSERIAL_SCANNER_STATE(MclVariant var) {
        var.Set(serialScannerState);
        return true;
    }

    /**
     * "?" when no camera config is current, otherwise the current config's file extension.
     */
    public boolean getCAMERA_EXTENSION(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            var.Set("?");
            return true;
        }
        var.Set(getCurrentCameraConfig().getExtension());
        return true;
    }

    /**
     * Trims the text, uses ".jpg" when it is empty and adds a leading dot when missing, so " png "
     * becomes ".png". With no current camera the value is dropped but true is still returned.
     */
    public boolean setCAMERA_EXTENSION(MclVariant var) {
        String ext = var.GetAsIMclString();
        if (ext == null) {
            return false;
        }
        ext = ext.trim();
        if (ext.isEmpty()) {
            ext = ".jpg";
        }
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        if (getCurrentCameraConfig() == null) {
            return true;
        }

        getCurrentCameraConfig().setExtension(ext);
        return true;
    }

    public String getCAMERA_EXTENSION() {
        if (getCurrentCameraConfig() == null) {
            return "?";
        }

        return getCurrentCameraConfig().getExtension();
    }

    public boolean getCAMERA_NAME(MclVariant var) {
        var.Set(CAMERA_NAME);
        return true;
    }

    /**
     * An unknown name switches to the first probed camera instead of failing. When no camera
     * exists, the requested name is stored anyway, and getCurrentCameraConfig then returns null.
     */
    public boolean setCAMERA_NAME(MclVariant var) {
        String name = var.GetAsIMclString();
        if (name == null) {
            return false;
        }

        if (cameraConfigs.get(name) == null) {
            CAMERA_NAME = cameraConfigs.size() == 0 ? "" : cameraConfigs.values().iterator().next().name;
            if (CAMERA_NAME == null || CAMERA_NAME.length() == 0) {
                CAMERA_NAME = name;
            }
        } else {
            CAMERA_NAME = name;
        }
        return true;
    }

    public boolean getCAMERA_LIST(MclVariant var) {
        var.Set(CAMERA_LIST);
        return true;
    }

    /**
     * Serializes _hardwareInfo to JSON, for example {"cameras":{"REAR":{...}}}. Any failure is
     * logged, the variant is set to "ERROR" and true is still returned.
     */
    public boolean getHARDWARE_INFO(MclVariant var) {

        try {
            String jsonData = mapper.writeValueAsString(_hardwareInfo);
            Log.d("getHARDWARE_INFO", jsonData);
            var.Set(jsonData);
        } catch (Throwable e) {
            Log.e("MclDroidJava", e.getMessage(), e);
            var.Set("ERROR");
        }
        return true;
    }

    /**
     * "?" when there is no current camera, otherwise its autofocus flag.
     */
    public boolean getCAMERA_OPTION_AUTOFOCUS(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            var.Set("?");
            return true;
        }
        var.Set(getCurrentCameraConfig().isAutofocus());
        return true;
    }


    /**
     * A value that cannot be read as a boolean turns autofocus on; with no current camera the call
     * does nothing and reports success.
     */
    public boolean setCAMERA_OPTION_AUTOFOCUS(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            return true;
        }

        boolean af = safeGetAsBool(var, true, "CAMERA_OPTION_AUTOFOCUS");
        getCurrentCameraConfig().setAutofocus(af);

        return true;
    }

    /**
     * Reduces the stored JPEG quality to three levels: up to 50 gives 1, up to 75 gives 2,
     * anything higher gives 3. The default quality of 2 therefore reads as level 1.
     */
    public boolean getCAMERA_OPTION_QUALITY(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            var.Set("?");
            return true;
        }
        int quality = getCurrentCameraConfig().getQuality();
        if (quality <= 50) {
            var.Set(1L);
        } else if (quality <= 75) {
            var.Set(2L);
        } else {
            var.Set(3L);
        }
        return true;
    }

    /**
     * Accepts a percentage such as "80%", stored as 80, or a level "1", "2" or "3", stored as 50,
     * 75 or 100; any other text stores 100. Setting "2" stores 75, which getCAMERA_OPTION_QUALITY
     * reads back as level 2.
     */
    public boolean setCAMERA_OPTION_QUALITY(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            return true;
        }

        String qualityValue = var.GetAsIMclString();
        if (qualityValue == null) {
            return false;
        }

        int quality;
        if (qualityValue.charAt(qualityValue.length() - 1) == '%') {
            quality = Integer.parseInt(qualityValue.substring(0, qualityValue.length() - 1));
        } else if (qualityValue.equals("3")) {
            quality = 100;
        } else if (qualityValue.equals("2")) {
            quality = 75;
        } else if (qualityValue.equals("1")) {
            quality = 50;
        } else {
            quality = 100;
        }

        getCurrentCameraConfig().setQuality(quality);

        return true;
    }

    public boolean getCAMERA_RESOLUTION(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            var.Set("?");
            return true;
        }
        var.Set(getCurrentCameraConfig().getResolution());
        return true;
    }

    public String getCAMERA_RESOLUTION() {
        if (getCurrentCameraConfig() == null) {
            return "?";
        }
        return getCurrentCameraConfig().getResolution();
    }

    /**
     * Passes the text to CameraConfig.setResolution and returns its result; with no current camera
     * it returns true without changing anything.
     */
    public boolean setCAMERA_RESOLUTION(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            return true;
        }
        String res = var.GetAsIMclString();
        if (res == null) {
            return false;
        }
        return getCurrentCameraConfig().setResolution(res);
    }

    public boolean getCAMERA_OPTION_FLASH(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            var.Set("?");
            return true;
        }
        var.Set(getCurrentCameraConfig().getFlashMode());
        return true;
    }

    /**
     * A value that cannot be read falls back to "N". The explicitFlash flag is set so that
     * isExplicitFlash reports the flash mode was chosen through this variable rather than left at
     * its default "X".
     */
    public boolean setCAMERA_OPTION_FLASH(MclVariant var) {
        if (getCurrentCameraConfig() == null) {
            return true;
        }

        String flashMode = safeGetAsString(var, "N", "CAMERA_OPTION_FLASH");
        if (flashMode == null) {
            return false;
        }
        getCurrentCameraConfig().setFlashMode(flashMode);
        getCurrentCameraConfig().explicitFlash = true;

        return true;
    }

    /**
     * With CAMERA_NAME null the first probed config is current, or null when there is none;
     * otherwise the config is looked up by name and is null for a name that is not a key.
     */
    public CameraConfig getCurrentCameraConfig() {
        return CAMERA_NAME == null ? (cameraConfigs.size() == 0 ? null : cameraConfigs.values().iterator().next()) : cameraConfigs.get(CAMERA_NAME);
    }


    public long getLocationAgeThreshold() {
        return locationAgeThreshold;
    }

    public long getLocationAccuracyThreshold() {
        return locationAccuracyThreshold;
    }

    public long getNetLocationRefreshRate() {
        return netLocationRefreshRate;
    }

    public long getNetLocationRefreshMinimalDistanceChange() {
        return netLocationRefreshMinimalDistanceChange;
    }

    public long getGPSLocationRefreshRate() {
        return gpsLocationRefreshRate;
    }

    public long getGPSLocationRefreshMinimalDistanceChange() {
        return gpsLocationRefreshMinimalDistanceChange;
    }


    /**
     * A value that cannot be read falls back to 120000 ms; the value is only stored here.
     */
    public boolean setLOCATION_AGE_THRESHOLD(MclVariant var) {
        locationAgeThreshold = safeGetAsLong(var, 120 * 1000, "LOCATION_AGE_THRESHOLD");
        return true;
    }

    public boolean getLOCATION_AGE_THRESHOLD(MclVariant var) {
        var.Set(locationAgeThreshold);
        return true;
    }

    /**
     * Changes the GPS refresh rate, read as a long and cast to int, with 10000 as the fallback.
     * When the value changes, the pending stale deadline moves by the difference and a config
     * change is broadcast.
     */
    public boolean setGPS_MAXAGE(MclVariant var) {
        long prev = gpsLocationRefreshRate;
        gpsLocationRefreshRate = (int) safeGetAsLong(var, 10 * 1000, "GPS_MAXAGE");
        if (prev != gpsLocationRefreshRate) {
            // Shifting the deadline keeps an existing fix consistent with the new window: a
            // deadline of 16000 with the rate going from 15000 to 5000 becomes 6000.
            gpsMaxTimeInSystemTime = gpsMaxTimeInSystemTime - prev + gpsLocationRefreshRate;

            locationServiceConfigChange();
        }
        return true;
    }

    public boolean getGPS_MAXAGE(MclVariant var) {
        var.Set(gpsLocationRefreshRate);
        return true;
    }

    public boolean setLOCATION_ACCURACY_THRESHOLD(MclVariant var) {
        locationAccuracyThreshold = safeGetAsLong(var, 200, "LOCATION_ACCURACY_THRESHOLD");
        return true;
    }

    public boolean getLOCATION_ACCURACY_THRESHOLD(MclVariant var) {
        var.Set(getLocationAccuracyThreshold());
        return true;
    }

    /**
     * A value that cannot be read falls back to 60000 ms; a broadcast is sent only when the stored
     * rate actually changes.
     */
    public boolean setLOCATION_NET_REFRESH_RATE(MclVariant var) {
        long prev = netLocationRefreshRate;
        netLocationRefreshRate = (int) safeGetAsLong(var, 60000, "LOCATION_NET_REFRESH_RATE");
        if (prev != netLocationRefreshRate)
            locationServiceConfigChange();
        return true;
    }

    public boolean getLOCATION_NET_REFRESH_RATE(MclVariant var) {
        var.Set(getNetLocationRefreshRate());
        return true;
    }

    public boolean setLOCATION_NET_MIN_DIST_CHANGE(MclVariant var) {
        long prev = netLocationRefreshMinimalDistanceChange;
        netLocationRefreshMinimalDistanceChange = safeGetAsLong(var, 10, "LOCATION_NET_MIN_DIST_CHANGE");
        if (prev != netLocationRefreshMinimalDistanceChange)
            locationServiceConfigChange();
        return true;
    }

    public boolean getLOCATION_NET_MIN_DIST_CHANGE(MclVariant var) {
        var.Set(getNetLocationRefreshMinimalDistanceChange());
        return true;
    }

    /**
     * Writes the same field as GPS_MAXAGE, but unlike setGPS_MAXAGE it leaves the pending stale
     * deadline as it was until the next fix arrives.
     */
    public boolean setLOCATION_GPS_REFRESH_RATE(MclVariant var) {
        long prev = gpsLocationRefreshRate;
        gpsLocationRefreshRate = (int) safeGetAsLong(var, 60000, "LOCATION_GPS_REFRESH_RATE");
        if (prev != gpsLocationRefreshRate)
            locationServiceConfigChange();
        return true;
    }

    public boolean getLOCATION_GPS_REFRESH_RATE(MclVariant var) {
        var.Set(getGPSLocationRefreshRate());
        return true;
    }

    public boolean setLOCATION_GPS_MIN_DIST_CHANGE(MclVariant var) {
        long prev = gpsLocationRefreshMinimalDistanceChange;
        gpsLocationRefreshMinimalDistanceChange = safeGetAsLong(var, 10, "LOCATION_GPS_MIN_DIST_CHANGE");
        if (prev != gpsLocationRefreshMinimalDistanceChange)
            locationServiceConfigChange();
        return true;
    }

    public boolean getLOCATION_GPS_MIN_DIST_CHANGE(MclVariant var) {
        var.Set(getGPSLocationRefreshMinimalDistanceChange());
        return true;
    }

    public void setLocationAccuracy(String locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public boolean getLOCATION_ACCURACY(MclVariant var) {
        var.Set(locationAccuracy);
        return true;
    }

    public void setGpsAccuracy(String gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public boolean getGPS_ACCURACY(MclVariant var) {
        var.Set(gpsAccuracy);
        return true;
    }

    public boolean setLOCATION_SOURCES(MclVariant var) {
        setLocationSources(var.GetAsIMclString());
        return true;
    }

    /**
     * Compares the allowed providers before and after the change. A broadcast is sent when network
     * permission changes, or whenever GPS is allowed either before or after, so any change that
     * involves GPS is announced even if GPS stays allowed.
     */
    public void setLocationSources(String theLocationSources) {
        boolean prevNetworkAllowed = isNetworkAllowed();
        boolean prevGpsAllowed = isGpsAllowed();

        this.locationSources = theLocationSources;
        if (isNetworkAllowed() != prevNetworkAllowed
                || isGpsAllowed()
                || prevGpsAllowed)
            locationServiceConfigChange();
    }

    public boolean getLOCATION_SOURCES(MclVariant var) {
        var.Set(locationSources);
        return true;
    }

    public boolean setTTS_VOLUME(MclVariant var) {
        tts_volume = var.GetAsIMclString();
        return true;
    }

    public boolean getTTS_VOLUME(MclVariant var) {
        var.Set(tts_volume);
        return true;
    }

    public void setTtsVolume(String ttsVolume) {
        this.tts_volume = ttsVolume;
    }

    public void setTtsSpeed(String ttsSpeed) {
        tts_speed = ttsSpeed;
    }

    public String getTts_speed() {
        return tts_speed;
    }

    public boolean setTTS_SPEED(MclVariant var) {
        tts_speed = var.GetAsIMclString();
        return true;
    }

    public boolean getTTS_SPEED(MclVariant var) {
        var.Set(tts_speed);
        return true;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Case-insensitive substring search for the GPS provider name; a null source string allows
     * nothing.
     */
    public boolean isGpsAllowed() {
        if (locationSources == null)
            return false;

        String localLocationSources = locationSources.toLowerCase(Locale.US);

        return localLocationSources.indexOf(LocationManager.GPS_PROVIDER) > -1;
    }

    /**
     * Case-insensitive substring search for the network provider name; a null source string allows
     * nothing.
     */
    public boolean isNetworkAllowed() {
        if (locationSources == null)
            return false;

        String localLocationSources = locationSources.toLowerCase(Locale.US);
        return localLocationSources.indexOf(LocationManager.NETWORK_PROVIDER) > -1;
    }

    public String getLocationSources() {
        return locationSources;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /**
     * Sends the config-change broadcast with the agent-context flag so that a receiver can tell
     * which context changed the settings.
     */
    private void locationServiceConfigChange() {
        Intent intent = new Intent(LOCATION_SERVICE_CONFIG_CHANGE);
        intent.putExtra("isAgentContext", Const.isAgentContext());
        MclAndroidApplication.applicationContext.sendBroadcast(intent);
    }


    public long getGpsLocationRefreshRate() {
        return gpsLocationRefreshRate;
    }

    public void setGpsData(String gpsData) {
        this.gpsData = gpsData;
    }

    public void setLastGpsLocation(Location lastGpsLocation) {
        this.lastGpsLocation = lastGpsLocation;
    }

    /**
     * A user counts as logged in only when the engine variable USR_LOGGED is exactly "Y".
     */
    public static boolean isLogged() {
        String loggedProp = MclEngineProxy.GetNamedVariable("USR_LOGGED");
        return loggedProp != null && "Y".equals(loggedProp);
    }

    /**
     * True for device models whose name starts with a fixed prefix; it reads the static model
     * field, so init must have run.
     */
    public static boolean cameraOrientationSucksOnThisDevice() {
        return getSYS_DEVICE_MODEL().startsWith("MC40");
    }

    /**
     * Per-camera state captured from Camera.Parameters during probing: the name, id and mounting
     * orientation, the supported modes and sizes reported by HARDWARE_INFO, and the
     * user-adjustable extension, autofocus, flash, quality and resolution used by the CAMERA_*
     * variables.
     */
    public static class CameraConfig {
        private final String name;
        private int id;
        private int orientation;
        private List<String> supportedFlashMode;
        private List<String> supportedFocusMode;
        private List<String> supportedPreviewSize;
        private List<String> supportedPictureSize;
        private boolean autofocus = true;
        /**
         * Flash starts as "X", which setCAMERA_OPTION_FLASH replaces, and explicitFlash records
         * that it was set.
         */
        private String flash = "X";
        private int quality = 2;
        /**
         * The defaults describe an 800x600 picture, and initCamera usually overrides them with a
         * supported size.
         */
        private String resolution = "SVGA";
        private int width = 800;
        private int height = 600;
        private String extension = ".jpg";
        private boolean explicitFlash = false;

        /**
         * Copies the parameter lists when the config is built, so the camera can be released
         * straight after probing.
         */
        private CameraConfig(String name, int id, int orientation, Camera.Parameters params) {
            this.name = name;
            this.id = id;
            this.orientation = orientation;
            // A null list from the parameters becomes an empty list, so toMap never stores null
            // for these keys.
            supportedFlashMode = params.getSupportedFlashModes() == null ? Collections.EMPTY_LIST : params.getSupportedFlashModes();
            supportedFocusMode = params.getSupportedFocusModes() == null ? Collections.EMPTY_LIST : params.getSupportedFocusModes();
            supportedPreviewSize = toStringList(params.getSupportedPreviewSizes() == null ? Collections.EMPTY_LIST : params.getSupportedPreviewSizes());
            supportedPictureSize = toStringList(params.getSupportedPictureSizes() == null ? Collections.EMPTY_LIST : params.getSupportedPictureSizes());
        }

        /**
         * Formats each size as "width X height", for example "640 X 480", which differs from the
         * "width;height" form used for resolutions.
         */
        private List<String> toStringList(List<Camera.Size> supportedPreviewSizes) {
            List<String> result = new ArrayList<String>();
            for (Camera.Size size : supportedPreviewSizes) {
                result.add(size.width + " X " + size.height);
            }
            return result;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getExtension() {
            return extension;
        }

        public boolean isExplicitFlash() {
            return explicitFlash;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public boolean isAutofocus() {
            return autofocus;
        }

        public void setAutofocus(boolean autofocus) {
            this.autofocus = autofocus;
        }

        public String getFlashMode() {
            return flash;
        }

        public void setFlashMode(String flash) {
            this.flash = flash;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public String getResolution() {
            return resolution;
        }

        /**
         * Text without ";" is stored as a resolution name and leaves width and height unchanged.
         * "W;H" text is parsed into width and height and the name is looked up with
         * CameraResolutions.getNameForSize. Text with more than one ";" or with non-numeric parts
         * returns false and keeps the previous values.
         */
        public boolean setResolution(String resolution) {//we set resolution to name of our resolutions
            boolean result = true;
            if (resolution == null || resolution.length() == 0) {
                result = false;
            }

            if (resolution.indexOf(";") == -1) {
                this.resolution = resolution;
            } else {
                String[] sizes = resolution.split(";");
                if (sizes.length != 2) {
                    result = false;
                }

                if (result) {
                    try {
                        width = Integer.valueOf(sizes[0]);
                        height = Integer.valueOf(sizes[1]);
                        // The width and height fields are assigned before the name lookup, so they
                        // hold the new size even if that lookup throws.
                        this.resolution = CameraResolutions.getNameForSize(width, height);
                    } catch (NumberFormatException e) {
                        Log.e("MclDroidJava", "Invalid camera resolution format:" + resolution + ". It must be like this : '640;480' or 'SVGA' ");
                        result = false;
                    }
                }
            }
            return result;
        }


        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Exposes the supported sizes and modes and the orientation, but not the user-set
         * extension, flash, quality or resolution.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("name", name);
            result.put("previewSizes", supportedPreviewSize);
            result.put("pictureSizes", supportedPictureSize);
            result.put("flashModes", supportedFlashMode);
            result.put("focusModes", supportedFocusMode);
            result.put("orientation", orientation);
            return result;
        }

        /**
         * True for every camera that initCamera named "REAR", meaning any camera that is not
         * front-facing.
         */
        public boolean isFacingBack() {
            return "REAR".equals(name);
        }
    }

    /**
     * Returns the variant as a boolean, or logs the failure with the variable name and returns the
     * given default when the conversion throws.
     */
    private boolean safeGetAsBool(MclVariant var, boolean defaultValue, String nvName) {
        boolean result = defaultValue;
        try {
            result = var.GetAsBool();
        } catch (Exception e) {
            Log.e("MclDroidJava", "Error while reading value of " + nvName + ". fallback to " + defaultValue, e);
        }
        return result;
    }

    /**
     * Same fallback pattern as safeGetAsBool for long values; setters use it so that bad input
     * becomes a default instead of an exception.
     */
    private long safeGetAsLong(MclVariant var, long defaultValue, String nvName) {
        long result = defaultValue;
        try {
            result = var.GetAsLong();
        } catch (Exception e) {
            Log.e("MclDroidJava", "Error while reading value of " + nvName + ". fallback to " + defaultValue, e);
        }
        return result;
    }

    /**
     * Same fallback pattern for strings; the default is used only when the conversion throws, so a
     * null result is passed through unchanged.
     */
    private String safeGetAsString(MclVariant var, String defaultValue, String nvName) {
        String result = defaultValue;
        try {
            result = var.GetAsIMclString();
        } catch (Exception e) {
            Log.e("MclDroidJava", "Error while reading value of " + nvName + ". fallback to " + defaultValue, e);
        }
        return result;
    }
}
