/*
 * Single process-wide holder of NFC state exposed to the engine as named variables.
 * performRegistration binds each variable name to getter and optional setter method names on this
 * object, and those methods fill or read an MclVariant. Tag data comes in through the plain
 * setters and decodeRecord, with resetPayloadVariables clearing the previous tag's values first.
 * The writable profile and exclusive mode are passed on to the NfcService when one has been set.
 */
package com.evdazo.android.common.util.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The NFC named variables of the engine: whether NFC is available, the default profile and the
 * exclusive mode (both writable), and what the last tag read held.
 */
public class NfcNamedVariableProvider {

    private static final NfcNamedVariableProvider INSTANCE = new NfcNamedVariableProvider();

    private NfcService nfcService;
    /**
     * Stays false until setNFC_ENABLED is called.
     */
    private boolean nfcEnabled = false;
    private String nfcDefaultProfile = "ANY_TAGS";
    private String nfcTimestamp = "";
    private String nfcUid = "";
    private String nfcTechlist = "";
    private int ndefMsgNbr = 0;
    private int ndefRecNbr = 0;
    private String ndefType = "";
    private String ndefPayload = "";
    /**
     * Starts as an empty array rather than null.
     */
    private NdefMessage[] lastMessageRead = new NdefMessage[0];

    public static NfcNamedVariableProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Getters and setters are given as name strings, so they must match the method names below
     * exactly. Null is passed where a variable has no setter.
     */
    public void performRegistration() {
        MclEngineProxy.RegisterNamedVariable("NFC_ENABLED", this, "getNFC_ENABLED", null);
        MclEngineProxy.RegisterNamedVariable("NFC_DEFAULT_PROFILE", this, "getNFC_DEFAULT_PROFILE", "setNFC_DEFAULT_PROFILE");
        MclEngineProxy.RegisterNamedVariable("NFC_EXCLUSIVE_MODE", this, "getNFC_EXCLUSIVE_MODE", "setNFC_EXCLUSIVE_MODE");
        MclEngineProxy.RegisterNamedVariable("NFC_TIMESTAMP", this, "getNFC_TIMESTAMP", null);
        MclEngineProxy.RegisterNamedVariable("NFC_UID", this, "getNFC_UID", null);
        MclEngineProxy.RegisterNamedVariable("NFC_TECHLIST", this, "getNFC_TECHLIST", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_MSG_NBR", this, "getNFC_NDEF_MSG_NBR", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_NBR", this, "getNFC_NDEF_REC_NBR", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_TYPE", this, "getNFC_NDEF_TYPE", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_PAYLOAD", this, "getNFC_NDEF_PAYLOAD", null);
    }

    public void setNfcService(NfcService nfcService) {
        this.nfcService = nfcService;
    }

    public void setNFC_ENABLED(boolean enabled) {
        nfcEnabled = enabled;
    }

    public boolean getNFC_ENABLED(MclVariant var) {
        // Scripts see "Y" or "N", not a boolean.
        var.Set(nfcEnabled ? "Y" : "N");
        return true;
    }

    public String getNFC_DEFAULT_PROFILE() {
        return nfcDefaultProfile;
    }

    public boolean getNFC_DEFAULT_PROFILE(MclVariant var) {
        var.Set(nfcDefaultProfile);
        return true;
    }

    public boolean setNFC_DEFAULT_PROFILE(MclVariant var) {
        nfcDefaultProfile = var.GetAsIMclString();
        // Without a service, the new profile is still stored and returned by the getters; only the
        // change notification is skipped.
        if (nfcService != null) {
            nfcService.onDefaultNfcProfileNameChanged(nfcDefaultProfile);
        }
        return true;
    }

    public boolean getNFC_EXCLUSIVE_MODE(MclVariant var) {
        var.Set(nfcService != null && nfcService.isExclusiveMode() ? "Y" : "N");
        return true;
    }

    public boolean setNFC_EXCLUSIVE_MODE(MclVariant var) {
        if (nfcService == null) {
            // Returns false without storing anything when no service is set, unlike
            // setNFC_DEFAULT_PROFILE.
            return false;
        }
        // Any value other than "Y" or "y" turns exclusive mode off.
        nfcService.setExclusiveMode("Y".equalsIgnoreCase(var.GetAsIMclString()));
        return true;
    }

    /** Clears what the last tag read held, before a new tag is read. */
    public void resetPayloadVariables() {
        // The timestamp, enabled flag, profile and last messages read are left as they were.
        nfcUid = "";
        nfcTechlist = "";
        ndefMsgNbr = 0;
        ndefRecNbr = 0;
        ndefType = "";
        ndefPayload = "";
    }

    public void setNFC_TIMESTAMP(Date date) {
        // Gives fourteen digits, year down to second, in the default time zone. A new formatter
        // per call avoids sharing SimpleDateFormat, which is not thread-safe.
        nfcTimestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(date);
    }

    public boolean getNFC_TIMESTAMP(MclVariant var) {
        var.Set(nfcTimestamp);
        return true;
    }

    public void setNFC_UID(String uid) {
        nfcUid = uid;
    }

    public boolean getNFC_UID(MclVariant var) {
        var.Set(nfcUid);
        return true;
    }

    public void setNFC_TECHLIST(String techlist) {
        nfcTechlist = techlist;
    }

    public boolean getNFC_TECHLIST(MclVariant var) {
        var.Set(nfcTechlist);
        return true;
    }

    public void setNFC_NDEF_MSG_NBR(int count) {
        ndefMsgNbr = count;
    }

    public boolean getNFC_NDEF_MSG_NBR(MclVariant var) {
        var.Set(ndefMsgNbr);
        return true;
    }

    public void setNFC_NDEF_REC_NBR(int count) {
        ndefRecNbr = count;
    }

    public boolean getNFC_NDEF_REC_NBR(MclVariant var) {
        var.Set(ndefRecNbr);
        return true;
    }

    public boolean getNFC_NDEF_TYPE(MclVariant var) {
        var.Set(ndefType);
        return true;
    }

    public boolean getNFC_NDEF_PAYLOAD(MclVariant var) {
        var.Set(ndefPayload);
        return true;
    }

    public void setLastMessageRead(NdefMessage[] messages) {
        lastMessageRead = messages;
    }

    /**
     * Reads the type and content of an NDEF record: the text of a text record, the URI of a URI
     * record, the data of any other record.
     */
    public void decodeRecord(NdefRecord record) {
        // The type bytes are read as ASCII; for example, a text record gives "T" and a URI record
        // gives "U".
        ndefType = new String(record.getType(), StandardCharsets.US_ASCII);
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // The first byte of a text record is its status byte: bit 7 selects UTF-16 over UTF-8,
            // and the low six bits give the length of the language code.
            int status = payload[0] & 0xff;
            int languageLength = status & 0x3f;
            Charset charset = (status & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8;
            // Skips the status byte and the language code. For example, payload 0x02 'e' 'n' 'H'
            // 'i' has a language length of 2, so the text starts at offset 3 and is "Hi".
            ndefPayload = new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
        } else if (record.toUri() != null) {
            ndefPayload = record.toUri().toString();
        } else {
            // ISO-8859-1 maps every byte to exactly one character, so arbitrary binary data
            // converts without loss or replacement characters.
            ndefPayload = new String(payload, StandardCharsets.ISO_8859_1);
        }
    }
}
