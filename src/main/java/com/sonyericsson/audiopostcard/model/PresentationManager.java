/*
 * Holds the display state the views paint from and tells the views when it changes. Each show,
 * hide or set method writes state fields and, when its doViewUpdate argument is true, calls
 * requestUpdateViews. That method calls modelUpdate on every registered view in the order they
 * were added, so passing false lets a caller make several changes and notify the views once. Text
 * messages are guarded by textMessageChangeLock and a timeout flag: while showTextAndWait holds
 * the flag, showText and hideText do nothing, so a timed message stays up for its full time.
 */
package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.TextManager;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

class PresentationManager extends PresentationBase {

	/**
	 * Starts with no views and no elapsed time, so updates reach only views added later through
	 * addView.
	 */
	public PresentationManager() {
		viewVector = new Vector();
		textMessageChangeLock = new Object();
		elapsedTime = 0;
	}

	/**
	 * Hides the camera list, alert and both icons without notifying views, then selectFrame(0)
	 * clears the small frame and notifies views, so a reset always ends with exactly one view
	 * update.
	 */
	public void reset() {
		cameraListVisible = false;
		alertVisible = false;
		nightModeIconVisible = false;
		selfTimerIconVisible = false;
		selectFrame(0);
	}

	public void addView(ModelListenerInterface view) {
		viewVector.addElement(view);
	}

