package com.evdazo;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

/**
 * 
 * This class is an implementation of the boundaries of the
 * Engine.
 *
 */
public class MclEngineProxy
{
  /**
   * Stays null unless Initialize ran with adjExclusion false and a non-null androidContext.
   * Callers of these getters must handle null.
   */
  private static MclBtHeadsetUtils mclBtHeadsetUtils;
  private static boolean isInitialized = false;
  private static MclDebugStuff debugStuff;

  /**
   * The casts require MclBtHeadsetUtils to implement both interfaces. With a null field, null is
   * returned.
   */
  public static IMclBtAudioService getBtAudioService() { return (IMclBtAudioService)mclBtHeadsetUtils; }
  public static IMclHeadsetManager getHeadsetManager() { return (IMclHeadsetManager)mclBtHeadsetUtils; }

  /**
   * InitializeEngine
   * @param runtimeContext
   * @param terminalService
   * @param appAssets
   * @param appDataDir
   * @param userLocale
   * @param mainInterpreterID
   * @param adjExclusion
   * @param platformConfig
   * @return
   */
  public static boolean Initialize(
    Object runtimeContext,
    IMclTerminalService terminalService,
    AssetManager appAssets,
    String appDataDir,
    String userLocale,
    int mainInterpreterID,
    boolean adjExclusion,
    String platformConfig,
    Context androidContext)
  {
    // A repeat call returns true without applying the new arguments, including a different
    // platformConfig or androidContext.
    if (isInitialized)
    {
      return true;
    }
    // The flag is set only after native initialization succeeds, so a failed attempt can be
    // retried.
    if (!_Initialize(runtimeContext, terminalService, appAssets, appDataDir, userLocale,
                    mainInterpreterID, adjExclusion))
    {
      return false;
    }
    // The flag is set before the version and config steps that follow, so they must not affect
    // whether the engine counts as initialized.
    isInitialized = true;

    Log.d("MclDroid", "Runtime Ver: " + GetVersion() + " (" + GetBuildDate() + ")"); // for Logcat
    // The result of loading the platform config is ignored, and Initialize still reports success
    // if this load fails.
    LoadPlatformConfig(appAssets, platformConfig);
    LogAppendComponent("Engine", GetVersion());
    // With adjExclusion set, no headset manager is created, so the later headset calls in this
    // class do nothing.
    if (!adjExclusion && androidContext != null)
    {
      // Initialize headset manager
      mclBtHeadsetUtils = new MclBtHeadsetUtils(androidContext);
    }
    return true;
  }

  /**
   * isInitialized
   * @return
   */
  public static boolean isInitialized()
  {
    return isInitialized;
  }

  /**
   * SetHeadsetNotifier
   * @param listener
   */
  public static void SetHeadsetNotifier(IMclHeadsetNotifier listener)
  {
    // Listeners registered before the headset manager exists are dropped silently.
    if (mclBtHeadsetUtils != null)
    {
      mclBtHeadsetUtils.addHeadsetNotifier(listener);
    }
  }

  /**
   * SetupEnvironment
   * @param appDir Path to the app folder
   * @param runtimeFolder Runtime folder
   * @return success
   */
  public static boolean SetupEnvironment(String appDir, String runtimeFolder)
  {
    // The headset manager is registered only after SetupProject succeeds, and only if Initialize
    // created it.
    boolean retVal = SetupProject(appDir, runtimeFolder);

    if (retVal)
    {
      if (mclBtHeadsetUtils != null)
      {
        mclBtHeadsetUtils.Register();
      }
    }

    return retVal;
  }

  /**
   * Whether the voice UI shield is to be used
   * @return
   */
  public static boolean UseVoiceShield()
  {
    // Both the license flag and the debug parameter are consulted only for voice projects, so for
    // any other project this returns false.
    boolean retVal = false;

    MclVoiceService voiceService = GetVoiceService();

    if ((null != voiceService) && voiceService.IsVoiceProject())
    {
      MclLicenseService licenseService = GetLicenseService();

      // A true license flag takes precedence. The parameter service is used as a fallback only
      // when the license service is missing or its flag is false.
      if ((null != licenseService) &&
        licenseService.GetBoolValue("Parameters", "VOICE_UI_SHIELD", false))
      {
        retVal = true;
      }
      else
      {
        MclParameterService parameterService = GetParameterService();

        if (null != parameterService)
        {
          // A missing parameter service, or a missing parameter, leaves the result false.
          retVal = parameterService.GetAsBool("debug.voice.UseVoiceShield", false);
        }
      }
    }

    return retVal;
  }

