/*
 * Static helpers that apply configuration payloads on the device. decodeQRData checks a QR header
 * and derives an AES key with PBKDF2 from an optional account, the PIN and a pass phrase. It then
 * decrypts the Base64 body and checks its CRC32, reporting every failure as DecryptException.
 * setupProxy uses a reflective ProxyInfo path on Lollipop and later and an older
 * LinkProperties/ProxyProperties path below that; both return an empty string on success or an
 * error text. The APN helpers work on the telephony carriers provider: doApnSetup inserts or
 * updates a row by name and then marks it as preferred.
 */
package com.evdazo.android.mcllauncher.configure;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigurationUtils {

  private static final String TAG = "ConfigurationUtils";

  private static final String PASS_PHRASE_V1 = "PASS_PHRASE_PLACEHOLDER";

  // Salt for the PBKDF2 key derivation
  private static byte[] _pepper = new byte[64];

  /**
   * The key input is "ACC:<account>/" followed by "<pin>/" and then the pass phrase, leaving out
   * each prefix whose value is null. Example: pin 1234 and account a1 give "ACC:a1/1234/" followed
   * by the pass phrase. A non-null empty PIN still adds "/", so null and "" give different keys.
   * PBKDF2 with HMAC-SHA1 runs 512 iterations for a 256-bit result, which is wrapped as an AES
   * key.
   */
  static SecretKey setupKey(String pin, String qrPassPhrase, String admAccount) throws InvalidKeySpecException, NoSuchAlgorithmException {
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2withHmacSHA1");

    if (null != pin) {
      pin = pin + "/";
    } else {
      pin = "";
    }


    String acct = "";
    if (null != admAccount) {
      acct = acct + "ACC:";
      acct = acct + admAccount;
      acct = acct + "/";
    }

    SecretKey tmp = factory.generateSecret(new PBEKeySpec((acct + pin + qrPassPhrase).toCharArray(), _pepper, 512, 256));
    SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
    return secret;
  }


  /**
   * The Base64 input decodes to a 16-byte IV followed by the ciphertext. Example: 48 decoded bytes
   * give a 16-byte IV and 32 bytes of ciphertext. Sixteen bytes or fewer return null instead of
   * throwing. A wrong key usually shows up as BadPaddingException from doFinal.
   */
  static byte[] decryptQRPayload(byte[] encrypted,
                                 String pin,
                                 String admAccount,
                                 String qrPassPhrase) throws InvalidKeyException,
      NoSuchPaddingException,
      NoSuchAlgorithmException,
      InvalidKeySpecException,
      InvalidAlgorithmParameterException,
      BadPaddingException,
      IllegalBlockSizeException {
    byte[] decodedData = Base64.decode(encrypted, 0);

    int ctlen = decodedData.length - 16;
    if (ctlen <= 0) return null;

    byte[] iv = new byte[16];
    System.arraycopy(decodedData, 0, iv, 0, iv.length);
    byte[] ciphertext = new byte[ctlen];
    System.arraycopy(decodedData, iv.length, ciphertext, 0, ctlen);


    SecretKey secret = setupKey(pin, qrPassPhrase, admAccount);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));

    byte[] decrypted = cipher.doFinal(ciphertext);
    return decrypted;
  }


  /*format#autoImportYN#expirationDays#checkSum#encryptionScheme*/
  public static byte[] decodeQRData(final String qrData, String pin) throws DecryptException {
    // The input must be a header line "{M$1|a|b|c|d}", a carriage return, then the Base64 body.
    // The header is split on "|": index 1 is compared with "Y", index 2 holds the checksum and
    // index 3 holds the encryption scheme.
    String[] buffer;
    final String HEADER_STR = "{M$1|";
    byte[] plain = null;

    try {
      int x = qrData.indexOf("\r");
      String qrHeader;
      String qrEncryptedData;
      String admAccount;
      byte[] encrypted;
      if (x != -1) {
        qrHeader = qrData.substring(0, x);
        // Both the prefix and the closing brace are required; they are removed before the split.
        if (!(qrHeader.startsWith(HEADER_STR) && qrHeader.endsWith("}"))) {
          throw new DecryptException("Invalid header");
        }
        qrHeader = qrHeader.substring(HEADER_STR.length(), qrHeader.length() - 1);
        buffer = qrHeader.split("\\|");
        if (buffer.length < 4) {
          throw new DecryptException("Invalid header data");
        }
        if (!buffer[3].equals("1") && !buffer[3].equals("2")) {
          throw new DecryptException("Unsupported encryption scheme");
        }

        // A "Y" in field 1 makes a non-empty PIN mandatory.
        if (buffer[1].equals("Y") && StringUtil.isEmpty(pin)) {
          throw new DecryptException("Pin required");
        }
        // Scheme 2 adds the ADM_ACCOUNT named variable to the key input, while scheme 1 uses only
        // the PIN and the pass phrase.
        if (buffer[3].equals("2")) {             // scheme depends on more than one
          admAccount = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
        } else {                                 // config variable
          admAccount = null;
        }

        if (!buffer[1].isEmpty() ) {
          // When field 1 is not empty it is read as a hexadecimal day count added to a fixed base
          // date. Example: "1E" adds 30 days, and any time after the result throws "QR Code
          // expired".
          int daysValid = Integer.parseInt(buffer[1],16);
          Calendar validUntil = new GregorianCalendar(2017, Calendar.FEBRUARY, 1);
          validUntil.add(Calendar.DATE, daysValid);
          Calendar now = Calendar.getInstance();
          if (now.after(validUntil)) {
            throw new DecryptException("QR Code expired");
          }
        }
      } else {
        throw new DecryptException("Invalid format");
      }

      // Everything after the first carriage return is the body; its UTF-8 bytes are the Base64
      // text decoded in decryptQRPayload.
      qrEncryptedData = qrData.substring(x + 1);
      encrypted = qrEncryptedData.getBytes("UTF-8");
      plain = ConfigurationUtils.decryptQRPayload(encrypted, pin, admAccount, PASS_PHRASE_V1);
      Checksum checksum = new CRC32();
      checksum.update(plain, 0, plain.length);
      String storedCheckSum = buffer[2];
      // Long.toHexString gives lowercase hex without leading zeros, so the stored value must match
      // that exact form. Example: 0x0A1B2C3D must be stored as "a1b2c3d".
      String computedCheckSum = Long.toHexString(checksum.getValue());
      if (!storedCheckSum.equals(computedCheckSum)) throw new DecryptException("Checksum error");

      if (plain == null || plain.length == 0 || new String(plain).length() == 0)
        throw new DecryptException("QR code cannot be read.\nPin code is probably wrong.");
    } catch (Exception e) {
      // DecryptExceptions pass through unchanged. Any other exception is logged and wrapped in one
      // generic message, including the NullPointerException from checksumming a null payload when
      // decryptQRPayload returned null.
      if (e instanceof DecryptException) {
        throw (DecryptException) e;
      } else {
        android.util.Log.d(TAG, "Decryption failed.\nPin code is probably wrong.", e);
        throw new DecryptException("Decryption failed.\nPin code is probably wrong.", e);
      }
    }

    return plain;
  }


  /**
   * Finds the non-public setHttpProxy and setProxySettings on WifiConfiguration by reflection,
   * taking the proxySettings enum type from IpConfiguration's field. A PAC URI takes precedence
   * over host and port. Any failure returns a not-supported text, and success returns an empty
   * string.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static String setWifiProxySettings5(WifiConfiguration wifiConfiguration, String proxyHost, int proxyPort, String proxyExclusions, Uri pacUri) {
    String ret = "";
    if (wifiConfiguration == null) return "Wifi configuration not found";
    try {
      Class proxyInfoClass = Class.forName("android.net.ProxyInfo");

      Class classWifiConfiguration = null;
      classWifiConfiguration = Class.forName("android.net.wifi.WifiConfiguration");

      Method httpProxy = classWifiConfiguration.getDeclaredMethod("setHttpProxy", proxyInfoClass);
      httpProxy.setAccessible(true);

      Class IpConfigurationClass = Class.forName("android.net.IpConfiguration");
      Field ff = IpConfigurationClass.getField("proxySettings");
      Class proxySettings = ff.getType();

      Method proxySetId = classWifiConfiguration.getDeclaredMethod("setProxySettings", proxySettings);
      proxySetId.setAccessible(true);


      ProxyInfo pinfo = null;
      if (pacUri != null) {
        pinfo = ProxyInfo.buildPacProxy(pacUri);
      } else if (!StringUtil.isEmpty(proxyExclusions)) {
        // Exclusions are split on commas without trimming. Example: "a.com,b.com" becomes two
        // entries.
        pinfo = ProxyInfo.buildDirectProxy(proxyHost, proxyPort, Arrays.asList(proxyExclusions.split(",")));
      } else {
        pinfo = ProxyInfo.buildDirectProxy(proxyHost, proxyPort);
      }
      httpProxy.invoke(wifiConfiguration, pinfo);
      // The enum constant, PAC or STATIC, is chosen to match the kind of ProxyInfo built above.
      proxySetId.invoke(wifiConfiguration, Enum.valueOf(proxySettings, pacUri != null ? "PAC" : "STATIC"));
    } catch (Exception e) {
      Log.v("wifiProxy", e.toString());
      ret = "Automatic proxy setup not supported on this device";
    }
    return ret;
  }

  /**
   * Path for SDK levels below Lollipop. The proxy goes into the public linkProperties field as
   * ProxyProperties(host, port, exclusions), with the exclusions passed as one string, and
   * proxySettings is then set to STATIC.
   */
  public static String setWifiProxySettings(WifiConfiguration wifiConfiguration, String proxyHost, int proxyPort, String proxyExclusions) {
    //set the ProxyProperties as required
    String r = "";
    if (wifiConfiguration == null) return "Wifi configuration not found";
    try {
      Object linkProperties = getField(wifiConfiguration, "linkProperties");
      if (linkProperties == null) return "Automatic proxy configuration not supported on this device";
      Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
      Class classes[] = new Class[1];
      classes[0] = proxyPropertiesClass;
      Class linkPropertiesClass = Class.forName("android.net.LinkProperties");
      Method setHttpProxy = linkPropertiesClass.getDeclaredMethod("setHttpProxy", classes);
      setHttpProxy.setAccessible(true);
      Constructor proxyPropertiesCtor = proxyPropertiesClass.getConstructor(String.class, int.class, String.class);
      Object proxyProperties = proxyPropertiesCtor.newInstance(proxyHost, proxyPort, proxyExclusions);
      setHttpProxy.invoke(linkProperties, proxyProperties);

      setProxySettings("STATIC", wifiConfiguration);
    } catch (Exception e) {
      r = "Automatic proxy setup not supported on this device";
    }
    return r;
  }

  /**
   * Reaches public fields only, through getField, and throws NoSuchFieldException for any other
   * field.
   */
  public static Object getField(Object obj, String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
    Field f = obj.getClass().getField(name);
    Object out = f.get(obj);
    return out;
  }

  public static void setProxySettings(String assign, WifiConfiguration wifiConf) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
    setEnumField(wifiConf, assign, "proxySettings");
  }

  /**
   * value must exactly match a constant name of the field's enum type, or Enum.valueOf throws
   * IllegalArgumentException.
   */
  public static void setEnumField(Object obj, String value, String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
    Field f = obj.getClass().getField(name);
    f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
  }


  /**
   * Chooses by SDK level; the PAC URI is ignored below Lollipop.
   */
  public static String setupProxy(WifiConfiguration wifiConfiguration, String proxyHost, int proxyPort, String proxyExc, Uri pac) {
    String ret = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ret = setWifiProxySettings5(wifiConfiguration, proxyHost, proxyPort, proxyExc, pac);
    } else {
      ret = setWifiProxySettings(wifiConfiguration, proxyHost, proxyPort, proxyExc);
    }
    return ret;
  }

  public final static Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
  public final static Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");

  /**
   * Returns the _id of the first row whose name equals apn_name, or -1 when nothing matches or the
   * query returns null. With duplicate names, which row comes first depends on the provider.
   */
  public static long getApnId(Context context, String apn_name) {

    final String[] PROJECTION = new String[]{"_id", "name"};
    final String SELECTION = "name = ?";

    long id = -1;
    String[] selectionArgs = new String[]{apn_name};
    final Cursor c = context.getContentResolver().query(
        APN_TABLE_URI, PROJECTION, SELECTION,
        selectionArgs, null);
    if (c != null) {
      if (c.moveToFirst()) {
        id = c.getLong(0);
      }
      c.close();
    }
    return id;
  }

  /*
  mcc – Mobile Country Code. For example 310 for USA.
  mnc – Mobile Network Code. Each carrier uses different MNC codes.
  */
  public static boolean insertOrUpdateAPN(String apn_name, String apn, String mcc, String mnc, String type, String proxy, String port, String user, String password) {
    boolean ret = true;

    long apn_id = getApnId(MclAndroidApplication.getAppContext(), apn_name);
    // The -1 sentinel from getApnId decides between insert and update.
    boolean updateMode = apn_id > -1;
    ContentResolver resolver = MclAndroidApplication.getAppContext().getContentResolver();
    ContentValues values = new ContentValues();
    values.put("name", apn_name);
    values.put("apn", apn);
    values.put("type", type);
    values.put("proxy", proxy);
    values.put("port", port);
    values.put("user", user);
    values.put("password", password);
    values.put("mcc", mcc);
    values.put("mnc", mnc);

    if (!updateMode) {
      try {
        // A null URI and an SQLException both count as failure.
        Uri uri = resolver.insert(APN_TABLE_URI, values);
        if (uri == null) {
          ret = false;
        }
      } catch (SQLException e) {
        Log.e(TAG, "Fail to insert", e);
        ret = false;
      }
    } else {
      // The update matches by name, so every row with that name changes. Success needs exactly one
      // affected row, so duplicate names report false even though they were updated.
      String selection = "name = ?";
      String[] selectionArgs = {apn_name};
      try {
        int affectedRows = resolver.update(APN_TABLE_URI, values, selection, selectionArgs);
        if (1 != affectedRows) {
          ret = false;
        }
      } catch (SQLException e) {
        Log.e(TAG, "Fail to update", e);
        ret = false;
      }
    }

    return ret;
  }

  /**
   * Looks up the row by name and writes its id to preferapn, returning false when no row is found.
   * The update's result is not checked, so true means only that the row existed.
   */
  public static boolean setPreferredAPN(String apn_name) {
    boolean ret = false;
    final String[] PROJECTION = new String[]{"_id", "name"};
    final String SELECTION = "name = ?";
    String[] selectionArgs = {apn_name};
    final Cursor c = MclAndroidApplication.getAppContext().getContentResolver().query(APN_TABLE_URI, PROJECTION, SELECTION, selectionArgs, null);
    if (c != null) {
      if (c.moveToFirst()) {
        ContentValues values = new ContentValues(1);
        values.put("apn_id", c.getLong(0));
        MclAndroidApplication.getAppContext().getContentResolver().update(APN_PREFER_URI, values, null, null);
        ret = true;
      }
      c.close();
    }

    return ret;
  }


  /**
   * The APN is marked preferred only after the insert or update succeeds, and both steps must
   * succeed for true.
   */
  public static boolean doApnSetup(String apn_name, String apn, String mcc, String mnc, String type, String proxy, String port, String user, String password) {
    boolean ret = false;
    if (insertOrUpdateAPN(apn_name, apn, mcc, mnc, type, proxy, port, user, password)) {
      if (setPreferredAPN(apn_name)) {
        ret = true;
      }
    }
    return ret;
  }

}