	/**
	 * Only raises the request flag; this class never clears maximizeRequested or
	 * minimizeRequested.
	 */
	public void show(boolean doViewUpdate) {
		maximizeRequested = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hide(boolean doViewUpdate) {
		minimizeRequested = true;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Flags that a new control has arrived so a view can tell it changed; this class only sets the
	 * flag and never clears it.
	 */
	public void updateVideoControl(VideoControl videoControl, boolean doViewUpdate) {
		this.videoControl = videoControl;
		isVideoControlUpdated = true;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * True exactly when a snapshot is held, so showImage(null, ...) makes it false.
	 */
	public boolean isImageVisible() {
		if (snapshot != null) {
			return true;
		} else {
			return false;
		}
	}

	public void showImage(Image img, boolean doViewUpdate) {
		if (img != null) {
			snapshot = img;
		} else {
			snapshot = null;
		}
		if (doViewUpdate) requestUpdateViews();
	}
    
	public void showFrame(Image img, boolean doViewUpdate) {
		if (img != null) {
			smallFrame = img;
		} else {
			smallFrame = null;
		}
        if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Stores the time limit and the counting direction; the elapsed time is set separately through
	 * updateStatusBarTime and is not reset here.
	 */
	public void showAudioStatusBar(String textMessage, boolean isCountingUp, long timeLimitMs, boolean doViewUpdate) {
		this.statusBarMessage = textMessage;
		this.maxTime = timeLimitMs;
		this.isStatusBarCountingUp = isCountingUp;
		statusBarVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Leaves maxTime and elapsedTime as they were, so a later showAudioStatusBar starts with the
	 * old elapsed time until updateStatusBarTime runs.
	 */
	public void hideAudioStatusBar(boolean doViewUpdate) {
		statusBarMessage = null;
		statusBarVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	public void showPanel(boolean doViewUpdate) {
		panelVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hidePanel(boolean doViewUpdate) {
		panelVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	public void showVideoPanel(boolean doViewUpdate) {
		videoPanelVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hideVideoPanel(boolean doViewUpdate) {
		videoPanelVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	public void showArrows(boolean doViewUpdate) {
		arrowsVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hideArrows(boolean doViewUpdate) {
		arrowsVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}
	
	/**
	 * Changes the icon through showTimerIcon or hideTimerIcon with their own update turned off, so
	 * views are notified at most once, and are still notified when the icon was already in the
	 * requested state.
	 */
	public void setTimerIconVisible(boolean isVisible, boolean doViewUpdate) {
		if (isVisible) {
			if (!selfTimerIconVisible) {
				showTimerIcon(false);
			}
		} else {
			if (selfTimerIconVisible) {
				hideTimerIcon(false);
			}
		}
		if (doViewUpdate) requestUpdateViews();
	}
	
	public void showTimerIcon(boolean doViewUpdate) {
		selfTimerIconVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hideTimerIcon(boolean doViewUpdate) {
		selfTimerIconVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Same pattern as setTimerIconVisible, applied to the night-mode icon.
	 */
	public void setNightModeIconVisible(boolean isVisible, boolean doViewUpdate) {
		if (isVisible) {
			if (!nightModeIconVisible) {
				showNightModeIcon(false);
			}
		} else {
			if (nightModeIconVisible) {
				hideNightModeIcon(false);
			}
		}
		if (doViewUpdate) requestUpdateViews();
	}
	
	public void showNightModeIcon(boolean doViewUpdate) {
		nightModeIconVisible = true;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hideNightModeIcon(boolean doViewUpdate) {
		nightModeIconVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	public void setZoom(int currentLevel) {
		//THIS METHOD DOES CURRENTLY NOTHING
	}

	public void setBrightness(int currentLevel) {
		//THIS METHOD DOES CURRENTLY NOTHING
	}

	public void updateStatusBarTime(long elapsedTimeMs, boolean doViewUpdate) {
		elapsedTime = elapsedTimeMs;
		if (doViewUpdate) requestUpdateViews();
	}

	public boolean isTextTimeoutActive() {
		return textTimeoutActive;
	}

	/**
	 * Private, so only showTextAndWait turns the timeout on and off.
	 */
	private void setTextTimeoutActive(boolean isTimeoutActive) {
		textTimeoutActive = isTimeoutActive;
	}

	public void showText(String[] textMessage, boolean doViewUpdate) {
		showText(textMessage, null, doViewUpdate);
	}

	/**
	 * Ignored as a whole, with no view update, while a timed message is up. A null icon keeps any
	 * earlier icon and its visibility, so only hideText clears the icon.
	 */
	public void showText(String[] textMessages, Image textIcon, boolean doViewUpdate) {
		if (!textTimeoutActive) {
			synchronized(textMessageChangeLock) {
				textVisible = true;
				textMessage = textMessages;
				if (textIcon != null) {
					this.textIcon = textIcon;
					textIconVisible = true;
				}
				if (doViewUpdate) requestUpdateViews();
			}
		}
	}

	/**
	 * Does nothing, not even a view update, when no text is shown or a timed message is up.
	 */
	public void hideText(boolean doViewUpdate) {
		if (textVisible && !textTimeoutActive) {
			synchronized(textMessageChangeLock) {
				textVisible = false;
				textIconVisible = false;
				textIcon = null;
				if (doViewUpdate) requestUpdateViews();
			}
		}
	}
	
	/**
	 * Only stored; within this class nothing reads it apart from isTextPersistent.
	 */
	public void setTextToPersistent(boolean isPersistent) {
		isTextPersistent = isPersistent;
	}
	
	public boolean isTextPersistent() {
		return isTextPersistent;
	}

	/**
	 * With isTimeoutAutomatic true the mode is DIALOG_MODE_TIMEOUT_AUTO, otherwise
	 * DIALOG_MODE_TIMEOUT_NONE; dialogTimeoutMs is left unchanged either way.
	 */
	public void showDialog(String[] textMessage, Image textIcon, boolean isTimeoutAutomatic, boolean doViewUpdate) {
		dialogVisible = true;
		dialogTextMessage = textMessage;
		dialogIcon = textIcon;
		if (isTimeoutAutomatic) {
			dialogTimeoutMode = DIALOG_MODE_TIMEOUT_AUTO;
		} else {
			dialogTimeoutMode = DIALOG_MODE_TIMEOUT_NONE;
		}
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Uses DIALOG_MODE_TIMEOUT_MANUAL with the given time in milliseconds.
	 */
	public void showDialog(String[] textMessage, Image textIcon, int timeoutMs, boolean doViewUpdate) {
		dialogVisible = true;
		dialogTextMessage = textMessage;
		dialogIcon = textIcon;
		dialogTimeoutMode = DIALOG_MODE_TIMEOUT_MANUAL;
		dialogTimeoutMs = timeoutMs;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Like the boolean showDialog, but leaves dialogIcon as it was, so an icon from an earlier
	 * dialog stays set.
	 */
	public void showDialogInfo(String textMessage[], boolean isTimeoutAutomatic, boolean doViewUpdate) {
		dialogVisible = true;
		dialogTextMessage = textMessage;
		if (isTimeoutAutomatic) {
			dialogTimeoutMode = DIALOG_MODE_TIMEOUT_AUTO;
		} else {
			dialogTimeoutMode = DIALOG_MODE_TIMEOUT_NONE;
		}
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Blocks the calling thread for TextManager.getTextTimeoutMs(textMessage.length) milliseconds.
	 * If another timed message is already up, it returns at once without showing anything, and an
	 * interrupt ends the wait early.
	 */
	public void showTextAndWait(final String[] textMessage, final boolean doViewUpdate) {
		boolean isTimeoutTaken = false;
		// The check and the flag are taken under the text lock, so two callers cannot both pass.
		synchronized(textMessageChangeLock) {
			if (!isTextTimeoutActive()) {
				// showText runs before the flag is set, because showText refuses while the flag is
				// on.
				showText(textMessage, doViewUpdate);
				setTextTimeoutActive(true);
				isTimeoutTaken = true;
			}
		}
		if (isTimeoutTaken) {
			int sleepTime = TextManager.getTextTimeoutMs(textMessage.length);
			try{Thread.sleep(sleepTime);}catch(InterruptedException ie){}
			// The flag is cleared before hideText, which would otherwise do nothing and leave the
			// text on screen.
			setTextTimeoutActive(false);
			hideText(doViewUpdate);
		}
	}

	public void showAlert(String textMessage, String question, int[] contentCommands, boolean doViewUpdate) {
		alertVisible = true;
		alertTextMessage = textMessage;
		alertTextQuestion = question;
		alertCommands = contentCommands;
		if (doViewUpdate) requestUpdateViews();
	}

	public void hideAlert(boolean doViewUpdate) {
		alertVisible = false;
		if (doViewUpdate) requestUpdateViews();
	}

	public void showCameraList(String title, int[] contentOptions, int[] contentCommands, int selectedOption, boolean doViewUpdate) {
		cameraListVisible = true;
		cameraListTitle = title;
		cameraListOptions = contentOptions;
		cameraListCommands = contentCommands;
		cameraListSelectedOption = selectedOption;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Clears the content as well as the flag and sets the selected option back to 0.
	 */
	public void hideCameraList(boolean doViewUpdate) {
		cameraListVisible = false;
		cameraListTitle = null;
		cameraListOptions = null;
		cameraListCommands = null;
		cameraListSelectedOption = 0;
		if (doViewUpdate) requestUpdateViews();
	}

	/**
	 * Sets cameraListUpdated to the given value, so passing false clears it.
	 */
	public void modifyCameraList(boolean enable, boolean doViewUpdate) {
		cameraListUpdated = enable;
		if (doViewUpdate) requestUpdateViews();		
	}
    
	/**
	 * Index 0 means no frame and clears it; any other index n loads n + ".png", so for example 3
	 * loads "3.png". Without an IOException the views are always updated. On an IOException the
	 * current frame stays, the views are not updated and false is returned.
	 */
	public boolean selectFrame(int frameIndex) {
		boolean frameLoaded = true;
		Image frame = null;
		try {
			if(frameIndex != 0) {
				frame = FrameHandler.loadSmallFrame(frameIndex + ".png");
			} else {
				frame = null;
			}
			showFrame(frame, true);
		} catch (IOException ioe) {
			frameLoaded = false;
		}
		return frameLoaded;
	}

    /**
     * Keeps the command array as given; removeKeys sets it back to null.
     */
    public void addKeys(int[] lCommands, boolean doViewUpdate) {
    	softkeysVisible = true;
    	softkeysArray = lCommands;
    	if (doViewUpdate) requestUpdateViews();
    }

    public void removeKeys(boolean doViewUpdate) {
    	softkeysVisible = false;
    	softkeysArray = null;    	
    	if (doViewUpdate) requestUpdateViews();
    }
    
	/**
	 * Runs each view's modelUpdate on the calling thread, so a caller on a background thread runs
	 * view code there too.
	 */
	public void requestUpdateViews() {
		for (int i = 0; i < viewVector.size(); i++) {
			((ModelListenerInterface)viewVector.elementAt(i)).modelUpdate();
		}
	}

	/**
	 * Only stored; no view update is made.
	 */
	public void setPaintOnlyProgressBar(boolean paintProgressBar) {
		paintOnlyProgressBar = paintProgressBar;
	}

	public void setSnapshotWaitScreenVisible(boolean isVisible, boolean doViewUpdate) {
		this.snapshotWaitScreenVisible = isVisible;
		if (doViewUpdate) requestUpdateViews();
	}
}
