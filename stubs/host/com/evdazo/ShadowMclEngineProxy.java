/*
 * Stand-in for the native engine: runs in place of MclEngineProxy's natives under Robolectric and
 * keeps its state in StandInEngine.
 */
package com.evdazo;

import android.content.res.AssetManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.util.Map;

@Implements(MclEngineProxy.class)
public class ShadowMclEngineProxy {

    @Implementation
    protected static String[] GetAppLibs() {
        return new String[0];
    }

    @Implementation
    protected static boolean SetupProject(String path, String filename) {
        StandInEngine.projectDir = path;
        return path != null && new File(path).isDirectory();
    }

    @Implementation
    protected static boolean LoadPlatformConfig(AssetManager appAssets, String platformFile) {
        try (InputStream in = appAssets.open(platformFile)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static String GetVersion() {
        return "stand-in";
    }

    @Implementation
    protected static String GetBuildDate() {
        return "stand-in";
    }

    /** There is no script to run: launching succeeds when the project folder exists. */
    @Implementation
    protected static boolean LaunchProject(String name) {
        return StandInEngine.projectDir != null && new File(StandInEngine.projectDir).isDirectory();
    }

    @Implementation
    protected static boolean ActivateCoPilot(String name) {
        return false;
    }

    @Implementation
    protected static boolean _Initialize(Object runtimeContext, IMclTerminalService mclActivity, AssetManager assets,
                                         String appDir, String locale, int mainInterpreterId, boolean adjExclusion) {
        StandInEngine.registered.put("RuntimeContext", runtimeContext);
        StandInEngine.registered.put("TerminalService", mclActivity);
        // the caller passes the MCL root directory in the "locale" slot
        StandInEngine.mclRoot = locale;
        StandInEngine.initialized = true;
        return true;
    }

    @Implementation
    protected static boolean Uninitialize() {
        StandInEngine.initialized = false;
        return true;
    }

    @Implementation
    protected static void OnHeadsetInsertion() {
    }

    @Implementation
    protected static void OnHeadsetRemoval() {
    }

    @Implementation
    protected static boolean RegisterDisplayCallback(IMclDisplayCallback displayCallback) {
        return register("DisplayCallback", displayCallback);
    }

    @Implementation
    protected static boolean RegisterSharedMemoryManager(Object sharedMemoryManager) {
        return register("SharedMemoryManager", sharedMemoryManager);
    }

    @Implementation
    protected static long InterpreterFireEvent(int interpreterID, String eventID, String message, MclCall call,
                                               MclEventParameters events, MclEventCallback callback) {
        if (callback != null && !callback.OnPrepare()) {
            return 0;
        }
        if (call != null) {
            StandInEngine.jumped(call.GetName());
        }
        if (callback != null) {
            callback.OnDone();
        }
        return 1;
    }

    @Implementation
    protected static boolean InterpreterFireKeycode(MclCall call) {
        StandInEngine.jumped(call.GetName());
        return true;
    }

    @Implementation
    protected static boolean InterpreterGoto(MclCall call) {
        StandInEngine.jumped(call.GetName());
        return true;
    }

    @Implementation
    protected static boolean RegisterAppLauncherCallback(Object appLauncher) {
        return register("AppLauncherCallback", appLauncher);
    }

    @Implementation
    protected static boolean OnHotKey(String hotKeyDialog) {
        return false;
    }

    /** There is no script interpreter to run. */
    @Implementation
    protected static boolean DispatchInterpreter(long deviceId) {
        return false;
    }

    @Implementation
    protected static boolean RegisterNamedVariable(String name, Object provider, String getter, String setter) {
        StandInEngine.Callback get = StandInEngine.callback(provider, getter, MclVariant.class);
        if (get == null) {
            return false;
        }
        StandInEngine.namedVariables.put(name, new StandInEngine.Callback[]{get, StandInEngine.callback(provider, setter, MclVariant.class)});
        return true;
    }

    @Implementation
    protected static boolean RegisterNamedVariableRange(String name, Object provider, String getter, String setter) {
        return RegisterNamedVariable(name, provider, getter, setter);
    }

    @Implementation
    protected static boolean AplSetInstallDir(String dir) {
        return register("AplInstallDir", dir);
    }

    /** handlerProvider is the file pattern ("*.apk"), arg1 the handler, arg2 its method. */
    @Implementation
    protected static boolean RegisterInstallationHandler(String handlerProvider, Object arg1, String arg2) {
        StandInEngine.Callback handler = StandInEngine.callback(arg1, arg2, String.class, boolean.class, MclEnvironment.class);
        if (handler == null) {
            return false;
        }
        StandInEngine.installationHandlers.put(handlerProvider, handler);
        return true;
    }

    @Implementation
    protected static boolean RegisterMclBtAudioHelper(IMclBtAudioService audioService) {
        return register("BtAudioHelper", audioService);
    }

    /** callback is the handler object, form its method name; instructionPointer is the version. */
    @Implementation
    protected static boolean RegisterFunction(String functionName, Object callback, String form, long instructionPointer) {
        StandInEngine.Callback handler = StandInEngine.callback(callback, form, MclEnvironment.class, MclFunctionParams.class, MclSyntaxError.class);
        if (handler == null) {
            return false;
        }
        StandInEngine.functions.put(functionName.toUpperCase(), handler);
        return true;
    }

    @Implementation
    protected static boolean SetSharedVariableValue(long offset, String value) {
        StandInEngine.sharedVariables.put(offset, value);
        return true;
    }

    @Implementation
    protected static boolean PostRegistration() {
        return true;
    }

    @Implementation
    protected static boolean LogAppendComponent(String component, String message) {
        Log.i("MclDroid", component + ": " + message);
        return true;
    }

    @Implementation
    protected static boolean SetNamedVariable(String name, String value) {
        return StandInEngine.writeVariable(name, value);
    }

    @Implementation
    protected static String GetNamedVariable(String name) {
        return StandInEngine.asString(StandInEngine.readVariable(name));
    }

    @Implementation
    protected static boolean AplAddFTPUser(String userId, String userPassword, String ftpPath) {
        return register("FTPUser." + userId, ftpPath);
    }

    @Implementation
    protected static MclMessageQueueService GetMessageQueueService() {
        return new MclMessageQueueService(StandInEngine.service("MclMessageQueueService"));
    }

    /** The stand-in has no voice service. */
    @Implementation
    protected static MclVoiceService GetVoiceService() {
        return null;
    }

    @Implementation
    protected static boolean RegisterVoiceDialogProvider(IMclVoiceDialogProvider dialogProvider) {
        return register("VoiceDialogProvider", dialogProvider);
    }

    @Implementation
    protected static boolean RegisterVoiceStatusCallback(IMclVoiceStatus voiceService) {
        return register("VoiceStatusCallback", voiceService);
    }

    @Implementation
    protected static boolean RegisterVoiceResultCallback(IMclVoiceResult voiceResult) {
        return register("VoiceResultCallback", voiceResult);
    }

    @Implementation
    protected static boolean RegisterCopilotHelper(IMclCopilotHelper copilotHelper) {
        return register("CopilotHelper", copilotHelper);
    }

    @Implementation
    protected static void onAudioSourceChange(int audioSource, String info) {
    }

    @Implementation
    protected static long GetMainInterpreterStackLevel() {
        return 0;
    }

    /** Hands the file to the installation handler registered for its pattern. */
    @Implementation
    protected static boolean InstallPDK(String FileName, boolean ForceNoInstall) {
        if (ForceNoInstall) {
            return false;
        }
        String path = StandInEngine.resolve(FileName);
        for (Map.Entry<String, StandInEngine.Callback> e : StandInEngine.installationHandlers.entrySet()) {
            if (FileSystems.getDefault().getPathMatcher("glob:" + e.getKey()).matches(Paths.get(path).getFileName())) {
                MclEnvironment env = new MclEnvironment(StandInEngine.newPeer(new Object()));
                return Integer.valueOf(0).equals(e.getValue().invoke(path, false, env));
            }
        }
        return false;
    }

    /** No interpreter runs, so there is nothing to stop: the request is counted. */
    @Implementation
    protected static void OnStopRequest() {
        StandInEngine.stopRequests.incrementAndGet();
    }

    @Implementation
    protected static boolean RegisterHeadsetManager(IMclHeadsetManager headsetManager) {
        return register("HeadsetManager", headsetManager);
    }

    @Implementation
    protected static boolean RegisterIoTriggerProvider(String triggerProvider, IMclIoTriggerProvider provider) {
        StandInEngine.ioTriggerProviders.put(triggerProvider, provider);
        return true;
    }

    @Implementation
    protected static void DisplayRegisterIOTriggers(long displayInstructionPtr, String[] triggerNames) {
    }

    @Implementation
    protected static void DisplayUnregisterIOTriggers() {
    }

    @Implementation
    protected static String GetFileLocation(String location) {
        return StandInEngine.resolve(location);
    }

    @Implementation
    protected static boolean SetAliasLocation(String alias, String location) {
        StandInEngine.aliases.put(alias, location);
        return true;
    }

    @Implementation
    protected static boolean NamedMutexUninitialize() {
        return true;
    }

    @Implementation
    protected static boolean NamedMutexInitialize(String mutexName) {
        return true;
    }

    @Implementation
    protected static boolean PauseMainInterpreter() {
        return true;
    }

    @Implementation
    protected static MclParameterService GetParameterService() {
        return new MclParameterService(StandInEngine.service("MclParameterService"));
    }

    @Implementation
    protected static MclLicenseService GetLicenseService() {
        return new MclLicenseService(StandInEngine.service("MclLicenseService"));
    }

    @Implementation
    protected static MclAudioService GetAudioService() {
        return new MclAudioService(StandInEngine.service("MclAudioService"));
    }

    @Implementation
    protected static MclFileService GetFileService() {
        return new MclFileService(StandInEngine.service("MclFileService"));
    }

    @Implementation
    protected static MclSqlService GetSqlService() {
        return new MclSqlService(StandInEngine.service("MclSqlService"));
    }

    @Implementation
    protected static MclDateTimeService GetDateTimeService() {
        return new MclDateTimeService(StandInEngine.service("MclDateTimeService"));
    }

    /** The stand-in has no text-to-speech service. */
    @Implementation
    protected static MclTTSService GetTTSService() {
        return null;
    }

    @Implementation
    protected static MclKeyChainService GetKeyChainService() {
        return new MclKeyChainService(StandInEngine.service("MclKeyChainService"));
    }

    /** The stand-in has no setting service. */
    @Implementation
    protected static MclSettingService GetSettingService() {
        return null;
    }

    private static boolean register(String what, Object value) {
        if (value != null) {
            StandInEngine.registered.put(what, value);
        }
        return true;
    }
}
