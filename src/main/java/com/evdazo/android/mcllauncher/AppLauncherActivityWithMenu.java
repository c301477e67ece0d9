/*
 * Base activity for the launcher's screens. It builds a PIN-aware icon context menu, routes each
 * menu choice to pairing, staging, device info, settings, kiosk mode, exit, legal info or log
 * sending, and applies shared window setup when the activity is created, resumed and paused.
 * createIconContextMenu rebuilds the items from current config, pairing, kiosk and asset state,
 * and onIconMenuItemSelected dispatches the chosen id. Privileged actions go through askPinAndRun,
 * which runs them at once when no exit password is set or a recent PIN success is still valid, and
 * otherwise shows a keypad dialog. Child screens started with request code 552211 can close this
 * one by returning result 666. A background thread can serve zipped logs over a local server
 * socket after a challenge-response check.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.configure.StagingActivity;
import com.evdazo.android.mcllauncher.pairing.HttpHelper;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.IconContextMenu;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.CustomExceptionHandler;
import com.evdazo.util.EventLogger;
import com.evdazo.util.KeyguardUtil;
import com.evdazo.util.SignatureUtil;
import com.evdazo.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements IconContextMenu's click listener so the menu reports selections back to this
 * activity. Implements MclAppContext by delegating to the global MclContext.
 */
