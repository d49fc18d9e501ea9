package fm.player.mediaplayer.player;

/**
 * Java wrapper around one native stream, referenced by the handle kept in sonicID.
 */
public class Sonic {

    static {
        // Runs once at class initialization; if the library cannot load, the class fails to
        // initialize and nothing here is usable.
        System.loadLibrary("jni-mpg123-sonic");
    }

    /**
     * Static and tied to no stream, so it needs no handle; shortToByteNative only forwards to it
     * for callers holding an instance.
     */
    public static native byte[] shortToByte(short[] samples);
    public byte[] shortToByteNative(short[] samples)
    {
        return Sonic.shortToByte(samples);
    }

    /**
     * Zero means no native stream is held; close() tests for it, so it can be called any number of
     * times.
     */
    long sonicID = 0;

    public Sonic(int sampleRate, int numChannels) {
        close();
        // The handle returned here is passed to every native call until close() resets it.
        sonicID = initNative(sampleRate, numChannels);
    }

    private native long initNative(int sampleRate, int numChannels);
    private native void closeNative(long sonicID);
    private native int availableBytesNative(long sonicID);
    private native boolean putBytesNative(long sonicID, byte[] buffer, int bytesToWrite);
    private native int receiveBytesNative(long sonicID, byte[] buffer, int bytesToRead);
    private native void flushNative(long sonicID);
    private native void setSpeedNative(long sonicID, float speed);
    private native float getSpeedNative(long sonicID);
    private native void setPitchNative(long sonicID, float pitch);
    private native float getPitchNative(long sonicID);
    private native void setRateNative(long sonicID, float rate);
    private native float getRateNative(long sonicID);
    private native void setChordPitchNative(long sonicID, boolean useChordPitch);
    private native boolean getChordPitchNative(long sonicID);
    private native void setVolumeNative(long sonicID, float volume);
    private native float getVolumeNative(long sonicID);
    private native void setNumChannelsNative(long sonicID, int numChannels);
    private native int getNumChannelsNative(long sonicID);
    private native void setSampleRateNative(long sonicID, int sampleRate);
    private native int getSampleRateNative(long sonicID);

    /**
     * Resetting to zero after freeing keeps closeNative from ever receiving the same handle twice.
     */
    public void close() {
        if (sonicID != 0) {
            closeNative(sonicID);
            sonicID = 0;
        }
    }

    /**
     * Finalization may run late or never, so callers should close() explicitly; this only covers
     * instances they forget.
     */
    @Override
    protected void finalize() {
        close();
    }

    /** Get the number of bytes ready to be received.
     * @return the number of bytes that are currently available.
     */
    public int availableBytes() {
        // After close(), this and every other accessor pass a handle of zero to native code.
        return availableBytesNative(sonicID);
    }

    /** Put bytes for sonic to process.
     * @param buffer the bytes to put on the input buffer.
     * @param bytesToWrite the number of bytes to put on the input buffer.
     * @return true if the write was successful.
     */
    public boolean putBytes(byte[] buffer, int bytesToWrite) {
        return putBytesNative(sonicID, buffer, bytesToWrite);
    }

    /** Get bytes back out from sonic after processing.
     * @param buffer the buffer to place received bytes from the output buffer.
     * @param bytesToRead the number of bytes requested from the output buffer.
     * @return the number of bytes that were actually received.
     */
    public int receiveBytes(byte[] buffer, int bytesToRead) {
        return receiveBytesNative(sonicID, buffer, bytesToRead);
    }

    /** Flush the sonic stream. */
    public void flush() {
        flushNative(sonicID);
    }

    /** Set the speed to the passed value.
     * @param speed the desired new scaling factor.
     */
    public void setSpeed(float speed) {
        setSpeedNative(sonicID, speed);
    }

    /** Get the speed of the stream. */
    public float getSpeed() {
        return getSpeedNative(sonicID);
    }

    /** Set the pitch to the passed value.
     * @param pitch the desired new pitch.
     */
    public void setPitch(float pitch) {
        setPitchNative(sonicID, pitch);
    }

    /** Get the pitch of the stream. */
    public float getPitch() {
        return getPitchNative(sonicID);
    }

    /** Set the rate of the stream.
     * @param rate the desired new rate.
     */
    public void setRate(float rate) {
        setRateNative(sonicID, rate);
    }

    /** Get the rate of the stream. */
    public float getRate() {
        return getRateNative(sonicID);
    }

    /** Set the chord pitch setting.
     * @param useChordPitch the desired setting.
     */
    public void setChordPitch(boolean useChordPitch) {
        setChordPitchNative(sonicID, useChordPitch);
    }

    /** Get the chord pitch setting. */
    public boolean getChordPitch() {
        return getChordPitchNative(sonicID);
    }

    /** Set the scaling factor of the stream.
     * @param volume the desired scaling factor.
     */
    public void setVolume(float volume) {
        setVolumeNative(sonicID, volume);
    }

    /** Get the volume of the stream. */
    public float getVolume() {
        return getVolumeNative(sonicID);
    }

    /** Set the number of channels.
     * @param numChannels the new number of channels.
     */
    public void setNumChannels(int numChannels) {
        setNumChannelsNative(sonicID, numChannels);
    }

    /** Get the number of channels. */
    public int getNumChannels() {
        return getNumChannelsNative(sonicID);
    }

    /** Set the sample rate of the stream.
     * @param sampleRate the new sample rate.
     */
    public void setSampleRate(int sampleRate) {
        setSampleRateNative(sonicID, sampleRate);
    }

    /** Get the sample rate of the stream. */
    public int getSampleRate() {
        return getSampleRateNative(sonicID);
    }
}
