/*
 * Delivers queued outbound messages over HTTP POST from one background thread at a time. Start
 * sets the shared running flag and starts a SendingThread if none exists. That thread takes
 * messages from the queue and posts each one to Url() plus "send" with default, dynamic and
 * per-message headers. It calls RemoveMessage only after a 2xx reply and otherwise backs off
 * through slowDown. Release clears running. The thread also clears it when Dequeue returns null.
 * The running and sendingThread hand-offs are guarded by MONITOR.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongycastle.util.encoders.Base64;

@Deprecated
public class MclEMPOutboundMessagingQueuedDriver extends MclEMPMessagingClient
{
  /**
   * Matched by position to the semicolon-separated fields of message attribute 0 in parseFromTag,
   * so the order of these names is the field order.
   */
  private final static String[] HEADERS = new String[] { "MCL-MsgType", "MCL-MsgTopic", "MCL-MsgDtm", "MCL-MsgId", "MCL-AppId", "MCL-UsrId" };

  private long m_Peer;
  private MclMessageQueue queue;
  private SendingThread sendingThread;
  private AtomicBoolean running = new AtomicBoolean(false);
  /**
   * Empty array used only as a lock object for changes to running and sendingThread.
   */
  private final Object[] MONITOR = {};

  public MclEMPOutboundMessagingQueuedDriver(long peer)
  {
    super(0);
    m_Peer = peer;
  }

  private class SendingThread extends Thread
  {
    private CloseableHttpClient httpClient;

    public SendingThread()
    {
      // Each thread owns its own client, which it closes once its loop has ended.
      httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
    }

    @Override
    public void run()
    {
      String deliveryTarget = Url() + "send";

      while (running.get())
      {
        MclMessage message = queue.Dequeue(-1);
        if (message != null)
        {
          CloseableHttpResponse response = null;
          HttpPost post = new HttpPost(deliveryTarget);
          Map<String, String> headers = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());

          // Tag headers are added after the default and dynamic headers, so a tag value replaces a
          // default with the same key.
          headers.putAll(this.parseFromTag(message.GetAttribute(0), HEADERS));
          applyHeaders(post, headers);
          post.setEntity(new ByteArrayEntity(message.GetData().Get()));
          String tags = message.GetAttribute(1);
          // User tags travel Base64-encoded in one header. They are added only when non-empty, and
          // getBytes uses the platform default charset.
          if (!StringUtil.isEmpty(tags))
            post.addHeader("MCL-MsgUTags", new String(Base64.encode(tags.getBytes())));

          try
          {
            response = httpClient.execute(post);
            // Only a 2xx status counts as delivered. Any other status, like an IOException, leaves
            // the message in the queue and waits 2500 before the next loop.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300)
            {
              Log.v("MCLDJ", "Message send succesfull from the queue");
              queue.RemoveMessage(message);
            }
            else
            {
              Log.d("MCLDJ", "Response code:" + response.getStatusLine().getStatusCode());
              MclEMPOutboundMessagingQueuedDriver.this.slowDown(2500);
            }
          }
          catch (IOException e)
          {
            Log.e("MCLDJ", "Fail to execute request", e);
            MclEMPOutboundMessagingQueuedDriver.this.slowDown(2500);
          }
          finally
          {
            if (response != null)
            {
              try
              {
                response.close();
              }
              catch (IOException e)
              {
                Log.e("MCLDJ", "Fail to close response", e);
              }
            }
          }
        }
        else
        {
          Log.d("MCLDJ", "No message on Dequeue. Aborted.");
          // A null message ends the loop just as Release would.
          MclEMPOutboundMessagingQueuedDriver.this.running.set(false);
        }
      }
      // Clearing under MONITOR means Start sees either this thread or null. If Start ran after the
      // loop ended, a replacement thread is started here so sending continues.
      synchronized (MONITOR)
      {
        MclEMPOutboundMessagingQueuedDriver.this.sendingThread = null;
        if (running.get())
        {
          MclEMPOutboundMessagingQueuedDriver.this.sendingThread = new SendingThread();
          MclEMPOutboundMessagingQueuedDriver.this.sendingThread.start();
        }
      }
      try
      {
        this.httpClient.close();
      }
      catch (IOException e)
      {
        Log.e("MCLDJ","Fail to close http client", e );
      }
      Log.d("MCLDJ", "MclEMPOutboundMessagingQueuedDriver: sendingThread is ending");
    }

    /**
     * Example: the tag "CMD;news;;42" gives MCL-MsgType=CMD and MCL-MsgTopic=news. It skips
     * MCL-MsgDtm because that field is empty, and it takes MCL-MsgId=42 from the text after the
     * last ';'. Fields beyond the sixth are ignored.
     */
    private Map<String, String> parseFromTag(String tag, String[] headerKeys)
    {
      Map<String, String> headers = new HashMap<String, String>();
      int pos1 = 0, pos2 = 0;
      int i = 0;
      String value = "";
      while (tag.indexOf(";", pos1) > -1 && i < headerKeys.length)
      {
        value = tag.substring(pos1, tag.indexOf(";", pos1));
        pos2 = pos1 + value.length() + 1;
        if (value.length() > 0 && headerKeys[i].length() > 0)
        {
          headers.put(headerKeys[i], value);
        }
        pos1 = pos2;
        i++;
      }
      // Handles the last field, which has no trailing ';'. It is skipped when all six keys were
      // already used.
      if (i < headerKeys.length)
      {
        value = tag.substring(pos1);
        if (value.length() > 0 && headerKeys[i].length() > 0 )
        {
          headers.put(headerKeys[i], value);
        }
      }
      return headers;
    }
    
  }

  @Override
  protected void Release()
  {
    synchronized(MONITOR){
      // Clearing running under MONITOR orders this call with the thread's exit check, so a Start
      // that follows is not lost.
      running.set(false);
    }
  }

  protected boolean Start()
  {
    synchronized(MONITOR){
      running.set(true);
      // A thread that is still running is reused. Setting running first makes a thread that is
      // about to exit start a replacement.
      if (sendingThread == null)
      {
        this.sendingThread = new SendingThread();
        this.sendingThread.start();
      }
    }
    // Always reports success, even if a thread was already running.
    return true;
  }
}
