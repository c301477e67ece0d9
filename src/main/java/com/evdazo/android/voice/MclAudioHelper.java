package com.evdazo.android.voice;

import android.content.Context;
import android.media.AudioManager;

import com.evdazo.IMclAudioHelper;
import com.evdazo.IMclHeadsetManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;

public class MclAudioHelper implements IMclAudioHelper {

    /**
     * The system audio manager.
     */
    protected final AudioManager mAudioManager;
    /**
     * The maximum value for volume step multiplier (0-20).
     */
    private final int MAX_STEP = 20;
    /**
     * Raw stream type numbers used in place of the platform constants.
     */
    private final int STREAM_BLUETOOTH_SCO = 6;
    private final int STREAM_VOICE_CALL = 0;

    public MclAudioHelper(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Should retrieve the gain for the current audio state.
     * In case the audio system needs to provide you with current gain since some other entity might break the set
     * value.
     *
     * @return the value (0-100).
     */
    @Override
    public long getVolume() {
        int stream = getActiveStream();
        float maxVolume = mAudioManager.getStreamMaxVolume(stream);
        // Scales the stream's own range to 0-100, e.g. level 5 of a maximum of 7 gives 71.
        return (long) (100 * mAudioManager.getStreamVolume(stream) / maxVolume);
    }

    /**
     * Sets the volume of the active stream.
     *
     * @param volume the volume (0-100).
     * @return always true.
     */
    @Override
    public boolean setVolume(long volume) {
        if (volume > 100)
            volume = 100;
        else if (volume < 0)
            volume = 0;

        int stream = getActiveStream();
        float maxVolume = mAudioManager.getStreamMaxVolume(stream);
        // The cast truncates: on a 0-7 stream, volume 50 gives 3.5, which becomes 3.
        mAudioManager.setStreamVolume(stream, (int) (maxVolume * (volume / 100.0f)), 0);
        return true;
    }

    /**
     * Changes the volume by the given number of steps.
     *
     * @param step The number of steps to change by.
     * @return true if the volume can be changed.
     */
    public boolean stepVolume(int step) {
        return setVolumeStep(getVolumeStep() + step);
    }

    /**
     * Increases the volume.
     *
     * @return true if the volume can be increased.
     */
    @Override
    public boolean stepUpVolume() {
        return stepVolume(1);
    }

    /**
     * Decreases the volume.
     *
     * @return true if the volume can be decreased.
     */
    @Override
    public boolean stepDownVolume() {
        return stepVolume(-1);
    }

    /**
     * Find the type of stream for the operation with it. STREAM_BLUETOOTH_SCO is used when the headset source is 2,
     * otherwise STREAM_VOICE_CALL.
     *
     * @return the correct stream type.
     */
    int getActiveStream() {
        // Uses the Bluetooth SCO stream only when the headset source is 2; with no headset manager
        // it falls back to the voice call stream.
        IMclHeadsetManager hm = MclEngineProxy.getHeadsetManager();
        if (hm != null)
            return hm.getSource() == 2 ? STREAM_BLUETOOTH_SCO : STREAM_VOICE_CALL;

        return STREAM_VOICE_CALL;
    }

    /**
     * Gets the volume step, currently used.
     *
     * @return The volume step.
     */
    @Override
    public int getVolumeStep() {
        int max = mAudioManager.getStreamMaxVolume(getActiveStream());
        // Streams with at most 20 levels use raw levels as steps. Larger ranges are mapped onto
        // 0-20, e.g. level 15 of 30 gives step 10.
        if (max <= MAX_STEP)
            return mAudioManager.getStreamVolume(getActiveStream());
        else
            return (int) Math.round((double) mAudioManager.getStreamVolume(getActiveStream()) / (double) max * MAX_STEP);
    }

    /**
     * Sets the stream volume.
     *
     * @param volume The volume to set.
     * @return true if the volume can be set.
     */
    @Override
    public boolean setVolumeStep(int volume) {
        int maxStep = getVolumeMaxStep();
        // The value is clamped to 0..max step before scaling, so out-of-range step requests
        // silently saturate and still return true.
        if (volume > maxStep)
            volume = maxStep;
        else if (volume < 0)
            volume = 0;

        int max = mAudioManager.getStreamMaxVolume(getActiveStream());
        if (max > MAX_STEP)
            volume = (int) Math.round((double) volume / (double) MAX_STEP * (double) max);

        boolean showUI = false;
        MclParameterService ps = MclEngineProxy.GetParameterService();
        IMclHeadsetManager hmanager = MclEngineProxy.getHeadsetManager();
        // The system volume UI is considered only for headset source 1; it defaults to shown when
        // the parameter is absent.
        if (hmanager != null && hmanager.getSource() == 1 && ps != null) {
            // Check paramerter engine value to see if the ui should be shown
            showUI = ps.GetAsBool("Android.Audio.ShowVolumeUI", true);
        }
        mAudioManager.setStreamVolume(getActiveStream(), volume, showUI ? AudioManager.FLAG_SHOW_UI : 0);
        return true;
    }

    /**
     * Get maximum stream volume.
     *
     * @return Maximum volume step for the current active stream.
     */
    @Override
    public int getVolumeMaxStep() {
        int max = mAudioManager.getStreamMaxVolume(getActiveStream());
        if (max <= MAX_STEP)
            return max;
        else
            return MAX_STEP;
    }

    /**
     * Gets the audio input gain in dB.
     *
     * @return the gain value in dB
     */
    @Override
    public double getAudioInputGainDB() {
        // Input gain is not adjustable here; fixed values are returned and the setter always
        // fails.
        return 0f;
    }

    /**
     * Gets the max audio input gain in dB.
     *
     * @return the gain value in dB
     */
    @Override
    public double getAudioMaxInputGainDB() {
        return 0f;
    }

    /**
     * Gets the default linear audio input LNA gain in dB.
     *
     * @return the default linear gain.
     */
    @Override
    public double getDefaultLinearGainDB() {
        return 32.5f;
    }

    /**
     * Sets the audio input gain value in dB.
     *
     * @param gain the gain value in dB
     * @return true if the gain can be set correctly
     */
    @Override
    public boolean setAudioInputGainDB(double gain) {
        return false;
    }
}
