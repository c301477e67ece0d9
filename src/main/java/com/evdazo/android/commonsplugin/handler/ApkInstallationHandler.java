/*
 * Installs the APK at a path, which is resolved through the engine's alias lookup first, using the
 * shared app manager. The manager's status picks the outcome: 0 returns 0, 1 copies the file into
 * the "<APKINSTALL>" directory and sets system variable 98 to "M", and 2 returns -5. The
 * shouldDelete flag removes the source only after a successful install or a successful copy.
 * Errors go to env when one is given.
 */
package com.evdazo.android.commonsplugin.handler;

import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Code for handling discrete states of apk installation
 * 
 */
@SuppressWarnings("unused")
public class ApkInstallationHandler
{
    public int installApk(String path, boolean shouldDelete, MclEnvironment env)
    {
        Log.i("TEST", "installApk");
        // Install, copy and delete all use this resolved path rather than the raw argument.
        String apkAbsolutePath = MclEngineProxyHelper.resolvePathOrAlias(path);

        int status = AbstractAppManager.getManager().installApp(apkAbsolutePath);
        if (status == 0)
        {
            if (shouldDelete)
            {
                FileUtils.deleteFolderOrFile(new File(apkAbsolutePath));
            }
            return 0;
        }
        // A status outside 0, 1 and 2 skips both branches and still returns 0, and the source is
        // not deleted.
        if (status == 1)
        {
            File path2 = new File(MclEngineProxyHelper.resolvePathOrAlias("<APKINSTALL>"));
            try
            {
                FileUtils.copyFileToDirectory(new File(apkAbsolutePath), path2, true);
            }
            catch (IOException e)
            {                    
                // With a null env the failure shows only in the -5 return value.
                if (env != null)
                {
                    env.SetError(-5L, "Cannot copy "
                        + apkAbsolutePath + " to manual install directory");
                }

                return -5;
            }
            // Deletion comes after the copy has succeeded, so a failed copy leaves the source in
            // place.
            if (shouldDelete)
            {
                FileUtils.deleteFolderOrFile(new File(apkAbsolutePath));
            }
            if (env != null)
            {
                env.SetSystemVariableValue(98L, "M");
            }
        }
        else if (status == 2)
        {
            if (env != null)
            {
                env.SetError(-5L, "Cannot install "
                    + apkAbsolutePath);
            }

            return -5;
        }

        return 0;
    }
}
