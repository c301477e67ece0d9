/*
 * Holds per-application state for one loaded project: display metrics, exit and idle settings, an
 * admin flag, and one each of the host, scanner, RFID, NFC, auxiliary, message-queue and
 * location-preference holders. All of these holders are created along with the object. The
 * constructor resolves application info from the app directory, then fills the display metrics
 * from it, falling back to fixed defaults. startTime records the creation time. terminate calls
 * terminate on the auxiliary repository, and MclContext calls it when this context is replaced.
 */
package com.evdazo.android.common.util;

import com.evdazo.android.common.util.device.AuxRepository;
import com.evdazo.android.common.util.device.MessageQueueRepository;
import com.evdazo.android.common.util.nfc.NfcProfileRepository;
import com.evdazo.android.common.util.rfid.config.RfidProfileRepository;
import com.evdazo.android.common.util.scanner.ScannerProfileRepository;

public class MclProjectContext {

    private int DPI;
    private int projectWidth;
    private int projectHeight;
    private boolean forceLogoffOnExit = false;
    /**
     * Stays 0 until set; MclContext reports the same 0 when no context exists.
     */
    private long forceExitOnIdleTimeout = 0;
    private boolean isAdminScript = false;
    private TargetHostRepository hostRepository = new TargetHostRepository();
    private ScannerProfileRepository mclScannerProfileRepository = new ScannerProfileRepository();
    private RfidProfileRepository rfidProfileRepository = new RfidProfileRepository();
    private NfcProfileRepository nfcProfileRepository = new NfcProfileRepository();
    private AuxRepository auxRepository = new AuxRepository();
    private MessageQueueRepository messageQueueRepository = new MessageQueueRepository();
    private LocationUserPref locationUserPref = new LocationUserPref();

    private final String appName;
    private final IApplicationInfo applicationInfo;
    /**
     * Milliseconds since the epoch at construction, from System.currentTimeMillis.
     */
    private long startTime = System.currentTimeMillis();

    public MclProjectContext(String appName, boolean isAdminScript) {
        this.appName = appName;

        // Must run before initDimensions, which reads applicationInfo; a null result keeps the
        // default dimensions.
        applicationInfo = ApplicationInfoFactory.build(FileUtils.getAppDirectory(appName));
        this.isAdminScript = isAdminScript;

        initDimensions();
    }

    public boolean isForceLogoffOnExit() {
        return forceLogoffOnExit;
    }

    public void setForceLogoffOnExit(boolean forceLogoffOnExit) {
        this.forceLogoffOnExit = forceLogoffOnExit;
    }

    public long getForceExitOnIdleTimeout() {
        return forceExitOnIdleTimeout;
    }

    public void setForceExitOnIdleTimeout(long forceExitOnIdleTimeout) {
        this.forceExitOnIdleTimeout = forceExitOnIdleTimeout;
    }

    public String getAppName() {
        return appName;
    }

    private void initDimensions() {
        // Defaults are set first, so each field keeps its value if the info is missing, is not an
        // ApplicationInfo, or holds text that is not an integer.
        DPI = 192;
        projectWidth = 240;
        projectHeight = 320;
        if (applicationInfo == null) return;

        // Other IApplicationInfo implementations are not read, so they also get 192 DPI and 240 by
        // 320.
        if (applicationInfo instanceof ApplicationInfo) {
            try {
                // Each field is parsed separately: a bad DPI string keeps 192 but still lets width
                // and height be read. Integer.valueOf on null also throws NumberFormatException,
                // so a missing value keeps its default.
                DPI = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayDPI());
            } catch (NumberFormatException e) {
                //Will keep the default value
            }
            try {
                projectWidth = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayWidth());
            } catch (NumberFormatException e) {
                //Will keep the default value
            }
            try {
                projectHeight = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayHeight());
            } catch (NumberFormatException e) {
                //Will keep the default value
            }
        }

    }

    public IApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public int getDPI() {
        return DPI;
    }

    public int getProjectWidth() {
        return projectWidth;
    }

    public int getProjectHeight() {
        return projectHeight;
    }

    public TargetHostRepository getHostRepository() {
        return hostRepository;
    }

    public long getStartTime() {
        return startTime;
    }

    public ScannerProfileRepository getMclScannerProfileRepository() {
        return mclScannerProfileRepository;
    }

    public RfidProfileRepository getRfidProfileRepository() {
        return rfidProfileRepository;
    }

    public NfcProfileRepository getNfcProfileRepository() {
        return nfcProfileRepository;
    }

    public AuxRepository getAuxRepository() {
        return auxRepository;
    }

    public MessageQueueRepository getMessageQueueRepository() {
        return messageQueueRepository;
    }

    public void terminate() {
        //stop auxiliary services
        getAuxRepository().terminate();
    }

    public boolean isAdminScript() {
        return isAdminScript;
    }

    public LocationUserPref getLocationUserPref() {
        return locationUserPref;
    }
}
