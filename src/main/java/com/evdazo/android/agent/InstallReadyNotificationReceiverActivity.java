/*
 * Shows the APKs waiting in the agent's install directory and installs them one at a time through
 * the system package installer. `onCreate` lists the waiting packages with icon, label and
 * version. The install button then rescans `toInstall` and hands its head file to the installer.
 * When the installer returns, or the activity resumes, `checkIsInstalled` checks the head file,
 * removes it from the queue and moves on to the next. Once the queue is empty, the activity opens
 * the desktop activity and finishes.
 */
package com.evdazo.android.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.android.agent.dev.R;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.mcllauncher.ApkInstallDirObserver;
import com.evdazo.intent.Const;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class InstallReadyNotificationReceiverActivity extends Activity {
	
	/**
	 * Install queue shared by the scan, install and check steps; index 0 is always the file being
	 * installed.
	 */
	private ArrayList<File> toInstall = new ArrayList<File>();
	/**
	 * Set when an installer intent is sent, so `onResume` can check the result even if no activity
	 * result arrives.
	 */
	private boolean installStarted = false;
	/**
	 * Public-readable copy of the current APK, kept only when it differs from the original so it
	 * can be deleted once the install is confirmed.
	 */
	private File tempToDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_activity);
		// An optional PROMPT extra replaces the layout's default prompt text.
		if (getIntent().getStringExtra("PROMPT") != null) {
			TextView promptView = (TextView) findViewById(R.id.textView);
			promptView.setText(getIntent().getStringExtra("PROMPT"));
		}
		initView();
	}

	/**
	 * Adds one row per APK that the package manager can parse. Files it cannot parse still join
	 * the queue but get no row.
	 */
	private void initView() {
		LinearLayout apkViewsUi = (LinearLayout) findViewById(R.id.linearLayout);
		PackageManager pkgMgmtr = getPackageManager();
		toInstall.clear();
		File[] files = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
		if (files != null) {
			for (File f : files) {
				if (ApkInstallDirObserver.needInstall(f)) {
					PackageInfo archiveInfo = pkgMgmtr.getPackageArchiveInfo(f.getAbsolutePath(),
                            PackageManager.GET_ACTIVITIES + PackageManager.GET_META_DATA);
					if (archiveInfo != null) {
						apkViewsUi.addView(buildPackageInfoView(archiveInfo, f.getAbsolutePath()));
					}
					toInstall.add(f);
				}
			}
		}
	}

	private View buildPackageInfoView(PackageInfo packageInfo, String path) {
		RelativeLayout rl = new RelativeLayout(this);
		
		// An uninstalled archive has no source paths, so both are pointed at the APK file; the
		// package manager can then load the icon and label from it.
		packageInfo.applicationInfo.sourceDir = path;
		packageInfo.applicationInfo.publicSourceDir = path;
		Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
	
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(icon);
		rl.addView(imageView);
		imageView.getWidth();
		TextView textView = new TextView(this);
		String appName = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
		textView.setText(appName + "\nversion: " + packageInfo.versionName);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Layout margins are in pixels; the 100 px left margin places the text beside the icon
		// instead of over it.
		lp.leftMargin = 100;
		lp.topMargin = 3;
		textView.setLayoutParams(lp);
		rl.addView(textView);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return rl;
	}

	/**
	 * Orders the queue so the agent's own package comes last and other APKs go first. For example,
	 * scanning A, S (own), B yields B, A, S, because each non-own file is inserted at index 0.
	 */
	private void scanApksToInstall() {
		PackageManager mgmtr = getPackageManager();
		toInstall.clear();
		for (File f : BackgroundEngineApp.APK_INSTALL_DIR.listFiles()) {
			if (ApkInstallDirObserver.needInstall(f)) {
				PackageInfo archiveInfo = mgmtr.getPackageArchiveInfo(f.getAbsolutePath(), 0);
				if (archiveInfo != null && archiveInfo.packageName.equals(getPackageName())) {
					toInstall.add(f);
				} else {
					toInstall.add(0, f);
				}
			}
		}
	}

	/**
	 * True as soon as one file in the install directory needs installing. False when the directory
	 * is unset or cannot be listed.
	 */
	public static boolean havePendingInstallations(Context ctx) {
		boolean result = false;
		if (BackgroundEngineApp.APK_INSTALL_DIR == null) {
			return false;
		}
		File[] files = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
		if (files == null) {
			return false;
		}
		for (File f : files) {
			if (ApkInstallDirObserver.needInstall(f)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void doInstall(View view) {
		performInstall(true);
	}

	/**
	 * `rescan` is false when the queue was already trimmed by `checkIsInstalled`, so a skipped
	 * file is not re-queued this pass.
	 */
	private void performInstall(boolean rescan) {
		if (rescan) {
			scanApksToInstall();
		}
		
		if (toInstall.size() == 0 && Notifier.NotifierHolder.getInstance() != null) {
			Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(null);
		}
		
		// An empty queue means nothing is left to install, so control passes to the desktop
		// activity and this screen closes.
		if (toInstall.size() == 0) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), "com.evdazo.android.mcllauncher.DesktopActivity");
			startActivity(intent);
			this.finish();
		}
		if (toInstall.size() > 0) {
			Intent intentInstall = new Intent(Intent.ACTION_VIEW);
			
			File origFile = toInstall.get(0);
			
			String tempCopyPath = FileUtils.getPublicReadableLocation(origFile.getAbsolutePath());
			File tempCopy = new File(tempCopyPath);
			
			if (!tempCopy.getAbsolutePath().equals(origFile.getAbsolutePath())) {
				tempToDelete = tempCopy;
			} else {
				tempToDelete = null;
			}
			
			PackageManager mgmtr = getPackageManager();
			PackageInfo archiveInfo = mgmtr.getPackageArchiveInfo(tempCopy.getAbsolutePath(), 0);
			// When the queued APK is the agent itself, the manager's pre-install hook runs before
			// the installer starts.
			if (archiveInfo != null && archiveInfo.packageName.equals(Const.getAgentPackageName())) {
				AbstractAppManager.getManager().preAgentInstallHook();
			}

			intentInstall.setDataAndType(Uri.fromFile(tempCopy), "application/vnd.android.package-archive");
			installStarted = true;
			startActivityForResult(intentInstall, 455);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The same request code passed to `startActivityForResult` is matched here.
		if (requestCode == 455) {
			checkIsInstalled();
			// Cleared after the check so `onResume`, which runs after this callback, does not
			// check the same install again.
			installStarted = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (installStarted) {
			checkIsInstalled();
		}
		installStarted = false;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * If the head APK is now installed, it and its temp copy are deleted and the directory is
	 * rescanned. If it is not installed, or deletion fails, it is dropped from the queue and the
	 * next one is started without a rescan.
	 */
	private void checkIsInstalled() {
		if (toInstall.size() > 0) {
			if (isInstalled(toInstall.get(0))) {
				try {
					org.apache.commons.io.FileUtils.forceDelete(toInstall.get(0));
					if (tempToDelete != null) {
						org.apache.commons.io.FileUtils.forceDelete(tempToDelete);
						tempToDelete = null;
					}
					performInstall(true);
				} catch (IOException e) {
					Log.e("MclDroidJava", "Fail to delete", e);
					toInstall.remove(0);
					performInstall(false);
				} 
			} else {
				toInstall.remove(0);
				performInstall(false);
			}
		}
	}
	
	/**
	 * An unparseable archive counts as installed. Otherwise the installed version name must equal
	 * the archive's, so archive 4.8.50 against installed 4.8.49 gives false. A package that is not
	 * installed also gives false.
	 */
	private boolean isInstalled(File apkPackageFile) {
		boolean result = false;
		PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(apkPackageFile.getAbsolutePath(), 0);
		if (pkgInfo == null) {
			//no verification
			result = true;
		} else {
			try {
				PackageInfo installedPkg = getPackageManager().getPackageInfo(pkgInfo.packageName, 0);
				result = TextUtils.equals(installedPkg.versionName, pkgInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				//ignore - package not installed
				result = false;
			}
		}
		return result;
	}
}
