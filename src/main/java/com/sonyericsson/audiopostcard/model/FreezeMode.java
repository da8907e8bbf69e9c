package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIIcon;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Model of freeze mode, which records or playbacks audio, and provide
 * notification about captured audio.
 * 
 */
class FreezeMode {
    /**
     * audio framework object
     */
    private AudioFramework audioFramework; 
    
    /**
     * Object responsible for calling actions in the view 
     */
    private PresentationManager presentationManager;
    
    /**
     * Listener for state transition responses.
     */
    private ActionManagerListener actionManagerListener;
    
    /**
     * Receiver of the captured audio data and recorded time.
     */
    private FreezeStateInterface stateHandler;
    
    /**
     * Next state to transit to after an audio recording or playback session.
     */
    private int  nextStateAfterAudioSession;
    
    /**
     * Each loop pass sleeps 25 ms, so the status bar time updates about 40 times a second.
     */
    private static final int PROGRESS_BAR_UPDATE_MS = 25;
    
    /**
     * Counted from sleep time only. Because the test is '>', the backlight refresh fires on the
     * 201st pass, at 5025 ms.
     */
    private static final int BACKLIGHT_UPDATE_MS = 5000;

    /**
     * Constructor. Create an freeze mode instance.
     * 
     * @param presentationManager
     *            use to show content in screen
     * @param stateHandler
     *            Manager for freeze mode states
     * @param actionManagerListener
     *            Listener to inform about responses upon state transit
     */
    public FreezeMode(final PresentationManager presentationManager,
            FreezeStateInterface stateHandler,
            final ActionManagerListener actionManagerListener) {
        this.presentationManager = presentationManager;
        this.stateHandler = stateHandler;
        this.actionManagerListener = actionManagerListener;
        // Created here and never reassigned, so audioFramework is non-null after construction.
        audioFramework = new AudioFramework();
    }

    /**
     * Pauses the audio framework.
     */
    public void pause() {
        audioFramework.pause();
    }

    /**
     * Resumes the audio framework.
     */
    public void resume() {
        audioFramework.resume();
    }

    /**
     * Shuts down the audio framework and closes its middleware resources.
     * 
     * @throws MediaException
     *             shutdown of player failed
     */
    public void shutdown() throws MediaException {
        if (null != audioFramework) {
            audioFramework.shutdown();
        }
    }

    //
    // State mode handling.
    //

    /**
     * Clears any previous recording and prepares audio capture.
     */
    void handleStateAddVoiceOrSend() {
        // Earlier audio is cleared before capture is prepared. A failed prepare is ignored here,
        // and the audio stays cleared.
        stateHandler.setAudioData(null);
        stateHandler.setRecordedTimeMs(0);
        try {
            audioFramework.prepareAudioCapture();
        } catch (MediaException e) {
            ;
        }
    }
    
    /**
     * Records audio clip and then transits to the next state.
     */
    void handleStateRecordVoice() {
        try {
            // This is the default next state. handleKeyRecordVoice may overwrite it from key input
            // while handleAudioLoop blocks, and it is read only after the loop ends.
            nextStateAfterAudioSession = ModelStateInterface.STATE_SEND_AUDIO_VIDEO; 
            audioFramework.captureAudio();
            // 60000 ms is the recording limit: handleAudioLoop stops there, and the play and send
            // views clamp to it.
            presentationManager.showAudioStatusBar(
                    TextId.getString(Configuration.TEXT_RECORD_AUDIO_PROGRESS), true,
                    Configuration.AUDIO_CAPTURE_MAX_TIME_MS, true);
            // Blocks this thread until recording stops, a stop is requested, or 60000 ms are
            // recorded.
            handleAudioLoop(true);
            presentationManager.hideAudioStatusBar(true);
            // This runs after every loop exit, including when key 4 already stopped and stored the
            // recording, so in that case the stop happens twice.
            audioFramework.handleStopRecord(true);
            stateHandler.setAudioData(audioFramework.getAudioData());
            stateHandler.setRecordedTimeMs(audioFramework.getRecordedTimeMs());
            actionManagerListener.transit(nextStateAfterAudioSession);
        } catch (MediaException e) {
            try {
                // Any media failure during recording falls back to state 2. A failure of that
                // transit is ignored.
                actionManagerListener.transit(ModelStateInterface.STATE_ADD_VOICE_OR_SEND);
            } catch (MediaException e1) {
                ;
            }
        }
    }

