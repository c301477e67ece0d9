/*
 * Sends a text template file to an auxiliary device that is looked up by alias. The constructor
 * parses the instruction's arguments. execute reads the file, may swap delimited tags for fixed
 * values (replaceTags through replaceAll, find and replace), and then expandAndSend streams it in
 * 2048-byte chunks while expanding "&XY" variables, decoding backslash hex escapes and filtering
 * CR/LF. If a write fails, the device is closed and reopened with one-second retries until a
 * deadline derived from the PIN timeout, and the template is expanded and sent again from its
 * first byte. startComm and endComm bracket the transfer.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CDPInstruction extends AbstractAuxCommInstruction {
    private String deviceAlias;
    private String filename;
    private boolean replaceAmpersand = false;
    private boolean replaceBackSlash = false;
    private boolean addCr = false;
    private boolean addLf = false;
    private boolean replaceTag = false;
    private String startOfTag;
    private String endOfTag;
    /**
     * Parsed from the optional second and third ';'-separated parts of the file argument, and -1
     * when that part is absent.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Maps a tag name to its replacement text, filled from argument pairs starting at index 10; a
     * null or empty value deletes the tag.
     */
    private Map<String, String> substitutions = new HashMap<String, String>();
    private static final int BUFFER_SIZE = 2048;
    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String numbers = "0123456789";
    /**
     * Set from the device at the start of execute; replaceTags and expandAndSend encode text with
     * it, so both rely on execute having set it first.
     */
    private Charset auxCharset;

    public CDPInstruction(SmartCollection smartCollection) {
        super(smartCollection);
        deviceAlias = smartCollection.safeGetString(1, "Default");
        filename = smartCollection.safeGetString(2, null);
        // A file argument of "out.txt;5;20" yields filename "out.txt", startIndex 5 and endIndex
        // 20; a non-numeric part makes Integer.valueOf throw NumberFormatException.
        String[] array = filename.split(";");
        filename = array[0];
        if (array.length > 1) {
            startIndex = Integer.valueOf(array[1]);
        }
        if (array.length > 2) {
            endIndex = Integer.valueOf(array[2]);
        }
        replaceAmpersand = smartCollection.getBoolean(3);
        replaceBackSlash = smartCollection.getBoolean(4);
        addCr = smartCollection.getBoolean(5);
        addLf = smartCollection.getBoolean(6);
        replaceTag = smartCollection.safeGetBoolean(7, false);
        startOfTag = smartCollection.safeGetString(8, "");
        endOfTag = smartCollection.safeGetString(9, "");

        // The remaining arguments are read as name/value pairs, so arguments 10 and 11 form the
        // first substitution, and a later duplicate name overwrites the earlier value.
        int i = 10;
        while (i < smartCollection.size()) {
            substitutions.put(smartCollection.getString(i), smartCollection.getString(i + 1));
            i += 2;
        }
    }

    /**
     * On an I/O failure null is returned. A single read call may also fill
     * less than the whole file.
     */
    private byte[] readRawBytes(String mclSourceFile) {
        File file = new File(mclSourceFile);
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream bufferedInputStream;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            bufferedInputStream.read(bytes, 0, bytes.length);
            bufferedInputStream.close();
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            return null;
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
        return bytes;
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        // The alias is resolved at execution time, so a device registered earlier through the same
        // repository, as PCDInstruction does, can be used here.
        AbstractAux aux = ((MclAppContext) context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
        // Returning here happens before startComm, so endComm is not called for an unknown device.
        if (aux == null) {
            env.SetError(1L, "Unknown device");
            return;
        }
        auxCharset = aux.getCharset();
        this.startComm(aux, env);
        // The finally block calls endComm on every exit from this try, including the early returns
        // and an IOException rethrown unchecked.
        try {
            String mclSourceFile = MclEngineProxyHelper.resolvePathOrAlias(filename);
            byte[] mclSource = readMclTemplate(mclSourceFile);
            if (mclSource == null) {
                env.SetError(1L, "Cannot read file");
                return;
            }
            int pinTimeout = env.getNonNegPINTimeout();
            // Example: a 5000 ms PIN timeout allows reconnect attempts until 4000 ms after this
            // point, and the time spent on the first open and send counts against it. A timeout of
            // 1000 ms or less leaves only the immediate attempt.
            long retryDeadline = System.currentTimeMillis() + pinTimeout - 1000;

            if (aux.open(context, pinTimeout)) {
                // On a -1 result the unmodified mclSource is expanded and sent again from its
                // start, so bytes written before the failure are sent a second time.
                if (expandAndSend(mclSource, replaceAmpersand, replaceBackSlash, addCr, addLf, aux) == -1) {
                    aux.close();
                    // The outcome of the reopen is not checked; the second send runs either way,
                    // and a second -1 is reported as "write failed".
                    establishConnectionIfNeeded(context, aux, pinTimeout, retryDeadline);
                    if (expandAndSend(mclSource, replaceAmpersand, replaceBackSlash, addCr, addLf, aux) == -1) {
                        env.SetError(1L, "write failed");
                        return;
                    }
                }
                aux.flush(context, pinTimeout);
            } else {
                env.SetError(1L, "not open");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            this.endComm(env);
        }
    }

    public byte[] readMclTemplate(String mclSourceFile) throws IOException {
        byte[] mclSource = readRawBytes(mclSourceFile);
        // Tags are replaced once, before variable expansion, so a tag value containing "&XY" is
        // still expanded later, while variable values are never matched against tags.
        return replaceTag && mclSource != null ? replaceTags(mclSource) : mclSource;
    }

    /**
     * Tries to open once at once; an exception from open is logged and counts as failure. Returns
     * without reporting whether the device ended up open.
     */
    public void establishConnectionIfNeeded(Context context, AbstractAux aux, int pinTimeout, long retryDeadline) {
        boolean isOpen = false;
        try {
            isOpen = aux.open(context, pinTimeout);
        } catch (IOException e) {
            Log.d("MclDroidJava", e.getMessage(), e);
        }
        // retry once per second until the deadline has passed
        while (!isOpen && System.currentTimeMillis() < retryDeadline) {
            SystemClock.sleep(1000);
            try {
                isOpen = aux.open(context, pinTimeout);
            } catch (IOException e) {
                Log.d("MclDroidJava", e.getMessage(), e);
            }
        }
    }

    /**
     * Keys are processed in HashMap order, which is unspecified, so whether a value containing
     * another key's tag gets replaced depends on that order. Example: with delimiters "{" and "}",
     * key "name" and value "Ann", every "{name}" becomes "Ann".
     */
    private byte[] replaceTags(byte[] mclBytes) throws UnsupportedEncodingException {
        String varName;

        for (String ref : substitutions.keySet()) {
            varName = startOfTag + ref + endOfTag;
            byte[] value = varName.getBytes(auxCharset);
            if (substitutions.get(ref) != null && substitutions.get(ref).length() > 0) {
                mclBytes = replaceAll(mclBytes, value, (substitutions.get(ref) == null ? "" : substitutions.get(ref)).getBytes(auxCharset));

            } else {
                mclBytes = replaceAll(mclBytes, value, null);

            }
        }
        return mclBytes;
    }

    /**
     * Finds the first occurrence of the pattern at or after start.
     * Returns -1 if no match is found.
     */
    private int find(byte[] data, byte[] pattern, int start) {
        // On a mismatch after a partial match, index is set back to where that match began, and
        // the loop increment resumes one byte later. Example: pattern "ab" in "aab" matches at 0,
        // fails at 1, restarts at 1 and returns 1. An empty pattern returns -1 because start2 is
        // never set.
        int patternLength = pattern.length;
        int dataLength = data.length;
        int patternIndex = 0;
        int start2 = -1;
        int index = start;
        for (; index < dataLength; index++) {
            // This check must come before the comparison, since after a full match
            // pattern[patternIndex] would be read one past its end.
            if (patternIndex == patternLength) {
                return start2;
            }
            if (data[index] == pattern[patternIndex]) {
                patternIndex++;
                if (start2 == -1) {
                    start2 = index;
                }
            } else {
                if (start2 != -1) {
                    index = start2;
                }
                patternIndex = 0;
                start2 = -1;
            }
        }
        // A match ending at the last byte of data is only detected here, after the loop.
        return patternIndex == patternLength ? start2 : -1;
    }

    /**
     * Splices substitute over extraLength bytes at start, and a null substitute deletes them.
     * Example: data "xTAGy", start 1, extraLength 3 and substitute "ab" give "xaby", of length 5 +
     * 2 - 3 = 4.
     */
    private byte[] replace(byte[] data, int start, byte[] substitute, int extraLength) {
        if (start == -1) {
            return data;
        }
        byte[] result;
        // This branch gives the same layout as the general one with an empty prefix.
        if (start == 0) {
            result = new byte[(data.length + (substitute == null ? 0 : substitute.length))
                    - extraLength];
            if (substitute != null) {
                System.arraycopy(substitute, 0, result, start, substitute.length);
            }
            System.arraycopy(data, start + extraLength, result, start + (substitute == null ? 0 : substitute.length), data.length -
                    extraLength);
        } else {
            result = new byte[(data.length + (substitute == null ? 0 : substitute.length))
                    - extraLength];
            System.arraycopy(data, 0, result, 0, start);
            if (substitute != null) {
                System.arraycopy(substitute, 0, result, start, substitute.length);
            }
            System.arraycopy(data, start + extraLength, result, start + (substitute == null ? 0 : substitute.length), data.length -
                    (start + extraLength));
        }
        return result;
    }

    private byte[] replaceAll(byte[] data, byte[] target, byte[] substitute) {
        int index = find(data, target, 0);
        while (index >= 0) {
            data = replace(data, index, substitute, target.length);
            // Searching resumes after the inserted substitute, so a substitute that contains the
            // target is not matched again and the loop ends.
            index = find(data, target, index + (substitute == null ? 0 : substitute.length));
        }
        return data;
    }

    /**
     * replaceAmpersand expands "&XY" variables, replaceBackSlash decodes backslash escapes, and
     * addCr and addLf keep CR and LF bytes.
     * The return value is 1 on success and -1 on a write error.
     */
    long expandAndSend(byte[] mclCodeBytes, boolean replaceAmpersand, boolean replaceBackSlash, boolean addCr, boolean addLf, AbstractAux aux) {
        int lenMcl = mclCodeBytes.length;
        int charCount = 0;
        byte[] chars = new byte[BUFFER_SIZE];
        // Maps each name being expanded to the exclusive end index of its inserted value in the
        // current mclCodeBytes. It is local, so each call, including the resend, starts fresh.
        Map<String, Integer> expanding = new HashMap<String, Integer>();
        // Locking on aux keeps concurrent callers that use the same device object from
        // interleaving their chunks.
        synchronized (aux) {
            try {
                int i = 0;
                // Each pass adds at most one byte to chars, so charCount cannot pass BUFFER_SIZE
                // before the full-buffer check. For empty input the loop never runs, nothing is
                // written and 1 is returned.
                while (i < lenMcl) {
                    // 92 is the backslash. A backslash in the last two bytes fails i + 2 < lenMcl
                    // and is sent literally by the next branch.
                    if (mclCodeBytes[i] == 92 && replaceBackSlash && i + 2 < lenMcl) {
                        // "\XY" with two hex digits becomes one byte; otherwise the backslash is dropped
                        int b = CDPInstruction.hexcharToByte((char) mclCodeBytes[i + 1]);
                        // Example: "\1F" gives 1 << 4 = 16, then 16 | 15 = 31, and i skips both
                        // digits. Lowercase digits fail hexcharToByte.
                        if (b < 16) {
                            b <<= 4;
                            int higherVal = CDPInstruction.hexcharToByte((char) mclCodeBytes[i + 2]);
                            if (higherVal < 16) {
                                chars[charCount++] = (byte) (b | higherVal);
                                i += 2;
                            }
                        }
                    } else if (mclCodeBytes[i] != 38 || !replaceAmpersand || i + 2 >= lenMcl ||
                            !isMclVar(mclCodeBytes[i + 1], mclCodeBytes[i + 2]) ||
                            isExpanding(expanding, new String(Arrays.copyOfRange(mclCodeBytes, i + 1, i + 3)), i)) {
                        // LF (10) and CR (13) are dropped unless addLf or addCr keep them.
                        if ((mclCodeBytes[i] != 10 && mclCodeBytes[i] != 13) ||
                                (mclCodeBytes[i] == 10 && addLf) ||
                                (mclCodeBytes[i] == 13 && addCr)) {
                            chars[charCount++] = mclCodeBytes[i];
                        }
                    } else {
                        // The two-character name after "&" is looked up. The value is spliced into
                        // the source over "&XY" and i is stepped back, so the inserted text is
                        // scanned again, and any "&XY" inside it is expanded too, unless that name
                        // is already being expanded there.
                        String varName = new String(Arrays.copyOfRange(mclCodeBytes, i + 1, i + 3));
                        String value = smartCollection.getMclEnvironment().GetVariableValue(varName);
                        byte[] valueBytes = value != null ? value.getBytes(auxCharset) : (
                                new byte[0]);
                        // Bytes i through i + 2 inclusive, the whole "&XY", are replaced by the
                        // value.
                        mclCodeBytes = insertBytesAtIndex(i, i + 2, valueBytes, mclCodeBytes);
                        // Recorded ends of enclosing expansions that lie after i shift by the size
                        // change, valueBytes.length - 3, so they still mark the end of their own
                        // values.
                        for (Map.Entry<String, Integer> e : expanding.entrySet()) {
                            if (e.getValue() > i) {
                                e.setValue(e.getValue() + valueBytes.length - 3);
                            }
                        }
                        // Example: if A1 holds "x&A1", 4 bytes are inserted and the end i + 4 is
                        // recorded. When the scan reaches the inner "&A1" at i + 1, isExpanding
                        // sees i + 4 > i + 1 and it is sent literally, so self-reference stops
                        // after one level.
                        expanding.put(varName, i + valueBytes.length);
                        lenMcl = mclCodeBytes.length;
                        // Stepping back cancels the ++i below, so scanning resumes at the first
                        // byte of the inserted value.
                        --i;
                    }
                    ++i;
                    // A chunk is written when the buffer is full or the scan has reached the end,
                    // including when an expansion to an empty value removed the final bytes.
                    if (charCount != BUFFER_SIZE && i != lenMcl) continue;
                    try {
                        if (i == lenMcl) {
                            chars = Arrays.copyOfRange(chars, 0, charCount);
                        }
                        aux.write(chars, 0);
                        this.logBuffer(chars);
                        chars = new byte[BUFFER_SIZE];
                        charCount = 0;
                    } catch (IOException iOException) {
                        Log.e("MclDroidJava", "Error while wrinting to " + deviceAlias, iOException);
                        return -1L;
                    }
                }
                return 1L;
            } finally {
                // A flush is attempted on every exit, including the -1 return after a failed
                // write; flush errors are only logged.
                if (aux != null) {
                    try {
                        aux.getOutputStream().flush();
                    } catch (Exception e) {
                        Log.e("MclDroidJava", "Error while flushing to " + deviceAlias, e);
                    }
                }
            }
        }
    }

    /**
     * True only while i lies before the recorded end of varName's inserted value, that is, inside
     * text produced by expanding that same name.
     */
    private static boolean isExpanding(Map<String, Integer> expanding, String varName, int i) {
        Integer end = expanding.get(varName);
        return end != null && end > i;
    }

    /**
     * Letters are ASCII A-Z and a-z only. For example "A1" and "1a" qualify, while "AB" and "12"
     * do not.
     */
    private boolean isMclVar(byte first, byte second) {
        return (letters.indexOf(new String(new byte[]{first}))
                > -1) && (numbers.indexOf(new String(new byte[]{second})) > -1)
                || (letters.indexOf(new String(new byte[]{second}))
                > -1) && (numbers.indexOf(new String(new byte[]{first})) > -1);
    }

    /**
     * index2 is inclusive: bytes index1 through index2 are dropped, and the right part starts at
     * index2 + 1. Example: origin "ab&A1cd", index1 2, index2 4 and insert "XY" give "abXYcd".
     */
    private byte[] insertBytesAtIndex(int index1, int index2, byte[] insertBytes, byte[] originBytes) {
        if (isNullOrEmpty(originBytes)) {
            return insertBytes;
        }
        // When the whole array is replaced, insertBytes itself is returned rather than a copy.
        if (index1 == 0 && index2 == originBytes.length) {
            return insertBytes;
        }
        byte[] finalData;
        if (index1 == 0) {
            int destPos = 0;
            byte[] right = Arrays.copyOfRange(originBytes, index2 + 1, originBytes.length);
            finalData = new byte[insertBytes.length + right.length];
            if (!isNullOrEmpty(insertBytes)) {
                System.arraycopy(insertBytes, 0, finalData, destPos, insertBytes.length);
                destPos += insertBytes.length;
            }
            System.arraycopy(right, 0, finalData, destPos, right.length);
        } else if (index2 == originBytes.length) {
            byte[] left = Arrays.copyOfRange(originBytes, 0, index1);
            finalData = new byte[left.length + insertBytes.length];
            System.arraycopy(left, 0, finalData, 0, left.length);
            int destPos = left.length;
            if (!isNullOrEmpty(insertBytes)) {
                System.arraycopy(insertBytes, 0, finalData, destPos, insertBytes.length);
                destPos += insertBytes.length;
            }
        } else {
            byte[] right = Arrays.copyOfRange(originBytes, index2 + 1, originBytes.length);
            byte[] left = Arrays.copyOfRange(originBytes, 0, index1);
            finalData = new byte[left.length + insertBytes.length + right.length];
            System.arraycopy(left, 0, finalData, 0, left.length);
            int destPos = left.length;
            if (!isNullOrEmpty(insertBytes)) {
                System.arraycopy(insertBytes, 0, finalData, destPos, insertBytes.length);
                destPos += insertBytes.length;
            }
            System.arraycopy(right, 0, finalData, destPos, right.length);
        }
        return finalData;
    }

    private static boolean isNullOrEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * LF and CR start a new log line with a label. Bytes up to 20, which include every negative
     * Java byte (values 0x80 to 0xFF), print as decimal numbers, and the rest print as characters.
     */
    private void logBuffer(byte[] bytes) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 10) {
                output.append("\nLF ");
            } else if (bytes[i] == 13) {
                output.append("\nCR ");
            } else {
                if (bytes[i] <= 20)
                    output.append(bytes[i] + " ");
                else
                    output.append(Character.valueOf((char) bytes[i]));
            }
        }
        Log.d("MclDroidJava-CDP", output.toString());
    }

    /**
     * Only '0'-'9' and uppercase 'A'-'F' map to 0-15. Anything else, lowercase hex included,
     * returns 255, which callers test with < 16.
     */
    public static int hexcharToByte(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 65 + 10;
        }
        return 255;
    }
}
