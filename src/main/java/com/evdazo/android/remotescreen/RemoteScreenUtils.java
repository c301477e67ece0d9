/*
 * Helpers shared by the remote-screen services for observer notification, the screen wake lock and
 * image streaming. A change in observer count triggers a sticky broadcast, and either a status
 * notification with a held bright wake lock or cancellation of both. The LAN path writes the
 * multipart/x-mixed-replace response header once with writeStreamHeaders. It then calls
 * writeImageAndWaitForNextDirectMode per frame, whose part framing must match the header flags
 * used. The broker path instead POSTs each frame as its own request built by setupUploadStream.
 * Both paths block on the shared image notifier until a new frame is signalled.
 */
package com.evdazo.android.remotescreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.misc.utils.AcquisitionUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RemoteScreenUtils {

    /**
     * Fixed id so that later notifications replace the existing one and a count of 0 can cancel
     * it.
     */
    private static final int OBSERVED_NOTIFICATION_ID = 786486322;

    private static final String TAG = "MclRemote-Utils";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void notifyObserverConnected(Context context, int observerCount) {
        Intent intent = new Intent("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED");
        intent.putExtra("nConnected", observerCount);
        // The broadcast is sticky, so a receiver registered later still gets the latest observer
        // count.
        context.sendStickyBroadcast(intent);
        Log.v(TAG, "Broadcast send to notify connection/disconnection to remote screen");
        //create notification
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(observerCount == 0) {
            notificationManager.cancel(OBSERVED_NOTIFICATION_ID);
            releaseWakeLock();
        } else {
            acquireWakeLock(context);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.eye);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_black));
            builder.setContentTitle("MCL Remote Screen");
            // Builds grammatical text from the count. For example, 1 gives "There is 1 observer
            // connected" and 3 gives "There are 3 observers connected".
            builder.setContentText("There " + (observerCount > 1 ? "are" : "is") + " " + observerCount + " observer" + (observerCount > 1 ? "s" : "") + " connected");

            // Builder.build only exists from Jelly Bean on, so older releases use the deprecated
            // getNotification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notificationManager.notify(OBSERVED_NOTIFICATION_ID, builder.getNotification());
            } else {
                notificationManager.notify(OBSERVED_NOTIFICATION_ID, builder.build());
            }
        }
    }

    //WakeLock
    private static PowerManager.WakeLock wl;
    @SuppressWarnings("deprecation")
    private static void acquireWakeLock(Context context){
        final int lockFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager pM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        synchronized (LOCK) {
            if (wl == null) {
                wl = pM.newWakeLock(lockFlags, "tag");
            }
            if (!wl.isHeld()){
                wl.acquire();
            }
        }
    }
    private static void releaseWakeLock(){
        synchronized (LOCK) {
            if (wl != null) {
                wl.release();
                // Clearing the reference makes the next acquireWakeLock create a new lock.
                wl = null;
            }
        }
    }


    /**
     * Static fields are initialised when the class loads, so this lock is ready before either wake
     * lock method can run, even though it is declared after them.
     */
    private static final Object[] LOCK = new Object[0];

    /**
     * The Transfer-Encoding header is sent only when the real chunked wrapper is returned; a
     * forced fake chunk stream writes neither the header nor chunk framing. With writeBoundary,
     * the first part's boundary and Content-type line are written up front, so each later image
     * write only has to close its part and open the next one.
     */
    public static IChunkStreamWrapper writeStreamHeaders(OutputStream outputStream, String boundary, String serverName, boolean forceFakeChunkStream, boolean omitBlankLineAfterSecondBoundary, boolean writeBoundary) throws IOException {
        if(writeBoundary){
            outputStream.write(("HTTP/1.0 200 OK\r\n" +
                    "Server: " + serverName + "\r\n" +
                    "Content-Type: multipart/x-mixed-replace; " +
                    "boundary=" + boundary + "\r\n" +
                    (forceFakeChunkStream ? "" : "Transfer-Encoding: chunked\r\n") +
                    "\r\n" +
                    "--" + boundary + "\r\n" +
                    "Content-type: image/jpeg;\r\n" +
                    (omitBlankLineAfterSecondBoundary ? "" : "\r\n")).getBytes());
        }else{
            outputStream.write(("HTTP/1.0 200 OK\r\n" +
                    "Server: " + serverName + "\r\n" +
                    "Content-Type: multipart/x-mixed-replace; " +
                    "boundary=" + boundary + "\r\n" +
                    (forceFakeChunkStream ? "" : "Transfer-Encoding: chunked\r\n") +
                    "\r\n").getBytes());
        }
        outputStream.flush();

        return forceFakeChunkStream ? new FakeChunkStreamWrapper(outputStream) : new ChunkStreamWrapper(outputStream);
    }

    /**
     * Blocks the calling thread after writing until the shared image notifier is signalled, with
     * no timeout. The InterruptedException is what ends a streaming loop.
     */
    public static void writeImageAndWaitForNextDirectMode(IChunkStreamWrapper outputStream, Bitmap image, String boundary, boolean contentLength, AcquisitionParameters parameters, Context context, boolean fullContentDefinition) throws IOException, InterruptedException {
        //if first calls to acquire isn't returning anything
        if(image != null) {
            byte[] data = AcquisitionUtils.postProcess(image, parameters, context);
            if(data != null) {
                Log.v("MclRemote-Perf", "RemoteScreenService serving image (" + data.length + " bytes)");
                // Three framings, each ending by opening the next part. With contentLength, the
                // part header lacks its blank line, so this call writes the length line and the
                // blank line itself. fullContentDefinition writes that blank line after the next
                // boundary instead, which matches a stream header whose initial blank line was
                // kept. The last branch writes the blank line first, which matches a header
                // written with omitBlankLineAfterSecondBoundary.
                if(contentLength) {
                    outputStream.write(("Content-Length: " + (data.length) + "\r\n").getBytes(), "\r\n".getBytes(), data, ("\r\n--" + boundary + "\r\n" +
                            "Content-type: image/jpeg;\r\n").getBytes());
                } else if(fullContentDefinition){
                    outputStream.write(data,("\r\n--" + boundary + "\r\n" +
                            "Content-type: image/jpeg;\r\n" + "\r\n").getBytes());
                } else {
                    outputStream.write("\r\n".getBytes(), data,("\r\n--" + boundary + "\r\n" +
                            "Content-type: image/jpeg;\r\n").getBytes());
                }
                outputStream.flush();
            }
        }
        synchronized (AbstractRemoteScreenService.IMAGE_NOTIFIER) {
            long now = System.currentTimeMillis();
            AbstractRemoteScreenService.IMAGE_NOTIFIER.wait();
            Log.v("Remote-Perf", "Wait for next during:" + (System.currentTimeMillis() - now));
        }
    }
    public static void writeImageAndWaitForNextBroker2Mode(String uriString, Bitmap image, AcquisitionParameters parameters, RemoteScreenBrokerClientService context, String[] customHeaders, Map<String, Object> userAgentData, long lastImageId) throws IOException, InterruptedException {
        //if first calls to acquire isn't returning anything
        if(image != null) {
            long now = System.currentTimeMillis();
            byte[] data = AcquisitionUtils.postProcess(image, parameters, context);
            Log.v("MclRemote-Perf", "postProcess took :"+(System.currentTimeMillis() - now));
            if(data != null) {
                now = System.currentTimeMillis();
                Log.v("MclRemote-Perf", "RemoteScreenService write image to socket (" + data.length + " bytes)");
                // Rotation is "0deg" only when the frame is taller than wide and the device is
                // naturally portrait; any other case is sent as "90deg".
                userAgentData.put("rotate" , image.getWidth() < image.getHeight() && ((Boolean) userAgentData.get("isNaturalPortrait")) ? "0deg" : "90deg");
                HttpURLConnection connection = setupUploadStream(uriString, customHeaders, data.length, parameters, userAgentData);
                if(connection != null) {
                    try{
                        OutputStream out = connection.getOutputStream();
                        out.write(data);
                        out.flush();
                        Log.v("MclRemote-Perf", "writing image on stream took :"+(System.currentTimeMillis() - now));

                        // Gone
                        if(connection.getResponseCode() == HttpURLConnection.HTTP_GONE) {
                            Thread.currentThread().interrupt();
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
            }
        } else {
            Log.v("MclRemote-Utils", "RemoteScreenService didn't receive image");
        }

        synchronized (AbstractRemoteScreenService.IMAGE_NOTIFIER) {
            // The wait is skipped when a frame newer than lastImageId already exists, so a frame
            // produced during the upload is not lost waiting for the following one.
            if(context.getLastImageWithId() == null || lastImageId == context.getLastImageWithId().getId()) {
                long now = System.currentTimeMillis();
                AbstractRemoteScreenService.IMAGE_NOTIFIER.wait();
                Log.v("MclRemote-Perf", "Wait for next during:" + (System.currentTimeMillis() - now));
            }
        }
    }

    /**
     * Returns a configured but unconnected POST connection, or null if opening fails. The
     * connection is made when the caller requests the output stream. The pixels header reads, for
     * example, 1080, 1920 and 480 dpi as "1080x1920; resolution=480x480dpi".
     */
    public static HttpURLConnection setupUploadStream(String url, String[] customHeaders, long contentLength, AcquisitionParameters parameters, Map<String, Object> userAgentData) {

        HttpURLConnection urlConnection;
        try {

            Log.v(TAG, "Open connection for stream on " + url);
            urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            String resolution = userAgentData.get("deviceWidth") + "x" + userAgentData.get("deviceHeight") + "; resolution=" + userAgentData.get("deviceDpi") + "x" + userAgentData.get("deviceDpi") + "dpi";
            urlConnection.setRequestProperty("MCL-pixels", resolution);
            urlConnection.setRequestProperty("User-Agent", (String)userAgentData.get("User-Agent"));
            urlConnection.setRequestProperty("MCL-transform", "scale("+parameters.getScale()+"); rotate("+ userAgentData.get("rotate")+")");
            urlConnection.setRequestProperty("Content-Type", "image/jpeg; quality=" + parameters.getQuality());

            urlConnection.setRequestProperty("Content-Length", contentLength+"");

            // Apply custom "key: value" headers
            for (String elm : customHeaders) {
                int delim = elm.indexOf(":");

                String key = elm.substring(0, delim).trim();

                String value = "";
                if(delim < elm.length()) {
                    value = elm.substring(delim+1).trim();
                }
                urlConnection.setRequestProperty(key, value);
            }
        } catch (IOException e) {
            urlConnection = null;
        }

        return urlConnection;
    }

}