    /**
     * Plays back captured audio and then transits to the next state.
     */
    void handleStatePlayVoice() {
        long durationMs = audioFramework.getRecordedTimeMs();
        // The loop checks the limit only every 25 ms, so a recording can run slightly past 60000
        // ms. The shown time is clamped; for example, 60020 shows as 60000.
        if (durationMs > Configuration.AUDIO_CAPTURE_MAX_TIME_MS) {
            durationMs = Configuration.AUDIO_CAPTURE_MAX_TIME_MS;
        }
        String[] text = { TextId.getString(Configuration.TEXT_PLAY_AUDIO_PROGRESS)
                + " " + presentationManager.getTimeText(durationMs) };
        Image icon = UIIcon.createUIIcon(Configuration.ICON_BUBBLE_ICON);
        presentationManager.showText(text, icon, false);
        try {
            nextStateAfterAudioSession = ModelStateInterface.STATE_SEND_AUDIO_VIDEO;
            // The playback length from the framework replaces the clamped value for the status
            // bar.
            durationMs = audioFramework.playCapturedAudio();
            presentationManager.showAudioStatusBar(null, false, durationMs, true);
            // Playback has no time cap; the loop ends only when playback stops or a stop is
            // requested.
            handleAudioLoop(false);
            presentationManager.hideAudioStatusBar(true);
            audioFramework.handleStopPlayback();
            actionManagerListener.transit(nextStateAfterAudioSession);
        } catch (MediaException e) {
            try {
                // A playback failure returns to state 4, the same state as a normal end.
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            } catch (MediaException e1) {
                ;
            }
        }
    }

    /**
     * Prompts user to confirm discard of current recording.
     */
    void handleStateDiscardRecPrompt() {
        String prompt = TextId.getString(Configuration.TEXT_DELETE_RECORDING_PROMPT);
        String question = "";
        // These command codes must match handleKeyDiscardRecPrompt: 10 leads to state 1 and 11 to
        // state 4.
        final int commands[] = { CommandHandler.COMMAND_OK,
                CommandHandler.COMMAND_CANCEL };
        presentationManager.showAlert(prompt, question, commands, true);
    }

    /**
     * Show captured audio and ask if it is ok to send.
     */
    void handleStateSendAudioVideo() {
        // Shown text is made non-persistent here. The play state key handlers set it back to true.
        presentationManager.setTextToPersistent(false);
        long time = audioFramework.getRecordedTimeMs();
        if (time > Configuration.AUDIO_CAPTURE_MAX_TIME_MS) {
            time = Configuration.AUDIO_CAPTURE_MAX_TIME_MS;
        }
        String[] text = {
                TextId.getString(Configuration.TEXT_AUDIO_RECORDED) + " "
                        + presentationManager.getTimeText(time) };
        Image icon = UIIcon.createUIIcon(Configuration.ICON_BUBBLE_ICON);
        presentationManager.showText(text, icon, true);
    }

    //
    // Key handling in the corresponding state modes.
    //
    
