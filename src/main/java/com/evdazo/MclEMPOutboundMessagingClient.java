/*
 * Sends one message per call as a blocking HTTP POST to the "send" endpoint and reports whether
 * the server accepted it. The body is the debug string in UTF-8 when non-empty, otherwise the raw
 * bytes of msg. Headers carry the topic, a date/time and id from the native peer, and the groups
 * in Base64. One HTTP client is created lazily and reused for later sends.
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
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

@Deprecated
public class MclEMPOutboundMessagingClient extends MclEMPMessagingClient {

    private CloseableHttpClient httpClient;

    /**
     * Native handle passed to MsgDtm and MsgId.
     */
    private long m_Peer;

    private MclEMPOutboundMessagingClient(long peer) {
        super(0);
        m_Peer = peer;
    }

    @Override
    protected void Release() {
        Log.d("MCLDJ", "MclEMPOutboundMessagingClient.Release()");
    }

    /**
     * Returns false when there is no body, when the charset is rejected, on a non-2xx status or on
     * an IOException, and true only for a 2xx response.
     */
    protected boolean Send(MclEnvironment environment, String topic, String groups, MclRawData msg, String dbgMessg) {
        // All sends are synchronous
        if (httpClient == null) {
            // Created on first send and reused by later ones.
            httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }
        String url = Url() + "send";
        HttpPost httpPost = new HttpPost(url);

        // for sending string messages
        if (!StringUtil.isEmpty(dbgMessg)) {
            StringEntity entity;
            try {
                entity = new StringEntity(dbgMessg, "UTF-8");
                httpPost.setEntity(entity);
            } catch (UnsupportedCharsetException e) {
                return false;
            }
        }else{
            if(msg == null){
                return  false;
            }
            ByteArrayEntity entity = new ByteArrayEntity(msg.Get());
            httpPost.setEntity(entity);

        }
        Map<String, String> headers = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());
        applyHeaders(httpPost, headers);
        if (!StringUtil.isEmpty(topic)) {
            httpPost.addHeader("MCL-MsgTopic", topic);
        }
        String msgDtm = MsgDtm();
        if (!StringUtil.isEmpty(msgDtm)) {
            httpPost.addHeader("MCL-MsgDtm", msgDtm);
        }
        String msgId = MsgId();
        if (!StringUtil.isEmpty(msgId)) {
            httpPost.addHeader("MCL-MsgId", msgId);
        }
        if (!StringUtil.isEmpty(groups)) {
            // Uses the platform default charset before Base64 encoding.
            byte[] tagBytes = groups.getBytes();
            byte[] base64Tags = Base64.encode(tagBytes);
            String base64TagString = new String(base64Tags);
            httpPost.addHeader("MCL-MsgUTags", base64TagString);
        }

        CloseableHttpResponse response = null;
        try {
            // If execute throws, response stays null and the method falls through to return false.
            response = httpClient.execute(httpPost);
            // Any 2xx response code is reported as success to the caller.
            if (response.getStatusLine().getStatusCode() >= 200 &&
                    response.getStatusLine().getStatusCode() < 300) {
                Log.v("MCLDJ", "Message send succesfull");
                return true;
            }else{
                 Log.d("MCLDJ","Response code:" + response.getStatusLine().getStatusCode());
                 return false;
            }
        } catch (IOException e) {
            Log.e("MCLDJ", "Fail to execute request", e);
        } finally {
            // Runs after either return in the try, so the response is closed on success and
            // failure alike.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                Log.e("MCLDJ", "Fail to close response", e);
            }
        }
        return false;
    }

    /**
     * Read again from the peer for each send.
     */
    protected String MsgDtm() {
        return MsgDtm(m_Peer);
    }

    protected String MsgId() {
        return MsgId(m_Peer);
    }

    private native String MsgDtm(long peer);

    private native String MsgId(long peer);

}
