/*
 * Runs the launcher's home screen: a full-screen grid of applications, a login button, and
 * overlays for a locked device state, missing admin rights, a blocked user and a wrong time zone.
 * onCreate registers broadcast receivers, file observers and the AppDirWatcher thread, then builds
 * the first list. onResume restarts the watchers and may bring back a running application, run a
 * deferred auto start, start the login application or ask for device admin rights; onPause stops
 * the watchers and parks the thread. Watchers, broadcasts and lock-state changes all funnel into
 * populateListModel, which rebuilds the shared list on the main thread and, through
 * filterAndSortApplications, also picks the login application. An inactivity timer, re-armed on
 * each user interaction, kills the running application and restarts the login application.
 */
package com.evdazo.android.mcllauncher;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.ExternalApplicationInfo;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.evdazo.android.mcllauncher.events.AppLauncherEventReceiver;
import com.evdazo.android.mcllauncher.events.MclAppEventReceiver;
import com.evdazo.android.mcllauncher.ftpserver.FtpServerHelper;
import com.evdazo.android.mcllauncher.observer.ConfigFileObserver;
import com.evdazo.android.mcllauncher.observer.MclInstallDirObserver;
import com.evdazo.android.mcllauncher.pairing.LoaderIniWatcher;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class DesktopActivity extends AppLauncherActivityWithMenu {

	/**
	 * Used only as a monitor: AppDirWatcher waits on it, with no timeout while paused and for one
	 * second otherwise, and onResume calls notifyAll on it to wake the thread as soon as the
	 * desktop is shown again.
	 */
	private final static Object[] APP_DIR_WATCHER_MONITOR = new Object[0];

	private final MclApplicationsManager applicationsManager = MclApplicationsManager.getInstance();
	private AppListAdapter appListAdapter;
	private AppDirWatcher mclAppDirObserver;
	/**
	 * Created with the activity on the main thread; runOnMainThread compares the current thread
	 * with this handler's looper thread, and launchMclApp clears its queue before starting an
	 * application.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds only the delayed runnable posted by handleAutostart; onPause removes it, so a pending
	 * auto start is dropped when the desktop is paused.
	 */
	private Handler autoStartHandler = new Handler();
	private Handler appListRefreshHandler;
	private Button loginButton;
	private View timeZoneView;
	private ConfigFileObserver configFileObserver;
	/**
	 * Backing list of the grid adapter, passed to AppListAdapter by reference; populateListModel
	 * clears and refills it in place on the main thread, so the field must keep pointing at the
	 * same list object.
	 */
	private List<IApplicationInfo> applications = new ArrayList<IApplicationInfo>();
	private MclInstallDirObserver mclInstallDirObserver;
	private AdminEventReceiver adminEventReceiver;
	private SysAppObserver sysAppObserver;
	private Handler mclAppDirObserverHandler = new Handler(Looper.getMainLooper());
	/**
	 * True when a license file named Mcl.lic, mcl.lic or MCL.lic exists in the root directory; set
	 * in onResume and by AppDirWatcher when mcl.lic appears, and read by displayEnableAdmin in the
	 * client context.
	 */
	private boolean isActivated = false;
	private View enableAdminView = null;
	private View userBlockedView = null;
	private ApkInstallDirObserver apkInstallDirObserver;

	/**
	 * Resolved in onCreate from the engine's <APKINSTALL> file location and created if absent;
	 * being static, it holds the value from the latest onCreate.
	 */
	public static File APK_INSTALL_DIR;

	/**
	 * Time of the last user interaction in milliseconds; static, so it outlives any one activity
	 * instance. It starts at class load time and is updated in onUserInteraction.
	 */
	private static long lastUserInteraction = System.currentTimeMillis();
	private EditText pinEditText;
	private ProgressBar progressBar;
	private Handler autoLogOffHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when onResume starts the login application after a fresh process start with a user
	 * logged in; it then keeps the DESKTOP.Autologon branch later in onResume from starting it
	 * again.
	 */
	private boolean mHasLoginAppBeenStarted = false;
	/**
	 * Registered for APPDESKTOP_NEED_REFRESH on every path through onResume and unregistered in
	 * onPause; each broadcast rebuilds the application list.
	 */
	private BroadcastReceiver appDesktopNeedRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			populateListModel();
		}
	};

	/**
	 * Last state read from ADM_DEVICE_STATE; it starts at "-1", so the first state read that
	 * differs from it is applied by checkLocked.
	 */
	private String deviceStateCache = "-1";
	private String lockReason = "";
	/**
	 * Deferred auto-start job passed in through setAutoStartRunner; the next onResume runs it in
	 * place of showing the desktop and then clears it.
	 */
	private Runnable autoStartRunner = null;
	private AppLauncherEventReceiver appLauncherEventReceiver;
	/**
	 * True from the end of onResume's full path until onPause; tells setAutoStartRunner whether to
	 * post its runnable now or leave it for the next onResume.
	 */
	private boolean willDisplayDesktop = false;
	private MclAppEventReceiver mclAppEventReceiver;
	/**
	 * Lets the DESKTOP.Autologon start happen only once per activity instance; it is cleared at
	 * its first use, even when no login application exists.
	 */
	private boolean mIsAutoLoginAllowed = true;
	/**
	 * Read by AppDirWatcher to choose between an untimed wait and a one-second wait; true until
	 * onResume reaches its full desktop path.
	 */
	public static boolean paused = true;

	private ImageView splash;

	/**
	 * Latest created instance, set at the start of onCreate, before super.onCreate and before any
	 * view exists.
	 */
	public static DesktopActivity INSTANCE;

	/**
	 * Pending debounced refresh posted by SysAppObserver; non-null while one is queued, so a burst
	 * of file events within one second leads to a single list rebuild.
	 */
	private Runnable sysAppsUpdater;

	private Bitmap SELECTED_BACKGROUND;
	/**
	 * Greyed copy of DEFAULT_APP_ICON, shown for applications without an icon of their own while
	 * another application is running.
	 */
	private Bitmap DEFAULT_APP_ICON_DISABLED;
	private Bitmap DEFAULT_APP_ICON;
	/**
	 * Application whose PIN dialog is open; while it is non-null a second dialog cannot open, and
	 * each dialog button clears it.
	 */
	private IApplicationInfo pinDialogApplicationInfo;
	/**
	 * Chosen by filterAndSortApplications, from the list or from the sysapps login folder; null
	 * hides the login button and makes the login, logout and auto-log-off starts do nothing beyond
	 * a list rebuild.
	 */
	private IApplicationInfo loginApplication;
	/**
	 * Edge of the square lock image: a fifth of the screen height on devices whose default
	 * orientation is landscape, a third otherwise; a 1200 px high screen gives 240 px or 400 px.
	 */
	private int lockImageSize;
	private RelativeLayout.LayoutParams lockImageLayoutParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Screen-capture consent is asked for up front, only above Lollipop and when
		// REMOTE.ANTICIPATE_PERMISSION is true; the answer arrives in onActivityResult with
		// request code 101.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
				&& MclEngineProxy.GetParameterService().GetAsBool("REMOTE.ANTICIPATE_PERMISSION", false)) {
			requestPreemptiveMediaProjectionToken();
		}

		DesktopActivity.INSTANCE = this;
		appListRefreshHandler = new Handler();
		super.onCreate(savedInstanceState);

		LoaderIniWatcher agentPairingWatcher = new LoaderIniWatcher();
		agentPairingWatcher.start();

		// The terminate action is registered with two receivers, this one and the app launcher
		// event receiver below, so both are notified.
		IntentFilter intentFilter = new IntentFilter("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
		intentFilter.addAction("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START");
		mclAppEventReceiver = new MclAppEventReceiver();
		registerReceiver(mclAppEventReceiver, intentFilter);

		IntentFilter appLauncherEventsIntentFilter = new IntentFilter("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
		appLauncherEventsIntentFilter.addAction(android.content.Intent.ACTION_POWER_CONNECTED);
		appLauncherEventsIntentFilter.addAction(android.content.Intent.ACTION_POWER_DISCONNECTED);
		appLauncherEventsIntentFilter.addAction("com.evdazo.android.mcllauncher.events.ALARM");
		appLauncherEventReceiver = new AppLauncherEventReceiver();
		registerReceiver(appLauncherEventReceiver, appLauncherEventsIntentFilter);
		// A second filter on the same receiver matches ALARM intents that carry an
		// appLauncherEvent data URI, which the first filter, having no data scheme, does not
		// match.
		IntentFilter alarmIntentFilter = new IntentFilter("com.evdazo.android.mcllauncher.events.ALARM");
		alarmIntentFilter.addDataScheme("appLauncherEvent");
		registerReceiver(appLauncherEventReceiver, alarmIntentFilter);

		// Both configs are initialised before the layout and before populateListModel, which reads
		// visibility, PINs and the sort comparator from AppLauncherApplicationsConfig.
		AppLauncherEventManager.getInstance().init(this, AppLauncherConfig.getConfig());
		AppLauncherApplicationsConfig.init(this);

		// Default icons are decoded once here and reused by every grid cell whose application has
		// no icon.
		DEFAULT_APP_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.component);
		DEFAULT_APP_ICON_DISABLED = UIUtil.greyIt(DEFAULT_APP_ICON);
		SELECTED_BACKGROUND = BitmapFactory.decodeResource(getResources(), R.drawable.selector);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launcher);

		enableAdminView = findViewById(R.id.enableAdmin);
		userBlockedView = findViewById(R.id.userBlocked);
		timeZoneView = findViewById(R.id.setTimezone);
		// The time-zone warning shows when the manager reports a wrong time zone; onResume checks
		// it again each time.
		timeZoneView.setVisibility(AbstractAppManager.getManager().isTimeZoneCorrect() ? View.GONE : View.VISIBLE);
		setupLayout(findViewById(R.id.launcherroot), (MclToolBar1) findViewById(R.id.toolbar),
				(TextView) findViewById(R.id.title), AppLauncherConfig.getConfig().getTitle(this));

		final GridView appListView = (GridView) findViewById(R.id.gridview);
		appListAdapter = new AppListAdapter();
		appListView.setAdapter(appListAdapter);
		// Scroll arrows are refreshed on each scroll-state change; CustomGridView also refreshes
		// them after every measure.
		appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// nothing to do
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setScrollIndicatorVisibility(view);
			}
		});

		buildConfirmExit();

		loginButton = (Button) findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// States 0, 3, 4 and 5 are the ones checkLocked treats as locked; in them the
				// login button does nothing.
				if ("0".equals(deviceStateCache) || "3".equals(deviceStateCache)
						|| "4".equals(deviceStateCache) || "5".equals(deviceStateCache)) {
					// launcher not allowed to run
					// ----------------------------------
				} else {

					// With a user logged in, the running application is killed first and the login
					// application is started 200 ms later on the main looper; otherwise it starts
					// at once.
					if(NamedVariableProvider.isLogged()){
						MclApplicationsManager.getInstance().killMclApp("User logged... and login-app must be started on user request");
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLoginMclApp();
                            }
                        }, 200);
					}else{
						startLoginMclApp();
					}
				}
			}
		});
		// The login button is a square whose sides equal the configured title bar height.
		ViewGroup.LayoutParams lp = loginButton.getLayoutParams();
		lp.height = AppDimension.DEFAULT.getPixelSize(AppLauncherConfig.getConfig().getTitleBarHeight());
		lp.width = AppDimension.DEFAULT.getPixelSize(AppLauncherConfig.getConfig().getTitleBarHeight());
		loginButton.setLayoutParams(lp);

		// Footer text falls back from ADM_ACCOUNT_NAME to ADM_ACCOUNT, then to the fixed text
		// "unregistred" in the agent context or to the engine version otherwise.
		String versionText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT_NAME");
		if (StringUtil.isEmpty(versionText)) {
			versionText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
		}
		if (StringUtil.isEmpty(versionText)) {
				if (Const.isAgentContext()) {
					versionText = "unregistred";
				} else {
					versionText = MclEngineProxy.GetVersion();
				}
		}
		((TextView) findViewById(R.id.engineVersion)).setText(versionText);

		// Only created here; onResume starts it and onPause stops it.
		sysAppObserver = new SysAppObserver(FileUtils.getMclSysAppsDirectory().getAbsolutePath());

		// The first list build runs before AppDirWatcher starts and before handleAutostart, which
		// may fall back to the first sorted application.
		populateListModel();

		mclAppDirObserver = new AppDirWatcher();

		File mclInstallDirectory = FileUtils.getMCLInstallDirectory();
		mclInstallDirObserver = new MclInstallDirObserver(mclInstallDirectory);
		mclInstallDirObserver.setContext(this);

		IntentFilter filter = new IntentFilter("com.evdazo.android.mcllauncher.AdminDisabled");
		filter.addAction("com.evdazo.android.mcllauncher.AdminEnabled");
		adminEventReceiver = new AdminEventReceiver();
		registerReceiver(adminEventReceiver, filter);

		// The watcher thread starts only once the receivers and the first list exist; it keeps
		// looping until finish or onDestroy clears its running flag.
		mclAppDirObserver.start();

		// Uses the launch intent's APP_TO_AUTO_START extra, or the configured auto-start
		// application when the extra is absent.
		handleAutostart(getIntent());

		// installDir observer initialization
		APK_INSTALL_DIR = new File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));
		if (!APK_INSTALL_DIR.exists()) {
			APK_INSTALL_DIR.mkdirs();
		}
		// createAndStart is followed by an explicit startWatching; onResume starts it again and
		// onPause stops it.
		apkInstallDirObserver = ApkInstallDirObserver.createAndStart(APK_INSTALL_DIR);
		apkInstallDirObserver.startWatching();

		// right half of the title bar opens the menu, left half triggers the login button
		findViewById(R.id.titleBar).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only ACTION_DOWN acts, yet the listener returns true for every event, so the
				// title bar consumes the whole touch stream. On an 800 px wide bar, x 401 opens
				// the menu while x 400 clicks the login button if it is visible.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (motionEvent.getX() > (view.getWidth() / 2)) {
						showIconContextMenu(null);
					} else {
						View loginView = findViewById(R.id.loginbutton);
						if (loginView.getVisibility() == View.VISIBLE) {
							loginView.performClick();
						}
					}
				}
				return true;
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;

		// The default orientation of the device, not the current one, picks the divisor, so the
		// size stays the same after rotation.
		if (MclAndroidApplication.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			lockImageSize = screenHeight / 5;
		} else {
			lockImageSize = screenHeight / 3;
		}
		lockImageLayoutParam = new RelativeLayout.LayoutParams(lockImageSize, lockImageSize);
		lockImageLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.lock_image).setLayoutParams(lockImageLayoutParam);

		// Applies the current device state to the views; the watcher thread calls it again about
		// once a second.
		checkLocked();

		// The config file watcher starts last; onResume wakes it and onPause pauses it.
		configFileObserver = new ConfigFileObserver();
		configFileObserver.start();

	}

	/**
	 * Reads ADM_DEVICE_STATE and reports whether the desktop is locked. When the state is null or
	 * equal to the cached one, nothing changes and the answer is whether the lock image is
	 * visible. A new state is cached; 0, 3, 4 or 5 lock the desktop, hiding the grid, scroll
	 * arrows, login button and version and showing a matching image and reason, while any other
	 * value hides the lock views, shows the grid and rebuilds the list. View changes go through
	 * runOnUiThread because AppDirWatcher calls this from its own thread.
	 */
	private boolean checkLocked() {

		boolean locked = true;

		String deviceState = MclEngineProxy.GetNamedVariable("ADM_DEVICE_STATE");
		if(deviceState == null){
			return findViewById(R.id.lock_image) == null ? false :  (findViewById(R.id.lock_image).getVisibility() == View.VISIBLE ? true: false);
		}else if(deviceState.equals(deviceStateCache)){
			return findViewById(R.id.lock_image) == null ? false :  (findViewById(R.id.lock_image).getVisibility() == View.VISIBLE ? true: false);
		}

		deviceStateCache = deviceState;

		int lockState = 0;
		if ("0".equals(deviceStateCache)) {
			// Disabled
			lockState = 1;
			lockReason = getResources().getString(R.string.device_state_disabled);
		} else if ("3".equals(deviceStateCache)) {
			// Locked
			lockState = 1;
			lockReason = getResources().getString(R.string.device_state_locked);
		} else if ("4".equals(deviceStateCache)) {
			// Repair
			lockState = 1;
			lockReason = getResources().getString(R.string.device_state_repair);
		} else if ("5".equals(deviceStateCache)) {
			// Spare
			lockState = 1;
			lockReason = getResources().getString(R.string.device_state_spare);
		} else {
			// Locally unlock
			lockReason = "";
			lockState = 2;
		}

		locked = (lockState == 1);
		if (lockState == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) findViewById(R.id.lock_reason)).setText(lockReason);
					findViewById(R.id.topscroll).setVisibility(View.INVISIBLE);
					findViewById(R.id.bottomscroll).setVisibility(View.INVISIBLE);
					findViewById(R.id.gridview).setVisibility(View.INVISIBLE);
					findViewById(R.id.loginbutton).setVisibility(View.INVISIBLE);
					findViewById(R.id.engineVersion).setVisibility(View.INVISIBLE);

					if("0".equals(deviceStateCache)){
						((ImageView) findViewById(R.id.lock_image)).setImageResource(R.drawable.device_disabled);
					}else if("3".equals(deviceStateCache)){
						((ImageView) findViewById(R.id.lock_image)).setImageResource(R.drawable.device_locked);					}
					else if("4".equals(deviceStateCache)){
						((ImageView) findViewById(R.id.lock_image)).setImageResource(R.drawable.device_repair);					}
					else if("5".equals(deviceStateCache)){
						((ImageView) findViewById(R.id.lock_image)).setImageResource(R.drawable.device_spare);					}


					findViewById(R.id.lock_image).setVisibility(View.VISIBLE);
					findViewById(R.id.lock_reason).setVisibility(View.VISIBLE);
				}
			});
		}else if (lockState == 2) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) findViewById(R.id.lock_reason)).setText("");
					findViewById(R.id.lock_image).setVisibility(View.INVISIBLE);
					findViewById(R.id.lock_reason).setVisibility(View.INVISIBLE);


					findViewById(R.id.topscroll).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomscroll).setVisibility(View.VISIBLE);
					findViewById(R.id.gridview).setVisibility(View.VISIBLE);
					findViewById(R.id.engineVersion).setVisibility(View.VISIBLE);

					// The login button is not shown here directly; populateListModel sets its
					// visibility from loginApplication and from the lock image, which was hidden
					// just above.
					populateListModel();
				}
			});
		}

		return locked;
	}

	@Override
	public void recreate() {
		super.recreate();
	}

	/**
	 * Stops the watcher loop, the APK directory observer and scheduled events before finishing,
	 * and kills a running application only when it is an ApplicationInfo. The watcher thread
	 * leaves its loop at its next wake-up, up to one second later, or at the next notify if
	 * paused.
	 */
	@Override
	public void finish() {
		MclAndroidApplication.appDesktopRunning = false;
		mclAppDirObserver.running = false;
		apkInstallDirObserver.stopWatching();
		Log.d("MclDroidJava", "finish DesktopActivity : reset events.");
		AppLauncherEventManager.getInstance().resetEvents(DesktopActivity.this);
		if (MclApplicationsManager.getInstance().getStartedApp() instanceof ApplicationInfo) {
			FtpServerHelper.getInstance().KillRunningMclApp();
		}
		super.finish();
	}

	public String userBlockedMessage() {
		return AbstractAppManager.getManager().getUserBlockedMessage();
	}

	/**
	 * Each arrow shows only while the grid is visible and can still scroll that way: direction 1
	 * tests downward scrolling for the bottom arrow, -1 upward scrolling for the top arrow.
	 */
	private void setScrollIndicatorVisibility(View appListView) {
		findViewById(R.id.bottomscroll)
				.setVisibility(appListView.getVisibility() == View.VISIBLE && appListView.canScrollVertically(1)
						? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.topscroll)
				.setVisibility(appListView.getVisibility() == View.VISIBLE && appListView.canScrollVertically(-1)
						? View.VISIBLE : View.INVISIBLE);
	}

	// /////////////////////////////////////////////////////
	// Dialogues

	private AlertDialog buildConfirmExit() {
		// Builds, without showing it, a confirmation whose Yes finishes the activity and whose No
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.popuptitle);
		builder.setIcon(R.drawable.button_help_icon);

		TextView textExit = new TextView(this);
		textExit.setText("EXIT ?");
		textExit.setGravity(Gravity.CENTER_HORIZONTAL);
		textExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
		builder.setView(textExit);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}

	/**
	 * Builds a logout confirmation: Yes kills the running application and starts the login
	 * application 200 ms later on the main looper; No only closes the dialog.
	 */
	private AlertDialog buildConfirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.popuptitle);
		builder.setIcon(R.drawable.button_help_icon);

		TextView textExit = new TextView(this);
		textExit.setText(R.string.logout_confirm);
		textExit.setGravity(Gravity.CENTER_HORIZONTAL);
		textExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		builder.setView(textExit);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MclApplicationsManager.getInstance().killMclApp("AppDesktop exit");
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						startLoginMclApp();
					}
				}, 200);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}

	/**
	 * Schedules at most one auto start. An APP_TO_AUTO_START extra wins and starts with no delay;
	 * without it the configured delay and application are used, and a null configured delay
	 * disables auto start. A null application name falls back to the first entry of the sorted
	 * list; with an empty list nothing is scheduled. The start runs on autoStartHandler, so
	 * onPause cancels it, and a false result from startMclApp is logged as another application
	 * already running.
	 */
	private void handleAutostart(Intent i) {
		String appToStart = i.getStringExtra("APP_TO_AUTO_START");

		Integer startDelay = 0;
		if (appToStart == null) {
			startDelay = AppLauncherConfig.getConfig().getAutoStartDelayMs();
			appToStart = AppLauncherConfig.getConfig().getAutoStartApplication();
		}

		if (startDelay != null) {
			if (appToStart == null && applications.size() > 0) {
				appToStart = applications.get(0).getName();
			}
			if (appToStart != null) {

				final String finalAppToStart = appToStart;

				autoStartHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							boolean started = applicationsManager.startMclApp(DesktopActivity.this, finalAppToStart, "AUTO");
							if (!started) {
								Log.i("AppLauncher",
										"Skipping auto start MCL application as another one is already running !");
							}
						} catch (IllegalArgumentException e) {
							Log.e("AppLauncher", "Cannot auto start MCL application '" + finalAppToStart + "'", e);
						}
					}

				}, startDelay);
			}
		}
	}

	/**
	 * A start request (FtpServerHelper.StartApplication) reaching the running singleTask desktop.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents carrying APP_TO_AUTO_START are handled, so a plain relaunch does not re-run
		// the configured auto start.
		super.onNewIntent(intent);
		if (intent.getStringExtra("APP_TO_AUTO_START") != null) {
			handleAutostart(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the three receivers registered in onCreate; unregisterReceiver drops a
		// receiver for all its filters, so the doubly registered app launcher receiver needs one
		// call. appDesktopNeedRefresh was already unregistered in onPause.
		unregisterReceiver(mclAppEventReceiver);
		unregisterReceiver(appLauncherEventReceiver);

		unregisterReceiver(adminEventReceiver);
		mclInstallDirObserver.stopWatching();
		apkInstallDirObserver.stopWatching();
		mclAppDirObserver.running = false;
		configFileObserver.running.set(false);
		super.onDestroy();
	}

	/**
	 * When the desktop is not showing, the runnable waits for the next onResume; when it is, the
	 * runnable is posted 200 ms later on the main looper and the field is cleared so onResume does
	 * not run it a second time.
	 */
	public void setAutoStartRunner(Runnable autoStartRunner2) {
		autoStartRunner = autoStartRunner2;

		if (willDisplayDesktop) {
			(new Handler(Looper.getMainLooper())).postDelayed(autoStartRunner2, 200);
			autoStartRunner = null;
		}

	}

	@Override
	protected void onResume() {
		// Order matters: parameters and the install-directory observer come first, then two early
		// exits (a force-exit application already running, or a pending auto-start runner) that
		// call super.onResume and register the refresh receiver themselves, because onPause
		// unregisters it on every path.
		Log.d("MclDroidJava-perf", "DesktopActivity.onResume:" + System.currentTimeMillis());

		setupFromParameterService();

		mclInstallDirObserver.startWatching();

		IApplicationInfo loadedApplication = MclApplicationsManager.getInstance().getStartedApp();

		// an application forcing exit is brought back to front at once
		if (loadedApplication != null && AppLauncherApplicationsConfig.getConfig().getForceAppExit(loadedApplication.getCode())) {
			// A running application whose config forces exit is brought back at once with reason
			// MANUAL, skipping the rest of the desktop setup.
			super.onResume();
			registerReceiver(appDesktopNeedRefresh,
					new IntentFilter("APPDESKTOP_NEED_REFRESH"));
			Log.d("MclDroidJava", "BRING TO FRONT IMMEDIATELY:" + loadedApplication.getCode());

			startMclApp(loadedApplication, "MANUAL");
			return;
		}

		// Y makes the admin role mandatory, N and A do not; A also enables the one-time admin
		// request further down. Any other value leaves the current setting.
		String activateAdmin = getAdminRightsParameter();
		switch (activateAdmin) {
			case "Y":
				DeviceAdminUtil.setAdminRoleMandatory(true);
				break;
			case "N":
				DeviceAdminUtil.setAdminRoleMandatory(false);
				break;
			case "A":
				DeviceAdminUtil.setAdminRoleMandatory(false);
				break;
		}

		removePreviousSplashIfAny();

		// A runner set while the desktop was not showing runs here in place of displaying the
		// desktop; willDisplayDesktop stays false on this path.
		if (autoStartRunner != null) {
			autoStartRunner.run();
			autoStartRunner = null;
			super.onResume();
			registerReceiver(appDesktopNeedRefresh,
					new IntentFilter("APPDESKTOP_NEED_REFRESH"));
			return;
		}

		willDisplayDesktop = true;
		AbstractAppManager manger = AbstractAppManager.getManager();
		// The screen is pinned only when Android kiosk mode is in use and kiosk mode is on;
		// launchMclApp unpins it again for external applications.
		if (manger.isUsingAndroidKioskMode(this)) {
			if (manger.isKioskMode(this)) {
				manger.pinScreen(this);
			}
		}

		isActivated = new File(FileUtils.getMCLRootDirectory(), "Mcl.lic").exists()
				|| new File(FileUtils.getMCLRootDirectory(), "mcl.lic").exists()
				|| new File(FileUtils.getMCLRootDirectory(), "MCL.lic").exists();

		// A progress bar left by an earlier launch is removed now that the desktop is shown again.
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.launcherroot)).removeView(progressBar);

			progressBar = null;
		}

		((TextView) findViewById(R.id.title)).setText(AppLauncherConfig.getConfig().getTitle(this));

		mclInstallDirObserver.setContext(this);

		apkInstallDirObserver.startWatching();

		// Clearing paused before notifyAll makes the woken watcher thread switch to one-second
		// timed waits.
		paused = false;
		synchronized (APP_DIR_WATCHER_MONITOR) {
			APP_DIR_WATCHER_MONITOR.notifyAll();
		}

		applyTitleBarBackground(findViewById(R.id.titleBar));
		applyToolbarTitleText((MclToolBar1) findViewById(R.id.toolbar));
		sysAppObserver.startWatching();

		// The number of directory entries is compared with the filtered list, so when any entry is
		// filtered out the list is rebuilt on every resume; a null listing skips the check.
		String[] children = FileUtils.getMclAppsDirectory().list();
		if (children != null && applications.size() != children.length) {
			populateListModel();
		}

		((GridView) findViewById(R.id.gridview)).invalidateViews();
		AppLauncherApplicationsConfig.getConfig().startWatching(this);

		enableAdminView.setVisibility(displayEnableAdmin() ? View.VISIBLE : View.INVISIBLE);

		((TextView) findViewById(R.id.userBlockedMessage)).setText(userBlockedMessage());

		// A blocked user also clears this package's preferred-activity defaults.
		if (displayUserBlockedMessage()) {
			userBlockedView.setVisibility(View.VISIBLE);
			getPackageManager().clearPackagePreferredActivities(getPackageName());

		} else {
			userBlockedView.setVisibility(View.INVISIBLE);

		}

		timeZoneView.setVisibility(AbstractAppManager.getManager().isTimeZoneCorrect() ? View.GONE : View.VISIBLE);

		super.onResume();

		// An application still flagged as started but with no engine process left is marked as
		// stopped.
		if (MclApplicationsManager.getInstance().getAppStarted()
				&& MclApplicationsManager.getEngineProcess() == null) {
			MclApplicationsManager.getInstance().markMclAppAsStopped();
		}

		// JUST_START is a one-shot flag: on the first resume after it is set, a logged-in session
		// restarts the login application with reason ONAUTOLOGOFF.
		if (MclAndroidApplication.JUST_START) {
			MclAndroidApplication.JUST_START = false;

			if (loginApplication != null) {
				if (NamedVariableProvider.isLogged()) {
					startMclApp(loginApplication, "ONAUTOLOGOFF");
					mHasLoginAppBeenStarted = true;
				}
			}

		}

		// Re-arms the inactivity timer, which is scheduled only while a user is logged in and the
		// configured delay is not negative.
		rearmAutoLogOff();

		registerReceiver(appDesktopNeedRefresh,
				new IntentFilter("APPDESKTOP_NEED_REFRESH"));

		AbstractAppManager.getManager().enableHomeButton(true);
		// Shown only when a login application exists and the lock image is not visible.
		loginButton.setVisibility(loginApplication != null ? (findViewById(R.id.lock_image).getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE): View.INVISIBLE);
		if(loginApplication != null){
			loginButton.setBackgroundDrawable(new BitmapDrawable(getResources(), getLoginAppIcon()));
		}

		// The admin request is made at most once: only with a current cloud account, parameter A,
		// no earlier request, no active admin and no stored rejection. It is marked as asked
		// before the 300 ms delayed prompt, and onActivityResult stores the answer under request
		// code 115544.
		if (CloudUtils.getCurrentAccountCode() != null && "A".equals(activateAdmin)
				&& !DeviceAdminUtil.isDeviceAdminAlreadyAsked() && !DeviceAdminUtil.isAdminActive(this)
				&& !userAlreadyRejectAdmin()) {
			DeviceAdminUtil.setDeviceAdminAsked();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							AbstractAppManager.getManager().getDeviceAdminReceiver(DesktopActivity.this));
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getString(R.string.add_admin_extra_app_text));

					startActivityForResult(intent, 115544);

				}
			}, 300);
		}

		// Only the first character is read, case-insensitively. An empty parameter value counts
		// as "N".
		String autoLogOnParam = MclEngineProxy.GetParameterService().Get("DESKTOP.Autologon", "N");
		boolean goto_sleep = true;
		char autologin = StringUtil.isEmpty(autoLogOnParam) ? 'N' : autoLogOnParam.toUpperCase().charAt(0);
		// The auto-logon start is skipped when JUST_START already started the login application;
		// the flag is spent even if no login application exists.
		if (!mHasLoginAppBeenStarted && mIsAutoLoginAllowed && 'Y' == autologin) {
			mIsAutoLoginAllowed = false;

			if (loginApplication != null) {
				startMclApp(loginApplication, "ONAUTOLOGON");
				goto_sleep = false;
			}
		}

		// The config observer is woken unless an auto-logon start just happened.
		if (goto_sleep) {
			configFileObserver.wakeUp();
		}

		// Recomputed on each resume, so the footer follows changes to the account variables made
		// while the desktop was hidden.
		String versionText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT_NAME");
		if (StringUtil.isEmpty(versionText)) {
			versionText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
		}
		if (StringUtil.isEmpty(versionText)) {
				if (Const.isAgentContext()) {
					versionText = "unregistred";
				} else {
					versionText = MclEngineProxy.GetVersion();
				}

		}
		((TextView) findViewById(R.id.engineVersion)).setText(versionText);

		Log.d("MclDroidJava-perf", "DesktopActivity.onResume ends:" + System.currentTimeMillis());

	}

	/**
	 * Only the stored string REJECT counts; ACCEPT or a missing key gives false.
	 */
	private boolean userAlreadyRejectAdmin() {
		if (!getSharedPreferences(getPackageName(), 0).contains("AdminRightOnceRequest")) {
			return false;
		}
		return "REJECT".equals(getSharedPreferences(getPackageName(), 0).getString("AdminRightOnceRequest", null));
	}

	/**
	 * Removes the splash image added by displaySplashScreenIfDefined; the field is cleared because
	 * displaySplashScreenIfDefined builds a new splash only while it is null.
	 */
	public synchronized void removePreviousSplashIfAny() {
		if (splash != null) {
			splash.setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.launcherroot)).removeView(splash);
			splash = null;
		}
	}

	private void applyToolbarTitleText(MclToolBar1 toolBar) {
		toolBar.setTitleText();
	}

	@Override
	protected void onPause() {
		mclInstallDirObserver.stopWatching();
		willDisplayDesktop = false;
		autoStartHandler.removeCallbacksAndMessages(null);
		appListRefreshHandler.removeCallbacksAndMessages(null);
		autoLogOffHandler.removeCallbacksAndMessages(null);
		paused = true;
		mclAppDirObserverHandler.removeCallbacksAndMessages(null);
		AppLauncherApplicationsConfig.getConfig().stopWatching();
		sysAppObserver.stopWatching();
		apkInstallDirObserver.stopWatching();

		unregisterReceiver(appDesktopNeedRefresh);

		configFileObserver.pause();

		super.onPause();
	}

	/**
	 * Delegates to the name check using the application's display name.
	 */
	private static boolean isLoginApplication(IApplicationInfo info) {
		return isLoginApplication(info.getName());
	}

	/**
	 * A name counts as the login application either when it is "login" in any case and the sysapps
	 * login folder yields an application, or when it equals the configured login application name,
	 * ignoring case. Each "login" check builds an application from the sysapps folder again.
	 */
	public static boolean isLoginApplication(String name) {
		return ("login".equalsIgnoreCase(name) && findLoginApplicationInAppSys() != null) || //
				(AppLauncherConfig.getConfig().getLoginApplication() != null
						&& AppLauncherConfig.getConfig().getLoginApplication().equalsIgnoreCase(name));
	}

	/**
	 * Does nothing when no login application is known.
	 */
	private void startLoginMclApp() {
		if (loginApplication != null) {
			startMclApp(loginApplication, "MANUAL");
		}
	}

	/**
	 * Rebuilds the grid's list on the main thread: clears the shared list, refills it from
	 * filterAndSortApplications, which also updates loginApplication, notifies the adapter and
	 * refreshes the login button and scroll arrows. When the SD card is unavailable the list stays
	 * empty and the rebuild is retried every 5 seconds until it succeeds.
	 */
	public void populateListModel() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				applications.clear();
				try {
					List<IApplicationInfo> allApps = applicationsManager.getAllExistingApplications(true);
					applications.addAll(filterAndSortApplications(allApps));

					if (appListAdapter != null) {
						appListAdapter.notifyDataSetChanged();
					}

					loginButton.setVisibility(loginApplication != null ? (findViewById(R.id.lock_image).getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE): View.INVISIBLE);

					if(loginApplication != null){
						loginButton.setBackgroundDrawable(new BitmapDrawable(getResources(), getLoginAppIcon()));
					}

					setScrollIndicatorVisibility(findViewById(R.id.gridview));

				} catch (SdCardNotAvailableException sdCardError) {
					// retry later
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							populateListModel();
						}
					}, 5000);
				}
			}
		});

	}

	/**
	 * Runs the task at once when called on the handler's thread, otherwise posts it to the main
	 * looper; a failed post, which happens when the looper is quitting, is logged with a stack
	 * trace.
	 */
	private void runOnMainThread(Runnable runnable) {
		if (Thread.currentThread() == handler.getLooper().getThread()) {
			runnable.run();
		} else {
			if (!(new Handler(Looper.getMainLooper())).post(runnable)) {
				Log.e("MclDroidJava", "Cannot record runnable on Main THREAD !!!!!", new Exception());
			}
		}
	}

	/**
	 * Keeps applications the config marks ALWAYS, plus IFLOGGED ones whose lower-cased code is in
	 * USR_APPS, or any IFLOGGED one when USR_APPS is empty and a user is logged in. Login
	 * applications are taken out and the last one found becomes loginApplication, falling back to
	 * the sysapps login folder; the rest is sorted with the config comparator. With USR_APPS
	 * "Sales;Stock" and a user logged in, IFLOGGED codes SALES and stock pass while orders does
	 * not.
	 */
	public List<IApplicationInfo> filterAndSortApplications(List<IApplicationInfo> applicationList) {
		List<IApplicationInfo> apps = new ArrayList<IApplicationInfo>();

		Set<String> allowedApps = buildAllowedLoggedInApplications();
		IApplicationInfo foundLoginApplication = null;

		for (IApplicationInfo info : applicationList) {
			ApplicationVisibility visibility = AppLauncherApplicationsConfig.getConfig()
					.getApplicationVisibility(info.getCode());
			if (isLoginApplication(info)) {
				foundLoginApplication = info;
			} else if (visibility == ApplicationVisibility.ALWAYS
					|| (visibility == ApplicationVisibility.IFLOGGED
					&& allowedApps.contains(info.getCode().toLowerCase(Locale.ENGLISH)))
					|| (visibility == ApplicationVisibility.IFLOGGED
					&& StringUtil.isEmpty(
					NamedVariableProvider.getInstance().getOperatorVariableValue("USR_APPS"))
					&& NamedVariableProvider.isLogged())) {
				apps.add(info);
			}
		}

		if (foundLoginApplication == null) {
			foundLoginApplication = findLoginApplicationInAppSys();
		}
		loginApplication = foundLoginApplication;

		// sort the list
		Collections.sort(apps, AppLauncherApplicationsConfig.getConfig().getComparator());

		return apps;
	}

	/**
	 * Builds an application from the sysapps login folder; callers treat a null result as no login
	 * application.
	 */
	private static IApplicationInfo findLoginApplicationInAppSys() {
		return ApplicationInfoFactory.build(new File(FileUtils.getMclSysAppsDirectory(), "login"));
	}

	/**
	 * Applies the same visibility rule as filterAndSortApplications but is static, leaves the list
	 * unsorted and does not touch loginApplication; login applications are simply left out.
	 */
	public static List<IApplicationInfo> filterApplications(List<IApplicationInfo> applicationList) {
		List<IApplicationInfo> apps = new ArrayList<IApplicationInfo>();

		Set<String> allowedApps = buildAllowedLoggedInApplications();

		for (IApplicationInfo info : applicationList) {

			if (!isLoginApplication(info)) {
				ApplicationVisibility visibility = AppLauncherApplicationsConfig.getConfig()
						.getApplicationVisibility(info.getCode());
				if (visibility == ApplicationVisibility.ALWAYS
						|| (visibility == ApplicationVisibility.IFLOGGED
						&& allowedApps.contains(info.getCode().toLowerCase(Locale.ENGLISH)))
						|| (visibility == ApplicationVisibility.IFLOGGED
						&& StringUtil.isEmpty(NamedVariableProvider.getInstance()
						.getOperatorVariableValue("USR_APPS"))
						&& NamedVariableProvider.isLogged())) {
					apps.add(info);
				}
			}
		}

		return apps;
	}

	/**
	 * Splits USR_APPS on ';' and lower-cases each part, so "Sales;STOCK" gives {sales, stock}; the
	 * set stays empty when no user is logged in or USR_APPS is empty.
	 */
	private static Set<String> buildAllowedLoggedInApplications() {
		Set<String> allowedApps = new HashSet<String>();
		String usrApps = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_APPS");
		// only set once all need variables are set.
		if (NamedVariableProvider.isLogged() && !StringUtil.isEmpty(usrApps)) {
			String[] apps = usrApps.split(";");
			for (String app : apps) {
				allowedApps.add(app.toLowerCase(Locale.ENGLISH));
			}
		}
		return allowedApps;
	}

	/**
	 * Decides whether the enable-admin overlay shows; nothing shows unless the admin role is
	 * mandatory. In the agent context it shows when the device is paired, or extra privileges are
	 * needed and loader.ini exists, and then either admin is inactive or extra privileges are
	 * needed without the activation flag in the license preferences. In the client context the
	 * same admin-or-flag test applies only once a license file was found. Any other context gives
	 * false.
	 */
	public boolean displayEnableAdmin() {

		if (!DeviceAdminUtil.isAdminRoleMandatory()) {
			return false;
		}

		SharedPreferences knoxPrefs = getSharedPreferences("KnoxLicense", 0);
		boolean knoxActivated = knoxPrefs.contains("KnoxActivated");

		if (Const.isAgentContext()) {

			boolean goodConfig = false;

			// agent case
			goodConfig = CloudUtils.isPaired()
					|| (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded() && loaderIniIsPresent());

			if (goodConfig) {
				// si admin n'est pas actif
				return !DeviceAdminUtil.isAdminActive(this)
						// ou si knox n'est pas activé
						|| (!knoxActivated && AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded());
			} else {
				return false;
			}
		} else if (Const.isClientContext()) {
			if (DeviceAdminUtil.isAdminRoleMandatory()) {

				// on device client
				if (isActivated) {
					// is license is present...then
					if (!DeviceAdminUtil.isAdminActive(this)
							|| (!knoxActivated && AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded())) {
						return true;
					}
				}

			}
			return false;
		}

		return false;
	}

	/**
	 * Returns true unconditionally after hiding the overlay; the list rebuild lets getView attach
	 * click listeners again.
	 */
	public boolean hideEnableAdmin() {
		enableAdminView.setVisibility(View.INVISIBLE);
		populateListModel();
		return true;
	}

	public boolean displayUserBlockedMessage() {
		return AbstractAppManager.getManager().getUserBlockedMessage() != null;
	}

	private boolean loaderIniIsPresent() {
		return new File(FileUtils.getMCLRootDirectory(), "loader.ini").exists();
	}

	/**
	 * Request 115544 is the device admin prompt: the outcome is stored as ACCEPT or REJECT for
	 * userAlreadyRejectAdmin and super is skipped. Request 101 is the screen-capture prompt; on
	 * success a clone of the result intent is handed to MediaProjectionAcquisition. All other
	 * codes go to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 115544) {
			// ADMIN
			if (resultCode == RESULT_OK) {
				SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), 0).edit();
				editor.putString("AdminRightOnceRequest", "ACCEPT");
				editor.commit();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), 0).edit();
				editor.putString("AdminRightOnceRequest", "REJECT");
				editor.commit();
			}
			return;
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				MediaProjectionAcquisition.setScreenshotPermission((Intent) data.clone());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the PIN dialog for pinDialogApplicationInfo, which must be set before the dialog is
	 * shown. Ok starts the application when the configured PIN is empty or matches the entry,
	 * otherwise it shows a toast. Each button clears pinDialogApplicationInfo and resets the
	 * cell's highlight and name colour, the successful start doing so 3.5 seconds later. On
	 * devices without hardware keys the soft keyboard is forced open when the field gets focus.
	 */
	private AlertDialog buildPinDialog(final ImageView imageView, final TextView appName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pinDialogTitle);
		builder.setMessage(R.string.pinDialogMessage);

		pinEditText = new EditText(this);
		// Numeric password input masks the digits as they are typed.
		pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		builder.setView(pinEditText);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String pin = AppLauncherApplicationsConfig.getConfig()
						.getPin(pinDialogApplicationInfo.getName());
				if (!StringUtil.isEmpty(pin) && !pin.equals(pinEditText.getText().toString())) {
					dialog.dismiss();
					pinDialogApplicationInfo = null;
					Toast.makeText(DesktopActivity.this, R.string.pinDialogInvalidPinToast, Toast.LENGTH_LONG)
							.show();
					imageView.setBackgroundDrawable(null);
					appName.setTextColor(
							AppLauncherConfig.getConfig().getAppNameColor().intValue());
				} else {
					dialog.dismiss();
					startMclApp(pinDialogApplicationInfo, "MANUAL");
					pinDialogApplicationInfo = null;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							imageView.setBackgroundDrawable(null);
							appName.setTextColor(
									AppLauncherConfig.getConfig().getAppNameColor().intValue());

						}
					}, 3500);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				pinDialogApplicationInfo = null;
				imageView.setBackgroundDrawable(null);
				appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor().intValue());
			}
		});

		final AlertDialog dialog = builder.create();

		// KEYBOARD_NOKEYS means the device has no hardware keyboard, which is the case that forces
		// the soft keyboard below.
		boolean pinView = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

		if (!pinView) {
			pinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						(dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		return dialog;
	}

	/**
	 * Launches only an application that exists; a null or vanished one triggers a list rebuild
	 * instead, which is also what the auto-log-off job does when no login application is known.
	 */
	public void startMclApp(IApplicationInfo appInfo, String reason) {
		if (appInfo != null && appInfo.applicationExists()) {
			launchMclApp(appInfo, reason);
		} else {
			populateListModel();
		}
	}

	public IApplicationInfo getLoginApplication() {
		return loginApplication;
	}

	/**
	 * Before handing over to the applications manager: unpins the screen for external applications
	 * in Android kiosk mode on API 21 or later, clears pending main-handler work, shows the splash
	 * or progress bar and stops the auto-log-off timer, which the next onResume re-arms.
	 */
	private void launchMclApp(IApplicationInfo appInfo, String reason) {

		AbstractAppManager manager = AbstractAppManager.getManager();
		if (appInfo instanceof ExternalApplicationInfo && manager.isUsingAndroidKioskMode(this)) {
			if (Build.VERSION.SDK_INT >= 21) {
				if (manager.isKioskMode(this)) {
					manager.unpinScreen(this);
				}
			}
		}

		handler.removeCallbacksAndMessages(null);

		displaySplashScreenIfDefined(appInfo, this, false);

		autoLogOffHandler.removeCallbacksAndMessages(null);

		applicationsManager.startMclApp(this, appInfo, reason);
	}

	/**
	 * Covers the desktop while an application starts. Returns at once without a desktop, and
	 * outside an engine start in the agent context when no engine is installed. Without a splash
	 * file for the current orientation, a centred large progress bar is shown; otherwise the
	 * splash file from the application directory fills the root layout over black. Each view is
	 * built only while its field is null; onResume removes the progress bar and
	 * removePreviousSplashIfAny the splash. A missing file is logged and nothing is shown.
	 */
	public static void displaySplashScreenIfDefined(IApplicationInfo app, DesktopActivity appDesktop,
			boolean engineStart) {

		if (appDesktop == null) {
			// NOP, app desktop too early
			return;
		}

		boolean engineAvailable = true;
		if (!engineStart) {
			IAppLauncherProvider.getIAppLauncher();
			if (Const.isAgentContext() && !IAppLauncherProvider.isEngineInstalled()) {
				// engine not installed
				engineAvailable = false;
			}
		}

		if (engineAvailable) {

			int orientation = appDesktop.getResources().getConfiguration().orientation;
			if (app == null || StringUtil.isEmpty(app.getSplashFileName(orientation))) {
				// default progress indicator
				if (appDesktop.progressBar == null) {
					appDesktop.progressBar = new ProgressBar(appDesktop, null, android.R.attr.progressBarStyleLarge);
					RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
					((RelativeLayout) appDesktop.findViewById(R.id.launcherroot)).addView(appDesktop.progressBar,
							lpProgress);
				}
			} else {
				// application specific splash screen
				if (appDesktop.splash == null) {
					Bitmap logo = null;
					try {
						logo = FileUtils.buildBitmap(new FileInputStream(
								new File(((AbstractApplicationInfo) app).getAppDir(), app.getSplashFileName(orientation))));
					} catch (FileNotFoundException e) {
						Log.e("MclDroidJava",
								"splashscreen file not found : " + app.getSplashFileName(orientation));
					}

					if (logo != null) {
						appDesktop.splash = new ImageView(appDesktop);
						appDesktop.splash.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
						appDesktop.splash.setImageBitmap(logo);
						appDesktop.splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
						((RelativeLayout) appDesktop.findViewById(R.id.launcherroot))
								.addView(appDesktop.splash, new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.FILL_PARENT,
										RelativeLayout.LayoutParams.FILL_PARENT));

					}
				}

			}
		}

	}

	/**
	 * When a title background is configured and a user is logged in, the file name gets an _L
	 * suffix before the extension: img/title.png becomes img/title_L.png, and a name without
	 * extension ends in a bare dot. The file is looked up under the base directory; if it is
	 * missing or cannot be decoded, a warning is logged and the bar falls back to the logged or
	 * not-logged title colour, which is also used silently when no image is configured.
	 */
	private void applyTitleBarBackground(View titleBar) {
		String titleBackground = AppLauncherConfig.getConfig().getTitleBackground();
		if (!StringUtil.isEmpty(titleBackground)) {

			if (NamedVariableProvider.isLogged()) {
				String path = FilenameUtils.getPath(titleBackground);
				String fileName = FilenameUtils.getBaseName(titleBackground);
				String extension = FilenameUtils.getExtension(titleBackground);
				titleBackground = path + fileName + "_L." + extension;
			}
			File image = new File(FileUtils.getMclBaseDirectory(), titleBackground);
			if (image.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
				if (bitmap != null) {
					titleBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					return;
				}
			}
			Log.w("AppLauncher",
					"Cannot find title background image in " + "resource '" + titleBackground + "', using default colors.");
		}
		titleBar.setBackgroundDrawable(null);
		titleBar.setBackgroundColor(getResources().getColor(
				NamedVariableProvider.isLogged() ? R.color.titleBackgroundColor_Logged : R.color.titleBackgroundColor));
	}

	/**
	 * Handles the launcher's AdminDisabled and AdminEnabled broadcasts: disabling shows the
	 * overlay if displayEnableAdmin still asks for it, enabling hides it and rebuilds the list
	 * only when displayEnableAdmin now says no. The disable branch never hides the overlay and the
	 * enable branch never shows it.
	 */
	private class AdminEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.evdazo.android.mcllauncher.AdminDisabled".equals(action)) {
				if (enableAdminView != null) {
					if (displayEnableAdmin()) {
						enableAdminView.setVisibility(View.VISIBLE);
					}
				}
			} else if ("com.evdazo.android.mcllauncher.AdminEnabled".equals(action)) {
				if (enableAdminView != null) {
					if (!displayEnableAdmin()) {
						enableAdminView.setVisibility(View.INVISIBLE);
						populateListModel();
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////////
	// Application Icon List

	private class AppListAdapter extends ArrayAdapter<IApplicationInfo> {
		// FIXME crop all icons to the same size (IconProvider)
		// FIXME chevauchement zones cliquables par texte trop long (size limit)

		public AppListAdapter() {
			// Wraps the activity's applications list itself, so clearing and refilling that list
			// plus notifyDataSetChanged is how the grid updates; the resource id is not read by
			// the overridden getView.
			super(DesktopActivity.this, -1, applications);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Recycles convertView when given; fresh cells are inflated into a RelativeLayout and
		 * styled once from the config. An application is enabled when nothing is running, when it
		 * is the running one, or when it is external, and disabled ones get the greyed icon. Click
		 * listeners are attached only to enabled cells while neither the admin nor the
		 * user-blocked overlay shows, and are cleared on recycled cells otherwise. The name falls
		 * back to the directory name.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			IApplicationInfo acs = MclApplicationsManager.getInstance().getStartedApp();
			RelativeLayout view;

			TextView appName = null;
			ImageView appIcon = null;

			if (convertView != null) {
				view = (RelativeLayout) convertView;
				appIcon = (ImageView) view.findViewById(R.id.appIcon);
				appName = (TextView) view.findViewById(R.id.appName);
			} else {
				RelativeLayout rl = new RelativeLayout(getContext());
				LayoutInflater layoutInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutInflater.inflate(R.layout.appllist_item, rl, true);
				appIcon = (ImageView) rl.findViewById(R.id.appIcon);
				appIcon.setBackgroundDrawable(buildBackgroundDrawable(getContext()));
				appName = (TextView) rl.findViewById(R.id.appName);

				appName.setTypeface(AppLauncherConfig.getConfig().getAppNameFont());
				appName.setTextSize(AppLauncherConfig.getConfig().getAppNameFontSize());
				appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor().intValue());
				view = rl;
			}

			final ImageView imageView = appIcon;
			final TextView appNameview = appName;
			IApplicationInfo appInfo = getItem(pos);

			// Icon size comes from the launcherIconSize dimension, converted to whole pixels.
			Bitmap icon = appInfo.getIcon((int) getResources().getDimension(R.dimen.launcherIconSize));
			boolean enabled = acs == null || appInfo.getName().equals(acs.getName())
					|| appInfo instanceof ExternalApplicationInfo;
			if (icon == null) {
				icon = enabled ? DEFAULT_APP_ICON : DEFAULT_APP_ICON_DISABLED;
			} else {
				if (!enabled) {
					icon = appInfo
							.getIconDisabled((int) getResources().getDimension(R.dimen.launcherIconSize));
				}
			}

			appIcon.setImageBitmap(icon);

			if (enabled && enableAdminView.getVisibility() != View.VISIBLE
					&& userBlockedView.getVisibility() != View.VISIBLE) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// With an application running, an ApplicationInfo cell reacts only when it
						// is that same application; other cells go on to the PIN check or a direct
						// start.
						if (appInfo instanceof ApplicationInfo && acs != null) {
							// only the already started application may be brought back
							if (acs.getName().equals(appInfo.getName())) {
								startMclApp(appInfo, "MANUAL");
							}
						} else if (!StringUtil.isEmpty(AppLauncherApplicationsConfig.getConfig()
								.getPin(appInfo.getName()))) {

							// A second tap while a PIN dialog is open is ignored.
							if (pinDialogApplicationInfo == null) {
								pinDialogApplicationInfo = appInfo;
								buildPinDialog(imageView, appNameview).show();
							}
						} else {
							startMclApp(appInfo, "MANUAL");
						}
					}
				});
			} else {
				view.setOnClickListener(null);
			}

			appName
					.setText(appInfo.getName() != null ? appInfo.getName() : appInfo.getAppDirName());

			return view;
		}

		private Drawable buildBackgroundDrawable(Context context) {
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.taskCloseExitAnimation },
					new BitmapDrawable(context.getResources(), SELECTED_BACKGROUND));
			bg.addState(new int[] { -android.R.attr.state_focused }, new ColorDrawable(Color.TRANSPARENT));
			return bg;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		/**
		 * One view type only, so any recycled cell can be reused for any position.
		 */
		@Override
		public int getItemViewType(int pos) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	// *********************************************************************
	// System applications directory observer

	private class SysAppObserver extends FileObserver {

		public SysAppObserver(String path) {
			super(path);
		}

		/**
		 * Any event in the sysapps directory schedules one list rebuild a second later; events
		 * arriving while it is queued are absorbed, and the runnable clears sysAppsUpdater after
		 * rebuilding so the next event schedules again.
		 */
		@Override
		public void onEvent(int event, String path) {

			if (sysAppsUpdater == null) {

				sysAppsUpdater = new Runnable() {

					@Override
					public void run() {
						populateListModel();
						sysAppsUpdater = null;
					}

				};

				new Handler(Looper.getMainLooper()).postDelayed(sysAppsUpdater, 1000);
			}
		}
	}

	// *********************************************************************
	// Applications directory watcher

	private class AppDirWatcher extends Thread {

		/**
		 * Last seen modification time for each entry of the apps directory, keyed by path; filled
		 * by updateState and compared by changeDetected.
		 */
		private Map<String, Long> state = new HashMap<String, Long>();
		/**
		 * Cleared by finish and onDestroy; the loop notices it only after its current wait ends.
		 */
		private boolean running = true;
		private File observed = new File(FileUtils.getMclBaseDirectory(), "apps");
		private File sysAppsDir = new File(FileUtils.getMclBaseDirectory(), "sysapps");
		private File loginAppFolder = new File(sysAppsDir, "login");
		private File mcllicFile = new File(FileUtils.getMclAppsDirectory().getParentFile(), "mcl.lic");
		private File loaderIniFile = new File(FileUtils.getMclAppsDirectory().getParentFile(), "loader.ini");
		/**
		 * License presence when the watcher is built; mcl.lic appearing later flips it once and
		 * marks the desktop activated.
		 */
		private boolean mcllicFileExists = mcllicFile.exists();

		private AppDirWatcher() {
			super("apps dir watcher");
		}

		@Override
		public void run() {

			// Each pass hides the admin overlay once displayEnableAdmin says no, re-syncs the
			// overlay on the UI thread while loader.ini exists, reacts once to mcl.lic appearing,
			// then, if checkLocked reports unlocked and the apps directory changed, reloads
			// applications.ini and rebuilds the list. It then waits one second, or until notified
			// while paused.
			while (running) {

				if (enableAdminView.getVisibility() == View.VISIBLE && !displayEnableAdmin()) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							enableAdminView.setVisibility(View.INVISIBLE);
							populateListModel();
						}
					});
				}

				if (loaderIniFile.exists()) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							boolean visible = (enableAdminView.getVisibility() == View.VISIBLE);
							if (displayEnableAdmin() != visible) {
								enableAdminView.setVisibility(!displayEnableAdmin() ? View.INVISIBLE : View.VISIBLE);
								populateListModel();
							}
						}
					});
				}

				if (mcllicFile.exists() && !mcllicFileExists) {

					mcllicFileExists = true;

					isActivated = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							enableAdminView.setVisibility(displayEnableAdmin() ? View.VISIBLE : View.INVISIBLE);
						}
					});
				}

				// Changes are not looked at while locked and the snapshot is not updated, so they
				// are picked up on the first unlocked pass.
				if (!checkLocked()) {

					if (changeDetected()) {
						File config = new File(FileUtils.getMclAppsDirectory(), "applications.ini");
						if (config.exists()) {
							AppLauncherApplicationsConfig.getConfig().reload(config, DesktopActivity.this);
						}
						// The snapshot is refreshed before the rebuild so the next pass compares
						// against the state just read.
						updateState();

						populateListModel();
					}
				}

				// paused is read under the monitor that onResume notifies after clearing it; while
				// paused the wait has no timeout, so the loop halts until the next resume. An
				// interrupt is printed and the loop carries on.
				synchronized (APP_DIR_WATCHER_MONITOR) {
					try {
						if (paused) {
							APP_DIR_WATCHER_MONITOR.wait();
						} else {
							APP_DIR_WATCHER_MONITOR.wait(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Compares the apps directory with the snapshot: a missing directory with an empty
		 * snapshot is no change, while a vanished directory, a different entry count, an unknown
		 * path or a different lastModified is a change. Snapshot {a: 100, b: 200} against entries
		 * a at 100 and b at 250 gives true. When everything matches, the answer comes from
		 * loginAppChangeDetected.
		 */
		private boolean changeDetected() {

			if (!observed.exists() && state.size() == 0) {
				return false;
			}

			if (!observed.exists()) {
				return true;
			}

			File[] subDirs = observed.listFiles();
			if (subDirs == null || subDirs.length == 0) {
				return state.size() != 0;
			}

			if (subDirs.length != state.size()) {
				return true;
			}

			for (File dir : subDirs) {
				Long oldLastModified = state.get(dir.getPath());
				if (oldLastModified == null) {
					return true;
				} else if (!oldLastModified.equals(dir.lastModified())) {
					return true;
				}
			}

			return loginAppChangeDetected();
		}

		/**
		 * Reports a change when no login application is known but the sysapps login folder exists,
		 * or when the known one no longer exists.
		 */
		private boolean loginAppChangeDetected() {

			IApplicationInfo knownLoginApplication = loginApplication;
			if (knownLoginApplication == null) {
				return loginAppFolder.exists();
			} else {
				return !knownLoginApplication.applicationExists();
			}
		}

		/**
		 * Replaces the snapshot with the current entries and their modification times, or empties
		 * it when the directory is missing or empty.
		 */
		private void updateState() {
			if (!observed.exists()) {
				state.clear();
				return;
			}
			File[] subDirs = observed.listFiles();
			if (subDirs == null || subDirs.length == 0) {
				state.clear();
				return;
			}
			state.clear();
			for (File dir : subDirs) {
				state.put(dir.getPath(), dir.lastModified());
			}
		}
	}

	// *********************************************************************
	// Grid view by app size reason

	public static class CustomGridView extends GridView {
		/**
		 * Column width is a quarter of the device width minus a margin of 20 px here and in the
		 * three-argument constructor, or 30 px in the attribute constructor; a 1080 px wide device
		 * gives 265 px or 262 px.
		 */
		public CustomGridView(Context context) {
			super(context);
			setColumnWidth(((AppDimension.deviceWidth - 20) / 4));
		}

		public CustomGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setColumnWidth(((AppDimension.deviceWidth - 30) / 4));
		}

		public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setColumnWidth(((AppDimension.deviceWidth - 20) / 4));
		}

		/**
		 * After each measure the activity refreshes the scroll arrows; the cast needs the grid's
		 * context to be a DesktopActivity, and edit mode skips the call.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (!isInEditMode()) {
				((DesktopActivity) this.getContext()).setScrollIndicatorVisibility(this);
			}
		}
	}

	public static long getLastUserInteraction() {
		return lastUserInteraction;
	}

	// *****************************************************************************************
	// Interaction and auto log off
	// --------------------------------------------------------

	@Override
	public void onUserInteraction() {
		// Every touch or key on the activity records the time and restarts the inactivity
		// countdown.
		lastUserInteraction = System.currentTimeMillis();
		rearmAutoLogOff();
	}

	/**
	 * Cancels any pending log-off and schedules a new one only when a user is logged in and the
	 * delay is zero or more; a delay of 0 posts the job at once.
	 */
	private void rearmAutoLogOff() {
		autoLogOffHandler.removeCallbacksAndMessages(null);
		if (getAutoLogoffDelay() >= 0 && NamedVariableProvider.isLogged()) {
			autoLogOffHandler.postDelayed(autoLogOffJob, getAutoLogoffDelay());
		}
	}

	/**
	 * Configured seconds times 1000: a setting of 120 gives 120000 ms, and a negative setting
	 * disables auto log-off in rearmAutoLogOff.
	 */
	private long getAutoLogoffDelay() {
		return AppLauncherConfig.getConfig().getAutoLogoff() * 1000;
	}

	/**
	 * Kills the running application, then 200 ms later starts the login application with reason
	 * ONAUTOLOGOFF; with no login application startMclApp only rebuilds the list.
	 */
	private Runnable autoLogOffJob = new Runnable() {
		@Override
		public void run() {
			MclApplicationsManager.getInstance().killMclApp("Auto logoff required soon");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMclApp(loginApplication, "ONAUTOLOGOFF");
                }
            }, 200);
		}
	};

	/**
	 * Uses the configured logged-in or logged-out icon, falling back to a bundled drawable that is
	 * decoded anew on each call.
	 */
	private Bitmap getLoginAppIcon(){

		if(NamedVariableProvider.isLogged()){
			if (AppLauncherConfig.getConfig().getLoginAppLoggedInIcon() != null) {
				return AppLauncherConfig.getConfig().getLoginAppLoggedInIcon();
			}else{
				return BitmapFactory.decodeResource(getResources(), R.drawable.op_login_128);
			}
		}else{
			if (AppLauncherConfig.getConfig().getLoginAppLoggedOutIcon() != null) {
				return AppLauncherConfig.getConfig().getLoginAppLoggedOutIcon();
			}else{
				return BitmapFactory.decodeResource(getResources(), R.drawable.op_logout_128);
			}
		}

	}

	/**
	 * Empty override: the back key does nothing on the desktop.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Shows the system screen-capture consent only while no permission intent is stored; the
	 * answer comes back in onActivityResult with request code 101.
	 */
	@TargetApi(value = 21)
	public void requestPreemptiveMediaProjectionToken() {

		if (MediaProjectionAcquisition.getScreenshotPermission() == null) {
			MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(
					Context.MEDIA_PROJECTION_SERVICE);
			startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 101);
		}
	}

	/**
	 * Applies two engine parameters on each resume: Desktop.Android.EnableHome, default true,
	 * enables or disables the LoadingAlias component without killing the app, and
	 * PowerManager.BatteryFeedback.Enabled, default false, switches BatteryWatcher on or off.
	 */
	public static void setupFromParameterService() {

		if (MclEngineProxy.GetParameterService().GetAsBool("Desktop.Android.EnableHome", true)) {

			// activate home from first start
			MclAndroidApplication.getAppContext().getPackageManager().setComponentEnabledSetting(
					new ComponentName(MclAndroidApplication.getAppContext(),
							"com.evdazo.android.mcllauncher.LoadingAlias"),
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		} else {
			MclAndroidApplication.getAppContext().getPackageManager().setComponentEnabledSetting(
					new ComponentName(MclAndroidApplication.getAppContext(),
							"com.evdazo.android.mcllauncher.LoadingAlias"),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		}


		if (MclEngineProxy.GetParameterService()
				.GetAsBool("PowerManager.BatteryFeedback.Enabled", false)) {

			BatteryWatcher.enable();
		} else {

			BatteryWatcher.disable();
		}
	}

}
