/*
 * A silent TtsEngine singleton: each method does nothing and isPlaying always returns false, so
 * callers can pick it to switch speech off.
 */
package com.jalnera.map.api.tts;

class NoneTts implements TtsEngine {
    private static volatile NoneTts instance;

    private NoneTts() {	}
    
	public static NoneTts getInstance() {
		if (instance == null) {
            // This locks on SystemTts.class, so it shares a monitor with SystemTts.getInstance.
            synchronized (SystemTts.class) {
            	if (instance == null) {
            		instance = new NoneTts();
            	}
            }
        }
		return instance;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public void speak(String text) {
		
		
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void setCompletionListener(CompletionListener completionListener) {
		
	}

}
