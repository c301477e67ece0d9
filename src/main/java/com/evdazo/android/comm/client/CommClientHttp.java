package com.evdazo.android.comm.client;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.util.BuiltInMimeType;
import com.evdazo.android.comm.util.MclAndroidHttpClient2;
import com.evdazo.android.comm.util.MiscHttpUtils;
import com.evdazo.android.comm.util.RequestConfigurer;
import com.evdazo.android.comm.util.gzip.GzipCompressingEntity;
import com.evdazo.android.comm.util.multipart.MultipartParser;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.FormBodyPartBuilder;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.message.AbstractHttpMessage;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class CommClientHttp extends AbstractCommClient
{
    private static final String TAG = "CommClientHttp";
    /**
     * Static, so one lock serializes abort calls across every instance of this class; it is held
     * only inside abort.
     */
    private static final Object ABORTLOCK = new Object();
    /**
     * Chooses the https scheme instead of http in every URL this class builds; only the
     * three-argument constructor sets it, otherwise it stays false.
     */
    private boolean secure = false;
    /**
     * Size limit in bytes for gzip wrapping in getEntity: a compressible file must be strictly
     * larger, so an 8192-byte file goes uncompressed while an 8193-byte one is wrapped.
     */
    private static int HTTP_GZIPENCODING_THRESHOLD = 8192;

    /**
     * One HTTP client shared by every instance and thread of this class; all requests execute on
     * it, each with a context from getCurrentHttpContext.
     */
    private final static MclAndroidHttpClient2 delegate = new MclAndroidHttpClient2();

    /**
     * Closes the shared delegate, so the effect reaches every CommClientHttp instance, not only
     * the one it is called on.
     */
    public static void resetClient()
    {
        delegate.close();
    }

    /**
     * Reads the stream to its end and decodes it with the named charset; the stream itself is left
     * open, and callers release the entity through consumeResponse.
     */
    private static String toString( final InputStream input,
                                    final String encoding ) throws IOException
    {
        final StringWriter sw = new StringWriter();
        copy( input, sw, encoding );
        return sw.toString();
    }

    private static void copy( final InputStream input,
                              final Writer output,
                              final String input_enc )
            throws IOException
    {
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // callers receive as an IOException.
        InputStreamReader in = new InputStreamReader( input, input_enc );
        copy( in, output );
    }

    /**
     * Copies in 1024-char chunks until read returns -1 and returns the number of chars copied; an
     * empty input yields 0 and writes nothing.
     */
    private static int copy( final Reader input,
                             final Writer output ) throws IOException
    {
        char[] buffer = new char[1024];
        int count = 0;
        int n;
        while ( -1 != ( n = input.read( buffer ) ) )
        {
            output.write( buffer, 0, n );
            count += n;
        }
        return count;
    }

    /**
     * Placed right after the scheme in every URL built by this class.
     */
    private String host;
    /**
     * Request currently executing: runHttpRequest sets it just before execution and resets it to
     * null in its finally block, so abort finds null between requests.
     */
    private HttpRequestBase workingRequest;
    /**
     * Context of the request in flight, taken from httpContexts by runHttpRequest and cleared
     * again by consumeResponse and resetContext.
     */
    private HttpContext currentContext;
    private static ThreadLocal<Map<String, HttpContext>> httpContexts = new ThreadLocal<Map<String, HttpContext>>();

    //////////////////
    // Constructors //
    //////////////////
    public CommClientHttp( String host, MclProjectContext projectContext )
    {
        this.host = host;
    }

    public CommClientHttp( String host,
                           MclProjectContext projectContext,
                           boolean isSecure )
    {
        // Delegates to the two-argument constructor, then switches the URL builders to https.
        this( host, projectContext );
        secure = isSecure;
    }

    ////////////////////////////////
    // AbstractCommClient methods //
    ////////////////////////////////
    @Override
    public void abort()
    {
        // Cancelling workingRequest ends the running request; if execute still returns,
        // runHttpRequest sees isAborted and throws a RuntimeException naming the command.
        synchronized(ABORTLOCK)
        {
            try {
                workingRequest.abort();
                Log.d("COMM aborting", "Abort working request DONE");
            }
            catch (NullPointerException npe) {
                // Reached when no request is running, because workingRequest is null outside
                // runHttpRequest; the RuntimeException is never thrown and only supplies a stack
                // trace to the log.
                Log.d("COMM aborting",
                        "Aborting, but there is no request.",
                        new RuntimeException("Don't worry this is just for tracing"));
            }
        }
    }

    @Override
    public void runAppend( String targetname, SmartCollection params )
    {
        // Appends a local file to the remote target: Content-Append marks the PUT as an append,
        // and Expect 100-continue lets the server answer before the body is streamed. getEntity
        // throws InstructionException 10 when the file cannot be opened, before any request is
        // sent.
        File file = getFileFromParam( params.getMclFunctionParams(), 0 );
        HttpPut httpPut = new HttpPut( buildFileUrl( targetname ) );
        httpPut.setEntity( getEntity( file ) );
        httpPut.setHeader( "Content-Append", "True" );
        httpPut.setHeader( "Content-type", "application/octet-stream" );
        httpPut.setHeader( "Expect", "100-continue" );
        HttpResponse response = runHttpRequest( params
                .getMclEnvironment(), httpPut, "HTTP APPEND" );
        consumeResponse( response );
    }

    @Override
    public void runDelete( String targetname, SmartCollection params )
    {
        // An empty DELETE: content-length 0 is set explicitly, and addDefaultHeaders adds accept
        // and cache-control.
        HttpDelete httpDelete = new HttpDelete( buildFileUrl( targetname ) );
        addDefaultHeaders( httpDelete );
        httpDelete.setHeader( "content-length", "0" );
        HttpResponse response = runHttpRequest( params
                .getMclEnvironment(), httpDelete, "HTTP DELETE" );
        consumeResponse( response );
    }

    @Override
    public void runRappend( String targetname, SmartCollection params )
    {
        // The first parameter, not a local file, becomes the UTF-8 body, labelled
        // x-application/uri and marked with Content-Append.
        String param1 = params.getString( 0 );
        HttpPut httpPut = new HttpPut( buildFileUrl( targetname ) );
        try
        {
            StringEntity message = new StringEntity( param1, "UTF-8" );
            httpPut.setEntity( message );
        }
        catch (UnsupportedCharsetException e)
        {
            // handleException always throws, so an encoding failure ends the command before any
            // request is sent.
            handleException( "RAPPEND", "Encoding: " + e.getMessage(), e );
        }
        httpPut.setHeader( "Content-Append", "True" );
        httpPut.setHeader( "Content-Type", "x-application/uri" );
        addDefaultHeaders( httpPut );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPut, "HTTP RAPPEND" );
        consumeResponse( response );
    }

    @Override
    public void runRcopy( String targetname, SmartCollection params )
    {
        String param1 = params.getString( 0 );
        HttpPost httppost = new HttpPost( buildFileUrl( targetname ) );
        try
        {
            StringEntity message = new StringEntity( param1, "UTF-8" );
            httppost.setEntity( message );
        }
        catch (UnsupportedCharsetException e)
        {
            handleException( "HTTP APPEND", "Encoding:" + e.getMessage(), e );
        }
        // Post-Always is "True" only when the second parameter equals "overwrite" ignoring case,
        // as decided by isOverwrite; the first parameter is the UTF-8 body.
        httppost.setHeader( "Post-Always", isOverwrite( params ) ? "True" : "False" );
        httppost.setHeader( "Content-Type", "x-application/uri" );
        addDefaultHeaders( httppost );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httppost, "HTTP RCOPY" );
        consumeResponse( response );
    }

    @Override
    public void runReceive( String targetname, SmartCollection params )
    {
        // Downloads into a sibling file with a .part suffix and renames it onto the requested path
        // only after the size check, so the target is replaced only by a download that passed it.
        // Example: store path data/a.bin downloads into data/a.bin.part.
        String param0StorePath = params.getString( 0 );
        String tempPath = param0StorePath + ".part";
        HttpGet httpget = new HttpGet( buildFileUrl( targetname ) );
        File temptargetFile = getLocalFile( tempPath );
        // make sure the parent directory exists
        temptargetFile.getParentFile().mkdirs();
        // With the resumable option and a leftover part file, a Range header asks only for the
        // missing tail: a 1500-byte part file sends "1500-*". Without the option any leftover is
        // deleted, because the file is opened in append mode below and old bytes would otherwise
        // stay in front of the new ones.
        if (isResumable( params ) && temptargetFile.exists())
        {
            httpget.setHeader( "Range", temptargetFile.length() + "-*" );
        }
        else if (temptargetFile.exists())
        {
            temptargetFile.delete();
        }
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpget, "HTTP RECEIVE" );
        long fileSize;
        try
        {
            // The server's File-Size header is the expected length; when absent the value is -1
            // and the size check below is skipped. A non-numeric value makes Long.valueOf throw
            // NumberFormatException, which still passes through the finally that releases the
            // response.
            fileSize = Long.valueOf( response.getFirstHeader( "File-Size" ) != null
                    ? response.getFirstHeader( "File-Size" ).getValue()
                    : "-1" );
            FileOutputStream fout = null;
            try
            {
                // Opened in append mode so a resumed range lands after the bytes already on disk;
                // on a fresh start the file was deleted above, so appending starts from an empty
                // file.
                fout = MclEngineProxyHelper.FileOutputStream( temptargetFile, true );
                response.getEntity().writeTo( fout );
            }
            catch (IOException e)
            {
                handleException( "HTTP RECEIVE", "File write issue", e );
            }
            finally
            {
                if (fout != null)
                {
                    try
                    {
                        fout.close();
                    }
                    catch (IOException e)
                    {
                        handleException( "HTTP APPEND", "File write issue", e );
                    }
                }
            }
        }
        finally
        {
            // Runs even when writing failed, so the response content is released before the
            // exception propagates.
            consumeResponse( response );
        }
        long filelength = temptargetFile.length();
        File targetFile = getLocalFile( param0StorePath );
        // Compares the bytes on disk with File-Size. Example with 2000 expected: 2100 bytes
        // deletes the part file and throws; 1200 bytes with the resumable option returns and keeps
        // the part file for a later call, which then sends Range "1200-*"; 1200 bytes without the
        // option deletes the part file and throws.
        if (filelength != fileSize && fileSize != -1)
        {
            if (filelength > fileSize)
            {
                temptargetFile.delete();
                handleException( "CNX RECEIVE", "File bigger than expected :" + filelength + "bytes (expected:" + fileSize + " bytes)", new RuntimeException( "File bigger than expected :" + filelength + "bytes (expected:" + fileSize + " bytes)" ) );
            }
            else
            {
                if (isResumable( params ))
                {
                    // keep the partial file so the download can be resumed
                    return;
                }
                temptargetFile.delete();
                handleException( "CNX RECEIVE", "File smaller than expected :" + filelength + "bytes (expected:" + fileSize + " bytes)", new RuntimeException( "File smaller than expected :" + filelength + "bytes (expected:" + fileSize + " bytes)" ) );
            }
        }
        else if (targetFile.exists() && !MclEngineProxyHelper.delete( targetFile ))
        {
            // Reached when sizes matched or were unknown but an existing target could not be
            // deleted through MclEngineProxyHelper; the command stops here instead of renaming
            // over it.
            handleException( "HTTP APPEND", "File write issue", new RuntimeException( "Target file " + targetFile.getAbsolutePath() + " on device and cannot be deleted to be replaced by new file content" ) );
        }
        // renameTo reports failure by returning false instead of throwing, so its result is
        // checked and turned into an exception.
        if (!temptargetFile.renameTo( targetFile ))
        {
            handleException( "HTTP APPEND", "File rename issue", new RuntimeException( "Temporary file " + temptargetFile.getAbsolutePath() + " cannot be renamed to " + targetFile.getAbsolutePath() ) );
        }
        // Copies the server's Last-Modified onto the new file; DateUtils.parseDate returns null
        // for an unrecognised format and setLastModified may return false, and both cases only log
        // a warning so the download still counts as done.
        String lastModified = null;
        if (response.getFirstHeader( "Last-Modified" ) != null)
        {
            lastModified = response.getFirstHeader( "Last-Modified" ).getValue();
        }
        if (lastModified != null)
        {
            Date lastModifiedDate = DateUtils.parseDate( lastModified );
            if (lastModifiedDate == null)
            {
                Log.w( "MCLDroidJava", "Cannot set file last modified date, Format not recognized :" + lastModified + ". Ignoring." );
            }
            else if (!targetFile.setLastModified( lastModifiedDate.getTime() ))
            {
                Log.w( "MCLDroidJava", "Cannot set file last modified date, device is probably not supporting it. Ignoring." );
            }
        }
    }

    @Override
    public void runRename( String targetname, SmartCollection params )
    {
        // Same request shape as runRcopy but sent as PUT: the new name is the UTF-8 body and
        // Post-Always follows the overwrite option.
        String param1 = params.getString( 0 );
        HttpPut httpPut = new HttpPut( buildFileUrl( targetname ) );
        try
        {
            StringEntity message = new StringEntity( param1, "UTF-8" );
            httpPut.setEntity( message );
        }
        catch (UnsupportedCharsetException e)
        {
            handleException( "HTTP APPEND", "Encoding:" + e.getMessage(), e );
        }
        httpPut.setHeader( "Post-Always", isOverwrite( params ) ? "True" : "False" );
        httpPut.setHeader( "Content-Type", "x-application/uri" );
        addDefaultHeaders( httpPut );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPut, "HTTP RENAME" );
        consumeResponse( response );
    }

    @Override
    public void runSend( String targetname, SmartCollection params )
    {
        // GetParamAsFilename resolves the first parameter to a local path; a missing file stops
        // the command with InstructionException 10 before any request is built.
        File sFile = getFileFromParam( params.getMclFunctionParams(), 0 );
        if (!sFile.exists())
        {
            throw new InstructionException( 10, "Local file not found" );
        }
        HttpPost httpPost = new HttpPost( buildFileUrl( targetname ) );
        // Uploads send Post-Always "True" unconditionally, unlike runRcopy and runRename, and
        // File-Size carries the local length in bytes.
        httpPost.setHeader( "Post-Always", "True" );
        httpPost.setHeader( "Expect", "100-continue" );
        httpPost.setHeader( "File-Size", sFile.length() + "" );
        addDefaultHeaders( httpPost );
        // File.lastModified returns 0 when the date is unknown or the file is gone, so
        // Last-Modified is sent only for a real timestamp; the formatted value passes through the
        // zone helper below so a numeric zero offset ends as GMT.
        if (sFile.lastModified() > 0)
        {
            Date d = new Date( sFile.lastModified() );
            String header = DateUtils.formatDate( d, "EEE, dd MMM yyyy HH:mm:ss zzz" );
            header = fixGMT(header);
            httpPost.setHeader( "Last-Modified", header );
        }
        httpPost.setEntity( getEntity( sFile ) );
        httpPost.setHeader( "Content-Type", "application/octet-stream" );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "HTTP SEND" );
        consumeResponse( response );
    }

    /**
     * Removes a trailing "+00:00" or "+0:00" offset and makes the value end in GMT; any other
     * value is only trimmed. Example: "... 10:00:00 GMT+00:00" becomes "... 10:00:00 GMT", and
     * "... 10:00:00 +00:00" also becomes "... 10:00:00 GMT" because the space before the offset
     * stays in place.
     */
    private static String fixGMT(String date)
    {
        date = date.trim();
        String newtime;
        newtime = date;
        // strip a trailing +00:00 offset and make sure the zone reads GMT
        if (date.endsWith( "+00:00" ))
        {
            newtime = date.substring( 0, date.length() - 6 );
            if (!newtime.endsWith( "GMT" ))
            {
                newtime += "GMT";
            }
        }
        // same for a trailing +0:00 offset
        else if (date.endsWith( "+0:00" ))
        {
            newtime = date.substring( 0, date.length() - 5 );
            if (!newtime.endsWith( "GMT" ))
            {
                newtime += "GMT";
            }
        }
        return newtime;
    }

    @Override
    public void runStatus( String targetname, SmartCollection params )
    {
        // HEAD on the file URL: File-Digest lists the properties asked for, and
        // assignResponseToVars copies the answering headers into the paired variables before the
        // response is released.
        HttpHead httpHead = new HttpHead( buildFileUrl( targetname ) );
        addDefaultHeaders( httpHead );
        httpHead.setHeader( "content-lenght", "0" );
        String buf = buildFileDigestHeader( params );
        httpHead.setHeader( "File-Digest", buf );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpHead, "HTTP STATUS" );
        try
        {
            assignResponseToVars(params, response);
        }
        finally
        {
            consumeResponse( response );
        }
    }

    @Override
    public void runWrite( String targetname, SmartCollection params )
    {
        // The body is every parameter joined by "|" plus CRLF, e.g. "a" and "b" give "a|b\r\n";
        // with Content-Append each call adds one line to the remote text.
        String content = constructBufferParam( params );
        HttpPut httpPut = new HttpPut( buildFileUrl( targetname ) );
        try
        {
            StringEntity message = new StringEntity( content, "UTF-8" );
            httpPut.setEntity( message );
        }
        catch (UnsupportedCharsetException e)
        {
            handleException( "HTTP WRITE", "Encoding: " + e.getMessage(), e );
        }
        httpPut.setHeader( "Content-Append", "True" );
        httpPut.setHeader( "Content-Type", "text/plain" );
        httpPut.setHeader( "Expect", "100-continue" );
        addDefaultHeaders( httpPut );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPut, "HTTP WRITE" );
        consumeResponse( response );
    }

    @Override
    public void runNetworkConnect(String targetname, SmartCollection params)
    {
        // HEAD on the bare host root with Keep-Alive; runHttpRequest throws on a non-2xx status,
        // so a refusing server ends the command with an InstructionException.
        String requestUrl = "";

        if (secure)
            requestUrl = "https://" + host;
        else
            requestUrl = "http://" + host;

        // encodeUrl runs on the whole URL, as in buildFileUrl; the host, database, queue and
        // bridge URL builders do not encode.
        requestUrl = MiscHttpUtils.encodeUrl( requestUrl );
        HttpHead httpHead = new HttpHead( requestUrl );
        httpHead.addHeader( "Accept", "*/*" );
        httpHead.addHeader( "Connection", "Keep-Alive" );
        httpHead.addHeader( "Content-Length", "0" );
        httpHead.addHeader( "Cache-Control", "no-cache" );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpHead, "CNC" );
    }

    @Override
    public void runNetworkDisconnect(String targetname, SmartCollection params)
    {
        String requestUrl = "";
        if (secure)
            requestUrl = "https://" + host;
        else
            requestUrl = "http://" + host;
        requestUrl = MiscHttpUtils.encodeUrl( requestUrl );
        // Same probe as runNetworkConnect except that Connection: close is sent.
        HttpHead httpHead = new HttpHead( requestUrl );
        httpHead.addHeader( "Accept", "*/*" );
        httpHead.addHeader( "Connection", "close" );
        httpHead.addHeader( "Content-Length", "0" );
        httpHead.addHeader( "Cache-Control", "no-cache" );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpHead, "CND" );
    }

    @Override
    public void runGetTime( String targetname, SmartCollection params )
    {
        // A null result leaves the variable untouched; the server text is stored exactly as
        // received, without parsing, in the variable at parameter 0 when one was given.
        String response = requestTime(params.getMclEnvironment());
        if (response == null)
            return;

        MclVariable response_var = params.getMclFunctionParams().GetParamAsIMclVariable(0);
        if(response_var == null)
            return;

        response_var.Set(response);
    }

    @Override
    public void runSyncTime( Context context,
                             String targetname,
                             SmartCollection params )
    {
        // The server time is parsed with pattern dd/MM/yyyy HH:mm:ss.SSS in Locale.US.
        String time = requestTime(params.getMclEnvironment());
        if(time == null )
            return;

        SimpleDateFormat format = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss.SSS", Locale.US );
        // A trailing " UTC" in any case is cut off (four chars) and the rest is read as GMT;
        // otherwise the value is read in the device's default zone.
        boolean utc = time.toUpperCase( Locale.ENGLISH ).endsWith( " UTC" );
        if ( utc )
        {
            time = time.substring(0, time.length() - 4 );
            format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        } else
            format.setTimeZone( TimeZone.getDefault() );
        // Parse errors and any failure from setDeviceTime are only logged, so a bad clock answer
        // never fails the command.
        try
        {
            Date d = format.parse( time );
            AbstractAppManager.getManager().setDeviceTime( d );
        } catch (Exception e)
        {
            Log.d( "SYNC TIME", "Cannot set time " + time + " on device." );
        }
    }

    /**
     * GET on /host/time without a trailing slash, asking for text/plain; the whole body is
     * returned decoded as UTF-8, and read errors go through handleException and throw.
     */
    private String requestTime (MclEnvironment env) {
        String targetname = "time";
        boolean appendTrailingSlash = false;
        HttpGet httpget = new HttpGet( buildHostUrl( targetname, appendTrailingSlash ) );
        httpget.addHeader( "Accept", "text/plain" );
        HttpResponse response = runHttpRequest( env, httpget, "GET/SYNC TIME" );
        try {
            return toString( response.getEntity().getContent(), "UTF-8" );
        } catch (IOException e) {
            handleException( "GET/SYNC TIME", e.getMessage(), e );
        } finally {
            consumeResponse( response );
        }
        return null;
    }

    @Override
    public void runSetTime( String targetname, SmartCollection params )
    {
        // The target is forced to "time", so the caller's target name is ignored and the first
        // parameter is posted as the new time. The one-argument StringEntity uses the library's
        // default text charset, unlike the UTF-8 bodies elsewhere in this class.
        targetname = "time";
        boolean appendTrailingSlash = false;
        HttpPost httpPost = new HttpPost( buildHostUrl( targetname, appendTrailingSlash ) );
        httpPost.setHeader( "Content-type", "text/plain" );
        try
        {
            httpPost.setEntity( new StringEntity( params.getString( 0 ) ) );
        }
        catch (UnsupportedEncodingException e)
        {
            handleException( "SET TIME", e.getMessage(), e );
        }
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "SET TIME" );
        consumeResponse( response );
    }

    @Override
    public void runStartExecute( String targetname, SmartCollection params )
    {
        // Parameters are key/value pairs turned into one JSON object by buildJson. With five
        // parameters the pairs are (0,1) and (2,3) and index 4 is dropped; a repeated key keeps
        // its last value, and the HashMap gives no key order.
        boolean appendTrailingSlash = true;
        HttpPost httppost = new HttpPost( buildHostUrl( targetname, appendTrailingSlash ) );
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        for (int i = 0; i < params.size() - 1; i += 2)
        {
            paramHashMap.put( params.getString( i ), params.getString( i + 1 ) );
        }
        try
        {
            httppost.setEntity( new StringEntity( buildJson( paramHashMap ) ) );
        }
        catch (UnsupportedEncodingException e)
        {
            handleException( "START EXE", e.getMessage(), e );
        }
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httppost, "START EXE" );
        consumeResponse( response );
    }

    private String buildHostUrl( String targetname, boolean appendTrailingSlash )
    {
        String url;
        if (secure)
            url = "https://" + host;
        else
            url = "http://" + host;
        // Example: target "run" with a trailing slash requested gives
        // "<scheme>://<host>/host/run/"; "run/" is left as it is, and the result is not
        // URL-encoded.
        url = url + "/host/" + targetname + (appendTrailingSlash && !targetname.endsWith( "/" ) ? "/" : "");
        return url;
    }

    @Override
    public void runSqlExecute( String targetname, SmartCollection params )
    {
        // Posts to the database path of the target, requesting one response record through
        // MCL-responseRecordRange, then fills output variables from the multipart answer.
        HttpPost httpPost = new HttpPost( buildDatabaseUrl( targetname ) );
        addDefaultHeaders( httpPost );
        httpPost.addHeader( "MCL-responseRecordRange", "1" );
        buildDatabaseExecuteParams( httpPost, params );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "Database Execute" );
        try
        {
            setDatabaseExecuteResponseVariables(response, params);
        }
        finally
        {
            consumeResponse(response );
        }
    }

    @Override
    public void runSqlImport( String targetname, SmartCollection params )
    {
        HttpPost httpPost = new HttpPost( buildDatabaseUrl( targetname ) );
        addDefaultHeaders( httpPost );
        buildDatabaseImportParams( httpPost, params );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "Database Import" );
        try
        {
            setDatabaseImportResponseVariables( response, params );
        }
        finally
        {
            consumeResponse( response );
        }
    }

    @Override
    public void runSqlExport( String targetname, SmartCollection params )
    {
        HttpPost httpPost = new HttpPost( buildDatabaseUrl( targetname ) );
        addDefaultHeaders( httpPost );
        buildDatabaseExportParams( httpPost, params );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "Database Import" );
        try
        {
            setDatabaseExportResponseVariables( response, params  );
        }
        finally
        {
            consumeResponse( response );
        }
    }

    @Override
    public void runSqlCommand( String targetname, SmartCollection params )
    {
        // SQL commands always go to the constant freeSQL/ path; the target name travels instead in
        // the MCL-source header.
        HttpPost httpPost = new HttpPost( buildDatabaseUrl( "freeSQL/" ) );
        addDefaultHeaders( httpPost );
        buildDatabaseCommandParams( httpPost, targetname, params );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "Database Command" );
        try
        {
            setDatabaseCommandResponseVariables( response, params );
        }
        finally
        {
            consumeResponse( response );
        }
    }

    /**
     * Sends the input pairs that precede the first empty key as one JSON header; with no pairs no
     * header is added at all.
     */
    private void buildDatabaseExecuteParams( HttpPost post, SmartCollection aData )
    {
        Map<String, String> params = getDatabaseInputParams( aData, 0 );
        if (!params.isEmpty())
        {
            post.addHeader( "MCL-Variables", buildJson( params ) );
        }
    }

    /**
     * The parameters form groups: a file name, key/value pairs, and an empty end marker. The loop
     * step adds twice the pair count plus one to an index already moved past the file name,
     * landing on the next file name. Example [f1, k1, v1, "", f2, k2, v2]: f1 at 0, pairs from 1,
     * step 3 to 4; f2 at 4, pairs from 5, step 3 to 8, past the end.
     */
    private void buildDatabaseImportParams( HttpPost aHttpPost, SmartCollection aData )
    {
        Map<String, String> vars = new HashMap<>();
        Map<String, String> fileVars;
        MultipartEntityBuilder entityBuilder = null;
        for (int i = 0; i < aData.size(); i += fileVars.size() * 2 + 1)
        {
            StringBuffer filetype = new StringBuffer();
            // The buffer filled by GetParamAsFilename is passed as the charset of the text/plain
            // part, and each part is named part_ plus the index of its file name.
            String fileName = aData.getMclFunctionParams().GetParamAsFilename( i, true, "", filetype );
            if (!fileName.isEmpty())
            {
                File f = new File( fileName );
                if (f.exists())
                {
                    if (entityBuilder == null)
                    {
                        entityBuilder = MultipartEntityBuilder.create();
                    }
                    entityBuilder.addBinaryBody( "part_" + i, f, ContentType.create( "text/plain", filetype.toString() ), fileName );
                }
                else
                {
                    Log.w( "MclDroidJava", "Skipping Database import file parameter with value '" + aData.getString( i ) + "': file with path '" + f.getPath() + "' doesn't exist." );
                }
            }
            else
            {
                Log.w( "MclDroidJava", "Skipping Database import file parameter with value '" + aData.getString( i ) + "': cannot resolve full path." );
            }

            // ++i moves past the file name before the pairs are read, which the loop step relies
            // on; a key repeated in a later group overwrites the earlier value.
            fileVars = getDatabaseInputParams( aData, ++i );
            // all vars are sent together at the end
            vars.putAll( fileVars );
        }

        if (!vars.isEmpty())
        {
            aHttpPost.addHeader( "MCL-Variables", buildJson( vars ) );
        }

        // When no listed file exists the request carries only headers and no body.
        if (entityBuilder != null)
        {
            aHttpPost.setEntity( entityBuilder.build() );
        }
    }

    /**
     * Walks the same group layout as the import builder. Only the charset filled in by
     * GetParamAsFilename is used; each non-empty one adds its own Accept-Charset header, so
     * several groups can produce several such headers.
     */
    private void buildDatabaseExportParams( HttpPost aHttpPost, SmartCollection aData )
    {
        Map<String, String> vars = new HashMap<>();
        Map<String, String> fileVars;
        for (int i = 0; i < aData.size(); i += fileVars.size() * 2 + 1)
        {
            StringBuffer charset = new StringBuffer();
            aData.getMclFunctionParams().GetParamAsFilename( i, true, "", charset );
            if (charset.length() > 0)
                aHttpPost.addHeader("Accept-Charset", charset.toString());
            i++;
            fileVars = getDatabaseInputParams( aData, i );
            // all vars are sent together at the end
            vars.putAll( fileVars );
        }
        if (!vars.isEmpty())
        {
            aHttpPost.addHeader( "MCL-Variables", buildJson( vars ) );
        }
    }

    /**
     * Values containing CR, LF or tab are escaped and wrapped in double quotes so they fit on one
     * header line; other values pass unchanged even with quotes or backslashes. Backslashes are
     * doubled first so the backslashes added afterwards are not doubled again. Example: a"b,
     * newline, c becomes "a\"b\nc" with a literal backslash and n.
     */
    private String enquoteHeaderIfRequired( String value )
    {
        if (value.contains("\r") || value.contains("\n") || value.contains("\t"))
        {
            value = value.replace("\\", "\\\\");
            value = value.replace("\"", "\\\"");
            value = value.replace("\r", "\\r");
            value = value.replace("\n", "\\n");
            value = value.replace("\t", "\\t");
            value = "\"" + value + "\"";
        }
        return value;
    }
    /**
     * Layout: parameter 0 is the SQL text, command pairs start at 1 and end at an empty key, and
     * variable pairs follow it. Entries come from getDatabaseInputParams in parameter order, and
     * fileIndex advances by 2 per entry so it stays on the key of the current entry; a repeated
     * key would collapse into one map entry and shift that alignment.
     */
    private void buildDatabaseCommandParams(HttpPost aHttpPost, String aCommand, SmartCollection aData)
    {
        aHttpPost.addHeader("MCL-source", hackHeaderEncoding(aCommand));
        aHttpPost.addHeader("MCL-SQLCommand", enquoteHeaderIfRequired(hackHeaderEncoding(aData.getString(0))));
        MultipartEntityBuilder entityBuilder = null;
        int fileIndex = 1;
        Map<String, String> commandParams = getDatabaseInputParams( aData, 1 );
        for (Map.Entry<String, String> entry : commandParams.entrySet())
        {
            if ( entry.getKey().equalsIgnoreCase( "import_file" ) )
            {
                StringBuffer filetype = new StringBuffer();
                // fileIndex + 1 is the value of the import_file pair, read as a local file name;
                // the part is named part_ plus fileIndex, e.g. part_1 for the first pair.
                String fileName = aData.getMclFunctionParams().GetParamAsFilename( fileIndex + 1, true, "", filetype );
                if (!fileName.isEmpty())
                {
                    File f = new File( fileName );
                    if (f.exists())
                    {
                        if (entityBuilder == null)
                        {
                            entityBuilder = MultipartEntityBuilder.create();
                        }
                        entityBuilder.addBinaryBody( "part_" + fileIndex, f, ContentType.create( "text/plain", filetype.toString() ), fileName );
                    }
                    else
                    {
                        Log.w( "MclDroidJava", "Skipping Database command file parameter with value '" + entry.getValue() + "': file with path '" + f.getPath() + "' doesn't exist." );
                    }
                }
                else
                {
                    Log.w( "MclDroidJava", "Skipping Database command file parameter with value '" + entry.getValue() + "': cannot resolve full path." );
                }
            }
            else if ( entry.getKey().equalsIgnoreCase( "export_file" ) )
            {
                StringBuffer charset = new StringBuffer();
                // For export_file only the charset filled in for the named file is sent, as
                // Accept-Charset; setDatabaseCommandResponseVariables reads the file name again
                // from the parameters when the response arrives.
                String fileName = aData.getMclFunctionParams().GetParamAsFilename( fileIndex + 1, true, "", charset );
                if (charset.length() > 0)
                    aHttpPost.addHeader("Accept-Charset", charset.toString());
            }
            else
            {
                // Any other command pair becomes a header named MCL- plus the key, e.g. key
                // timeout gives MCL-timeout, without the quoting applied to the SQL text.
                aHttpPost.addHeader( "MCL-" + entry.getKey(), entry.getValue() );
            }
            fileIndex += 2;
        }
        // After the loop fileIndex sits on the empty end marker, so variables start one past it.
        // Example [sql, import_file, p, "", v, x]: the entry at 1 reads the file at index 2,
        // fileIndex ends at 3, and {v=x} is read from 4.
        commandParams =  getDatabaseInputParams( aData, fileIndex + 1 );
        if (!commandParams.isEmpty())
        {
            // all vars are sent together at the end
            aHttpPost.addHeader( "MCL-Variables", hackHeaderEncoding(buildJson( commandParams )) );
        }

        if (entityBuilder != null)
        {
            aHttpPost.setEntity( entityBuilder.build() );
        }
    }

    /**
     * Re-reads the UTF-8 bytes as ISO-8859-1, giving one char per byte in the range 0 to 255, so a
     * header written byte per char carries the UTF-8 bytes unchanged. Example: é is two UTF-8
     * bytes and becomes the two chars Ã©. Null and empty strings are returned as they are.
     */
    private String hackHeaderEncoding(String s)
    {
        String newS = null;
        if(s == null || s.length() == 0)
            return s;
        try {
            byte[] toISO = s.getBytes("UTF-8");
            newS = new String(toISO, "ISO-8859-1");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return newS;
    }

    /**
     * Only multipart answers are read. Status parts update system variables through
     * parseDbStatusPart; every other part is decoded with its charset and only its first row is
     * used, its fields going to output slots in order, and paramIndex carries on across parts so a
     * second part continues where the first stopped.
     */
    private void setDatabaseExecuteResponseVariables( HttpResponse aResponse, SmartCollection aData )
    {
        MultipartParser parser = new MultipartParser( aResponse );
        if (!parser.isMultiPart())
        {
            Log.d( "MclDroidJava", "Response from Database execute request is not multipart. Skipping response parsing." );
            return;
        }
        // Output pairs start one past the first empty key from index 0. Example [k, v, "", #2,
        // var]: they start at 3 and map slot 1 to var, so for a row "a|b" the field a has no
        // variable and b is stored.
        SparseArray<MclVariable> outParams = getDatabaseOutParams ( aData, findOutParamsStartIndex( aData, 0) );
        int paramIndex = 0;
        while (parser.next())
        {
            if (isDbStatusPart( parser ))
            {
                parseDbStatusPart( parser, aData );
                continue;
            }
            try
            {
                String resultString = readDatabasePartContent( parser );
                List<List<String>> result = parseSqlResult( resultString, getLineSeparator( parser ), getFieldSeparator( parser ) );
                if (result.size() > 0)
                {
                    for (String paramValue : result.get( 0 ))
                    {
                        MclVariable v = outParams.get( paramIndex );
                        if (v != null)
                        {
                            v.Set( paramValue );
                        }
                        paramIndex++;
                    }
                }
            }
            catch (IOException e)
            {
                Log.w( "MclDroidJava", "Parse database execute result: cannot read part content. Skipping", e );
            }
        }
    }

    /**
     * From an import answer only the status parts are read; data parts are skipped.
     */
    private void setDatabaseImportResponseVariables( HttpResponse aResponse, SmartCollection aData )
    {
        MultipartParser parser = new MultipartParser( aResponse );
        if (!parser.isMultiPart())
        {
            Log.d( "MclDroidJava", "Response from Database export request is not multipart. Skipping response parsing." );
            return;
        }
        while (parser.next())
        {
            if (isDbStatusPart( parser ))
            {
                parseDbStatusPart( parser, aData );
            }
        }
    }


    private void setDatabaseExportResponseVariables( HttpResponse aResponse, SmartCollection aData )
    {
        MultipartParser parser = new MultipartParser( aResponse );
        if (!parser.isMultiPart())
        {
            Log.d( "MclDroidJava", "Response from Database import request is not multipart. Skipping response parsing." );
            return;
        }
        // Rebuilds the target list from the request layout: a file name, pairs up to an empty
        // marker, then the next file name. An unresolvable name is stored as null so list
        // positions stay aligned with the order of data parts. Example [f1, k, v, "", f2]: f1 at
        // 0, the pair skip stops on the marker at 3, and the loop increment moves to f2 at 4.
        List<String> targetFileNames = new ArrayList<>();
        for (int i = 0; i < aData.size(); i++)
        {
            String targetFileName = aData.getMclFunctionParams().GetParamAsFilename( i, true, "");
            if (!targetFileName.isEmpty())
            {
                targetFileNames.add( targetFileName );
            }
            else
            {
                targetFileNames.add(null);
                Log.w( "MclDroidJava", "Skipping Database Export file parameter with value '" + aData.getString( i ) + "': cannot resolve full path." );
            }
            // skip the key/value pairs up to the empty end marker
            i++;
            while (i < aData.size() && !StringUtil.isEmpty( aData.getString(i) ))
            {
                i += 2;
            }
        }
        int fileIndex = 0;
        try
        {
            // Data parts are matched to names by order and streamed into the name plus .part;
            // final files are replaced only after every part was read, so a failure while reading
            // parts leaves existing targets untouched.
            while (parser.next())
            {
                if (isDbStatusPart( parser ))
                {
                    parseDbStatusPart( parser, aData );
                    continue;
                }
                if (targetFileNames.size() > fileIndex && targetFileNames.get( fileIndex ) != null)
                {
                    File f = new File( targetFileNames.get( fileIndex ) + ".part" );
                    f.getParentFile().mkdirs();
                    MclEngineProxyHelper.FileLockedOutputStream fout = null;
                    try
                    {
                        fout = MclEngineProxyHelper.FileOutputStream( f );
                        parser.readBodyData( fout );
                        fout.close();
                    }
                    catch (IOException e)
                    {
                        // The IOException is wrapped so the RuntimeException handler below removes
                        // every .part file before rethrowing.
                        throw new RuntimeException( e );
                    }
                    finally
                    {
                        IOUtils.closeQuietly( fout );

                    }
                    fileIndex++;
                }
            }
            for (String fileName : targetFileNames)
            {
                if (fileName != null)
                {
                    File temporaryFile = new File( fileName + ".part" );
                    File finalFile = new File( fileName );
                    // An existing target is deleted before the rename; if that fails, the
                    // exception handler removes the remaining .part files.
                    if (finalFile.exists() && !MclEngineProxyHelper.delete( finalFile ))
                    {
                        throw new RuntimeException( "Cannot delete" + fileName );
                    }
                    temporaryFile.renameTo( finalFile );
                }
            }
        }
        catch(RuntimeException e)
        {
            // clean up temporary files
            for (String fileName : targetFileNames)
            {
                if (fileName != null)
                {
                    new File( fileName + ".part" ).delete();
                }
            }
            throw e;
        }
    }

    /**
     * A non-multipart answer is logged and then stops the command through handleException.
     */
    private void setDatabaseCommandResponseVariables( HttpResponse aResponse, SmartCollection aData )
    {
        MultipartParser parser = new MultipartParser( aResponse );
        if (!parser.isMultiPart())
        {
            Log.d( "MclDroidJava", "Response from Database import request is not multipart. Skipping response parsing." );
            handleException("MclNetDB response", "is not multipart", new RuntimeException( "MclNetDB response is not multipart"));
        }
        String targetFileName = null;
        SparseArray<MclVariable> outParams = null;
        boolean commandParamsEndReached = false;
        // Scans the layout from index 1 in pairs. Example [sql, export_file, out.csv, "", v, x,
        // "", #1, var]: export_file at 1 sets the target name, the marker at 3 moves i to 4 where
        // the variables start, and the marker at 6 makes the output pairs start at 7, mapping slot
        // 0 to var.
        for (int i=1; i+1 < aData.size(); i += 2)
        {
            if (StringUtil.isEmpty(aData.getString(i)))
            {
                if (commandParamsEndReached)
                {
                    // end of the input variables: output params follow
                    outParams = getDatabaseOutParams (aData, i + 1);
                    break;
                }
                // the end marker of the command params is a single element: realign on pairs
                i--;
                commandParamsEndReached = true;
            } else if (aData.getString(i).equalsIgnoreCase("export_file"))
            {
                targetFileName = aData.getMclFunctionParams().GetParamAsFilename( i+1, true, "");
            }
        }
        int outParamIndex = 0;
        while (parser.next())
        {
            if (isDbStatusPart( parser ))
            {
                parseDbStatusPart( parser, aData );
                continue;
            }
            File f = null;
            try
            {
                // Each part is read fully into memory because its bytes may serve both as result
                // rows and as the export file. When output variables exist only the first row of
                // each part is used, and outParamIndex continues across parts.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                parser.readBodyData( baos );
                if (outParams != null)
                {
                    String resultString = baos.toString(getPartEncoding( parser ));
                    List<List<String>> result = parseSqlResult( resultString, getLineSeparator( parser ), getFieldSeparator( parser ) );
                    if (result.size() > 0)
                    {
                        for (String paramValue : result.get( 0 ))
                        {
                            MclVariable v = outParams.get( outParamIndex );
                            if (v != null)
                            {
                                v.Set( paramValue );
                            }
                            outParamIndex++;
                        }
                    }
                }
                // With an export_file target the part bytes go to the target plus .part and then
                // replace the target; every data part writes the same target, so a later part
                // replaces an earlier one.
                if (targetFileName != null)
                {
                    f = getLocalFile( targetFileName + ".part" );
                    f.getParentFile().mkdirs();
                    FileOutputStream fout = MclEngineProxyHelper.FileOutputStream( f );
                    fout.write( baos.toByteArray() );
                    fout.close();
                    File targetFile = new File( targetFileName );
                    if (targetFile.exists() && !MclEngineProxyHelper.delete( targetFile ))
                    {
                        f.delete();
                        handleException("MclNetDB response", "File write issue", new RuntimeException( "Target file " + targetFile.getAbsolutePath() + " on device and cannot be deleted to be replaced by new file content" ));
                    }
                    f.renameTo( targetFile );
                }
            }
            catch (IOException e)
            {
                // On a read or write failure the partial .part file is removed before
                // handleException throws and ends the loop.
                Log.w( "MclDroidJava", "Parse database command result: cannot read part content. Skipping", e );
                if (f != null)
                {
                    f.delete();
                }
                handleException("MclNetDB response", e.getMessage(), e );
            }
        }
    }

    /**
     * A part counts as status when its Content-Description value ends with "status" in any case,
     * e.g. "DB-Status".
     */
    private boolean isDbStatusPart( MultipartParser aParser )
    {
        MiscHttpUtils.HeaderContent contentDescription = aParser.getPartHeaderContent( "Content-Description" );
        return contentDescription != null && contentDescription.getValue().toLowerCase( Locale.ENGLISH ).endsWith( "status" );
    }

    /**
     * Each of the three headers is optional: MCL-DBResponseCount goes to system variable 97 and
     * MCL-DBRecordsAffected to 96. MCL-DBStatus reads "<number>;<text>": "0;done" stores done in
     * system variable 98, while "7;failed" raises error 50 with failed. Without a semicolon the
     * whole string is both number and text, so "0" stores "0".
     */
    private void parseDbStatusPart( MultipartParser aParser, SmartCollection aData )
    {
        MiscHttpUtils.HeaderContent responseCount = aParser.getPartHeaderContent( "MCL-DBResponseCount" );
        if (responseCount != null)
        {
            aData.getMclEnvironment().SetSystemVariableValue( 97, responseCount.getFullValue() );
        }
        MiscHttpUtils.HeaderContent recordsAffected = aParser.getPartHeaderContent( "MCL-DBRecordsAffected" );
        if (recordsAffected != null)
        {
            aData.getMclEnvironment().SetSystemVariableValue( 96, recordsAffected.getFullValue() );
        }
        MiscHttpUtils.HeaderContent status = aParser.getPartHeaderContent( "MCL-DBStatus" );
        if (status != null)
        {
            String statusString = status.getFullValue().trim();
            if (statusString != null && statusString.length() > 0)
            {
                String number =  statusString.indexOf(";") > -1 ?  statusString.substring(0, statusString.indexOf(";")) : statusString;
                String description = statusString.substring(statusString.indexOf(";") + 1).trim();
                if (number.equals("0"))
                {
                    aData.getMclEnvironment().SetSystemVariableValue( 98, description );
                }
                else
                {
                    aData.getMclEnvironment().SetError( 50, description );
                }
            }
        }
    }

    /**
     * Splits on the separators taken literally through Pattern.quote. Lines blank after trimming
     * are dropped, and String.split removes trailing empty fields, so "a|b|" gives [a, b] while
     * "a||b" keeps the empty middle field. Rows are Arrays.asList lists, which cannot grow.
     */
    private List<List<String>> parseSqlResult(String aContent, String aRowSeparator, String aFieldSeparator )
    {
        List<List<String>> result = new ArrayList<>();
        for (String line : aContent.split( Pattern.quote(aRowSeparator) ))
        {
            if (StringUtil.isEmpty( line.trim() ))
            {
                continue;
            }
            result.add(Arrays.asList( line.split( Pattern.quote(aFieldSeparator) ) ));
        }
        return result;
    }

    /**
     * Uses the charset parameter of the part's Content-Type, falling back to utf-8 when the header
     * or the parameter is missing.
     */
    private String getPartEncoding( MultipartParser aParser )
    {
        MiscHttpUtils.HeaderContent contentTypeHeader = aParser.getPartHeaderContent( "Content-Type" );
        String partCharset = contentTypeHeader != null && contentTypeHeader.getSubElements().containsKey( "charset" )
                ? contentTypeHeader.getSubElements().get( "charset" )  : "utf-8";
        return partCharset;
    }

    /**
     * Defaults to CRLF; an MCL-recordSeparator value of "CR" or "LF" selects a single char, and
     * any other value keeps CRLF.
     */
    private String getLineSeparator( MultipartParser aParser )
    {
        String lineSeparator  = "\r\n";
        MiscHttpUtils.HeaderContent customLineSeparatorHeader = aParser.getPartHeaderContent( "MCL-recordSeparator" );
        if (customLineSeparatorHeader == null)
        {
            return lineSeparator;
        }
        if (customLineSeparatorHeader.getValue().equals( "CR" ))
        {
            lineSeparator = "\r";
        }
        else if (customLineSeparatorHeader.getValue().equals( "LF" ))
        {
            lineSeparator = "\n";
        }
        return lineSeparator;
    }

    /**
     * Defaults to "|"; an MCL-fieldSeparator value is used verbatim, with no named values as for
     * the record separator.
     */
    private String getFieldSeparator( MultipartParser aParser )
    {
        String fieldSeparator = "|";
        MiscHttpUtils.HeaderContent customFieldSeparatorHeader = aParser.getPartHeaderContent( "MCL-fieldSeparator" );
        if (customFieldSeparatorHeader != null)
        {
            fieldSeparator = customFieldSeparatorHeader.getValue();
        }
        return fieldSeparator;
    }

    private String readDatabasePartContent(MultipartParser aParser) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        aParser.readBodyData( baos );
        return baos.toString( getPartEncoding( aParser ) );
    }

    /**
     * Reads key/value pairs from aFromIndex until an empty key or until fewer than two elements
     * remain. The LinkedHashMap keeps parameter order, which buildDatabaseCommandParams relies on;
     * a repeated key keeps its first position but takes the last value.
     */
    private LinkedHashMap<String, String> getDatabaseInputParams(SmartCollection aData, int aFromIndex)
    {
        LinkedHashMap<String, String> vars = new LinkedHashMap<>();
        for (int i = aFromIndex; i + 1 < aData.size(); i += 2)
        {
            if (StringUtil.isEmpty( aData.getString( i ) ))
            {
                break;
            }
            vars.put( aData.getString( i ), aData.getString( i + 1 ) );
        }
        return vars;
    }

    /**
     * Keys "#n" map the variable in the next element to slot n-1, so "#1" is slot 0 and "#3" slot
     * 2; keys that are not "#" plus an integer are logged and skipped, and an empty key ends the
     * list. A null variable is stored as it is and later skipped by the v != null checks.
     */
    private SparseArray<MclVariable> getDatabaseOutParams(SmartCollection aData, int aFromIndex)
    {
        SparseArray<MclVariable> outParams = new SparseArray<>();
        for (int i = aFromIndex; i + 1 < aData.size(); i += 2)
        {
            if (StringUtil.isEmpty( aData.getString( i ) ))
            {
                break;
            }
            String param = aData.getString(i);
            if (!StringUtil.isEmpty( param ) && param.charAt(0) == '#')
            {
                try
                {
                    outParams.put( Integer.parseInt( param.substring( 1 ) ) - 1, aData.getMclFunctionParams().GetParamAsIMclVariable(i + 1)
                    );
                } catch (NumberFormatException e)
                {
                    Log.w("MclDroidJava", "Parse database out params: invalid position '"  + param + "', not an integer. Skipping.");
                }
            } else
            {
                Log.w("MclDroidJava", "Parse database out params: invalid position '"  + param + "', not starting with '#'. Skipping.");
            }
        }
        return outParams;
    }

    /**
     * Returns the index just past the first empty key on the pair positions from paramsStartIndex,
     * or params.size() when there is none, which yields no output variables.
     */
    private int findOutParamsStartIndex( SmartCollection params, int paramsStartIndex)
    {
        for (int i = paramsStartIndex; i+1 < params.size(); i += 2)
        {
            if (StringUtil.isEmpty( params.getString( i ) ))
            {
                return i+1;
            }
        }
        return params.size();
    }

    /**
     * Examples: an empty target gives /database, while "x" and "/x" both give /database/x; the
     * result is not URL-encoded.
     */
    private String buildDatabaseUrl(String aTarget)
    {
        String url;
        if (secure)
        {
            url = "https://" + host;
        }
        else
        {
            url = "http://" + host;
        }
        url = url + "/database" + (StringUtil.isEmpty( aTarget ) ? "" : (aTarget.startsWith( "/" )? "" : "/") + aTarget);
        return url;
    }

    @Override
    public void runQueueGet( String targetname, SmartCollection params )
    {
        // With a positive PIN timeout Queue-WaitClass message and Queue-WaitTimeout are sent;
        // otherwise neither header is.
        HttpGet httpget = new HttpGet( buildQueueUrl( targetname ) );
        MclEnvironment env = params.getMclEnvironment();
        long timeout = env.GetPINTimeout();
        if ( timeout > 0 )
        {
            httpget.setHeader( "Queue-WaitClass", "message" );
            httpget.setHeader( "Queue-WaitTimeout", String.valueOf( timeout  ) );
        }
        // Only the exact codes 200 and 304 are accepted: 200 carries a message and 304 is handled
        // as a PIN timeout. A null response, after a timeout already reported inside
        // runHttpRequest, skips both branches.
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpget, "QUEUE GET", 200, 304 );
        try {
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String result = null;
                try {
                    result = toString( response.getEntity().getContent(), "UTF-8" );
                } catch (IOException e) {
                    handleException("QUEUE GET", e.getMessage(), e);
                }
                if (result != null) {
                    // The body splits on "|". Parameter 0 receives the ticket and parameters from
                    // 1 receive parts in order, the last parameter taking all remaining parts
                    // joined back with "|". Example: body a|b|c with three parameters gives "a" to
                    // parameter 1 and "b|c" to parameter 2; with more parameters than parts the
                    // extra variables are left unchanged.
                    String[] resultParts = result.split("\\|");
                    MclVariable current_parm;
                    // parameter 0 receives the ticket, the others receive the data
                    for (int i = 0, part = 0, numberOfRemainingParams = (int) params.getMclFunctionParams().Count() - 1; resultParts.length > i && numberOfRemainingParams > 0; ++part, --numberOfRemainingParams, i++) {
                        current_parm = params.getMclFunctionParams().GetParamAsIMclVariable(part + 1);
                        if (current_parm != null) {
                            //Assign remaining resultParts to the last token if multiple resultparts and parameters
                            if (numberOfRemainingParams == 1) {
                                StringBuilder lastValue = new StringBuilder();
                                while (i < resultParts.length) {
                                    lastValue.append(resultParts[i++]);
                                    if (i < resultParts.length) {
                                        lastValue.append("|");
                                    }
                                }
                                current_parm.Set(lastValue.toString());
                            } else {
                                current_parm.Set(resultParts[i]);
                            }
                        } else {
                            // A missing variable only logs; its part is passed over and the next
                            // parameter takes the next part.
                            Log.e("QUEUE TICKET", "Cannot assign data to variable (variable is null !!!)");
                        }
                    }
                }
                extractQueueTicket( response, params );

            }
            else if (response != null && response.getStatusLine().getStatusCode() == 304)
            {
                params.getMclEnvironment().OnPINTimeout();
            }
        }
        finally
        {
            consumeResponse( response );
        }
    }

    @Override
    public void runQueuePost( String targetname, SmartCollection params )
    {
        // The body is the parameters from index 2 joined by "|"; Queue-WaitClass system is sent
        // without any wait timeout, unlike runQueueSend.
        HttpPost httppost = new HttpPost( buildQueueUrl( targetname ) );
        try
        {
            StringEntity message = new StringEntity( getTextMessage( params, 2 ), "UTF-8" );
            httppost.setEntity( message );
            httppost.setHeader( "Queue-WaitClass", "system" );
        }
        catch (UnsupportedCharsetException e)
        {
            handleException( "Encoding", e.getMessage(), e );
        }
        postToQueue( httppost, params );
    }

    @Override
    public void runQueueSend( String targetname, SmartCollection params )
    {
        // Wait headers are sent only for a positive PIN timeout; the body is built as in
        // runQueuePost.
        HttpPost httppost = new HttpPost( buildQueueUrl( targetname ) );
        long timeout = params.getMclEnvironment().GetPINTimeout();
        if ( timeout > 0 )
        {
            httppost.setHeader( "Queue-WaitClass", "system" );
            httppost.setHeader( "Queue-WaitTimeout", String.valueOf( timeout  ) );
        }
        try
        {
            StringEntity message = new StringEntity( getTextMessage( params, 2 ), "UTF-8" );
            httppost.setEntity( message );
        }
        catch (UnsupportedCharsetException e)
        {
            handleException( "Encoding", e.getMessage(), e );
        }
        postToQueue( httppost, params );
    }

    /**
     * Any 2xx status is accepted, and the ticket header is then copied into parameter 0.
     */
    private void postToQueue( HttpPost httppost, SmartCollection params )
    {
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httppost, "QUEUE POST/SEND" );
        try
        {
            if (response != null)
            {
                extractQueueTicket( response, params );
            }
        }
        finally
        {
            consumeResponse( response );
        }
    }

    /**
     * Expects a Queue-Ticket header on the response; when parameter 0 holds no variable the ticket
     * is only logged as lost.
     */
    private void extractQueueTicket( HttpResponse response, SmartCollection params )
    {
        MclVariable v = params.getMclFunctionParams().GetParamAsIMclVariable( 0 );
        if (v != null)
        {
            v.Set( response.getFirstHeader( "Queue-Ticket" ).getValue() );
        }
        else
        {
            Log.e( "QUEUE TICKET", "Cannot assign ticket to variable (variable is null !!!)" );
        }
    }

    @Override
    public void runQueueStatus(String targetname, SmartCollection params)
    {
        super.runQueueStatus(targetname, params);
    }

    @Override
    public void runQueueTransax(String targetname, SmartCollection params)
    {
        super.runQueueTransax(targetname, params);
    }

    /**
     * Example: parameters [ticket, x, a, b] from index 2 give "a|b"; a start at or past the end
     * gives "", so an empty body is sent.
     */
    private String getTextMessage( SmartCollection params, int startIndex )
    {
        StringBuilder message = new StringBuilder( "" );
        for (int i = startIndex; i < params.size(); i++)
        {
            if (i > startIndex)
            {
                message.append( "|" );
            }
            message.append( params.getString( i ) );
        }
        return message.toString();
    }

    /**
     * A null or empty target addresses /queue itself; otherwise one slash is inserted unless the
     * target already starts with one.
     */
    private String buildQueueUrl( String targetname )
    {
        String url;
        if (secure)
            url = "https://" + host;
        else
            url = "http://" + host;
        if (targetname == null || targetname.length() == 0)
        {
            url = url + "/queue";
        }
        else
        {
            url = url + "/queue" + (targetname.startsWith( "/" )? "" : "/") + targetname;
        }
        return url;
    }

    @Override
    public void runBridge( String targetname, String aServerFunction, SmartCollection params )
    {
        // Posts to the target path plus the server function, then sets output variables from
        // MCL-Variables headers and writes multipart parts to files, both before the response is
        // released.
        HttpPost httpPost = new HttpPost( buildBridgeUrl( targetname, aServerFunction ) );
        addDefaultHeaders( httpPost );
        buildBridgeRequestParams( httpPost, params );
        HttpResponse response = runHttpRequest( params.getMclEnvironment(), httpPost, "Bridge" );
        try
        {
            setBridgeResponseVariables(response, params);
            writeBridgeResponseFiles(response, params);
        }
        finally
        {
            consumeResponse( response );
        }
    }

    private void buildBridgeRequestParams( HttpPost httpPost, SmartCollection params )
    {
        // Parameter 0 selects how variables travel and defaults to 'J'; any other letter, in
        // either case, throws UnsupportedOperationException before a request is built.
        if (Character.toUpperCase( params.safeGetChar( 0, 'J' ) ) != 'J')
        {
            throw new UnsupportedOperationException( "Bridge: method to send parameter '" + (params.safeGetChar( 0, 'J' )) + "' not supported ! (Only [J]son supported)" );
        }
        Map<String, String> vars = new HashMap<>();
        MultipartEntityBuilder entityBuilder = null;
        // The remaining parameters come in triples of type letter, name and value. 'I' adds name
        // and value to the JSON header, 'A' attaches a file, 'E' and 'O' add nothing here ('O'
        // triples are read by setBridgeResponseVariables), and unknown letters are logged.
        for (int i = 1; i + 2 <= params.size(); i += 3)
        {
            char varType = params.getChar( i );
            char capitalizedType = Character.toUpperCase( varType );
            switch (capitalizedType)
            {
                case 'I':
                    vars.put( params.getString( i + 1 ), params.getString( i + 2 ) );
                    break;
                case 'A':
                    // next param supports 'fileName,partName' pattern
                    String[] filePartName = params.getString( i + 1 ).split( ",|;" );
                    String fileName = filePartName.length >= 1 ? filePartName[ 0 ] : null;
                    // if part name is not provided use file name
                    String partName = filePartName.length >= 2 ? filePartName[ 1 ] : fileName;
                    if (fileName != null)
                    {
                        // The value splits on comma or semicolon: "data/a.txt;upload" sends the
                        // file as part upload, while "data/a.txt" alone also uses the whole value
                        // as part name. The path goes through alias resolution, and
                        // Content-Disposition carries only the file's base name.
                        File f = getLocalFile( filePartName[ 0 ] );
                        if (f.exists())
                        {
                            if (entityBuilder == null)
                            {
                                entityBuilder = MultipartEntityBuilder.create();
                            }
                            // File input part
                            FileBody fileBody = new FileBody( f );
                            FormBodyPartBuilder fileInputPartBuilder = FormBodyPartBuilder.create( partName, fileBody );
                            fileInputPartBuilder.setField( "Content-Description", partName );
                            fileInputPartBuilder.setField( "Content-Disposition", "attachment; filename=\"" + f.getName() + "\"" );
                            entityBuilder.addPart( fileInputPartBuilder.build() );
                        }
                        else
                        {
                            Log.w( "MclDroidJava", "Skipping Bridge 'A' parameter with value '" + params.getString( i + 1 ) + "': file with path '" + f.getPath() + "' doesn't exist." );
                        }
                    }
                    else
                    {
                        Log.w( "MclDroidJava", "Skipping Bridge 'A' parameter with value '" + params.getString( i + 1 ) + "': cannot resolve full path." );
                    }
                    break;
                case 'E':
                    // encrypted parameters are ignored
                    break;
                case 'O':
                    // handled separately
                    break;
                default:
                    Log.w("MclDroidJava", "Skipping Bridge parameter with type '" + varType + "'. Unsupported !");
            }
        }
        if (!vars.isEmpty())
        {
            httpPost.addHeader( "MCL-Variables", buildJson( vars ) );
        }
        if (entityBuilder != null)
        {
            httpPost.setEntity( entityBuilder.build() );
        }
    }

    private void setBridgeResponseVariables( HttpResponse response, SmartCollection params ) 
    {
        // Merges every MCL-Variables header, each a JSON object, with keys lowercased, so names
        // match regardless of case and a later header overrides an earlier key. For each 'O'
        // triple the lowercased name is looked up and the value, cast to String, goes to the
        // variable in the triple's third element; absent names leave the variable unchanged.
        Map<String, Object> vars = new HashMap<>();
        for (Header v : response.getHeaders("MCL-Variables") )
        {
            Map<String, Object> varsObject = parseJsonMap( v.getValue() );
            for (Map.Entry<String, Object> entry : varsObject.entrySet())
            {
                vars.put( entry.getKey().toLowerCase(Locale.ENGLISH),  entry.getValue() );
            }
        }
        for (int i = 1; i + 2 < params.size(); i += 3)
        {
            if (Character.toUpperCase( params.getChar( i ) ) == 'O')
            {
                String varName = params.getString( i + 1 ).toLowerCase( Locale.ENGLISH );
                if (vars.containsKey( varName ))
                {
                    params.getMclFunctionParams().GetParamAsIMclVariable( i + 2 ).Set( (String) vars.get( varName ) );
                }
            }
        }
    }

    private void writeBridgeResponseFiles( HttpResponse aResponse, SmartCollection aData ) 
    {
        MultipartParser parser = new MultipartParser( aResponse );
        if (!parser.isMultiPart())
        {
            return;
        }
        int partIndex = 0;

        MclVariable fileListVariable = null;
        File responseDirectory = null;
        // Parameters come in triples starting at index 1 after the method character, like the
        // request builder; only the first 'S' triple is used.
        for (int i = 1; i + 2 < aData.size(); i += 3)
        {
            if (Character.toUpperCase( aData.getChar( i ) ) == 'S')
            {
                // The 'S' triple names the variable that receives the file list and the response
                // directory, resolved with "<Default>" passed as the default and created when
                // missing.
                fileListVariable = aData.getMclFunctionParams().GetParamAsIMclVariable( i + 1 );
                responseDirectory = new File( aData.getMclFunctionParams().GetParamAsFilename( i + 2, false, "<Default>" ));
                responseDirectory.mkdirs();
                break;
            }
        }
        String fileList = "";
        List<String> targetFileNames = new ArrayList<>();
        try
        {
            while (parser.next())
            {
                ++partIndex;
                MiscHttpUtils.HeaderContent contentDisposition = parser.getPartHeaderContent( "Content-Disposition" );
                String fileName = null;
                // A part's file name comes from an attachment Content-Disposition; otherwise
                // partfile<N>.dat is used, with N counting every part from 1.
                if (contentDisposition != null && contentDisposition.getValue().equalsIgnoreCase( "attachment" ))
                {
                    fileName = contentDisposition.getSubElements().get( "filename" );
                }
                if (fileName == null)
                {
                    fileName = "partfile" + partIndex + ".dat";
                }
                String description = "";
                MiscHttpUtils.HeaderContent contentDescription = parser.getPartHeaderContent( "Content-Description" );
                if (contentDescription != null)
                {
                    description = contentDescription.getValue();
                }
                // The list records name and description per part: an attachment a.txt described as
                // report followed by an unnamed second part gives "a.txt,report;partfile2.dat,;".
                fileList += fileName + "," + description + ";";
                String targetFileName = responseDirectory.getAbsolutePath() + File.separator + fileName;
                // A part name such as ../x that resolves outside the response directory aborts the
                // whole response, and the handler below deletes the .part files already written.
                if (!isInsideDirectory( responseDirectory, new File( targetFileName ) ))
                {
                    throw new RuntimeException( "Response file " + fileName + " is outside of " + responseDirectory.getAbsolutePath() );
                }
                targetFileNames.add( targetFileName );
                // Now write response
                MclEngineProxyHelper.FileLockedOutputStream fout = null;
                try
                {
                    fout = MclEngineProxyHelper.FileOutputStream( targetFileName + ".part" );
                    parser.readBodyData( fout );
                    fout.close();
                }
                catch (IOException e)
                {
                    throw new RuntimeException( e );
                }
                finally
                {
                    IOUtils.closeQuietly( fout );

                }
            }
            // Files are renamed only after every part has been written, and the file list variable
            // is set only when nothing threw.
            for (String fileName : targetFileNames)
            {
                if (fileName != null)
                {
                    File temporaryFile = new File( fileName + ".part" );
                    File finalFile = new File( fileName );
                    if (finalFile.exists() && !MclEngineProxyHelper.delete( finalFile ))
                    {
                        throw new RuntimeException( "Cannot delete" + fileName );
                    }
                    temporaryFile.renameTo( finalFile );
                }
            }
        }
        catch(RuntimeException e)
        {
            // clean up temporary files
            for (String fileName : targetFileNames)
            {
                if (fileName != null)
                {
                    new File( fileName + ".part" ).delete();
                }
            }
            throw e;
        }

        if (fileListVariable != null)
        {
            fileListVariable.Set( fileList );
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator appended to the
     * base stops a sibling such as /d/out2 from matching /d/out, and the directory itself does not
     * count as inside; when a canonical path cannot be computed the answer is false.
     */
    private static boolean isInsideDirectory( File directory, File file )
    {
        try
        {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private String buildBridgeUrl(String aTarget, String aServerFunction)
    {
        String url;
        if (secure)
        {
            url = "https://" + host;
        }
        else
        {
            url = "http://" + host;
        }
        // http://localhost/sampleApp/callJsonServerFunction
        url = url + "/" + aTarget + (StringUtil.isEmpty( aServerFunction ) ? "" : (aServerFunction.startsWith( "/" )? "" : "/") + aServerFunction);
        return url;
    }

    /**
     * The key holds the URI scheme and host without the port, so two ports on one host share a
     * context. The map and each context are created on first use in every thread.
     */
    private HttpContext getCurrentHttpContext(String scheme,String aHost)
    {
        String key = scheme + "://" + aHost;
        Map<String, HttpContext> hostHttpContexts = httpContexts.get();
        if (hostHttpContexts == null)
        {
            hostHttpContexts = new HashMap<>();
            httpContexts.set( hostHttpContexts );
        }
        HttpContext context = hostHttpContexts.get( key );
        if (context == null)
        {
            context = new BasicHttpContext();
            hostHttpContexts.put( key, context );
        }
        return context;
    }

    /**
     * Used by every command. expectedstatuscodes goes to checkResponse, and an empty list means
     * any 2xx. Returns null when the connection or socket timed out, after env.OnPINTimeout was
     * called, so callers that read the response must allow for null.
     */
    public HttpResponse runHttpRequest( MclEnvironment env,
                                        HttpRequestBase httpRequestBase,
                                        String cmd,
                                        int... expectedstatuscodes )
    {
        HttpResponse response = null;
        try
        {
            // The device name and MCL-SSN values from NamedVariableProvider are set on every
            // request, replacing any earlier values of these headers.
            httpRequestBase.setHeader("MCL-DeviceName", NamedVariableProvider.getInstance().getDeviceName());
            httpRequestBase.setHeader("MCL-SSN", NamedVariableProvider.getInstance().getDeviceUsn());

            currentContext = getCurrentHttpContext(httpRequestBase.getURI().getScheme(), httpRequestBase.getURI().getHost());

            // Stored before execution so abort can reach the running request.
            workingRequest = httpRequestBase;
            httpRequestBase.setConfig( RequestConfigurer.configure(env) );
            printRequest(httpRequestBase);
            // The timestamp attribute records now plus the socket timeout in milliseconds, e.g.
            // 30000 at time T stores T + 30000; with no positive timeout it is removed so a
            // deadline from an earlier request on this reused context does not stay behind.
            int socketTimeout = httpRequestBase.getConfig().getSocketTimeout();
            if (socketTimeout > 0 ) {
                currentContext.setAttribute("mcl.timeout.timestamp", System.currentTimeMillis() + socketTimeout);
            }
            else {
                currentContext.removeAttribute("mcl.timeout.timestamp");
            }
            try {
                // Timeouts are reported to the environment instead of failing the command, and the
                // null response then skips the status check.
                response =  delegate.execute( httpRequestBase, currentContext );
            } catch ( ConnectTimeoutException e ) {
                env.OnPINTimeout();
                response = null;
            } catch (SocketTimeoutException e) {
                env.OnPINTimeout();
                response = null;
            }
            // Checked even when a response arrived, so an abort that lets execute return still
            // ends in a RuntimeException.
            if (httpRequestBase.isAborted())
            {
                throw new RuntimeException( cmd + ": Request to " + httpRequestBase.getURI() + " aborted.");
            }
            if (response != null)
            {
                checkResponse( response, httpRequestBase.getURI(), expectedstatuscodes );
            }
        }
        catch (IOException e)
        {
            // Other I/O failures become a RuntimeException through handleException, carrying the
            // command name and the URI.
            handleException(cmd, "Error while connecting to " + httpRequestBase.getURI(), e);
        }
        finally
        {
            // Cleared whatever the outcome, so a later abort cannot reach a finished request.
            workingRequest = null;
            Log.d("MclDroidJava-CNH", "finally releasing reference to workingRequest :\n"
                                    + httpRequestBase.getRequestLine() + "\n"
                                    + "Response is "
                                    + (response==null ? "null" : response.getStatusLine()));
        }
        return response;
    }

    /**
     * Releases the entity content so the connection can be reused; a null response or entity is
     * ignored and I/O errors are only printed. currentContext is cleared in every case.
     */
    private void consumeResponse( HttpResponse response)
    {
        try
        {
            if (response != null)
            {
                if (response.getEntity() != null)
                {
                    response.getEntity().consumeContent();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            currentContext = null;
        }
    }

    /**
     * Returns the first header with that name, or "" when none exists, so missing properties
     * become empty strings in the variables.
     */
    private String safeGetHeader( HttpResponse response, String header )
    {
        Header[] headers =  response.getHeaders( header );
        if (headers != null && headers.length>0)
            return headers[0].getValue();
        return "";
    }

    /**
     * Collects the names at even positions, skipping SIZE and DATE because those are read from
     * File-Size and Last-Modified, and joins them with commas. Example [SIZE, a, HASH, b, TYPE, c]
     * gives "HASH,TYPE"; with only SIZE and DATE the header is empty.
     */
    private String buildFileDigestHeader( SmartCollection params )
    {
        StringBuilder buf = new StringBuilder( "" );
        for (int i = 0; i + 1 < params.size(); i += 2)
        {
            if (params.getString( i ).equals( "SIZE" ) || params.getString( i ).equals( "DATE" ))
            {
                continue;
            }
            buf.append( params.getString( i ) );
            buf.append( "," );
        }
        if(buf.length() == 0)
            return "";
        return buf.toString().substring( 0, buf.toString().length() - 1 );
    }

    /**
     * SIZE reads File-Size, DATE reads Last-Modified, and any other name X reads header File-X.
     * For SIZE and other names a missing header gives "", and a null variable is skipped.
     */
    private void assignResponseToVars( SmartCollection params, HttpResponse response )
    {
        for (int i = 0; i + 1 < params.size(); i += 2) {
            if ( params.getString(i).equals("SIZE") )
            {
                String value = safeGetHeader(response, "File-Size");
                safeSetValue(params.getMclFunctionParams().GetParamAsIMclVariable(i+1), value);
            }
            else if (params.getString(i).equals("DATE"))
            {
                String value = safeGetHeader(response, "Last-Modified");

                // Last-Modified is reformatted as yyyyMMddHHmmss in the device's default zone and
                // locale.
                SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddHHmmss" );
                value = format.format( DateUtils.parseDate(value) );
                safeSetValue(params.getMclFunctionParams().GetParamAsIMclVariable(i+1), value);
            }
            else
            {
                safeSetValue(params.getMclFunctionParams().GetParamAsIMclVariable(i+1),safeGetHeader(response, "File-" + params.getString(i)));
            }
        }
    }

    private void safeSetValue(MclVariable var, String val)
    {
        if (var != null)
        {
            var.Set(val);
        }
    }

    /**
     * Both headers use setHeader, replacing earlier values with the same name.
     */
    private void addDefaultHeaders( AbstractHttpMessage request )
    {
        request.setHeader( "accept", "*/*" );
        request.setHeader( "cache-control", "nocache" );
    }

    /**
     * Opens the file as a stream entity of the file's length; a file that cannot be opened becomes
     * InstructionException 10. It is gzip-wrapped only when BuiltInMimeType.isCompress accepts the
     * extension and the length exceeds HTTP_GZIPENCODING_THRESHOLD, e.g. a 10000-byte file with
     * such an extension.
     */
    private HttpEntity getEntity( File file )
    {
        String extension = FilenameUtils.getExtension( file.getName() );
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream( file );
        }
        catch (FileNotFoundException e)
        {
            throw new InstructionException( 10, "Local file not found" );
        }
        InputStreamEntity entity = new InputStreamEntity( fin, file.length() );
        // Compress entity.
        if (BuiltInMimeType.isCompress( extension ) && file.length() > HTTP_GZIPENCODING_THRESHOLD)
        {
            return new GzipCompressingEntity( entity );
        }
        return entity;
    }

    private File getLocalFile( String localPath )
    {
        localPath = MclEngineProxyHelper.resolvePathOrAlias(localPath);
        return new File( localPath );
    }

    private File getFileFromParam( MclFunctionParams params, int index )
    {
        String filename = params.GetParamAsFilename( index, true, "");
        File file = new File(filename);
        return file;
    }

    /**
     * Example: ".\dir\a.txt" loses the leading dot, gets forward slashes, loses the leading slash,
     * and becomes <scheme>://<host>/file/dir/a.txt before encodeUrl. Only one leading dot and one
     * leading slash are removed.
     */
    private String buildFileUrl( String targetname )
    {
        if (targetname.startsWith( "." ))
        {
            targetname = targetname.substring( 1 );
        }
        targetname = targetname.replaceAll("\\\\", "/");
        if (targetname.startsWith( "/" ))
        {
            targetname = targetname.substring( 1 );
        }
        String url;
        if (secure)
            url = "https://" + host;
        else
            url = "http://" + host;
        url = url + "/file/" + targetname;
        url = MiscHttpUtils.encodeUrl( url );
        return url;
    }

    /**
     * Both options live in the second parameter and are compared ignoring case, so one call can be
     * overwrite or resumable but not both.
     */
    private boolean isOverwrite( SmartCollection params )
    {
        return params.size() > 1 &&"overwrite".equalsIgnoreCase( params.getString(1) );
    }

    private boolean isResumable( SmartCollection params )
    {
        return params.size() > 1 && "resumable".equalsIgnoreCase( params.getString(1) );
    }

    /**
     * An empty parameter list gives "" without the CRLF, so runWrite then sends an empty body.
     */
    private String constructBufferParam( SmartCollection params )
    {
        StringBuilder content = new StringBuilder( "" );
        for (int i = 0; i < params.size(); i++)
        {
            if (i > 0)
            {
                content.append("|");
            }
            content.append(params.getString(i));
        }
        if (content.length() > 0)
        {
            content.append("\r\n");
        }
        return content.toString();
    }

    /**
     * Never returns: it always throws a RuntimeException with "cmd:message" and the cause, so code
     * after a call runs only when no error occurred.
     */
    private void handleException( String cmd, String message, Throwable cause )
    {
        RuntimeException e2 = new RuntimeException( cmd + ":" + message, cause );
        throw e2;
    }

    /**
     * Logs the method, request line and every header at debug level before execution.
     */
    private void printRequest( HttpRequestBase httpRequestBase )
    {
        Log.d("MclDroidJava", "HttpRequest: " + httpRequestBase.getMethod() + "  -  " + httpRequestBase.getRequestLine() );
        for (Header header : httpRequestBase.getAllHeaders())
        {
            Log.d( "MclDroidJava", "HttpRequest header:"  + header.getName() + "=" +  header.getValue());
        }
    }

    /**
     * Codes below 10 in expectedstatuscodes stand for a whole class, larger ones for one exact
     * code: (2) accepts 200 to 299, while (200, 304) accepts only those two. A rejected response
     * is released, logged and turned into InstructionException with the id from computeMclErrorId.
     */
    private void checkResponse( HttpResponse response, URI uri, int... expectedstatuscodes )
    {
        boolean valid;
        int statuscode;
        valid = false;
        statuscode = response.getStatusLine().getStatusCode();
        if (expectedstatuscodes.length == 0)
        {
            valid = statuscode / 100 == 2;
        }
        else
        {
            for (int e : expectedstatuscodes)
            {
                if (e < 10)
                {
                    if (statuscode / 100 == e)
                    {
                        valid = true;
                        break;
                    }
                }
                else
                {
                    if (statuscode == e)
                    {
                        valid = true;
                        break;
                    }
                }
            }
        }
        if (!valid)
        {
            consumeResponse(response);
            Log.v(TAG,
                    "SetError : " + computeMclErrorId(statuscode) + " : contacting " + uri.toString() + " return code " + statuscode);
            throw new InstructionException(
                    computeMclErrorId(statuscode),
                    "contacting " + uri.toString() + " return code "
                            + statuscode);
        }
    }

    // Hook to reset the current context
    public void resetContext()
    {
        // Clears only the field; the thread-local map keeps the context, so the next
        // runHttpRequest to the same scheme and host reuses it.
        currentContext = null;
    }

    /**
     * Maps 404 to 41, 401 to 30 and every other rejected status to 40.
     */
    private long computeMclErrorId(int statuscode) {
        switch (statuscode) {
            case 404:
                return 41L;
            case 401:
                return 30L;
        }
        return 40L;
    }
}
