/*
 * Runs a background thread that polls a manual-pairing endpoint with a PIN and account code until
 * a configuration arrives or cancel() is called. Each pass of run() waits up to five seconds and
 * then calls getMyConfig. getMyConfig posts the device info and PIN as JSON, retries once with a
 * bearer JWT after a 401, and returns the Base64-decoded "data" field of the JSON reply, or null.
 * Other threads follow progress through the public flags: CONFIG_PRESENT becomes true once bytes
 * arrive, and IS_RUNNING becomes false whenever run() exits.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.crypto.JwtHelper;
import com.evdazo.util.DateUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pin48CheckThreadFromProgressDialog extends Thread {

  /**
   * Shared monitor used only for a timed pause between polls; because it is static, every instance
   * locks the same object.
   */
  static private final Object[] WAITER = new Object[0];

  private String accountCode;

  private String accountHost;

  private String protocol;

  private String pin;

  private byte[] configBytes;

  /**
   * Set from another thread by cancel(); run() checks it before and after each wait and request,
   * so cancellation takes effect at the next check rather than mid-request.
   */
  private AtomicBoolean isCancelled = new AtomicBoolean(false);

  /**
   * Becomes true only after a non-null configuration was received; it stays false when the thread
   * is cancelled.
   */
  public AtomicBoolean CONFIG_PRESENT = new AtomicBoolean(false);

  /**
   * True from construction, before start(); the finally in run() clears it, so it also drops after
   * a cancel or an unchecked exception.
   */
  public AtomicBoolean IS_RUNNING = new AtomicBoolean(true);

  public Pin48CheckThreadFromProgressDialog(final String accountCodeIn, final String pinIn, final String accountHostIn, final String protocolIn) {
    this.accountCode = accountCodeIn;
    this.accountHost = accountHostIn;
    this.protocol = protocolIn;
    this.pin = pinIn;
  }

  /**
   * Only raises the flag; a request already in flight runs on until it completes or times out.
   */
  public void cancel() {
    isCancelled.set(true);
    return;
  }

  /**
   * Null until a poll succeeds, because every failed poll stores null here; read it once
   * CONFIG_PRESENT is true.
   */
  public byte[] getConfigBytes() {
    return this.configBytes;
  }

  @Override
  public void run() {

    try {
      while (true) {
        if (isCancelled.get()) {
          return;
        }

        if (isCancelled.get()) {
          return;
        }

        synchronized (WAITER) {
          try {
            // Pauses up to 5 seconds before every attempt, including the first; an interrupt is
            // printed and the loop carries on.
            WAITER.wait(5000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        if (isCancelled.get()) {
          return;
        }

        // Any failure (non-200 status, empty data, I/O or JSON error) comes back as null, and the
        // loop simply tries again.
        configBytes = getMyConfig(this.pin, this.accountCode, this.accountHost, this.protocol);

        // If cancellation came during the request, CONFIG_PRESENT stays false even when bytes were
        // returned.
        if (isCancelled.get()) {
          return;
        }

        if (configBytes != null) {
          CONFIG_PRESENT.set(true);
          break;
        }

      }

    } finally {
      IS_RUNNING.set(false);
    }

    return;
  }

  /**
   * Builds the body, URL and headers, sends them with a fresh client that the finally block
   * closes, and turns every failure into null.
   */
  private static byte[] getMyConfig(final String pinCode, final String accountCode, String accountHost, String protocol) {

    Map<String, Object> fields = new HashMap<>();
    fields.putAll(CloudUtils.deviceInfo());
    // Spaces are stripped, so "123 456" is sent as "123456"; the account code goes out under two
    // keys.
    fields.put("pin", pinCode.replaceAll(" ", ""));
    fields.put("accountCode", accountCode);
    fields.put("account", accountCode);

    String body = null;
    try {
      body = new ObjectMapper().writeValueAsString(fields);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }

    // Defaults to "2", which gives a path such as /md2/srv-staging/1/manualPairing.
    final String authenticationVersion = MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2");
    if (accountHost.startsWith(accountCode + '.')) {
      accountHost = accountHost.substring(11);
    }

    final String targetUrl = HttpHelper.guessHostAndProtocol(accountCode, accountHost, protocol) + "/md" + authenticationVersion + "/srv-staging/1/manualPairing";

    final HttpPost httpPost = new HttpPost(targetUrl);
    httpPost.setEntity(new StringEntity(body, "UTF-8"));
    httpPost.addHeader("Accept", "application/json");
    httpPost.addHeader("Content-Type", "application/json");
    httpPost.addHeader("MCL-Account", accountCode);
    httpPost.addHeader("MCL-SourceID", NamedVariableProvider.getInstance().getDeviceUsn());
    httpPost.addHeader("MCL-SourceType", "CLT");
    // Allows 5 seconds to obtain a connection and to connect, and 300000 ms (five minutes) between
    // received data.
    final RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(5000)
            .setConnectTimeout(5000).setSocketTimeout(300000).build();
    httpPost.setConfig(requestConfig);

    final CloseableHttpClient client = MclHttpClientFactory.makeFreshClient(new BasicCredentialsProvider());

    try {
      CloseableHttpResponse response = client.execute(httpPost);
      if (response == null) {
        return null;
      }

      // On 401, retry once with a JWT whose expiry is based on the server's clock
      if (response.getStatusLine().getStatusCode() == 401) {
        // The token expires 300000 ms after the server's Date header, so skew in the local clock
        // does not matter; the local time is used when the header is missing or parses to null.
        final Header dateHeader = response.getFirstHeader("date");
        Date date = null;
        if (dateHeader != null) {
          date = DateUtil.parseDate(dateHeader.getValue());
        }
        if (date == null) {
          date = new Date();
          date.setTime(System.currentTimeMillis());
        }
        httpPost.addHeader("Authorization", "Bearer " + JwtHelper.generateJwt(accountCode, date.getTime() + 300000L));

        // The first response is closed before the same request is re-sent; the retry's status goes
        // straight to the 200 check below.
        response.close();
        response = client.execute(httpPost);
      }

      // Only 200 counts as success; any other status, including a second 401, yields null.
      if (response.getStatusLine().getStatusCode() != 200) {
        return null;
      }

      if (response.getEntity() == null) {
        return null;
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      response.getEntity().writeTo(baos);

      // The reply must be a JSON object whose "data" value is a Base64 string.
      String value = (String) new ObjectMapper().readValue(baos.toString("UTF-8"), Map.class).get("data");

      if (value == null || value.length() <= 0) {
        return null;
      }

      return Base64.decode(value, Base64.DEFAULT);

    } catch (IOException e) {
      // Jackson's parse errors are IOExceptions, so malformed JSON also ends here as null.
      return null;
    } finally {
      try {
        client.close();
      } catch (IOException e) {
        // nothing more to release
      }
    }
  }
}
