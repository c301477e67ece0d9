package com.evdazo.android.common.util.nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This Service is in charge of managing NFC tag read and write operations.
 */
public class NfcService {
    private static final String TAG = "NfcService";

    /**
     * Ordinals index the listeners array, so the order also sets read-dispatch priority:
     * SYNCHRONOUS, then SCREEN, then GLOBAL.
     */
    public enum ReadLevel { SYNCHRONOUS, SCREEN, GLOBAL }

    private              Context          context;
    private              NfcAdapter       nfcAdapter;
    /**
     * One slot per ReadLevel; the size must match the enum's value count.
     */
    private              NfcResultListener[] listeners = new NfcResultListener[3];
    private              Activity         lastActivity;
    private              View             tagBlockedToastView;
    private              boolean          enabledByPEA  = true;
    private              boolean          exclusiveMode = false;
    private              String           lastProfileName;
    private              boolean          isDefaultProfile = false;
    private              boolean          isWrite = false;
    private              final List<NdefRecord> recordsToWrite = new ArrayList<>();
    private              boolean          makeReadOnly = false;
    /**
     * Empty string means any tag UID is accepted for writing.
     */
    private              String           tagUidFilter = "";

    public NfcService(Context context) {
        this.context = context;

        // Get the default adapter
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        // The variable provider is told about availability even when no adapter exists, so scripts
        // can test NFC_ENABLED.
        NfcNamedVariableProvider.getInstance().setNFC_ENABLED(nfcAdapter != null);
        NfcNamedVariableProvider.getInstance().setNfcService(this);

        if (nfcAdapter == null) {
            Log.e(TAG, "NFC default adapter not found. NFC won't work on this device.");
        } else {
            // The context must be an Activity whenever an adapter exists, or this cast throws.
            Activity activity = (Activity) context;
            tagBlockedToastView = activity.getLayoutInflater().inflate(R.layout.toast_nfc_blocked,
                    (ViewGroup) activity.findViewById(R.id.toast_nfc_blocked_layout));
        }
    }

    /**
     * Enables or disables NFC based on the {@link NfcService#enabledByPEA} flag and the {@link NfcService#exclusiveMode} flag.
     *
     * Should be called when the {@link NfcService#enabledByPEA} or the {@link NfcService#exclusiveMode} flags are changed.
     */
    private void resetFrontDispatch() {
        // Nothing is re-enabled until a dispatch has been requested once.
        if (lastActivity != null) {
            if (enabledByPEA || exclusiveMode) {
                disable(lastActivity);
                if (enabledByPEA) {
                    startAcquistion(lastActivity, lastProfileName, isDefaultProfile);
                } else {
                    // Exclusive mode without PEA falls back to the default profile.
                    startAcquistion(lastActivity, null, true);
                }

            } else {
                disable(lastActivity);
            }
        }
    }

    /**
     * Set the {@link NfcService#enabledByPEA} flag to enabled or disabled and reset the front dispatch.
     *
     * @param enabled Set the enabled flag to the given value.
     */
    public void setEnabledByPEA(boolean enabled) {
        enabledByPEA = enabled;
        resetFrontDispatch();
    }

    /**
     * Get the exclusive mode. {@code True} for exclusive mode, {@code false} otherwise.
     *
     * @return {@link #exclusiveMode}
     */
    public boolean isExclusiveMode() {
        return exclusiveMode;
    }

    /**
     * Set the exclusive mode and reset the front dispatch. When on and not enabled by PEA, reading uses the
     * default profile.
     *
     * @param enabled Set the exclusive mode flag to the given value
     */
    void setExclusiveMode(boolean enabled) {
        exclusiveMode = enabled;
        resetFrontDispatch();
    }

    /**
     * Register an NFC result listener, with an {@link ReadLevel}.
     *
     * @param listener The {@link NfcResultListener} to register
     * @param level    The level at which the listener is registered
     */
    public void registerListener(NfcResultListener listener, ReadLevel level) {
        // Replaces any listener already at that level.
        listeners[level.ordinal()] = listener;
    }