public class AppLauncherActivityWithMenu extends Activity implements
        IconContextMenu.IconContextMenuOnClickListener, MclAppContext {
    /**
     * Menu item ids. onIconMenuItemSelected and desktopTaskIsPinProtected branch on these values,
     * so each must stay distinct. createIconContextMenu does not add PAIRING, UNPAIRING,
     * APP_LAUNCHER or CLONE, but the other two methods still handle or classify them.
     */
    public static final int UNPAIRING = 10001;
    protected static final int PAIRING = 10002;
    protected static final int DEVICE_INFO = 10003;
    protected static final int APP_LAUNCHER = 10004;
    protected static final int GRANT_ADMIN = 10005;
    protected static final int CRASH_REPORT = 10006;
    protected static final int DISABLE_KIOSK_MODE = 10007;
    protected static final int DEVICE_SETTINGS = 10008;
    protected static final int EXIT = 10009;
    protected static final int KIOSK_MODE = 10010;
    protected static final int LEGAL_INFO = 10011;
    protected static final int STAGING = 10012;
    public static final int CLONE = 10013;

    /**
     * Shown by the EXIT action when this app is the default home launcher; in that case the exit
     * steps are skipped and only the dialog_clear_default message appears.
     */
    public static class ClearDefaultDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_clear_default)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    // The only button just closes the dialog and starts no further
                                    // action.
                                    ClearDefaultDialog.this.dismiss();
                                }
                            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * IconContextMenu callback. The boolean from the dispatch is dropped, so ids that are not
     * handled are ignored without any message.
     */
    @Override
    public void onClick(int menuId) {
        onIconMenuItemSelected(menuId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again each time this window regains focus, for example after a
        // dialog or another window held focus.
        if (hasFocus)
            UIUtil.enterImmersiveMode(getWindow().getDecorView());
    }

    /**
     * Super is not called, so pressing back does not finish or leave this activity.
     */
    @Override
    public void onBackPressed() {
    }

    // ================================================
    // ====== Contextual menu stuff here!
    // ================================================

    private final int CONTEXT_MENU_ID = Menu.FIRST;
    /**
     * Replaced with a new instance on every createIconContextMenu call, so the items reflect state
     * at the moment the menu is built.
     */
    private IconContextMenu iconContextMenu = null;
    /**
     * Set in onCreate: true in agent context, or when the device has NFC or a back-facing camera
     * id is found. It decides whether the STAGING item is listed.
     */
    private boolean useConfigureScreen = true;

    private static SimpleDateFormat formattter = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.ENGLISH);

    /**
     * Appends the current logs to a file through CustomExceptionHandler and copies that file into
     * the directory used for cloud upload. IO failures propagate; the CRASH_REPORT action only
     * logs them.
     */
    static void sendLogsToCloud(Context ctx) throws IOException {
        String logsFileName = new CustomExceptionHandler()
                .appendCurrentLogs(null);
        File toSendToCloud = new File(logsFileName);
        CustomExceptionHandler.copyLogsToSendToCloudDir(toSendToCloud, ctx);
    }

    /**
     * Builds the same current-logs file and offers it as a stream attachment through a chooser.
     * The recipient and the MIME type are fixed in the intent.
     */
    public void sendLogsByMail() {
        String logsFileName = new CustomExceptionHandler()
                .appendCurrentLogs(null);
        File file = new File(logsFileName);
        Uri uri = Uri.fromFile(file);
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("image/png");
        mailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        mailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"logs@support.example"});
        startActivity(Intent.createChooser(mailIntent, "Email:"));
    }

    /**
     * Create the contextual menu dynamically here
     */
    private void createIconContextMenu() {
        // Starts from an empty menu on every call, so a rebuild after a kiosk toggle drops the
        // stale toggle item.
        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        // Must be refreshed before any itemIcon call, because itemIcon reads this field to choose
        // between the lock icons and the empty icon.
        isPinCodeEmpty = isPinCodeEmpty();
        // The device info item is hidden when the current screen already is the device info
        // activity.
        if (!getComponentName().getClassName().equals(
                "com.evdazo.android.mcllauncher.DeviceInfo"))
            iconContextMenu.addItem(getResources(), R.string.device_info,
                    itemIcon(false), DEVICE_INFO);

        // Staging is listed only when onCreate found agent context, NFC or a back camera.
        if (useConfigureScreen)
            iconContextMenu.addItem(getResources(), R.string.staging,
                    itemIcon(false), STAGING);

        // Settings is always listed. It gets a lock-style icon because its action runs through
        // askPinAndRun.
        iconContextMenu.addItem(getResources(), R.string.settings,
                itemIcon(true), DEVICE_SETTINGS);

        // Grant-admin is offered only when an account code exists, the parameter resolves to "A"
        // and admin is not yet active. Example: a client build whose package ends in .sam, with
        // DESKTOP.AdminRights unset, resolves to "A".
        String adminGrant = getAdminRightsParameter();
        if (CloudUtils.getCurrentAccountCode() != null && "A".equals(adminGrant) && !DeviceAdminUtil.isAdminActive(this)) {
            iconContextMenu.addItem(getResources(), R.string.grant_admin, itemIcon(false),
                    GRANT_ADMIN);
        }
        // Shows the disable item while kiosk mode is on and the enable item otherwise. Either item
        // appears only when the parameter allows kiosk mode and the manager supports it.
        if (isKioskModeAllowed() && AbstractAppManager.getManager().isKioskModeAvailable()) {
            if (AbstractAppManager.getManager().isKioskMode(this)) {
                iconContextMenu.addItem(getResources(), R.string.clear_home, itemIcon(true), DISABLE_KIOSK_MODE);
            } else {
                iconContextMenu.addItem(getResources(), R.string.enable_kiok_mode, itemIcon(true), KIOSK_MODE);
            }
        }
        // Exit is hidden only while kiosk mode is both available and active, so a kiosk device has
        // to leave kiosk mode before this menu offers Exit.
        if (!AbstractAppManager.getManager().isKioskModeAvailable() || !AbstractAppManager.getManager().isKioskMode(this))
            iconContextMenu.addItem(getResources(), R.string.exit, itemIcon(true),
                    EXIT);
        // Log sending is listed only outside client context and only for builds where
        // is9999Version holds.
        if (!Const.isClientContext() && Const.is9999Version())
            iconContextMenu.addItem(getResources(), R.string.send_logs,
                    itemIcon(true), CRASH_REPORT);
        // Legal info is listed only when the HTML file sits at the assets root. A failure to list
        // the assets just leaves the item out.
        try {
            String[] fileList = getResources().getAssets().list("");
            if (Arrays.asList(fileList).contains("copyright.msi.html"))
                iconContextMenu.addItem(getResources(), R.string.legal_info,
                        itemIcon(false), LEGAL_INFO);
        } catch (IOException e) {
        }
        // Must come after all items are added; selections then reach onClick and
        // onIconMenuItemSelected.
        iconContextMenu.setOnClickListener(this);
    }

    /**
     * Kiosk mode counts as allowed while it is already active, so the disable item stays reachable
     * even if Desktop.Android.EnableHome is later set to false. Otherwise that parameter decides,
     * and it defaults to true.
     */
    private boolean isKioskModeAllowed() {
        return AbstractAppManager.getManager().isKioskMode(this) || MclEngineProxy.GetParameterService().GetAsBool("Desktop.Android.EnableHome",true);
    }

    /**
     * Reads the legal HTML asset as UTF-8 and joins its lines with no separator, so line breaks
     * are removed rather than replaced.
     */
    private String stringFromAsset() throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream json = getAssets().open("copyright.msi.html");
        BufferedReader in = new BufferedReader(new InputStreamReader(json,
                "UTF-8"));
        String str;
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        return buf.toString();
    }

    /**
     * Rebuilds the menu right before showing it, so items and lock icons match the current
     * pairing, kiosk and PIN state. The view argument is not read, which is why onKeyDown can pass
     * null.
     */
    public void showIconContextMenu(View view) {
        createIconContextMenu();
        Dialog dialog = iconContextMenu.createMenu();
        dialog.show();
    }

    /**
     * Cached result of the static isPinCodeEmpty, refreshed at the start of createIconContextMenu.
     */
    protected boolean isPinCodeEmpty;

    /**
     * Example: a PIN-protected item with a PIN set shows unlocked while the last PIN success is
     * still valid and locked once it expires. Unprotected items, and all items when the PIN is
     * empty, get the empty icon.
     */
    private int itemIcon(boolean pinProtected) {
        return pinProtected && !isPinCodeEmpty ?
                (MclAndroidApplication.isLastPinSuccessStillValid() ? R.drawable.unlocked : R.drawable.locked) : R.drawable.empty;
    }

    private CharSequence wrapInSpan(CharSequence in) {
        SpannableStringBuilder wrapped = new SpannableStringBuilder(in);
        wrapped.setSpan(FontLibrary.getTypeface(FontLibrary.TAHOMA), 0,
                in.length(), 0);
        return wrapped;
    }

    // ================================================
    // ====== End of contextual menu stuff
    // ================================================

    // ------
    // Lifecycle related methods

    protected void checkAdminRole() {
        // Only paired devices whose admin role is mandatory trigger enableAdmin, and enableAdmin
        // itself ignores repeated calls within 5 s.
        if (CloudUtils.isPaired() && DeviceAdminUtil.isAdminRoleMandatory()) {
            enableAdmin();
        }
    }

    /**
     * Returns whether the id was handled. Nothing is handled outside agent or client context, and
     * unknown ids return false. Pairing, staging, device info, the app launcher, grant-admin and
     * legal info open directly; unpairing, settings, exit, the kiosk toggles and log sending go
     * through askPinAndRun first.
     */
    private boolean onIconMenuItemSelected(int menuId) {
        if (Const.isAgentContext() || Const.isClientContext()) {
            if (menuId == PAIRING) {
                Intent i = new Intent();
                i.setClassName(getPackageName(), "com.evdazo.android.mcllauncher.PairingActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Request code 552211 lets onActivityResult finish this screen when the child
                // returns 666.
                startActivityForResult(i, 552211);
                // The desktop stays beneath the child screen; any other screen finishes so screens
                // do not pile up.
                if (!getComponentName().getClassName().equals(
                        DesktopActivity.class.getName()))
                    finish();
                return true;
            } else if (menuId == UNPAIRING) {
                // Evaluated before the PIN dialog opens, so the deferred runnable knows whether to
                // finish after it launches the unpairing screen.
                final boolean finish = !getComponentName().getClassName().equals(
                        DesktopActivity.class.getName());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setClassName(getPackageName(),
                                "com.evdazo.android.mcllauncher.UnpairingActivity");
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(i, 552211);
                        if (finish)
                            finish();
                    }
                };
                // The unpairing screen opens only after a valid PIN, or at once when no PIN is
                // needed.
                askPinAndRun(runnable, this);
                return true;
            } else if (menuId == STAGING) {
                Intent i = new Intent();
                i.setClassName(getPackageName(),
                        "com.evdazo.android.mcllauncher.configure.StagingActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(i, 552211);
                if (!getComponentName().getClassName().equals(
                        DesktopActivity.class.getName()))
                    finish();
                return true;
            } else if (menuId == APP_LAUNCHER) {
                Intent i = new Intent();
                i.setClassName(getPackageName(),
                        DesktopActivity.class.getName());
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Finishing first means this screen does not stay under the desktop;
                // REORDER_TO_FRONT brings an existing desktop instance forward.
                finish();
                startActivity(i);
                return true;
            } else if (menuId == DEVICE_INFO) {
                Intent i = new Intent();
                i.setClassName(getPackageName(),
                        "com.evdazo.android.mcllauncher.DeviceInfo");
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(i, 552211);
                if (!getComponentName().getClassName().equals(
                        DesktopActivity.class.getName()))
                    finish();
                return true;
            } else if (menuId == DEVICE_SETTINGS) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The manager is told before the external settings app starts. The
                        // privileged action is logged, and the home button is forced on before the
                        // launch.
                        AbstractAppManager.getManager().onBeforeStartExternalApp(AppLauncherActivityWithMenu.this);
                        EventLogger.MAIN
                                .log("DSK",
                                        "I",
                                        "PRIVILEGED_ACTION",
                                        "1",
                                        "\"Action\":\"Settings\"");
                        Intent posIntent = new Intent(
                                android.provider.Settings.ACTION_SETTINGS);
                        posIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        AbstractAppManager.getManager().forceEnableHomeButton(true);

                        // Launch failures are caught and reported with a short toast instead of
                        // propagating.
                        try {
                            AppLauncherActivityWithMenu.this
                                    .startActivity(posIntent);
                        } catch (Exception e) {
                            Log.e("MclDroidJava", "Cannot load settings", e);
                            Toast.makeText(AppLauncherActivityWithMenu.this,
                                    "Access to settings is not allowed",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                askPinAndRun(runnable, this);
                return true;
            } else if (menuId == EXIT) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // When this app is the default launcher, only the clear-default dialog is
                        // shown: no quit broadcast, no logout and no finish.
                        if (AbstractAppManager.isDesktopActivityDefaultLauncher(AppLauncherActivityWithMenu.this))
                            new ClearDefaultDialog().show(getFragmentManager(), "clearDefaults");
                        else {
                            // Steps in order: broadcast quit, run the exit hook, set result 666,
                            // reset PIN validity, mark the user logged out and log the logout and
                            // the privileged action, then finish.
                            sendBroadcast(new Intent("com.evdazo.android.mcllauncher.events.QUIT"));
                            AbstractAppManager.getManager().executeExitHook(AppLauncherActivityWithMenu.this);
                            setResult(666);//because it can come from other activities than Desktop
                            // Resetting PIN validity makes the next privileged action ask for the
                            // PIN again.
                            MclAndroidApplication.resetPinValidityTimeout();
                            // USR_ID and USR_NAME are read from the engine for the logout event
                            // after USR_LOGGED is already set to N.
                            MclEngineProxy.SetNamedVariable("USR_LOGGED", "N");
                            EventLogger.MAIN.log("DSK", "D", "USR_LOGOUT", "1",
                                    "\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID")
                                            + "\",\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME")
                                            + "\",\"Automatic\":\"false\"");
                            EventLogger.MAIN.log("DSK",
                                    "I",
                                    "PRIVILEGED_ACTION",
                                    "1",
                                    "\"Action\":\"Exit\"");
                            finish();
                        }
                    }
                };

                askPinAndRun(runnable, this);
                return true;
            } else if (menuId == KIOSK_MODE) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.MAIN
                                .log("DSK", "I",
                                        "PRIVILEGED_ACTION",
                                        "1", "\"Action\":\"EnableKiosk\"");
                        // Kiosk mode is enabled with the application's preferred kiosk home; the
                        // menu is then rebuilt so the toggle item flips.
                        AbstractAppManager.getManager().enableKioskMode(AppLauncherActivityWithMenu.this, MclAndroidApplication.getPreferredHomeKiosk());
                        createIconContextMenu();// To update the "enable home button" menu item
                    }
                };
                askPinAndRun(runnable, this);
                return true;
            } else if (menuId == DISABLE_KIOSK_MODE) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.MAIN.log("DSK", "I", "PRIVILEGED_ACTION", "1",
                                "\"Action\":\"DisableKiosk\"");
                        AbstractAppManager.getManager().disableKioskMode(AppLauncherActivityWithMenu.this);
                        createIconContextMenu();// To update the "enable home button" menu item
                    }
                };
                askPinAndRun(runnable, this);
                return true;
            } else if (menuId == GRANT_ADMIN) {
                // Asks the system to activate this app's device admin receiver. Request code
                // 115544 has no branch in this class's onActivityResult.
                Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        AbstractAppManager.getManager().getDeviceAdminReceiver(this));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        getString(R.string.add_admin_extra_app_text));
                startActivityForResult(intent, 115544);
                return true;
            } else if (menuId == LEGAL_INFO) {
                // The asset's presence is checked again at click time. IO errors are swallowed,
                // and then the item does nothing.
                try {
                    String[] fileList = getResources().getAssets().list("");
                    if (Arrays.asList(fileList).contains("copyright.msi.html")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.legal_info));
                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = vi.inflate(R.layout.legal_dialog, null);
                        TextView text = (TextView) v.findViewById(R.id.text);
                        // Makes links in the rendered HTML clickable.
                        text.setMovementMethod(LinkMovementMethod.getInstance());
                        text.setText(Html.fromHtml(stringFromAsset()));
                        builder.setView(v);
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }
                        );
                        // The OK listener is empty; the builder's button dismisses the dialog by
                        // itself.
                        builder.show();
                    }
                } catch (IOException e) {
                }
                return true;
            } else if (menuId == CRASH_REPORT) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The socket work runs on its own thread because accept blocks until a
                        // client connects.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Prepares a Looper on this worker thread so a Toast can be
                                // created here.
                                Looper.prepare();
                                try {
                                    sendLogsToCodeLoggerSocket();
                                } catch (IOException e) {
                                    Log.e("MclDroidJava",
                                            "Fail to send logs to code logger",
                                            e);
                                    Toast.makeText(MclAndroidApplication.applicationContext,
                                            "Fail to send logs to code logger",
                                            Toast.LENGTH_LONG);
                                }
                            }
                        }).start();
                        // Mail and the cloud copy run on the calling thread right after the socket
                        // thread starts. The cloud copy happens only for a paired agent.
                        if (Const.is9999Version()) {
                            sendLogsByMail();
                        }

                        try {
                            if (Const.isAgentContext()) {
                                if (CloudUtils.isPaired()) {
                                    sendLogsToCloud(AppLauncherActivityWithMenu.this);
                                }
                            }
                        } catch (IOException e) {
                            Log.e("MclDroidJava",
                                    "Fail to copy logs to log dir");
                        }
                    }
                };
                askPinAndRun(runnable, this);
                return true;
            }
        }
        return false;
    }

    /**
     * @param container Overall layout that sits in the "back"
     */
    protected void setupLayout(View container, MclToolBar1 menuBar,
                               TextView title, String logger) {
        // Background and toolbar come first, then the title bar found as R.id.titleBar, so
        // setContentView must already have run. The logger argument becomes the title text.
        setupBackground(container);
        setupToolbar(menuBar);
        RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.titleBar);
        setupTitleAppearence(title, logger, containerLayout);
        ViewGroup viewGroup = (ViewGroup) container;
        // Runs last, on the full container, after styling is done.
        SignatureUtil.displayMclInternalUseIfNeeded(viewGroup);
    }

    /**
     * -1 means not yet computed. The natural orientation is worked out once per activity instance
     * and cached.
     */
    private int DEVICE_DEFAULT_ORIENTATION_CACHE = -1;

    @SuppressWarnings("deprecation")
    public int getDeviceDefaultOrientation() {
        if (DEVICE_DEFAULT_ORIENTATION_CACHE < 0) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Configuration config = getResources().getConfiguration();
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // The device is naturally landscape when it reports landscape at rotation 0 or 180, or
            // portrait at 90 or 270. Example: a tablet in landscape at ROTATION_0 yields
            // LANDSCAPE; a phone in landscape at ROTATION_90 yields PORTRAIT.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return DEVICE_DEFAULT_ORIENTATION_CACHE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decides whether the staging item is listed, and must be set before createIconContextMenu
        // below.
        useConfigureScreen = Const.isAgentContext()
                || NfcAdapter.getDefaultAdapter(this) != null || StagingActivity.getIdOfCameraFacingBack() > -1;

        // Metrics go to AppDimension before the menu is built and before any layout sizing uses
        // AppDimension.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppDimension.setDeviceMetrics(metrics);
        createIconContextMenu();
        FontLibrary.loadFonts();
        // requestWindowFeature has to run before any content is set, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        KeyguardUtil.onCreate(this);
        invalidateOptionsMenu();
        UIUtil.enterImmersiveMode(getWindow().getDecorView());
    }

    /**
     * On device shutdown it finishes this screen and starts ShutdownActivity. NEW_TASK is added
     * because the receiver's context is not guaranteed to be an activity.
     */
    private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MclDroidJava", "Shutdown...let's stop");
            finish();
            context.startActivity(new Intent(context, ShutdownActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    protected void onDestroy() {
        unregisterReceiver(shutdownReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Recent apps are cleared before super.onPause. ScreenshotUtils stops pointing at this
        // activity while it is paused.
        AbstractAppManager.getManager().clearRecentAppsIfRequired(this);
        super.onPause();
        KeyguardUtil.onPause();
        ScreenshotUtils.setActivity(null);
    }

    @Override
    protected void onResume() {
        // Marks the desktop as running before the rest of the resume work.
        MclAndroidApplication.appDesktopRunning = true;
        super.onResume();
        KeyguardUtil.onResume(this);
        ScreenshotUtils.setActivity(this);
        UIUtil.enterImmersiveMode(getWindow().getDecorView());
        final MclParameterService service = MclEngineProxy
                .GetParameterService();
        if (service != null) {
            // Example: PowerManager.ScreenTimeout of 30 writes 30000 ms to SCREEN_OFF_TIMEOUT. The
            // default of -1 leaves the system setting unchanged.
            service.Reset();
            long timeout = service.GetAsLong("PowerManager.ScreenTimeout", -1);
            if (timeout >= 0) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, (int)(timeout*1000));
                Log.v("MCL-DEBUG", ">> PowerManager.ScreenTimeout = "
                        + Long.toString(timeout) + " s");
            }
        }
        // Orientation, the manager's resume hook and date-time setup run on every resume, so
        // parameter changes take effect when the user returns.
        applyOrientation();
        AbstractAppManager.getManager().onDesktopResume(this);
        AbstractAppManager.getManager().configureDateTime();
    }

    /**
     * Maps the first letter of Desktop.Orientation, in any case, to a requested orientation. A
     * missing service or an empty value means "Auto", and its 'A' falls through to full sensor.
     */
    private void applyOrientation() {
        final MclParameterService parameterService = MclEngineProxy.GetParameterService();
        String desktopOrientation = "Auto";
        if (parameterService != null) {
            parameterService.Reset();
            desktopOrientation = parameterService.Get("Desktop.Orientation", "Auto");
            if (desktopOrientation.isEmpty()) {
                desktopOrientation = "Auto";
            }
            Log.w("MCL-DEBUG", ">> Desktop.Orientation = " + desktopOrientation);
        }
        // Only the first character counts: "landscape" and "L" both give sensor landscape. E, W, S
        // and N depend on the natural orientation. On a naturally portrait phone: N gives
        // PORTRAIT, W gives LANDSCAPE, S gives REVERSE_PORTRAIT, E gives REVERSE_LANDSCAPE. On a
        // naturally landscape device: N gives LANDSCAPE, W gives PORTRAIT, S gives
        // REVERSE_LANDSCAPE, E gives REVERSE_PORTRAIT.
        Character keyChar = desktopOrientation.toUpperCase().charAt(0);
        int androidOrientation;
        switch (keyChar) {
            case 'P':
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case 'E':
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                else
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            case 'L':
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

            case 'W':
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case 'S':
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                else
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case 'N':
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            // F keeps the natural orientation but lets the sensor flip it by 180 degrees.
            case 'F':
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                else
                    androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            default:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
        }
        setRequestedOrientation(androidOrientation);
    }

    /**
     * Every content view set through this override has its root view registered for the platform
     * context menu.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        registerForContextMenu(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the icon menu instead of the options menu and is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showIconContextMenu(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The time format is applied only when the config provides one; the date pattern is always
     * passed on.
     */
    private void setupToolbar(MclToolBar1 menuBar) {
        AppLauncherConfig config = AppLauncherConfig.getConfig();
        DateFormat timeFormatter = config.getTimeFormatter();
        if (timeFormatter != null) {
            menuBar.setTimeFormat(timeFormatter);
        }
        menuBar.setDateFormatPattern(config.getDateFormatter());
    }

    /**
     * A wallpaper file takes priority. If it cannot be opened, or none is configured, the
     * configured background color is used unless it equals android.R.color.transparent.
     */
    private void setupBackground(View container) {
        AppLauncherConfig config = AppLauncherConfig.getConfig();
        File wallpaper = config.getWallpaperImg(this);

        if (wallpaper != null) {
            try {
                FileInputStream fis = new FileInputStream(wallpaper);
                // FileUtils builds the bitmap from the opened stream, and the result becomes the
                // container's background.
                Bitmap bitmap = FileUtils.buildBitmap(fis);
                BitmapDrawable background = new BitmapDrawable(getResources(),
                        bitmap);
                container.setBackgroundDrawable(background);
            } catch (FileNotFoundException e) {
                if (config.getBackgroundColor() != android.R.color.transparent)
                    container.setBackgroundColor(config.getBackgroundColor());
            }
        } else if (config.getBackgroundColor() != android.R.color.transparent)
            container.setBackgroundColor(config.getBackgroundColor());
    }

    private void setupTitleAppearence(TextView title, String titleText,
                                      RelativeLayout containerLayout) {
        AppLauncherConfig config = AppLauncherConfig.getConfig();
        title.setText(titleText);
        title.setTextColor(config.getTitleColor());
        title.setTypeface(config.getTitleFont());
        // The title font size also sizes the menu button. Example: size 40 gives a button of
        // getPixelSize(40) square, right and top margins of getPixelSize(10), and a touch area
        // extended by getPixelSize(40) on each side.
        int titleFontSize = config.getTitleFontSize();
        AppDimension.DEFAULT.applyMclTextSize(titleFontSize, title);
        // The title bar height is converted through AppDimension like the other sizes, so it
        // scales with the metrics set in onCreate.
        containerLayout.getLayoutParams().height = AppDimension.DEFAULT
                .getPixelSize(config.getTitleBarHeight());

        Button menuButton = (Button) findViewById(R.id.menubutton);
        // Layouts without a menu button skip the button sizing.
        if (menuButton != null) {
            menuButton.getLayoutParams().width = AppDimension.DEFAULT
                    .getPixelSize(titleFontSize);
            menuButton.getLayoutParams().height = AppDimension.DEFAULT
                    .getPixelSize(titleFontSize);

            ((RelativeLayout.LayoutParams) menuButton.getLayoutParams()).rightMargin = AppDimension.DEFAULT
                    .getPixelSize(titleFontSize / 4);
            ((RelativeLayout.LayoutParams) menuButton.getLayoutParams()).topMargin = AppDimension.DEFAULT
                    .getPixelSize(titleFontSize / 4);
            enlargeTouchArea(menuButton,
                    AppDimension.DEFAULT.getPixelSize(titleFontSize));
        }
    }

    /**
     * Posted to the parent so the hit rect is read after layout has placed the view. A parent
     * holds a single TouchDelegate, so this replaces any earlier one.
     */
    private void enlargeTouchArea(final View view, final int extraMargin) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= extraMargin;
                rect.left -= extraMargin;
                rect.bottom += extraMargin;
                rect.right += extraMargin;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Uptime of the last accepted call; null before the first call.
     */
    private Long previousEnableAdminCall = null;

    public void enableAdmin() {
        long now = SystemClock.uptimeMillis();
        // Ignore repeated calls within 5 seconds
        if (previousEnableAdminCall != null && previousEnableAdminCall + 5000L > now) {
            // Example: an accepted call at uptime 10000 ignores calls up to 14999, and a call at
            // 15000 proceeds.
            return;
        }
        previousEnableAdminCall = now;
        // Each call takes only one step: base admin rights first, then extra privileges. Only when
        // neither is needed does a DesktopActivity hide its enable-admin control.
        if (DeviceAdminUtil.needToAskAdminRights(this)) {
            startActivity(AskAdminPrivilegeWrapperActivity.getIntentForAdminPriviligeRequest(this));
        } else if (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
            AbstractAppManager.getManager().requestExtraPrivileges(this);
        } else if (this instanceof DesktopActivity) {
            ((DesktopActivity) this).hideEnableAdmin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only children started with 552211 can close this screen, by returning 666 (as EXIT
        // does). Other codes just reach super.
        if (requestCode == 552211) {
            if (resultCode == 666) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean persistAccountInfo(String accountId, String accountPwd, String domain) {
        if (domain == null)
            domain = CloudUtils.DEFAULT_ACCOUNT_DOMAIN;
        if (MclEngineProxy.isInitialized() && MclEngineProxy.GetKeyChainService() != null) {
            if (!HttpHelper.doCredentialStorageInKeychainService(accountId, accountPwd, domain)) {
                return false;
            }
            if (!domain.toLowerCase().startsWith("http"))
                domain = "https://" + domain;
            MclEngineProxy.SetNamedVariable("ADM_DOMAIN", domain);
            MclEngineProxy.SetNamedVariable("ADM_URL_EMP", domain);
            MclEngineProxy.SetNamedVariable("ADM_EMP_VERSION", "1.3");
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", accountId);

            final String loaderName = "loader.ini";
            File loaderIni = new File(FileUtils.getMCLRootDirectory(), loaderName);
            if (loaderIni.exists()) {
                loaderIni.delete();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the action at once when no exit password is configured or the last PIN success is still
     * valid. Otherwise the action runs only from the dialog's OK button after a valid PIN.
     */
    public static void askPinAndRun(Runnable runnable, Activity activity) {
        if (isPinCodeEmpty())
            runnable.run();
        else if (MclAndroidApplication.isLastPinSuccessStillValid())
            runnable.run();
        else {
            final Dialog dialog = buildLockedFunctionPinDialog(runnable, activity);
            // The listener hides the system bars for the dialog's own window once it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    UIUtil.enterImmersiveMode(dialog.getWindow().getDecorView());
                }
            });
            dialog.show();
        }

    }

    /**
     * Null or empty input never matches. A null model PIN falls back to the date-derived code. A
     * match refreshes the last-success time only when success is true, so a caller can test a PIN
     * without unlocking.
     */
    public static boolean isValidPinCode(CharSequence enteredPin, String modelPin, boolean success) {
        if (enteredPin == null || enteredPin.length() == 0)
            return false;
        boolean valid =
                enteredPin
                        .toString()
                        .equals(modelPin == null ? dailyPinCode() : modelPin);
        if (valid && success)
            MclAndroidApplication.setLastPinSuccessTime();
        return valid;
    }

    /**
     * Takes day d and month m (1 to 12), sets a=2d and b=2m, and returns the digits a%10, b/10,
     * a/10, b%10. Example: the 15th of March gives a=30 and b=6, so the code is "0036".
     */
    private static String dailyPinCode() {
        Calendar cal = Calendar.getInstance();
        int dayPlusDayPlusNumDay = cal.get(Calendar.DAY_OF_MONTH) * 2;
        int monthPlus = (cal.get(Calendar.MONTH) + 1) * 2;
        int monthPlusLowerFirst = monthPlus % 10;
        int monthPlusUpper = monthPlus / 10;
        int dayPlus = (dayPlusDayPlusNumDay) % 10;
        int dayPlusUpper = dayPlusDayPlusNumDay / 10;
        return "" + dayPlus + monthPlusUpper + dayPlusUpper + monthPlusLowerFirst;
    }

    /**
     * Builds, but does not show, a keypad dialog whose OK checks the entry against the configured
     * exit password. A correct PIN dismisses the dialog and then runs successCallback; a wrong PIN
     * also dismisses it and shows a toast, so every attempt needs a new dialog.
     */
    public static Dialog buildLockedFunctionPinDialog(final Runnable successCallback, final Activity activity) {
        final Dialog result = new Dialog(activity);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setContentView(R.layout.pin_dialog);
        final EditText enterPin = (EditText) result.findViewById(R.id.editText2);
        // Extra grid padding applies to that one platform identifier; other platforms keep the
        // layout's padding.
        if (NamedVariableProvider.buildMCL_PLATFORM(MclAndroidApplication.getAppContext()).equals("ZBR_TC8000_AD5")) {
            View view = result.findViewById(R.id.gridlayout);
            if (view != null) {
                view.setPadding(10, 5, 10, 20);
            }

        }
        enterPin.setFocusable(true);
        Button btnX = (Button) result.findViewById(R.id.btnX);
        btnX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
            }
        });
        Button btnOK = (Button) result.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true records the unlock time, so later askPinAndRun calls within the
                // validity window skip the dialog.
                if (isValidPinCode(enterPin.getText(), AppLauncherConfig.getConfig().getExitPassword(), true)) {
                    result.dismiss();
                    successCallback.run();
                } else {
                    result.dismiss();
                    Toast.makeText(activity, R.string.pinDialogInvalidPinToast, Toast.LENGTH_LONG).show();
                }
            }
        });
        OnClickListener li = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit button appends its own label and moves the cursor to the end.
                enterPin.setText(enterPin.getText() == null ? "" :
                        enterPin.getText().toString() + ((Button) v).getText());
                enterPin.setSelection(enterPin.getText().length());
            }
        };
        Button btn = (Button) result.findViewById(R.id.btn0);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn1);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn2);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn3);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn4);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn5);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn6);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn7);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn8);
        btn.setOnClickListener(li);
        btn = (Button) result.findViewById(R.id.btn9);
        btn.setOnClickListener(li);
        // C clears the whole entry, not just the last digit.
        View btnC = result.findViewById(R.id.btnC);
        btnC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPin.setText("");
            }
        });
        // Showing adds the dialog's window to ScreenshotUtils and dismissing removes it again.
        // Dismissing also restores immersive mode on the owning activity.
        result.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                ScreenshotUtils.addView(arg0, ((Dialog) arg0).getWindow().getDecorView());
            }
        });
        result.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                ScreenshotUtils.removeView(arg0, ((Dialog) arg0).getWindow().getDecorView());
                UIUtil.enterImmersiveMode(activity.getWindow().getDecorView());
            }
        });
        result.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Hardware keys are handled on key down only, so each press enters one digit.
                // Enter, DPAD center and numpad Enter press OK; Escape dismisses; DEL clears the
                // whole entry. Other keys return false for default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = keyEvent.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
                        result.findViewById(R.id.btn0).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_NUMPAD_1) {
                        result.findViewById(R.id.btn1).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_NUMPAD_2) {
                        result.findViewById(R.id.btn2).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_NUMPAD_3) {
                        result.findViewById(R.id.btn3).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_NUMPAD_4) {
                        result.findViewById(R.id.btn4).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_NUMPAD_5) {
                        result.findViewById(R.id.btn5).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_NUMPAD_6) {
                        result.findViewById(R.id.btn6).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_NUMPAD_7) {
                        result.findViewById(R.id.btn7).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_NUMPAD_8) {
                        result.findViewById(R.id.btn8).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_NUMPAD_9) {
                        result.findViewById(R.id.btn9).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        result.findViewById(R.id.btnOK).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        result.findViewById(R.id.btnOK).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        result.findViewById(R.id.btnOK).performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        result.dismiss();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        result.findViewById(R.id.btnC).performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        return result;
    }

    /**
     * Only an exit password equal to the empty string disables PIN checks. A null password does
     * not count as empty, and isValidPinCode then compares against the daily code.
     */
    public static boolean isPinCodeEmpty() {
        return "".equals(AppLauncherConfig.getConfig().getExitPassword());
    }

    /**
     * Overload that takes a View, for click-listener style calls; the view is ignored.
     */
    public void enableAdmin(View view) {
        enableAdmin();
    }

    /**
     * A new listener starts only when the static field is null. The thread clears the field when
     * it ends.
     */
    private void sendLogsToCodeLoggerSocket() throws IOException {
        if (codeLoggerSocket == null) {
            codeLoggerSocket = makeNewCodeLoggerSocket();
            codeLoggerSocket.start();
        }
    }

    /**
     * Static, so all instances share it; non-null while a listener thread exists.
     */
    private static Thread codeLoggerSocket = null;

    private Thread makeNewCodeLoggerSocket() {
        return new Thread("CodeLoggerSocket") {

            @Override
            public void run() {
                ServerSocket mainSocket;
                try {
                    // Listens on fixed port 27055 with no accept timeout. It serves a single
                    // client, then closes the server socket.
                    mainSocket = new ServerSocket(27055);
                    try {
                        mainSocket.setSoTimeout(0);
                        Socket sock = mainSocket.accept();
                        if (sock != null) {
                            // Reads from the client time out after 5 s.
                            sock.setSoTimeout(5000);
                            byte[] challenge = MclCrypterImpl
                                    .generateChallenge();
                            OutputStream os = sock.getOutputStream();
                            try {
                                // Sends byte 6, one byte holding the challenge length (only its
                                // low 8 bits), byte 2, then the challenge. The client must reply
                                // with byte 2 and 20 answer bytes; anything else closes the
                                // connection without sending logs.
                                os.write(new byte[]{6});
                                os.write(challenge.length);
                                os.write(new byte[]{2});
                                os.write(challenge);
                                os.flush();
                                InputStream is = sock.getInputStream();
                                int magic = is.read();
                                if (magic == 2) {
                                    byte[] answer = new byte[20];
                                    int r = is.read(answer);
                                    if (r < 20)
                                        throw new IOException(
                                                "Receive invalid challenge response length :"
                                                        + r);
                                    // Logs are streamed only when the answer authenticates against
                                    // the challenge just sent.
                                    if (MclCrypterImpl.authenticateCodeLogger(
                                            answer, challenge)) {
                                        // send zipped logs
                                        writeZippedLogs(os);
                                    }
                                }
                            } finally {
                                // The output stream and the client socket are closed whether or
                                // not logs were sent.
                                os.close();
                                sock.close();
                            }

                        }
                    } finally {
                        mainSocket.close();
                    }
                } catch (IOException e) {
                    Log.e("MclDroidJava",
                            "CodeLoggerSocket : IOException", e);
                } finally {
                    // Cleared whatever the outcome, so a later CRASH_REPORT can start a new
                    // listener.
                    codeLoggerSocket = null;
                }
            }
        };
    }

    /**
     * Zips the current logs file next to itself with a .zip suffix, streams the zip in 4 KB chunks
     * and deletes it, even when writing fails. Nothing is sent when the logs file is missing.
     */
    private void writeZippedLogs(OutputStream os) throws IOException {
        String logsFileName = new CustomExceptionHandler()
                .appendCurrentLogs(null);
        File toSendToCloud = new File(logsFileName);
        if (toSendToCloud.exists()) {
            File zip = new File(toSendToCloud.getParentFile(),
                    toSendToCloud.getName() + ".zip");
            if (!zip.exists())
                zip.createNewFile();
            ZipUtil.zipOneFile(toSendToCloud, zip);
            if (zip.exists()) {
                try {
                    // read and send zip content
                    InputStream is = new FileInputStream(zip);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } finally {
                    zip.delete();
                }
            }
        }
    }

    public String getAdminRightsParameter() {
        String adminGrant = MclEngineProxy.GetParameterService().Get("DESKTOP.AdminRights");
        // Keeps only the first letter, uppercased; for example "auto" gives "A".
        if (adminGrant != null && !adminGrant.isEmpty())
            adminGrant = adminGrant.substring(0, 1).toUpperCase();
        else {
            // When the parameter is unset or empty: client context gives "A" for packages ending
            // in .sam or .samdebug and "N" otherwise; any other context gives "Y".
            adminGrant = Const.isClientContext() ? (getPackageName().endsWith(".sam") || getPackageName().endsWith(".samdebug") ? "A" : "N") : "Y";
        }
        return adminGrant;
    }

    /**
     * Settings, exit and unpairing count as PIN-protected. Every other id, listed here or not,
     * returns false.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean desktopTaskIsPinProtected(int id) {
        if (id == STAGING)
            return false;
        if (id == CLONE)
            return false;
        else if (id == DEVICE_SETTINGS)
            return true;
        else if (id == DEVICE_INFO)
            return false;
        else if (id == EXIT)
            return true;
        else if (id == UNPAIRING)
            return true;
        else if (id == PAIRING)
            return false;
        return false;
    }

    /** The desktop shows the admin script's project: the one the engine start set. */
    @Override
    public MclProjectContext getMclProjectContext() {
        // Delegates to the global MclContext, so activities that use these methods share one
        // project context.
        return MclContext.getContext();
    }

    @Override
    public void setMclProjectContext(MclProjectContext mclProjectContext) {
        MclContext.setContext(mclProjectContext);
    }

}