    // Native functions
  /**
   * GetAppLibs
   * @return
   */
  public static native String[] GetAppLibs();

  /**
   * SetupProject
   * @param path  Path to the project folder
   * @param filename Name of the executables to load
   * @return success
   */
  private static native boolean SetupProject(String path, String filename);

  /**
   * LoadPlatformConfig
   * @param appAssets
   * @param platformFile The platform configuration file
   */
  private static native boolean LoadPlatformConfig(AssetManager appAssets, String platformFile);

  /**
   * GetVersion
   * @return
   */
  public static native String GetVersion();

  /**
   * GetBuildDate
   * @return String value containing the build date for the Engine
   */
  public static native String GetBuildDate();

  /**
   * LaunchProject
   * @param name of the executable to run
   * @return true if launched successfully
   */
  public static native boolean LaunchProject(String name);

  /**
   * Native function
   * @param name
   * @return
   */
  public static native boolean ActivateCoPilot(String name);

  /**
   * _Initialize
   * @param runtimeContext
   * @param mclActivity
   * @param assets
   * @param appDir
   * @param locale
   * @param mainInterpreterId
   * @param adjExclusion
   * @return true on success
   */
  private static native boolean _Initialize(Object runtimeContext,
                                            IMclTerminalService mclActivity,
                                            AssetManager assets,
                                            String appDir,
                                            String locale,
                                            int mainInterpreterId,
                                            boolean adjExclusion);

  /**
   * Native function
   * @return
   */
  public static native boolean Uninitialize();

  /**
   * OnHeadsetInsertion
   */
  public static native void OnHeadsetInsertion();

  /**
   * OnHeadsetRemoval
   */
  public static native void OnHeadsetRemoval();

  /**
   * Raw RegisterCallbacks interface
   * @param displayCallback
   * @return
   */
  public static native boolean RegisterDisplayCallback(IMclDisplayCallback displayCallback);

  /**
   *
   * @param sharedMemoryManager
   * @return
   */
  public static native boolean RegisterSharedMemoryManager(Object sharedMemoryManager);

  /**
   * Raw Interpreter interface
   * @param interpreterID
   * @param eventID
   * @param message
   * @param call
   * @param events
   * @param callback
   */
  public static native long InterpreterFireEvent(int interpreterID,
                                                    String eventID,
                                                    String message,
                                                    MclCall call,
                                                    MclEventParameters events,
                                                    MclEventCallback callback);

  /**
   * InterpreterFireKeycode
   * @param call
   * @return
   */
  public static native boolean InterpreterFireKeycode(MclCall call);

  /**
   * InterpreterGoto
   * @param call
   * @return
   */
  public static native boolean InterpreterGoto(MclCall call);

  /**
   * Register App launcher from .Interface config
   * @param appLauncher
   * @return
   */
  public static native boolean RegisterAppLauncherCallback(Object appLauncher);

  /**
   * OnHotKey
   * @param hotKeyDialog
   * @return
   */
  public static native boolean OnHotKey(String hotKeyDialog);

  /**
   * DispatchInterpreter
   * @param deviceId
   * @return
   */
  public static native boolean DispatchInterpreter(long deviceId);

  /**
   * RegisterNamedVariable
   * @param aliasETVT
   * @param mclCuteSeatType
   * @param buildName
   * @param buildName2
   * @return
   */
  public static native boolean RegisterNamedVariable(String aliasETVT,
                                                     Object mclCuteSeatType,
                                                     String buildName,
                                                     String buildName2);

  /**
   * Has the same shape as RegisterNamedVariable but takes a var object.
   */
  public static native boolean RegisterNamedVariableRange(String aliasETVT,
                                                     Object var,
                                                     String buildName,
                                                     String buildName2);

  /**
   * AplSetInstallDir
   * @param sendAplFiles
   * @return
   */
  public static native boolean AplSetInstallDir(String sendAplFiles);

    /**
     *
     * @param handlerProvider Native installation handler provider
     * @param arg1
     * @param arg2
     * @return
     */
  public static native boolean RegisterInstallationHandler(String handlerProvider,
                                                           Object arg1,
                                                           String arg2);

  /**
   * RegisterMclBtAudioHelper
   * @param audioService
   * @return
   */
  public static native boolean RegisterMclBtAudioHelper(IMclBtAudioService audioService);

  /**
   * RegisterFunction
   * @param functionName
   * @param callback
   * @param form
   * @param instructionPointer
   * @return
   */
  public static native boolean RegisterFunction(String functionName, Object callback, String form, long instructionPointer);

  /**
   * SetSharedVariableValue
   * @param offset
   * @param value
   * @return
   */
  public static native boolean SetSharedVariableValue(long offset, String value);

