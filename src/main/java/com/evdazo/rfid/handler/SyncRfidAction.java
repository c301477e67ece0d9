/*
 * Makes one reader operation blocking. The constructor registers this object as the reader's
 * listener; a result is passed to the handler and stored, then the reader is stopped. The Stop
 * event that follows releases the latch and unregisters the listener. Callers wait with
 * get(timeout, unit), which returns the stored holder or TIMEOUT_RESULT when none arrived.
 */
package com.evdazo.rfid.handler;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncRfidAction implements RfidReaderEventListener, Future<RfidResultHolder> {


    private volatile RfidResultHolder result = null;
    private volatile boolean isCancelled = false;
    private final RfidResultHandler rfidResultHandler;
    private final ATRfidReader rfidReader;
    private final CountDownLatch countDownLatch;


    public SyncRfidAction(RfidResultHandler rfidResultHandler, ATRfidReader rfidReader) {
        this.rfidResultHandler = rfidResultHandler;
        this.rfidReader = rfidReader;
        countDownLatch = new CountDownLatch(1);
        // Registered here, so an operation started after construction reports to this object.
        this.rfidReader.setEventListener(this);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Releasing the latch lets a waiting get return at once, and it gives TIMEOUT_RESULT
        // unless a result was already stored.
        if (isDone()) {
            return false;
        }
        countDownLatch.countDown();
        isCancelled = true;
        return !isDone();
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public boolean isDone() {
        return countDownLatch.getCount() == 0;
    }

    @Override
    public RfidResultHolder get() throws InterruptedException, ExecutionException {
        // Waiting without a limit is refused, so callers must use the timed get.
        throw new IllegalStateException("Never call without timeout");
    }

    @Override
    public RfidResultHolder get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        // The await outcome is ignored: a result stored before the Stop event is returned even
        // when the wait timed out, and a null result becomes TIMEOUT_RESULT.
        countDownLatch.await(timeout, unit);
        return result == null ? RfidResultHolder.TIMEOUT_RESULT : result;
    }

    @Override
    public void onReaderStateChanged(ATRfidReader reader, ConnectionState state) {

    }

    @Override
    public void onReaderReadTag(ATRfidReader reader, String epc, float rssi, float phase) {

    }

    @Override
    public void onReaderActionChanged(ATRfidReader reader, ActionState state) {
        // Only Stop completes the action, so the result handler below depends on the stop it
        // requests to release waiters.
        if (state == ActionState.Stop) {
            countDownLatch.countDown();
            reader.removeEventListener(this);
        }
    }

    @Override
    public void onReaderResult(ATRfidReader reader, ResultCode resultCode, ActionState actionState, String epc, String data, float rssi, float phase) {
        result = rfidResultHandler.onReaderResult(reader, resultCode, actionState, epc, data, rssi, phase);
        reader.stop();
    }
}
