/*
 * Static helpers for the agent's cloud pairing, backed by the engine's named variables and
 * parameter service. Pairing state is read from ADM_ACCOUNT. `clearAccountData` undoes pairing by
 * removing system accounts, keychain entries, files and variables. `getSecurePortList` caches the
 * HTTPS port list parsed from a parameter. `deviceInfo` builds the identity map sent with cloud
 * requests.
 */
package com.evdazo.android.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.text.TextUtils;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CloudUtils {

    public static String DEFAULT_ACCOUNT_DOMAIN = "api.cloudservice.example";
    public static String DEFAULT_ENTERPRISE_ADMIN_DOMAIN = "api-ls.cloudservice.example";

    public static final int[] DEFAULT_SECURE_PORTS = { 5443 };
    public static final String DEFAULT_SECURE_PORT_LIST = "5443";

    private static int[] securePortList = null;

    /**
     * Paired means ADM_ACCOUNT is non-null and non-empty; before the engine is initialized the
     * answer is false.
     */
    public static boolean isPaired() {
        if (MclEngineProxy.isInitialized()) {
            String account = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
            return !(account == null || account.equals(""));
        } else {
            return false;
        }
    }

    public static boolean isCloudEnabled() {
        return Const.isAgentContext();
    }

    /**
     * Pairing is allowed unless the DESKTOP.PairingAllowed parameter is set false.
     */
    public static boolean isPairingEnabled() {
        return MclEngineProxy.GetParameterService().GetAsBool("DESKTOP.PairingAllowed", true);
    }

    public static String getCurrentAccountCode() {
        if (MclEngineProxy.isInitialized()) {
            return MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
        }

        return null;
    }

    /**
     * Order: system accounts, keychain keys, enterprise.ini, the three ADM variables, then the
     * vars.adm file.
     */
    public static void clearAccountData() {
        AccountManager m = AccountManager.get(MclAndroidApplication.getAppContext());
        for (Account a : m.getAccountsByType(MclAndroidApplication.ACCOUNT_TYPE)) {
            // `removeAccountExplicitly` exists only from API 22, so older devices use the
            // asynchronous `removeAccount`.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                m.removeAccount(a, null, null);
            } else {
                m.removeAccountExplicitly(a);
            }
        }
        String domain = MclEngineProxy.GetNamedVariable("ADM_DOMAIN");
        if (domain != null) {
            if (domain.toLowerCase().startsWith("http://")) {
                domain = domain.substring(3 + 4);
            }
            if (domain.toLowerCase().startsWith("https://")) {
                domain = domain.substring(4 + 4);
            }

            MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", domain + ":Account");
            MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", domain);
        }
        File enterpriseIniVar = new File(Const.getAdminScriptDirectory(), "enterprise.ini");
        if (enterpriseIniVar.exists()) {
            enterpriseIniVar.delete();
        }

        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
        MclEngineProxy.SetNamedVariable("ADM_DOMAIN", "");
        MclEngineProxy.SetNamedVariable("ADM_URL_EMP", "");

        String msyVarsFileName = MclEngineProxy.GetFileLocation("<SYS>/vars.adm");
        File msyVarsFile = new File(msyVarsFileName);
        msyVarsFile.delete();
    }

    public static String getLsDomain() {
        return MclEngineProxy.GetParameterService().Get("MobilityPlatform.LsDomain", DEFAULT_ENTERPRISE_ADMIN_DOMAIN);
    }

    /**
     * Parsed once and cached for the life of the process. The parameter is a ';'-separated list,
     * for example "443;5443" gives {443, 5443}. A non-numeric entry throws NumberFormatException
     * and nothing is cached.
     */
    public static int[] getSecurePortList() {
        if (securePortList == null) {
            String portList = MclEngineProxy.GetParameterService().Get("MobilityPlatform.HttpsPorts", DEFAULT_SECURE_PORT_LIST);
            // Blank entries are skipped. "443;;5443" splits into three parts, fills two slots, and
            // `copyOf` trims the result to {443, 5443}.
            if (portList != null && portList.trim().length() > 0) {
                String[] str = portList.trim().split(";");
                int[] ports = new int[str.length];
                int idx = 0;
                for (String s : str) {
                    if (s.trim().length() > 0) {
                        ports[idx] = Integer.valueOf(s.trim());
                        ++idx;
                    }
                }
                // When no entry yields a port, nothing is cached here and the default below is
                // used.
                if (idx > 0) {
                    securePortList = Arrays.copyOf(ports, idx);
                }
            }
        }

        if (securePortList == null) {
            // A blank parameter or an all-blank list falls back to the shared default array
            // {5443}.
            securePortList = DEFAULT_SECURE_PORTS;
        }
        return securePortList;
    }

    /**
     * The account is added only when non-empty. Other values go in as returned, so some may be
     * null, which `HashMap` accepts.
     */
    public static Map<String, String> deviceInfo() {
        Map<String, String> params = new HashMap<String, String>();

        if (!StringUtil.isEmpty(getCurrentAccountCode())) {
            params.put("account", getCurrentAccountCode());
        }
        // device identity
        params.put("usn", NamedVariableProvider.getInstance().getDeviceUsn());
        params.put("esn", NamedVariableProvider.getInstance().getSysEsn());
        params.put("mdl", NamedVariableProvider.getSYS_DEVICE_MODEL());
        params.put("mfg", NamedVariableProvider.getSYS_MANUFACTURER());
        params.put("oem", NamedVariableProvider.getInstance().getSYS_OEM_PLATFORM());

        // device system
        params.put("osver", MclEngineProxy.GetNamedVariable("SYS_OS_VER"));
        params.put("ostype", NamedVariableProvider.getInstance().SYS_OS_TYPE);

        // add system info
        params.put("name", NamedVariableProvider.getSYS_ID_NAME());
        params.put("desc", MclEngineProxy.GetNamedVariable("SYS_ID_DESC"));
        params.put("dtm", MclEngineProxy.GetNamedVariable("DATETIME_TIMESTAMP_UTC"));
        params.put("device_type", NamedVariableProvider.getInstance().MCL_PLATFORM);

        String[] abis;
        // On API 21 and later the full `SUPPORTED_ABIS` list is used. Earlier devices expose at
        // most `CPU_ABI` and `CPU_ABI2`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            // at most 2 abis are available via CPU_ABI and CPU_ABI2
            if (Build.CPU_ABI2 != null && Build.CPU_ABI2.length() > 0) {
                abis = new String[2];
                abis[0] = Build.CPU_ABI;
                abis[1] = Build.CPU_ABI2;
            } else {
                abis = new String[1];
                abis[0] = Build.CPU_ABI;
            }
        }
        // The ABIs are sent as one comma-joined string, for example "arm64-v8a,armeabi-v7a".
        String abiList = TextUtils.join(",", abis);
        params.put("abis", abiList);

        //brand
        params.put("brand",NamedVariableProvider.getInstance().getProductBrand());

        //fingerprint
        params.put("fingerprint", Build.FINGERPRINT);

        return params;
    }

}