  /**
   * PostRegistration
   * @return
   */
  public static native boolean PostRegistration();

  /**
   * LogAppendComponent
   * @param component
   * @param message
   * @return
   */
  public static native boolean LogAppendComponent(String component, String message);

  /**
   * SetNamedVariable
   * @param name
   * @param value
   * @return
   */
  public static native boolean SetNamedVariable(String name, String value);
  /**
   * GetNamedVariable
   * @param name
   * @return
   */
  public static native String GetNamedVariable(String name);
  /**
   * AplAddFTPUser Adds an FTP user
   * @param userId
   * @param userPassword
   * @param ftpPath
   * @return
   */
  public static native boolean AplAddFTPUser(String userId, String userPassword, String ftpPath);

  /**
   * GetMessageQueueService
   * @return
   */
  public static native MclMessageQueueService GetMessageQueueService();
  /**
   * GetVoiceService
   * @return
   */
  public static native MclVoiceService GetVoiceService();

  /**
   * RegisterVoiceDialogProvider
   * @param dialogProvider
   * @return
   */
  public static native boolean RegisterVoiceDialogProvider(IMclVoiceDialogProvider dialogProvider);

  /**
   * RegisterVoiceStatusCallback The status callback from the voice service
   * @param voiceService
   * @return
   */
  public static native boolean RegisterVoiceStatusCallback(IMclVoiceStatus voiceService);

  /**
   * RegisterVoiceResultCallback
   * @param voiceResult
   * @return
   */
  public static native boolean RegisterVoiceResultCallback(IMclVoiceResult voiceResult);

  /**
   * RegisterCopilotHelper
   * @param copilotHelper
   * @return
   */
  public static native boolean RegisterCopilotHelper(IMclCopilotHelper copilotHelper);

  /**
   * onAudioSourceChange
   * @param audioSource
   * @param info
   */
  public static native void onAudioSourceChange(int audioSource, String info);

  /**
   * GetMainInterpreterStackLevel
   * @return
   */
  public static native long GetMainInterpreterStackLevel();

  /**
   * InstallPDK
   * @param FileName
   * @param ForceNoInstall
   * @return
   */
  public static native boolean InstallPDK(String FileName, boolean ForceNoInstall);

  /**
   * StopHandler
   */
  public static native void OnStopRequest();

  /**
   * RegisterHeadsetManager
   * @param headsetManager
   * @return
   */
  public static native boolean RegisterHeadsetManager(IMclHeadsetManager headsetManager);

  /**
   * RegisterIoTriggerProvider
   * @param triggerProvider
   * @param provider
   * @return
   */
  public static native boolean RegisterIoTriggerProvider(String triggerProvider, IMclIoTriggerProvider provider);

  /**
   * DisplayRegisterIOTriggers
   * @param displayInstructionPtr
   * @param triggerNames
   */
  public static native void DisplayRegisterIOTriggers(long displayInstructionPtr, String[] triggerNames);

  /**
   * DisplayUnregisterIOTriggers
   */
  public static native void DisplayUnregisterIOTriggers();

  /**
   * GetFileLocation
   * @param location
   * @return
   */
  public static native String GetFileLocation(String location);

  /**
   * SetAliasLocation
   * @param alias
   * @param location
   * @return
   */
  public static native boolean SetAliasLocation(String alias, String location);

  /**
   * NamedMutexUninitialize
   * @return
   */
  public static native boolean NamedMutexUninitialize();

  /**
   * NamedMutexInitialize
   * @param mutexName
   * @return
   */
  public static native boolean NamedMutexInitialize(String mutexName);

  /**
   * PauseMainInterpreter
   * @return
   */
  public static native boolean PauseMainInterpreter();

  /**
   * GetParameterService
   * @return
   */
  public static native MclParameterService GetParameterService();

   /**
   * GetLicenseService
   * @return
   */
  public static native MclLicenseService GetLicenseService();

  /**
   * GetAudioService
   * @return
   */
  public static native MclAudioService GetAudioService();

  /**
   * GetFileService
   * @return
   */
  public static native MclFileService GetFileService();

  /**
   * GetSqlService
   * @return
   */
  public static native MclSqlService GetSqlService();

  /**
   * GetDateTimeService
   * @return
   */
  public static native MclDateTimeService GetDateTimeService();

  /**
   * GetTTSService
   * @return
   */
  public static native MclTTSService GetTTSService();

  /**
   * GetKeyChainService
   * @return
   */
  public static native MclKeyChainService GetKeyChainService();

    /**
     * GetSettingService
     * @return
     */
  public static native MclSettingService GetSettingService();
}
