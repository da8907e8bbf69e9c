/*
 * Keeps the program's current and last state together with the postcard data gathered along the
 * way: frame choice, image and audio bytes, recorded length and the chosen contact. The modes see
 * it through the four interfaces it implements. setState also recomputes whether a direct exit is
 * permitted. The pending-transfer count is static, so it is shared by every instance.
 */
package com.sonyericsson.audiopostcard.model;

import javax.microedition.lcdui.Image;

class StateHandler implements ViewFinderStateInterface, FreezeStateInterface, SendStateInterface, ModelStateInterface {
	private int state;
	private int lastState;
	private boolean initialScreenShown = false;
	private int frameIndex;
	private int endFrame;
	private byte[] largeImage;
	private byte[] audioData;
	private long recordedTimeMs;
	private String contactName;
	private String contactPhoneNbr;
	private String contactImageUrl;
	private Image contactImage;
	/**
	 * Static, so every StateHandler reads and changes one shared count.
	 */
	private static int nbrOfPendingTransfers;
	/**
	 * Starts true, so exit is allowed before setState is first called.
	 */
	private boolean directExitPermitted = true;
	
	public StateHandler() {
	}
	
	int getState() {
		return state;
	}
	
	/**
	 * Recomputes directExitPermitted on every call, so the permission follows the current state.
	 */
	void setState(int state) {
		this.state = state;
		setExitBehaviour();
	}
	
	/**
	 * Direct exit is refused in STATE_ADD_VOICE_OR_SEND, STATE_RECORD_VOICE,
	 * STATE_SEND_AUDIO_VIDEO and STATE_PLAY_VOICE, and permitted in any other state.
	 */
	private void setExitBehaviour() {
		directExitPermitted = true;
		switch(state) {
        	case STATE_ADD_VOICE_OR_SEND:
        	    directExitPermitted = false;
        	    break;
        	case STATE_RECORD_VOICE:
        	    directExitPermitted = false;
        	    break;
        	case STATE_SEND_AUDIO_VIDEO:
        	    directExitPermitted = false;
                break;
        	case STATE_PLAY_VOICE:
        	    directExitPermitted = false;
        	default:
		}
	}
	
	public boolean isDirectExitPermitted() {
        return directExitPermitted; 
    }
	
	/**
	 * Reads only the current state. It is true in STATE_RECORD_VOICE, STATE_SEND_AUDIO_VIDEO,
	 * STATE_SEND_MMS and STATE_PLAY_VOICE, whether or not audioData is set.
	 */
	public boolean isAudioRecorded() {
		boolean audioRecorded = false;
        switch(state) {
        	case STATE_RECORD_VOICE:
        		audioRecorded = true;
        		break;
        	case STATE_SEND_AUDIO_VIDEO:
        	    audioRecorded = true;
        	    break;
        	case STATE_SEND_MMS:
        		audioRecorded = true;
                break;
        	case STATE_PLAY_VOICE:
        	    audioRecorded = true;
        	default:
		}
        return audioRecorded;
	}
	
	public boolean isInitialScreenShown() {
		return initialScreenShown;
	}

	public void setInitialScreenShown(boolean initialScreenShown) {
		this.initialScreenShown = initialScreenShown;
	}

	int getLastState() {
		return lastState;
	}
	
	void setLastState(int lastState) {
		this.lastState = lastState;
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}
	
	void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	/**
	 * Cycles through 0..endFrame; with endFrame 4, index 4 moves on to 0.
	 */
	public void increaseFrameIndex() {
		frameIndex ++;
        if (frameIndex > this.endFrame) {
        	frameIndex = 0;
        }
	}
	
	/**
	 * Cycles the other way; with endFrame 4, index 0 moves back to 4.
	 */
	public void decreaseFrameIndex() {
		frameIndex --;
        if (frameIndex < 0) {
        	frameIndex = this.endFrame;
        }
	}
	
	int getEndFrame() {
		return endFrame;
	}
	
	public void setEndFrame(int endFrame) {
		this.endFrame = endFrame;
	}
	
	public void setLargeImage(byte[] largeImage) {
		this.largeImage = largeImage;
	}
	
	public byte[] getLargeImage() {
		return largeImage;
	}
	
	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}
	
	public byte[] getAudioData() {
		return audioData;
	}
	
	public void setRecordedTimeMs(long recordedTimeMs) {
		this.recordedTimeMs = recordedTimeMs;
	}
	
	public long getRecordedTimeMs() {
		return recordedTimeMs;
	}
	
	public String getContactName() {
		return contactName;
	}

	void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public String getContactPhoneNbr() {		
		return contactPhoneNbr;
	}

	void setContactPhoneNbr(String contactPhoneNbr) {
		this.contactPhoneNbr = contactPhoneNbr;
	}
	
	public String getContactImageUrl() {
		return contactImageUrl;
	}

	void setContactImageUrl(String contactImageUrl) {
		this.contactImageUrl = contactImageUrl;
	}

	public Image getContactImage() {
		return contactImage;
	}

	void setContactImage(Image contactImage) {
		this.contactImage = contactImage;
	}

	/**
	 * Returns the count shared by all instances, not one kept per handler.
	 */
	public int getNbrOfPendingTransfers() {
		return nbrOfPendingTransfers;
	}

	public void increaseNbrOfPendingTransfers() {
		nbrOfPendingTransfers++;		
	}
	
	public void decreaseNbrOfPendingTransfers() {
		nbrOfPendingTransfers--;		
	}
}
