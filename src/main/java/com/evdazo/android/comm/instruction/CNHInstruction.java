/*
 * Builds one HTTP request from positional instruction parameters, sends it, and stores the
 * response's status, headers and body in script variables or a file. The constructor reads the
 * url, method, media type, raw header text, body source and output target. execute resolves a host
 * alias written in angle brackets and encodes the URL. It then builds the request with the static
 * buildRequest, sends it through CommClientHttp between startComm and endComm, and passes the
 * response to handleResponse while holding a partial wake lock. A failure resets the shared HTTP
 * client before the exception is rethrown, and any received response entity is consumed on the way
 * out.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclRawData;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.client.Protocol;
import com.evdazo.android.comm.util.MiscHttpUtils;
import com.evdazo.android.comm.util.gzip.GzipCompressingEntity;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.SmartCollection;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpTrace;
import cz.msebera.android.httpclient.entity.BasicHttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CNHInstruction extends AbstractNetCommInstruction {


    private String url;
    /**
     * Defaults to HTTP and becomes HTTPS only when the url starts with "https" in any letter case;
     * here it is used only for logging.
     */
    private Protocol protocol = Protocol.HTTP;

    private String method;
    private String headers;
    private String mediaType;
    private MclRawData inputRaw;
    /**
     * 'S' means param 6 is the body text and 'F' means it is a file path; the field stays '\0'
     * when param 6 is raw data or param 5 is empty.
     */
    private char inputType;
    private String input;

    private MclVariable responseCode;
    private MclVariable responseHeaders;

    /**
     * 'V' stores the body in outputVariable and 'F' writes it to the output file; it stays '\0'
     * when param 9 is empty, and then the body is only drained.
     */
    private char outputType;
    private String output;
    private MclVariable outputVariable;


    public CNHInstruction(SmartCollection smartCollection) {

        super(smartCollection);

        url = smartCollection.getString( 1) ;
        if(url.toLowerCase(Locale.ENGLISH).startsWith("https")) {
            protocol = Protocol.HTTPS;
        }


        method = smartCollection.safeGetString( 2, 0, "GET");
        mediaType = smartCollection.safeGetString( 3, 0, "GET".equals(method)?"*/*":"text/plain") ;

        headers = smartCollection.getMclFunctionParams().GetParamAsIMclString(4, "");
        // Raw data in param 6 takes precedence: param 5 is read only when param 6 is not raw data,
        // so inputType stays unset and the bytes become the body.
        inputRaw = smartCollection.getMclFunctionParams().GetParamAsIMclRawData(6);
        if ( inputRaw==null && !smartCollection.getMclFunctionParams().IsEmpty(5) ) {
            // The letter is upper-cased, so 's' and 'f' also work; the '?' default matches neither
            // branch and leaves input null.
            inputType = Character.toUpperCase(smartCollection.getMclFunctionParams().GetParamAsByte(5,'?'));
            if ( inputType=='S' ) {
                input = smartCollection.safeGetString(6, 0, "");
            }else if ( inputType=='F' ) {
                // An empty file name fails construction immediately, before any request is built.
                input = smartCollection.getMclFunctionParams().GetParamAsFilename(6,true, "");
                if ( input.isEmpty() ) {
                    throw new RuntimeException("input file is not a valid path");
                }
            }
        }

        responseCode = smartCollection.getMclFunctionParams().GetParamAsIMclVariable(7);
        responseHeaders =  smartCollection.getMclFunctionParams().GetParamAsIMclVariable(8);

        // The output letter follows the same scheme: 'V' takes a variable from param 10, 'F' takes
        // a file name, and any other letter leaves both unset.
        if ( !smartCollection.getMclFunctionParams().IsEmpty(9) ) {
            outputType = Character.toUpperCase(smartCollection.getMclFunctionParams().GetParamAsByte(9,'?'));
            if ( outputType=='V' ) {
                outputVariable =  smartCollection.getMclFunctionParams().GetParamAsIMclVariable(10);
            }else if( outputType=='F' ) {
                output = smartCollection.getMclFunctionParams().GetParamAsFilename(10, true, "");
                if ( output.isEmpty() ) {
                    throw new RuntimeException("output file is not a valid path");
                }

            }
        }
    }

    private String resolveHost(String original, Context context) {
        int l = original.indexOf("<");
        int r = original.indexOf(">");
        if ( l>=0 && r>=l ) {
            String alias = original.substring(l,r+1);
            // The repository comes from the project context when the Android context is an
            // MclAppContext, and otherwise from the static MclContext.
            String address = context instanceof MclAppContext?
                    ((MclAppContext)context).getMclProjectContext().getHostRepository() .getHostAddress(alias) :
                    MclContext.getContext().getHostRepository().getHostAddress(alias);
            return original.substring(0,l) + address + original.substring(r+1);
        } else {
            return original;
        }
    }

    @Override
    public void execute(Context context, MclEnvironment pEnvironment) {

        // resolve host address
        url = resolveHost(url, context);
        Log.i("MclDroidJava CNH", "original url:"+url);

        //encode the url
        url = MiscHttpUtils.encodeUrl(url);


        // Runs after resolution and encoding, so the logged url is the one actually sent.
        logMe();

        if (pEnvironment == null) {
            throw new NullPointerException("MclEnvironment cannot be null");
        }

        HttpResponse response = null;


        // A fresh client is made for each call and its context is reset in the finally block
        // below.
        CommClientHttp commClientHttp = new CommClientHttp(null, MclContext.getContext());
        HttpRequestBase request;

        // The comparison is case-sensitive, so "connect" is not rejected here and is sent by
        // buildRequest as a custom method.
        if (method.equals("CONNECT")) {
            throw new UnsupportedOperationException();
        }

        // outputType is passed so buildRequest can decide whether to add an Accept header.
        request = buildRequest(method,url,headers,mediaType, this.inputRaw, inputType, input, outputType);

        try {
            // startComm is inside the try, so endComm in the finally block runs even when
            // startComm itself throws.
            startComm(commClientHttp, pEnvironment);

            response = commClientHttp.runHttpRequest(pEnvironment, request, "CNH", 1, 2, 3, 4, 5);

            // With a null response or an aborted request, no response variable or output file is
            // written.
            if (response != null && !request.isAborted()) {
                // keep the CPU awake while the response is processed
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The partial wake lock keeps the CPU running while a large body is written to a
                // variable or a file, even if the screen turns off.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CommPlugin wake lock");

                wakeLock.acquire();

                try {

                    handleResponse(response);

                } finally {
                    // Released in finally so that a failing write does not leave the lock held.
                    wakeLock.release();
                }
            }

        } catch(IOException ioe) {
            // Covers IOExceptions from sending and from writing the body, including an unknown
            // charset name; the shared client is reset before the exception is wrapped.
            CommClientHttp.resetClient();

            Log.e("MclDroidJava CNH", "Error while processing response from "+url, ioe);
            throw new RuntimeException("Failed to process input/ouput file",ioe);
        }catch(RuntimeException re) {
            // Runtime failures also reset the shared client and are rethrown unchanged.
            Log.e("MclDroidJava CNH", "Error with "+url, re);
            CommClientHttp.resetClient();
            throw re;
        } finally {
            endComm(pEnvironment);

            commClientHttp.resetContext();

            // Consuming what is left of the entity frees the connection; an error here is only
            // logged, so it cannot replace an exception already being thrown.
            if ( response!=null && response.getEntity()!=null ) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    Log.e("MclDroidJava CNH", "Error while release connection", e);
                }
            }
        }
    }

    /**
     * Fills each target only when it was configured, in this order: status code, then header text,
     * then body.
     */
    private void handleResponse(HttpResponse response) throws IOException {
        // http status
        if(responseCode != null) {
            Log.i("MclDroidJava CNH", "response code:"+response.getStatusLine().getStatusCode());
            responseCode.Set(response.getStatusLine().getStatusCode());
        }

        // headers
        if(responseHeaders != null) {
            responseHeaders.Set(headersToString(response.getStatusLine(), response.getAllHeaders()));
        }

        // The charset comes only from a response header literally named "charset", not from the
        // Content-Type parameter; a missing or empty header keeps UTF-8.
        String charset = "UTF-8";
        Header h;
        if((h = response.getFirstHeader("charset"))!=null && h.getValue().length()>0) {
            charset = h.getValue();
        }

        boolean processed = false;

        // body
        if (response.getEntity() != null) {

            // With 'V' but no variable bound, processed stays false and the body is drained below.
            if(outputType == 'V') {
                if(outputVariable != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    response.getEntity().writeTo(bos);
                    processed = true;
                    outputVariable.Set(bos.toString(charset));
                    Log.i("MclDroidJava CNH", "response body:"+ bos.toString(charset));
                }
            }else if ( outputType == 'F' ) {
                // The file and its parent directories are created when missing; createNewFile
                // returning false aborts with an exception.
                if ( output.length() > 0 ) {
                    File outputFile = new File(output);
                    if (!outputFile.exists()) {
                        outputFile.getParentFile().mkdirs();
                        if (!outputFile.createNewFile()) {
                            throw new RuntimeException("Cannot create file " + outputFile.getAbsolutePath() + " to store response from " + url);
                        }
                    }

                    FileOutputStream fout = MclEngineProxyHelper.FileOutputStream(outputFile);
                    response.getEntity().writeTo(fout);
                    fout.flush();
                    // sync forces the bytes to storage before the stream is closed and the method
                    // returns.
                    fout.getFD().sync();
                    fout.close();
                    processed = true;
                    Log.i("MclDroidJava CNH","response body written to file " + outputFile.getAbsolutePath());
                }
            }
            // drain the body when it was not stored anywhere
            if(!processed) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                response.getEntity().writeTo(bos);
            }
        }


    }

    /**
     * Builds the request without sending it. The copy flag marks a multipart body: a Content-Type
     * header in headersStr decides first, and mediatype is checked only when that header is absent
     * or not multipart. For example, "Content-Type: multipart/form-data; boundary=x" sets copy, so
     * fillBody uses an entity without its own content type.
     */
    public static HttpRequestBase buildRequest(String method, String url, String headersStr,
                                                String mediatype, MclRawData inputRaw, char inputType, String input, char outputType) {

        HttpRequestBase request;
        boolean false_var = false;
        boolean copy = false_var;

        Map<String, String> headersMap = headersFromString(headersStr);

        if(headersMap != null && headersMap.size() > 0) {
            for (String key : headersMap.keySet()) {
                if (key.equalsIgnoreCase("Content-Type")) {
                    if (headersMap.get(key) != null && headersMap.get(key).toLowerCase().indexOf("multipart") > -1) {
                        copy = true;
                    } else {
                        copy = false;
                    }
                }
            }
        }
        if(!copy) {
            if (mediatype != null && mediatype.length() > 0) {
                if (mediatype.toLowerCase().indexOf("multipart") > -1) {
                    copy = true;
                } else {
                    copy = false;
                }
            }
        }


        // Methods are matched in exact case, and "0" means GET. GET, HEAD, DELETE and TRACE never
        // carry a body, even when input is given.
        if (method.equals("GET") || method.equals("0")) {
            request = new HttpGet(url);
        } else if (method.equals("POST")) {
            request = new HttpPost(url);
            fillBody((HttpEntityEnclosingRequest)request, inputRaw, inputType, input, copy);
        } else if (method.equals("HEAD")) {
            request = new HttpHead(url);
        } else if (method.equals("PUT")) {
            request = new HttpPut(url);
            fillBody((HttpEntityEnclosingRequest)request, inputRaw, inputType, input, copy);
        } else if (method.equals("DELETE")) {
            request = new HttpDelete(url);
        } else if (method.equals("TRACE")) {
            request = new HttpTrace(url);
        } else {
            // Any other method name gets an anonymous body-capable request that reports the name
            // verbatim. It has no url constructor, so the URI is set explicitly.
            request = new HttpEntityEnclosingRequestBase() {
                @Override
                public String getMethod() {
                    return method;
                }
            };
            request.setURI(URI.create(url));
            fillBody((HttpEntityEnclosingRequest)request, inputRaw, inputType, input, copy);
        }

        // set body mediaTpye
        if (inputRaw != null || input != null) {
            // Set whenever any input exists, even for a bodiless GET. Headers from headersStr are
            // applied next with setHeader, which replaces values, so a user Content-Type wins over
            // mediatype.
            request.setHeader("Content-Type", mediatype);
        }

        // add headers
        if (headersMap != null && headersMap.size() > 0) {
            for (String key : headersMap.keySet()) {
                request.setHeader(key,  headersMap.get(key));
            }
        }


        if(!request.containsHeader("Accept")) {
            if(outputType != 0) {
                if(inputRaw == null && input== null) {
                    request.setHeader("Accept", mediatype);
                } else {
                    request.setHeader("Accept", "*/*");
                }
            }
        }


		// if user set gzip and entity exists
        Header[] contentEncoding = request.getHeaders("Content-Encoding");
        boolean isGzip = false;
        // When any user-supplied Content-Encoding value equals "gzip", the existing entity is
        // wrapped so it is compressed on send; requests without an entity are left as they are.
        if (contentEncoding != null && contentEncoding.length > 0) {
            for (Header header : contentEncoding) {
                if (header.getValue().equalsIgnoreCase("gzip")) {
                    isGzip = true;
                    break;
                }
            }

            if(isGzip) {
                if (request instanceof HttpEntityEnclosingRequest &&
                        ((HttpEntityEnclosingRequest) request).getEntity()!= null) {
                    ((HttpEntityEnclosingRequest) request).setEntity(
                            new GzipCompressingEntity(((HttpEntityEnclosingRequest) request).getEntity()));
                }
            }
        }

        return request;
    }

    /**
     * Chooses the body source by priority: raw bytes, then the string for 'S', then the file for
     * 'F'. Raw and file bodies get an octet-stream entity, but buildRequest then sets the
     * Content-Type header to mediatype.
     */
    private static void fillBody(HttpEntityEnclosingRequest request, MclRawData inputRaw, char inputType, String input, boolean copy) {
        if (inputRaw != null) {

            ByteArrayEntity entity = new ByteArrayEntity(inputRaw.Get(), ContentType.APPLICATION_OCTET_STREAM);
            request.setEntity(entity);

        } else if (inputType == 'S') {
            try {
                Log.d("MclDroidJava", "Body" + input);
                // For multipart, the UTF-8 bytes go into an entity with an explicit length and no
                // content type of its own, so the caller's Content-Type header and boundary are
                // sent unchanged.
                if (copy) {
                    BasicHttpEntity basicEntity = new BasicHttpEntity();
                    byte[] body = input.getBytes("UTF-8");
                    basicEntity.setContentLength(body.length);
                    basicEntity.setContent(new ByteArrayInputStream(body));
                    request.setEntity(basicEntity);
                } else {
                    request.setEntity(new StringEntity(input,"UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding",e);
            }
        } else if (inputType == 'F') {

            File file = new File(input);
            if (file.exists()) {

                FileEntity entity = new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM);

                request.setEntity(entity);

            } else {
                // A missing file is only logged, so the request is still sent without a body.
                Log.e("MclDroidJava CNH","File "+ file.getAbsolutePath() +" not found." );
            }
        }
    }

    private void logMe() {
        Log.i("MclDroidJava CNH", "Protocol:" + protocol);
        Log.i("MclDroidJava CNH", "url:" + url);

    }

    /**
     * Produces the status line followed by one "Name: value" line per header, each ending in CRLF,
     * for example "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n".
     */
    private String headersToString(StatusLine statusLine, Header[] allHeaders) {
        StringBuilder headers = new StringBuilder();
        if(statusLine != null) {
            headers.append(statusLine.toString()).append("\r\n");
        }

        for(Header h:allHeaders) {
            headers.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
        }
        return headers.toString();
    }


    /**
     * Returns null for null or blank text, which buildRequest checks. Lines are split on CR only;
     * the LF that follows each CR stays at the start of the next line and is trimmed by
     * removeQuotes. A line counts only if its trimmed length is over 2 and it has a colon past
     * position 0, and it is split at the first colon, so "Host: a:80" gives "Host" and "a:80". A
     * later duplicate name overwrites an earlier one.
     */
    public static Map<String, String> headersFromString(String headers) {
        if(headers == null || headers.trim().length() == 0) {
            return null;
        }
        Map<String, String> ret = null;
        Header header;
        ret = new HashMap<String, String>();
        String[] h = headers.split("\\r");
        for(String str:h) {
            if (str.trim().length()>2 && str.indexOf(":") > 0) {
                if (str.indexOf(":") < str.length() - 1) {
                    // Reusing h does not affect the loop, which iterates over the array captured
                    // when the loop began.
                    h = new String[2];
                    h[0] = str.substring(0, str.indexOf(":"));
                    h[1] = str.substring(str.indexOf(":") + 1);
                    header = new BasicHeader(removeQuotes(h[0]), removeQuotes(h[1]));

                    // "Expect: 100-continue" in any case is stored under the fixed key "Expect"
                    // with the value "100-Continue".
                    if(header.getName().trim().toLowerCase(Locale.ENGLISH).equals("expect")
                            && header.getValue().trim().toLowerCase(Locale.ENGLISH).equals("100-continue")) {
                        ret.put("Expect", "100-Continue");
                    } else {
                        ret.put(header.getName(), header.getValue());
                    }
                } else {
                    // A colon at the end of a line gives that name with an empty value, and the
                    // name is left untrimmed.
                    ret.put(str.substring(0, str.indexOf(":")), "");
                }
            }
        }

        return ret;
    }

    /**
     * Strips one pair of surrounding double quotes, then trims, so a quote preceded by whitespace
     * is kept.
     */
    private static String removeQuotes(String v) {
        if(v.startsWith("\"") && v.endsWith("\"")) {
            v = v.substring(1, v.length()-1);
        }
        return v.trim();
    }

}