    /**
     * Handles a key pressed in then Add Voice Sending Freeze state.
     * 
     * @param key
     *            key code for key that has been pressed
     * @throws MediaException
     *             if unable to transit states
     */
    void handleKeyAddVoiceOrSend(final int key) throws MediaException {
        // Keys 3 and 1 fall back to state 2 when their transit fails. A failure of that fallback,
        // or of key 0's transit, propagates. Other keys are ignored.
        if (CommandHandler.COMMAND_SHORT_SEND == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_MMS);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_ADD_VOICE_OR_SEND);
            }
        } else if (CommandHandler.COMMAND_ADD_VOICE == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_RECORD_VOICE);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_ADD_VOICE_OR_SEND);
            }
        } else if (CommandHandler.COMMAND_BACK == key) {
            actionManagerListener.transit(ModelStateInterface.STATE_VIEWFINDER);
        }
    }

    /**
     * Handles a key pressed in the Record Voice state.
     * 
     * @param key
     *            key code for key that has been pressed
     * @throws MediaException
     *             if unable to transit states
     * @throws OutOfMemoryError
     *             if no more record time available
     * @throws IllegalStateException
     *             if transit is not called from correct state
     */
    void handleKeyRecordVoice(final int key)
        throws IllegalStateException, MediaException, OutOfMemoryError {
        // No transit happens here. The keys only stop recording, and handleStateRecordVoice
        // transits once handleAudioLoop sees the stop. Key 4 keeps the recording; key 0 stops with
        // false and leads to state 1.
        if (CommandHandler.COMMAND_STOP == key) {
            presentationManager.hideAudioStatusBar(true);
            audioFramework.handleStopRecord(true);
            stateHandler.setAudioData(audioFramework.getAudioData());
            stateHandler.setRecordedTimeMs(audioFramework.getRecordedTimeMs());
            nextStateAfterAudioSession = ModelStateInterface.STATE_SEND_AUDIO_VIDEO;
        } else if (CommandHandler.COMMAND_BACK == key) {
            audioFramework.handleStopRecord(false);
            nextStateAfterAudioSession = ModelStateInterface.STATE_VIEWFINDER;
        }
    }

    /**
     * Handles a key pressed in the Play Voice state.
     * 
     * @param key
     *            key code for key that has been pressed
     * @throws MediaException
     *             if unable to transit states
     * @throws OutOfMemoryError
     *             if no more play time available
     * @throws IllegalStateException
     *             if transit is not called from correct state
     */
    void handleKeyPlayVoice(final int key)
        throws IllegalStateException, MediaException, OutOfMemoryError {
        // Both keys end playback the same way and lead to state 4.
        if (CommandHandler.COMMAND_STOP == key) {
            presentationManager.hideAudioStatusBar(true);
            presentationManager.setTextToPersistent(true);
            audioFramework.handleStopPlayback();
            nextStateAfterAudioSession = ModelStateInterface.STATE_SEND_AUDIO_VIDEO;
        } else if (CommandHandler.COMMAND_BACK == key) {
            presentationManager.hideAudioStatusBar(true);
            presentationManager.setTextToPersistent(true);
            audioFramework.handleStopPlayback();
            nextStateAfterAudioSession = ModelStateInterface.STATE_SEND_AUDIO_VIDEO;
        }
    }

    /**
     * Handles a key pressed in the Discard Recording Prompt state.
     * 
     * @param key
     *            key code for key that has been pressed
     * @throws MediaException
     *             if unable to transit states
     */
    void handleKeyDiscardRecPrompt(int key) throws MediaException {
        // The alert is hidden before either transit. Key 10 retries state 1 once on failure, and
        // key 11 falls back to state 1.
        if (CommandHandler.COMMAND_OK == key) {
            dialogPromptAnswered(true);
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_VIEWFINDER);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_VIEWFINDER);
            }
        } else if (CommandHandler.COMMAND_CANCEL == key) {
            dialogPromptAnswered(true);
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_VIEWFINDER);
            }
        }
    }

    /**
     * Handles a key pressed in the Send Freeze Audio / video state.
     * 
     * @param key
     *            key code for key that has been pressed
     * @throws MediaException
     *             if unable to transit states
     */
    void handleKeySendAudioVideo(final int key) throws MediaException {

        // Each handled key falls back to state 4 if its transit fails, and a failed fallback
        // propagates. Unlisted keys are ignored.
        if (CommandHandler.COMMAND_REPLAY == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_PLAY_VOICE);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            }
        } else if (CommandHandler.COMMAND_RERECORD == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_RECORD_VOICE);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            }
        } else if (CommandHandler.COMMAND_SEND == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_MMS);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            }
        } else if (CommandHandler.COMMAND_BACK == key) {
            try {
                actionManagerListener.transit(ModelStateInterface.STATE_DISCARD_REC_PROMPT);
            } catch (MediaException e) {
                actionManagerListener.transit(ModelStateInterface.STATE_SEND_AUDIO_VIDEO);
            }
        }
    }

    //
    // Audio session handling.
    //

    /**
     * Loops status bar update while playing or recording audio.
     * 
     * @param isRecording
     *            True if currently recording, or false if currently playing
     *            audio.
     * @throws MediaException
     *             if illegal media state when trying get duration
     */
    public void handleAudioLoop(final boolean isRecording) 
        throws MediaException {
        
        long elapsedTime = 0;
        boolean finished = false;
        long iterationTimeMs = 0;
        
        // The exit checks run after the sleep, so at least one update and one 25 ms wait always
        // happen.
        while (!finished) {
            try {
                if (isRecording) {
                    elapsedTime = audioFramework.getRecordedTimeMs();
                } else {
                    elapsedTime = audioFramework.getMediaTimeMs();
                }

                presentationManager.updateStatusBarTime(elapsedTime, true);
                Thread.sleep(PROGRESS_BAR_UPDATE_MS);
                iterationTimeMs += PROGRESS_BAR_UPDATE_MS;

                if (iterationTimeMs > BACKLIGHT_UPDATE_MS) {
                    presentationManager.setBacklightVisible(true);
                    iterationTimeMs = 0;
                }
            } catch (InterruptedException e) {
                // An interruption skips the rest of this pass, including the 25 ms count, but the
                // stop checks below still run.
                ;
            }

            if (audioFramework.isStopRequested()) {
                finished = true;
            }

            if (isRecording) {
                if (!audioFramework.isRecording()) {
                    finished = true;
                }
                // This is the same 60000 ms limit shown to the user when recording starts.
                if (elapsedTime >= Configuration.AUDIO_CAPTURE_MAX_TIME_MS) {
                    finished = true;
                }
            } else {
                if (!audioFramework.isPlaying()) {
                    finished = true;
                }
            }
        }
    }

    /**
     * When the dialog prompt has been answered, this function hides the dialog.
     * 
     * @param doViewUpdate
     *            Force the view to update.
     */
    public void dialogPromptAnswered(final boolean doViewUpdate) {
        presentationManager.hideAlert(doViewUpdate);
    }

}