    /**
     * Unregister an NFC result listener at the given {@link ReadLevel}.
     *
     * @param listener The {@link NfcResultListener} to unregister
     * @param level    The level to unregister the listener
     */
    public void unregisterListener(NfcResultListener listener, ReadLevel level) {
        // Only the listener currently in the slot is removed, so a stale unregister cannot clear a
        // newer one.
        if (listener != null && listener.equals(listeners[level.ordinal()])) {
            listeners[level.ordinal()] = null;
        }
    }

    /**
     * Start reading tags with the given profile, or with the default profile when
     * {@code isDefaultProfile} is set.
     *
     * @param activity The activity that uses NFC
     */
    public void startAcquistion(Activity activity, String profileName, boolean isDefaultProfile) {
        this.isDefaultProfile = isDefaultProfile;
        if (this.isDefaultProfile) {
            profileName = NfcNamedVariableProvider.getInstance().getNFC_DEFAULT_PROFILE();
        }

        read(activity, profileName);
    }

    /**
     * lastActivity and lastProfileName are recorded before the enabled check so resetFrontDispatch
     * can resume later.
     */
    private void enableFrontDispatch(Activity activity, String profileName, boolean isWrite) {
        lastActivity = activity;
        lastProfileName = profileName;

        if (!enabledByPEA && !exclusiveMode) {
            Log.e(TAG, "NFC acquisition is disabled. Are you missing a PEA enabled instruction?");
            return;
        }
        // A null profile name resolves to the default profile, but the log line below still shows
        // the name as passed in.
        if (lastProfileName == null) {
            lastProfileName = NfcNamedVariableProvider.getInstance().getNFC_DEFAULT_PROFILE();
        }
        this.isWrite = isWrite;

        Log.d(TAG, "read with profile " + profileName);
        if (nfcAdapter == null) {
            return;
        }

        // SINGLE_TOP routes tag intents back to the running activity instead of starting a new
        // instance.
        final PendingIntent  pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        final NfcProfile profile = ((MclAppContext) activity).getMclProjectContext().getNfcProfileRepository().getProfile(lastProfileName);

        // Foreground dispatch must be enabled on the main thread while the activity is resumed;
        // IllegalStateException otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nfcAdapter.enableForegroundDispatch(activity, pendingIntent, profile.getIntentFiltersArray(), profile.getTechListsArray());

                } catch (IllegalStateException e) {
                    Log.e("MCLDJ-NFC", "Fail to enable foreground dispatch", e);
                }
            }
        });
    }

    /**
     * Allow the activity to start receiving the NFC messages.
     *
     * @param activity The activity that uses NFC
     */
    public void read(Activity activity, String profileName) {
        enableFrontDispatch(activity, profileName, false);
    }

    public void addRecordToWrite(NdefRecord record) {
        recordsToWrite.add(record);
    }

    public void resetRecordsToWrite() {
        recordsToWrite.clear();
    }

    /**
     * Set the write flag to true and allow the activity to receive the NFC messages.
     * If the discovered tag is writeable, it will be written by {@link NfcService#writeNdefMessageToTag(Tag, NdefMessage, boolean)}.
     *
     * @param activity The activity that uses NFC
     */
    public void write(Activity activity, String profileName, boolean makeTagReadOnly, String tagUidFilter) {
        this.makeReadOnly = makeTagReadOnly;
        this.tagUidFilter = tagUidFilter;
        enableFrontDispatch(activity, profileName, true);
    }

    /**
     * Disallow the activity to receive the NFC messages.
     *
     * @param activity The activity that uses NFC
     */
    public void disable(Activity activity) {
        if (nfcAdapter == null) {
            return;
        }
        try {
            // Skipped while NFC is switched off; isEnabled may raise SecurityException.
            if (nfcAdapter.isEnabled()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nfcAdapter.disableForegroundDispatch(activity);
                        } catch (IllegalStateException ignored) {
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * If the NFC tag is writeable, proceed with the write operation.
     * Format and write a given message to an NFC Forum NDEF Tag.
     *
     * @param tag A tag discovered in the system.
     * @param message The message that will be written to the tag.
     * @return Whether the write operation was successful or not.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean writeNdefMessageToTag(Tag tag, NdefMessage message, boolean makeReadOnly) {
        // Clears the read-only request after use; the parameter still holds the value for this
        // write.
        this.makeReadOnly = false;
        NfcResultListener nfcListener = listeners[ReadLevel.SYNCHRONOUS.ordinal()];

        if (nfcListener == null) {
            Log.e(TAG, "No NFC write listener is registered.");
            return false;
        }

        int size = message.getByteArrayLength();
        Log.d(TAG, "Message size " + size);

        // Get an instance of Ndef for the tag.
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            Log.d(TAG, "tag support NDEF");
            try {
                ndef.connect();

                // Check if the TAG is writable
                if (!ndef.isWritable()) {
                    nfcListener.onNfcTagWritten(WriteReturnCode.READ_ONLY.ordinal(), WriteReturnCode.READ_ONLY.getDescription());
                    return false;
                }

                // Size check uses the full encoded message length, e.g. a 200-byte message against
                // a 144-byte tag is rejected.
                if (ndef.getMaxSize() < size) {
                    Log.w(TAG, "Tag is too small, max " + ndef.getMaxSize());
                    nfcListener.onNfcTagWritten(WriteReturnCode.NOT_ENOUGH_MEMORY.ordinal(), 
                            String.format(WriteReturnCode.NOT_ENOUGH_MEMORY.getDescription(), size, ndef.getMaxSize()));
                    return false;
                }

                // write the data
                ndef.writeNdefMessage(message);
                if (makeReadOnly) {
                    ndef.makeReadOnly();
                }
                Log.d(TAG, "TAG written");
                nfcListener.onNfcTagWritten(WriteReturnCode.SUCCESS.ordinal(), WriteReturnCode.SUCCESS.getDescription());
                // Not reached on the early returns or exceptions, which leave the connection open.
                ndef.close();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "", e);
                nfcListener.onNfcTagWritten(WriteReturnCode.FAILED.ordinal(), WriteReturnCode.FAILED.getDescription());

            } catch (FormatException e) {
                Log.e(TAG, "", e);
                nfcListener.onNfcTagWritten(WriteReturnCode.FORMATTING_FAILED.ordinal(), WriteReturnCode.FORMATTING_FAILED.getDescription());
            }

            return false;
        }

        // Tags without NDEF yet are formatted with the message in one step.
        NdefFormatable format = NdefFormatable.get(tag);
        if (format == null) {
            Log.d(TAG, "Tag does not support NDEF");
            nfcListener.onNfcTagWritten(WriteReturnCode.NDEF_NOT_SUPPORTED.ordinal(), WriteReturnCode.NDEF_NOT_SUPPORTED.getDescription());
            return false;
        } else {
            try {
                format.connect();
                if (makeReadOnly) {
                    format.formatReadOnly(message);
                } else {
                    format.format(message);
                }
                Log.d(TAG, "TAG formatted");
                format.close();
                nfcListener.onNfcTagWritten(WriteReturnCode.SUCCESS.ordinal(), WriteReturnCode.SUCCESS.getDescription());
                return true;
            } catch (IOException e) {
                Log.e(TAG, "", e);
                nfcListener.onNfcTagWritten(WriteReturnCode.FAILED.ordinal(), WriteReturnCode.FAILED.getDescription());

            } catch (FormatException e) {
                Log.e(TAG, "", e);
                nfcListener.onNfcTagWritten(WriteReturnCode.FORMATTING_FAILED.ordinal(), WriteReturnCode.FORMATTING_FAILED.getDescription());
            }
            return false;
        }
    }

    /**
     * Handles a new NFC intent.
     * If the write flag is true, the pending records are written to the tag when its UID matches the tag UID filter.
     * Otherwise the tag is read, the NFC variables are updated and the first registered listener is notified.
     */
    public void onNewNfcIntent(Intent intent) {
        // ACTION_TAG_DISCOVERED only arrives when no profile filter matched, so the user is told
        // the tag is blocked.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Log.d(TAG, "Tag blocked");
            Toast toast = new Toast(context);
            toast.setView(tagBlockedToastView);
            toast.show();
            return;
        }

        if (enabledByPEA) {
            Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (isWrite) {
                // The filter is compared with Arrays.toString of the raw ID bytes, e.g. "[4, -17,
                // 34]", not a hex string.
                if ("".equals(tagUidFilter) || tagUidFilter.equals(Arrays.toString(tag.getId()))) {
                    if (recordsToWrite.isEmpty()) {
                        Log.e(TAG, "No NDEF record to write.");
                        NfcResultListener nfcListener = listeners[ReadLevel.SYNCHRONOUS.ordinal()];
                        if (nfcListener != null) {
                            nfcListener.onNfcTagWritten(WriteReturnCode.FAILED.ordinal(), WriteReturnCode.FAILED.getDescription());
                        }
                    } else {
                        NdefMessage message = new NdefMessage(recordsToWrite.toArray(new NdefRecord[0]));
                        writeNdefMessageToTag(tag, message, makeReadOnly);
                    }
                    // Write mode ends only after a matching tag; a non-matching tag is ignored and
                    // writing stays armed.
                    isWrite = false;
                }
            } else {

                NfcNamedVariableProvider.getInstance().resetPayloadVariables();

                NfcNamedVariableProvider.getInstance().setNFC_TIMESTAMP(new Date());

                NdefMessage[] msgs = new NdefMessage[0];
                int           nbMsg   = 0;
                int           nbRec   = 0;
                Parcelable[] parcelableMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (parcelableMsgs != null) {
                    msgs = new NdefMessage[parcelableMsgs.length];

                    for (int i = 0; i < parcelableMsgs.length; i++) {
                        msgs[i] = (NdefMessage) parcelableMsgs[i];
                    }

                    nbMsg = msgs.length;
                    // Assumes the first message has at least one record; only its first record is
                    // decoded.
                    nbRec = msgs[0].getRecords().length;

                    NdefRecord recordRead = msgs[0].getRecords()[0];
                    NfcNamedVariableProvider.getInstance().decodeRecord(recordRead);
                }

                NfcNamedVariableProvider.getInstance().setLastMessageRead(msgs);
                String uid = NfcFormatUtils.formatTagID(tag.getId());
                NfcNamedVariableProvider.getInstance().setNFC_UID(uid);
                NfcNamedVariableProvider.getInstance().setNFC_TECHLIST(NfcFormatUtils.formatTechlist(tag.getTechList()));
                NfcNamedVariableProvider.getInstance().setNFC_NDEF_MSG_NBR(nbMsg);
                NfcNamedVariableProvider.getInstance().setNFC_NDEF_REC_NBR(nbRec);


                // Only the highest-priority non-null listener gets the read.
                for (NfcResultListener nfcListener : listeners) {
                    if (nfcListener != null) {
                        nfcListener.onNfcTagRead(tag);
                        return;
                    }
                }
                Log.w(TAG, "No NFC read listener registered.");
            }
        }
    }

    /**
     * Resets the front dispatch settings when the default profile name is changed while the default profile is in use.
     *
     * @param defaultNfcProfileName The new default Nfc profile name
     */
    void onDefaultNfcProfileNameChanged(String defaultNfcProfileName) {
        // Reset only when the screen listener is active without a global one and the default
        // profile is in use.
        if (listeners[ReadLevel.GLOBAL.ordinal()] == null && listeners[ReadLevel.SCREEN.ordinal()] != null && isDefaultProfile) {
            resetFrontDispatch();
        }
    }
}
