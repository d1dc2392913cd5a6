package com.jalnera.speech.asr;

/**
 * ASR base requests
 */
public abstract class AsrRequestBase {

    private AsrSender sender;
    private AsrParams params;
    private volatile boolean accepted;

    protected AsrRequestBase(AsrSender sender, AsrParams params) {
        this.sender = sender;
        this.params = params;
    }

    /**
     * Marks the request as accepted and sends the params with "accept-audio-volume" enabled.
     */
    protected void acceptAudioVolume() {

        // volatile, so threads reading the flag see it once set.
        accepted = true;

        prepareAudio();

        // The flag goes into the shared params map, so later sends carry it too.
        params.getValues().put("accept-audio-volume", true);
        sender.send(params.getValues());
    }

    protected abstract void prepareAudio();

}
