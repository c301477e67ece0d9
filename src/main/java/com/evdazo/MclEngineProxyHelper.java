package com.evdazo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.PluginLoader;
import com.evdazo.listener.ActionSendToEngineListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thin Java front end over MclEngineProxy: it wires path aliases, gates instruction execution
 * between action threads and the engine, and hands out file streams that are first released in the
 * MCL file service.
 */
public class MclEngineProxyHelper {

	private static MclEngineProxyHelper INSTANCE = null;

	private boolean isStarted = false;
	private boolean isInitialized = false;
	private CopyOnWriteArraySet<ActionSendToEngineListener> actionListeners = new CopyOnWriteArraySet<ActionSendToEngineListener>();

	private final static Object LOCK = new Object();

	/**
	 * Lazily creates the shared helper on first call; later calls return the same object.
	 */
	public static MclEngineProxyHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MclEngineProxyHelper();
		}
		return INSTANCE;
	}

	/**
	 * Initialise the engine
	 * 
	 * @param context
	 * @return true if initialized success, false otherwise.
	 */
	public static boolean Initialize(Object context, IMclTerminalService terminal, AssetManager assets, String licenseFileName, String licenseDir, int flags, boolean enableSound,
			String restoreText, Context androidContext) {
		// Runs before MclEngineProxy.Initialize so the named-mutex directory "<licenseDir>/tmp"
		// exists first; if the directory cannot be made, this throws and the engine is never
		// initialized.
		SetNamedMutexPath(licenseDir);

		if (!MclEngineProxy.Initialize(context, terminal, assets, licenseFileName, licenseDir, flags, enableSound, restoreText, androidContext))
			return false;

		// Aliases are set only after the engine reports success, so a failed initialize leaves no
		// alias table to clean up.
		setupPaths(androidContext);

		return true;
	}

	/**
	 * Shutdown the engine if needed and uninitialize the engine
	 */
	public void terminate() {
		// Holds LOCK so teardown cannot interleave with init() or the instruction gate, which use
		// the same monitor.
		synchronized (LOCK) {
			MclEngineProxy.Uninitialize();
			MclEngineProxy.NamedMutexUninitialize();
			// Listeners are cleared only when a project was launched; otherwise they stay
			// registered across the terminate call.
			if (isStarted) {
				isStarted = false;
				actionListeners.clear();
			}
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Maps "%alias%" to a public external-storage folder; when Android returns no folder for the
	 * type, the alias is left undefined rather than set to a bogus path.
	 */
	private static void SetSpecialAlias(Context androidContext, String mclAlias, String directoryType) {
		File myDir = Environment.getExternalStoragePublicDirectory(directoryType);
		if (myDir != null) {
			MclEngineProxy.SetAliasLocation("%" + mclAlias + "%", myDir.getAbsolutePath());
		}
	}

	/**
	 * Start a project using the engine
	 * 
	 * @param projectPath
	 *            Path to the project directory on the SD card
	 * @param mainAppFile
	 *            File in the project directory to start. If null, a default
	 *            filename will be used
	 * @param androidContext
	 *            android context
	 * @param keycode
	 *            keykode to fire for launch
	 * @return true if started, false otherwise
	 */
	public boolean startProject(String projectPath, Context androidContext, String mainAppFile, String keycode) {

        // Stops before firing the keycode when the environment cannot be set up, so isStarted
        // stays unchanged.
        if( !setupProject(projectPath, androidContext, mainAppFile) ) return false;

		// fire keycode.
		return launchProject(keycode);
	}


    /**
     * Prepares the engine for a project without launching it; launchProject must follow to start
     * execution.
     */
    public boolean setupProject(String projectPath, Context androidContext, String mainAppFile) {
        // Must come before PluginLoader.init and SetupEnvironment: it drops stale action listeners
        // and performs the one-time registration those steps rely on.
        init(androidContext);

        android.util.Log.d("MclDroidJava", "Call Start on " + projectPath + ((mainAppFile == null) ? " (startupFile name is left null)" : ("/" + mainAppFile)));
        if (!projectPath.endsWith("/")) {
            String projectDir = projectPath + "/";
        }

        // Aliases are set again here, so a project sees current storage paths even if storage
        // state changed since Initialize.
        setupPaths(androidContext);

        // load plugins.
        PluginLoader.init(androidContext);

        // A null mainAppFile is passed through; the log line above records that case.
        return MclEngineProxy.SetupEnvironment(projectPath, mainAppFile);
    }

    /**
     * Defines every storage alias the engine knows. When external storage is removed, SHARED, SD
     * and the MY* aliases point to internal MCL folders and SDROOT is not defined at all.
     */
    public static void setupPaths(Context androidContext) {
        // always define RAM and FLASH
        MclEngineProxy.SetAliasLocation("RAM", "<MCL>");
        MclEngineProxy.SetAliasLocation("FLASH", "<MCL>");

        SetSpecialAlias(androidContext, "ALARMS", Environment.DIRECTORY_ALARMS);
        SetSpecialAlias(androidContext, "DCIM", Environment.DIRECTORY_DCIM);
        SetSpecialAlias(androidContext, "DOWNLOADS", Environment.DIRECTORY_DOWNLOADS);
        SetSpecialAlias(androidContext, "MOVIES", Environment.DIRECTORY_MOVIES);
        SetSpecialAlias(androidContext, "MUSIC", Environment.DIRECTORY_MUSIC);
        SetSpecialAlias(androidContext, "NOTIFICATIONS", Environment.DIRECTORY_NOTIFICATIONS);
        SetSpecialAlias(androidContext, "PICTURES", Environment.DIRECTORY_PICTURES);
        SetSpecialAlias(androidContext, "PODCASTS", Environment.DIRECTORY_PODCASTS);
        SetSpecialAlias(androidContext, "RINGTONES", Environment.DIRECTORY_RINGTONES);

        String status = Environment.getExternalStorageState();
        // Only MEDIA_REMOVED selects internal folders; any other state, including unmounted or
        // read-only, takes the external branch.
        if (status.equals(Environment.MEDIA_REMOVED)) {
            File internalSystemPath = FileUtils.getMCLInternalSharedDirectory();
            MclEngineProxy.SetAliasLocation("SHARED", internalSystemPath.getAbsolutePath());
            internalSystemPath = FileUtils.getMCLInternalSDDirectory();
            MclEngineProxy.SetAliasLocation("SD", internalSystemPath.getAbsolutePath());
            internalSystemPath = FileUtils.getMCLInternalMusicDirectory();
            MclEngineProxy.SetAliasLocation("%MYMUSIC%", internalSystemPath.getAbsolutePath());
            internalSystemPath = FileUtils.getMCLInternalPicturesDirectory();
            MclEngineProxy.SetAliasLocation("%MYPICTURES%", internalSystemPath.getAbsolutePath());
            internalSystemPath = FileUtils.getMCLInternalVideoDirectory();
            MclEngineProxy.SetAliasLocation("%MYVIDEO%", internalSystemPath.getAbsolutePath());
        } else {
            File sdPath = FileUtils.getSDDirectoryForMCL();
            // Falls back to the external storage root when no MCL-specific SD folder is found; for
            // example, SD and SDROOT then both resolve to the same root.
            if(sdPath == null) sdPath = Environment.getExternalStorageDirectory();
            android.util.Log.d("MclDroidJava", "SDPath: " + sdPath);

            File sdRootPath = FileUtils.getSDRootDirectory();
            if(sdRootPath == null) sdRootPath = Environment.getExternalStorageDirectory();
            android.util.Log.d("MclDroidJava", "SDRoot: " + sdRootPath);

            MclEngineProxy.SetAliasLocation("SHARED", Environment.getExternalStorageDirectory().getAbsolutePath());
            MclEngineProxy.SetAliasLocation("SD", sdPath.getAbsolutePath());
            MclEngineProxy.SetAliasLocation("SDROOT", sdRootPath.getAbsolutePath());

            // The MY* aliases keep the "%NAME%" form in both branches so engine lookups match
            // whichever branch ran.
            SetSpecialAlias(androidContext, "MYMUSIC", Environment.DIRECTORY_MUSIC);
            SetSpecialAlias(androidContext, "MYPICTURES", Environment.DIRECTORY_PICTURES);
            SetSpecialAlias(androidContext, "MYVIDEO", Environment.DIRECTORY_MOVIES);
        }
    }


    /**
     * Creates "<configFolder>/tmp" for the engine's named mutexes. mkdirs returns false when the
     * folder already exists, so an existing directory is accepted and only an actual failure
     * throws.
     */
    public static boolean SetNamedMutexPath(String configFolder) {
		File tmpDirFile = new File(configFolder, "tmp");
		if (!tmpDirFile.mkdirs() && !(tmpDirFile.exists() && tmpDirFile.isDirectory())) {
			throw new RuntimeException("tmpDir cannot be created");
		}
		return MclEngineProxy.NamedMutexInitialize(tmpDirFile.getAbsolutePath());
	}

    public boolean launchProject(String keycode) {
        // isStarted mirrors the engine's answer, so a failed launch also resets it to false.
        return isStarted = MclEngineProxy.LaunchProject(keycode);
    }

    /**
     * Listeners are cleared on every call, but registration with the engine runs only once per
     * helper, guarded by isInitialized under LOCK.
     */
    private void init(Context androidContext) {
        synchronized (LOCK) {
            actionListeners.clear();
            if (isInitialized)
                return;

            NamedVariableProvider.getInstance().performRegistration();
            PluginLoader.performRegistration(androidContext);
            // PostRegistration has to follow both the named-variable and plugin registrations.
            MclEngineProxy.PostRegistration();
            isInitialized = true;
        }
    }

	/**
	 * Monitor used only to park the interpreter thread between pauseMainInterpreterThread and
	 * resumeMainInterpreterThread.
	 */
	private final static Object BLOCKER = new Object();

	/**
	 * Set by resumeMainInterpreterThread and consumed by pauseMainInterpreterThread, guarded by
	 * BLOCKER, so a resume that comes before the pause is not lost.
	 */
	private boolean resumePending = false;

	/**
	 * Last method called before entering the engine main loop, suppose that the
	 * UiThread is no longer runnable. You can call it multiple type so you are
	 * able to call {@link #resumeMainInterpreterThread()}
	 * <p>
	 * When called from the UiThread, the call is ignored and an error is logged.
	 * 
	 * @see #resumeMainInterpreterThread()
	 */
	@SuppressWarnings("javadoc")
	public void pauseMainInterpreterThread() {
		// Blocking the UI thread would freeze the app and prevent resumeMainInterpreterThread from
		// ever running, so that case is only logged.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			synchronized (BLOCKER) {
				try {
					// A resume that already happened is consumed without waiting; otherwise any
					// notifyAll, or an interrupt, releases the waiter, and the method simply returns.
					if (!resumePending) {
						BLOCKER.wait();
					}
					resumePending = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("MclDroidJava", "IGNORING pauseMainInterpreterThread called from UIThread", new IllegalStateException("Cannot call pauseMainInterpreterThread from the Ui thread."));
		}
	}

	/**
	 * First method called from the UiThread. Allows the pausedThread to continue
	 * to run.
	 */
	@SuppressWarnings("javadoc")
	public void resumeMainInterpreterThread() {
		synchronized (BLOCKER) {
			// Wakes every paused thread; if nothing is waiting yet, the signal is kept and a later
			// pause returns at once.
			resumePending = true;
			BLOCKER.notifyAll();
		}
	}

	/**
	 * Execute a command on the engine
	 * 
	 * @param call
	 *            The call object to execute
	 */
	public boolean interpreterGoto(MclCall call) {
		// A null call is reported as failure without notifying listeners.
		if (call == null)
			return false;
		// Listeners are told before the engine runs the action, whether or not it then succeeds.
		notifyActionListeners();

		boolean result = MclEngineProxy.InterpreterGoto(call);
		if (!result) {
			Log.e("MclDroidJava", "MclEngineProxy.InterpreterGoto(call) return false for " + call.GetName() + "(type=" + call.GetType() + ")(line=" + call.GetLineNumber() + ")(source code="
					+ call.GetSourceCode() + ")");
		}
		return result;
	}

	/**
	 * Call the equivalent of MCL function FireKeycode
	 * @param call
	 *            The mclTerminalService.OnTheOtherSide will come from the
	 *            corresponding action
	 */
	public void interpreterFireKeycode(MclCall call) {
		notifyActionListeners();

		boolean result = MclEngineProxy.InterpreterFireKeycode(call);
		if (!result) {
			Log.e("MclDroidJava", "MclEngineProxy.InterpreterFireKeycode(call) return false for " + call.GetName() + "(type=" + call.GetType() + ")(line=" + call.GetLineNumber() + ")(source code="
					+ call.GetSourceCode() + ")");
		}
	}

	/**
	 * Call interpreter FireEvent. Meant to be called from the main thread;
	 * other threads get a warning in the log.
	 * 
	 * @param type
	 * @param eventName
	 * @param keycode
	 * @param call
	 * @param keycodeParams
	 * @param eventCallback
	 * @return the value returned by the engine
	 */
	public long interpreterFireEvent(int type, String eventName, String keycode, MclCall call, MclEventParameters keycodeParams, MclEventCallback eventCallback) {
		// Only warns; the event is still fired from a background thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			Log.wtf("MCLDJ", "Call interpreter fireevent only on the main thread !");
		}
		notifyActionListeners();

		return MclEngineProxy.InterpreterFireEvent(type, eventName, keycode, call, keycodeParams, eventCallback);
	}

	/**
	 * Notify the action taken listener GoTo or FireEvent called.
	 */
	protected void notifyActionListeners() {
		// CopyOnWriteArraySet lets listeners add or remove themselves during this loop without a
		// ConcurrentModificationException; adding the same listener twice keeps one entry.
		for (ActionSendToEngineListener listener : actionListeners) {
			listener.onActionSendToEngine();
		}
	}

	/**
	 * Add a listener to be notified when a number of actions are taken.
	 * Actions:
	 * <ul>
	 * <li>interpreterGoto</li>
	 * <li>interpreterFireKeycode</li>
	 * <li>interpreterFireEvent</li>
	 * </ul>
	 * 
	 * @param listener
	 *            The listener to call.
	 */
	public void addActionSendToEngineListener(ActionSendToEngineListener listener) {
		actionListeners.add(listener);
	}

	/**
	 * Remove a listener from the notification requestors.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeActionSendToEngineListener(ActionSendToEngineListener listener) {
		actionListeners.remove(listener);
	}



	/**
	 * Counts callers that asked to block new instructions; any value above 0 keeps
	 * instructionStart waiting.
	 */
	private static AtomicInteger blockNewInstructionMonitor = new AtomicInteger(0);
	/**
	 * Number of instructions currently between instructionStart and instructionFinish.
	 */
	private static AtomicInteger runningInstructions = new AtomicInteger(0);

	/**
	 * To prevent the engine to run instructions from actions thread. If you
	 * want to access to the database or do something that is done in actions,
	 * you should wrap it and call allowNewInstructions() when finished.
	 *
	 * @param waitForInstructionFinished Put to true to also wait for instruction in progress to finish
	 */
	public static void preventNewInstructions(boolean waitForInstructionFinished) {
		synchronized (LOCK) {
			// Calls nest: each call raises the count and each allowNewInstructions lowers it. A
			// non-positive result, left by unbalanced allow calls, is reset to 1 so the block
			// still takes effect.
			if (blockNewInstructionMonitor.incrementAndGet() <= 0) {
				blockNewInstructionMonitor.set(1);
			}
			if( waitForInstructionFinished ) {
				// Waits on LOCK until the running count drops to 0; instructionFinish issues that
				// notification. Interrupts are swallowed and the wait resumes.
				while (0 < runningInstructions.get()) {
					try {
						LOCK.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * To allow the engine to run instructions from actions thread like before
	 * preventNewInstructions was called.
	 */
	public static void allowNewInstructions() {
		// Only the call that brings the count to 0 wakes waiters; for example, two prevents
		// followed by one allow keep instructions blocked.
		if (blockNewInstructionMonitor.decrementAndGet() == 0) {
			synchronized (LOCK) {
				Log.v("MclDroidJava", "Execution of instruction was blocked. But it can restart now. For info i'm:" + Thread.currentThread(), new RuntimeException("Just a trace to see who is calling."));
				LOCK.notifyAll();
			}
		}
	}

	/**
	 * Wait for instructions to be allowed, then increase the number of running instructions.
	 */
	public static void instructionStart() {
		synchronized (LOCK) {
			// Loops because notifyAll also wakes threads while another blocker is still active.
			while (0 < blockNewInstructionMonitor.get()) {
				try {
					Log.v("MclDroidJava", "Something is preventing new instruction to be executed... so I wait.(" + Thread.currentThread() + ")");
					LOCK.wait();
					Log.v("MclDroidJava", "I was waiting... and I have been waked up (" + Thread.currentThread() + ")");
				} catch (InterruptedException e) {
				}
			}
			// Counting happens under LOCK, after the block check, so preventNewInstructions(true)
			// sees this instruction as running.
			if (runningInstructions.incrementAndGet() <= 0) {
				/* inconsistent state : falling to 1*/
				runningInstructions.set(1);
			}
		}
	}

	/**
	 * Mark that instruction is now done.
	 */
	public static void instructionFinish() {
		// Only the last finishing instruction notifies, which is what a waiting
		// preventNewInstructions(true) needs.
		if (runningInstructions.decrementAndGet() == 0) {
			synchronized (LOCK) {
				LOCK.notifyAll();
			}
		}
	}

	/**
	 * Transform a filenajme or alias into a virtual path on the MCL File Service.
	 *
	 * @param pathOrAlias
	 *            path from the root of the sd card or an alias
	 * @return the corresponding path, or null if the corresponding alias is
	 *         undefined
	 */
	public static String resolvePathOrAlias(String pathOrAlias) {
		// Table names are tried first, then general file aliases; the location returned by either
		// lookup is closed again before it is returned.
		String location = MclEngineProxy.GetFileService().GetTableLocation(pathOrAlias);
		if (location == null)
			location = MclEngineProxy.GetFileLocation(pathOrAlias);

		MclEngineProxy.GetFileService().CloseTableLocation(location);

		return location;
	}

	/**
	 * Delete a file using the MCL File service may already be pulished.
	 * 
	 * @param file
	 * @return true if the file is deleted, false if the MCL system must keep
	 *         it or the deletion failed.
	 */
	public static boolean delete(File file) {
		// The file is deleted only when the file service agrees to close its location; the &&
		// skips file.delete() otherwise.
		return MclEngineProxy.GetFileService().CloseTableLocation(file.getAbsolutePath()) && file.delete();
	}

	/**
	 * Specialization of FileOutputStream that is decorated to prevent
	 * concurrent access between multiple Java VM. Please note that two
	 * instances of FileLockedOutputStream in the same thread will have not
	 * sens.
	 * <p>
	 * <b>Warning</b> Remember to call the {@link FileLockedOutputStream#close()}
	 * to release the file.
	 */
	public static class FileLockedOutputStream extends FileOutputStream {

		/**
		 * Process-level lock taken with tryLock; null when another process already holds it, and
		 * the stream is still usable in that case.
		 */
		private FileLock m_lock;

		/**
		 * Create a FileLockedOutputStream
		 * 
		 * @param rawDestinationFile
		 * @throws IOException
		 * @throws FileNotFoundException
		 */
		public FileLockedOutputStream(File rawDestinationFile) throws IOException {
			super(rawDestinationFile);
			// tryLock does not block; a lock held by another process yields null instead of an
			// exception.
			m_lock = getChannel().tryLock();
		}

		/**
		 * Create a FileLockedOutputStream
		 * 
		 * @param rawDestinationFile
		 * @param append
		 * @throws IOException
		 * @throws FileNotFoundException
		 */
		public FileLockedOutputStream(File rawDestinationFile, boolean append) throws IOException {
			super(rawDestinationFile, append);
			m_lock = getChannel().tryLock();
		}

		/**
		 * Create a FileLockedOutputStream
		 * 
		 * @param sd
		 * @throws IOException
		 * @throws FileNotFoundException
		 */
		public FileLockedOutputStream(String sd) throws IOException {
			super(sd);
			m_lock = getChannel().tryLock();
		}

		public FileLockedOutputStream(String sd, boolean append) throws IOException {
			super(sd, append);
			m_lock = getChannel().tryLock();
		}

		/**
		 * The lock is released before the stream closes, because closing the channel also
		 * invalidates the lock.
		 */
		@Override
		public void close() throws IOException {
			// release the lock; tryLock gives null when another process holds it.
			if (m_lock != null && m_lock.isValid()) {
				m_lock.release();
			}
			super.close();
		}

	}

	/**
	 * Create a FileLockedOutputStream from a MCL path.
	 *
	 * @param rawDestinationFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static FileLockedOutputStream FileOutputStream(File rawDestinationFile) throws IOException {
		// we need to lock in MCL.
		if (!MclEngineProxy.GetFileService().CloseTableLocation(rawDestinationFile.getAbsolutePath())) {
			// we throw an exception.
			throw new RuntimeException(rawDestinationFile.getAbsolutePath() + "is virtually locked");
		} else {
			// Reached only after the file service released the path, so the engine and this stream
			// do not write it at the same time.
			return new FileLockedOutputStream(rawDestinationFile);
		}
	}

	/**
	 * Create a FileLockedOutputStream from a MCL path.
	 *
	 * @param rawDestinationFile
	 * @param append
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static FileLockedOutputStream FileOutputStream(File rawDestinationFile, boolean append) throws IOException {
		// we need to lock in MCL.
		if (!MclEngineProxy.GetFileService().CloseTableLocation(rawDestinationFile.getAbsolutePath())) {
			// we throw an exception.
			throw new RuntimeException(rawDestinationFile.getAbsolutePath() + "is virtually locked");
		} else {
			// Same rule as the non-append variant: the file service must give the path up before
			// the stream opens.
			return new FileLockedOutputStream(rawDestinationFile, append);
		}
	}

	/**
	 * Create a FileLockedOutputStream.
	 *
	 * @param sd
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static FileLockedOutputStream FileOutputStream(String sd) throws IOException {
		// we need to lock in MCL.
		if (!MclEngineProxy.GetFileService().CloseTableLocation(sd)) {
			// we throw an exception.
			throw new RuntimeException(sd + "is virtually locked");
		} else {
			// Same gate, using the raw string path as it is given.
			return new FileLockedOutputStream(sd);
		}
	}

	/**
	 * Create a FileLockedOutputStream.
	 *
	 * @param sd
	 * @param append
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static FileLockedOutputStream FileOutputStream(String sd, boolean append) throws IOException {
		// we need to lock in MCL.
		if (!MclEngineProxy.GetFileService().CloseTableLocation(sd)) {
			// we throw an exception.
			throw new RuntimeException(sd + "is virtually locked");
		} else {
			// Same gate, using the raw string path and the append flag.
			return new FileLockedOutputStream(sd, append);
		}
	}

	/**
	 * Returns "%H%:%N" when no date/time service exists; only format code 2 selects the "%g%:%N
	 * %P" pattern.
	 */
	public static String getSystemHourFormat() {
		if (null == MclEngineProxy.GetDateTimeService()) {
			return "%H%:%N";
		}

		if (2 == MclEngineProxy.GetDateTimeService().GetSystemHourFormat()) {
			return "%g%:%N %P";
		} else {
			return "%H%:%N";
		}
	}

	/**
	 * Like resolvePathOrAlias but skips the table lookup; the location is closed right after it is
	 * resolved.
	 */
	public String ResolvePath(String alias) {
		String Path = MclEngineProxy.GetFileLocation(alias);
		MclEngineProxy.GetFileService().CloseTableLocation(Path);
		return Path;
	}

	/**
	 * Propagate voice keycode
	 * 
	 * @param keycode
	 */
	public static void onVoiceKeycode(String keycode) {
		// Does nothing when the engine has no voice service.
		MclVoiceService service = MclEngineProxy.GetVoiceService();
		if (service != null) {
			service.OnVoiceKeycode(keycode);
		}
	}

	/**
	 * @return the system date format
	 */
	public static String getSystemDateFormat() {
		return "%D %b %Y";
	}

}
