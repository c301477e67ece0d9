package com.evdazo.android.common.util.device;

import android.util.Log;

import com.evdazo.MclDynamicVariable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads one framed message from a stream: skips bytes until the start string matches, then buffers
 * data until the end string or the length limit.
 */
public abstract class AbstractAuxReader {
    private final DataReceiveListener dataReceiveListener;
    private final AbstractAux aux;
    private String startString;
    private String endString;

    MclDynamicVariable var;
    protected int maxLenght;


    AbstractAuxReader(String startString, String endString, MclDynamicVariable variable, int maxLenght, DataReceiveListener dataReceiveListener, AbstractAux aux) {
        this.dataReceiveListener = dataReceiveListener;
        this.aux = aux;
        this.startString = startString;
        this.endString = endString;
        this.var = variable;
        this.maxLenght = maxLenght;
    }

    /**
     * Starts the reading loop.
     *
     * @throws IOException
     */
    abstract void run() throws IOException;

    /**
     * Asynchronously aborts the reading loop.
     */
    abstract void abort();

    /**
     * Reads the data on the logical stream and stores it in the dynamic variable.
     * @param instream The input stream that the read must be done on.
     * @throws IOException
     */
    protected void readAndStore(InputStream instream) throws IOException {
        String str;

        str = readBytes(instream);
        if (str != null) {
            // Nothing is stored when the read was aborted and readBytes returned null.
            var.Set(new String(str));
        }
        Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]Received:" + str);
    }

    /**
     * Reads bytes after the start string into the aux buffer until the end string
     * is matched or the maximum length is reached.
     * @param instream
     * @return a string consumed in the buffer or null if the read was aborted.
     * @throws IOException
     */
    private String readBytes(InputStream instream) throws IOException {
        boolean hasStartString, hasEndString;
        int startCheckIdx =0, endCheckIdx =0, readValue;

        // Delimiters are always encoded as CP1252, independent of the device charset used to
        // decode the data.
        byte startBytes[] = startString.getBytes(Charset.forName("CP1252"));
        byte endBytes[] = endString.getBytes(Charset.forName("CP1252"));

        // An empty start string means data is captured from the first byte; an empty end string
        // means only the length limit ends the read.
        hasStartString = startBytes.length == 0;
        hasEndString = endBytes.length > 0;

        // Clearing the flag here means an abort() issued before the read starts is lost.
        aux.aborted.set(false);
        for(;;) {
            if (aux.aborted.get()) {
                return null;
            }

            // read() blocks; abort takes effect only after the next byte arrives or the stream is
            // closed, which makes read() return -1 or throw.
            readValue = instream.read();

            // error .. the underlying socket is probably closed
            if (readValue == -1) {
                throw new IOException("Socket probably closed remotely.");
            }

            // Called for every byte, including skipped and delimiter bytes.
            dataReceiveListener.dataReceived(aux);

            if (!hasStartString) {
                // On a mismatch the partial match is dropped without rechecking the current byte,
                // so a start string such as "ab" preceded by "aab" is missed.
                if(readValue != startBytes[startCheckIdx]) {
                    startCheckIdx = 0;
                } else {
                    startCheckIdx++;
                    hasStartString = startCheckIdx == startBytes.length;
                }
            } else{
                if(!hasEndString) {
                    aux.appendToBuffer((byte) readValue);
                    // With no end string a maxLenght of zero or less still returns after the first
                    // byte, because size() >= maxLenght then always holds.
                    if(aux.getInternalBuffer().size() >= maxLenght) {
                        return aux.consumeBuffer(maxLenght);
                    }
                } else {
                    // Checked before this byte is handled, so the limit is applied one byte late;
                    // consumeBuffer then returns exactly maxLenght bytes.
                    if(maxLenght > 0 && aux.getInternalBuffer().size() >= maxLenght) {
                        return aux.consumeBuffer(maxLenght);
                    }
                    if(readValue != endBytes[endCheckIdx]) {
                        if(endCheckIdx > 0){
                            // the partially matched end bytes belong to the data
                            byte smallArray[] = new byte[endCheckIdx+1];
                            // Example: end "\r\n" receiving "\rX" appends "\r" then "X"; the
                            // mismatching byte is not rechecked as the start of a new end match.
                            System.arraycopy(endBytes, 0, smallArray, 0, endCheckIdx);
                            smallArray[smallArray.length-1] = (byte) readValue;
                            aux.appendToBuffer(smallArray);
                            endCheckIdx = 0;
                        } else {
                            aux.appendToBuffer((byte) readValue);
                        }
                    } else {
                        endCheckIdx++;

                        if(endCheckIdx == endBytes.length){
                            // The end bytes are never appended, so the result excludes the end
                            // string.
                            return aux.consumeBuffer(maxLenght);
                        }
                    }
                }
            }
        }
    }
}
