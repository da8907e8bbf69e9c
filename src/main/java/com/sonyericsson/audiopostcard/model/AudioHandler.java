package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.log.DebugLog;
import com.sonyericsson.audiopostcard.util.SettingsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * A class for handling audio capturing and playing.
 *
 */
class AudioHandler implements PlayerListener {

    /** The player. */
    private Player player;
    /** The recorder. */
    private RecordControl recorder;
    /** The audio out stream. */
    private ByteArrayOutputStream audioOutStream;
    /** The audio in stream. */
    private ByteArrayInputStream audioInStream;
    /** The audio data. */
    private byte[] audioData;
    /** The recorded time in ms. */
    private long recordedTimeMs = 0;
    /** The recorder start time in ms. */
    private long recorderStartTimeMs = 0;
    /** The flag for a start recording notification, set by the listener while record() polls it. */
    private volatile boolean recordingStarted = false;
    /** The flag for a stop recording notification. */
    private boolean recordingEnded = false;
    /** The flag for whether stop is requested or not. */
    private boolean stopRequested = false;
    /** Selection constant for AMR encoded audio (audio/amr). */
    public static final int AUDIO_AMR = 0;
    /** Selection constant for WAV encoded audio (audio/wav). */
    public static final int AUDIO_WAV = 1;
    /** Selection constant for 3gp encoded audio (audio/3gp). */
    public static final int AUDIO_3GP = 2;

    /** Not set audio type constant. */
    public static final int TYPE_NOT_SET = 0;
    /** Player audio type constant. */
    public static final int TYPE_PLAYER = 1;
    /** Recorder audio type constant. */
    public static final int TYPE_RECORDER = 2;
    /** State referencing to an undefined object. */
    private static final int STATE_VOID = 0;
    /** State referencing to a created object. */
    private static final int STATE_CREATED = 1;
    /** State referencing to a prepared object. */
    private static final int STATE_PREPARED = 2;
    /** State referencing to a running object. */
    private static final int STATE_RUNNING = 3;
    /** State referencing to a stopped object. */
    private static final int STATE_STOPPED = 4;
    /** State referencing to a object with error. */
    private static final int STATE_ERROR = 5;
    /** State variable; volatile, as the listener sets STATE_ERROR while record() polls it. */
    private volatile int state;
    /** One of the TYPE_ constants depending on the type of the player. */
    private int type;

    /** Lock object when preventing concurrent access to audioInStream. */
    private final Object audioContentLock;

    /** Lock object for preventing concurrent pause/resume. */
    private final Object pauseResumeLock;

    /**
     * Constructor.
     */
    public AudioHandler() {
        // Starts in STATE_VOID so that create() accepts exactly one creation until shutdown()
        // returns the handler to STATE_VOID.
        setState(STATE_VOID);
        type = TYPE_NOT_SET;
        audioContentLock = new Object();
        pauseResumeLock = new Object();
    }

    /**
     * Pause.
     */
    public void pause() {
        // Only a running handler is stopped here. stop(true) keeps whatever was recorded, so
        // losing the device does not throw away a recording. MediaException is swallowed because
        // this is also called from playerUpdate().
        synchronized (pauseResumeLock) {
            try {
                if (STATE_RUNNING == state) {
                    stop(true);
                }
            } catch (MediaException ex) {
            }
        }
    }

    /**
     * Resume. Nothing is resumed.
     */
    public void resume() {
    }

    /**
     * Creates the player with audio type specified in <code>SettingsManager</code>.
     *
     * @throws IllegalStateException Audio handler is already created.
     * @throws MediaException Error creating the player on the audio device.
     *
     * @see com.sonyericsson.audiopostcard.util.SettingsManager
     */
    public void createPlayer() throws IllegalStateException, MediaException {
        // This path has no data argument, so it only succeeds if audioData already holds content,
        // for example a kept recording. Otherwise createPlayerFromLocator() throws MediaException.
        String audioType = SettingsManager.getAudioType();
        create(TYPE_PLAYER, audioType);
    }

    /**
     * Creates the player from saved audio data with the given audio format.
     *
     * @param audioData the audio data to be played.
     * @param audioFormat audio format : AUDIO_AMR, AUDIO_WAV or AUDIO_3GP.
     *
     * @throws IllegalStateException Audio handler is already created.
     * @throws MediaException Error creating the player on the audio device, or unknown audio format.
     */
    public void createPlayer(final byte[] audioData, final int audioFormat)
            throws IllegalStateException, MediaException {
        this.audioData = audioData;
        String format = null;
        // Maps the AUDIO_ constant to the content type suffix that createPlayerFromLocator()
        // prefixes with "audio/". For example, AUDIO_WAV becomes "audio/wav".
        switch (audioFormat) {
            case AUDIO_AMR:
                format = "amr";
                break;
            case AUDIO_WAV:
                format = "wav";
                break;
            case AUDIO_3GP:
                format = "3gp";
                break;
            default:
                throw new MediaException();
        }
        create(TYPE_PLAYER, format);
    }

    /**
     * Creates the recorder with audio type specified in <code>SettingsManager</code>.
     *
     * @throws IllegalStateException Audio handler is already created.
     * @throws MediaException Error creating the player on the audio device.
     *
     * @see com.sonyericsson.audiopostcard.util.SettingsManager
     */
    public void createRecorder() throws IllegalStateException, MediaException {
        String audioType = SettingsManager.getAudioType();
        create(TYPE_RECORDER, audioType);
    }

    /**
     * Releases the allocated resources of the player.
     *
     * @throws MediaException Error deallocating resources.
     * @throws IllegalStateException If player was not yet created.
     */
    public void reset() throws MediaException, IllegalStateException {
        // A running handler is stopped with its data kept. The handler always ends in
        // STATE_CREATED so that prepare() can realize the player again.
        if (STATE_RUNNING == state) {
            // Force stop recording
            stop(true);
        }
        if (state != STATE_VOID) {
            player.deallocate();
        }
        setState(STATE_CREATED);
    }

    /**
     * Gets the type of this player.
     *
     * @return TYPE_PLAYER or TYPE_RECORDER.
     */
    public int getType() {
        return type;
    }

    /**
     * Check whether object is created.
     *
     * @return <code>true</code> if the object was created.
     */
    public boolean isCreated() {
        return state != STATE_VOID;
    }

    /**
     * Updates the state of this object.
     *
     * @param newState The new object state.
     */
    private void setState(final int newState) {
        this.state = newState;
    }

    /**
     * Closes audio input stream (if any).
     */
    private void closeAudioInStream() {
        try {
            // Taken under the same lock as createFromLocator() so that the stream cannot be
            // replaced while it is being closed.
            synchronized (audioContentLock) {
                if (audioInStream != null) {
                    audioInStream.close();
                }
            }
        } catch (IOException e) {
            // could not close, not much we can do.
        }
    }

    /**
     * Creation of audio player/recorder.
     *
     * @param creationType
     *            The type of creation, one of TYPE constants.
     * @param audioType The type of content as a String (for example amr or wav).
     *
     * @throws IllegalStateException Audio handler is already created.
     * @throws MediaException Error creating the player on the audio device.
     */
    private void create(final int creationType, final String audioType) throws IllegalStateException,
            MediaException {
        // A second create without shutdown() is rejected.
        if (state != STATE_VOID) {
            throw new IllegalStateException();
        }
        type = creationType;
        if (TYPE_RECORDER == creationType) {
            createRecorderFromLocator(audioType);
        } else if (TYPE_PLAYER == creationType) {
            createPlayerFromLocator(audioType);
        } else {
            throw new MediaException();
        }
        // The listener drives recordingStarted, recordingEnded and STATE_ERROR, which record() and
        // the query methods depend on.
        player.addPlayerListener(this);
        setState(STATE_CREATED);
    }

    /**
     * Creates the player with audio type specified as parameter from saved data.
     *
     * @param audioType The type of content as a String (for example amr or wav).
     * @throws MediaException Error creating the player on the audio device.
     */
    private void createPlayerFromLocator(final String audioType) throws MediaException {
        // A player needs content, either passed to createPlayer(byte[], int) or left by a kept
        // recording.
        if (audioData == null) {
            throw new MediaException();
        }
        String locator;
        // An empty type would give the bare content type "audio/", so it is rejected.
        if (audioType.length() == 0) {
            throw new MediaException();
        }
        locator = "audio/" + audioType;
        createFromLocator(locator, audioData);
    }

    /**
     * Creates the recorder with audio type specified as parameter.
     *
     * @param audioEncoding The type of content as a String (for example amr or wav).
     * @throws MediaException Error creating the player on the audio device.
     */
    private void createRecorderFromLocator(final String audioEncoding) throws MediaException {
        String locator = "capture://audio";
        if (audioEncoding.length() > 0) {
            locator = locator + "?encoding=" + audioEncoding;
        }
        createFromLocator(locator, null);
    }

    /**
     * Creates a player by using the locator String and the audio content if provided.
     *
     * @param locator The locator as a String.
     * @param audioData The audio content to be set for the player to be created. This field may be null
     *            if the content is not provided(in case of a recording operation for example).
     *
     * @throws MediaException Error creating the player on the audio device.
     */
    private void createFromLocator(final String locator, final byte[] audioData) throws MediaException {
        try {
            if (audioData == null) {
                player = Manager.createPlayer(locator);
            } else {
                // Any earlier stream is closed before the new one is created. The stream and the
                // player are created under the lock so a concurrent close sees either the old
                // stream or the new one.
                closeAudioInStream();
                synchronized (audioContentLock) {
                    audioInStream = new ByteArrayInputStream(audioData);

                    player = Manager.createPlayer(audioInStream, locator);
                }
            }
        } catch (IOException ioe) {
            throw new MediaException();
        } catch (IllegalArgumentException ioe) {
            throw new MediaException();
        } catch (SecurityException ioe) {
            throw new MediaException();
        }
    }

    /**
     * Realizes and prefetches a player.
     *
     * @throws MediaException Error occurs while preparing player.
     *
     * @see javax.microedition.media.Player#realize()
     * @see javax.microedition.media.Player#prefetch()
     */
    public void prepare() throws MediaException {
        // Repeated calls are no-ops. Any state other than STATE_CREATED is first reset, which
        // stops and deallocates the player.
        if (STATE_PREPARED == state) {
            return;
        }
        if (STATE_CREATED != state) {
            reset();
        }
        player.realize();
        player.prefetch();

        if (TYPE_RECORDER == type) {
            // A recorder without RecordControl fails here instead of later in record().
            recorder = (RecordControl) player.getControl("RecordControl");
            if (recorder == null) {
                //no control implemented for the player.
                throw new MediaException();
            }
        } else {
            DebugLog.info("AudioHandler.prepare(): Resetting media time.");
            // Players are rewound so that each prepare() plays from the beginning.
            player.setMediaTime(0);
        }
        setState(STATE_PREPARED);
    }

    /**
     * Starts the playing of the player.
     *
     * @throws IllegalStateException If player was not yet prepared.
     * @throws MediaException Error starting the player.
     * @throws SecurityException Not permitted by local security.
     *
     * @see javax.microedition.media.Player#realize()
     * @see javax.microedition.media.Player#start()
     */
    public void play() throws IllegalStateException, MediaException, SecurityException {
        // Only a player may play. A running player is left alone, and starting is allowed only
        // from STATE_PREPARED or STATE_STOPPED.
        if (TYPE_PLAYER != type) {
            throw new IllegalStateException();
        } else if (STATE_RUNNING == state) {
            return;
        } else if (STATE_PREPARED != state && STATE_STOPPED != state) {
            throw new IllegalStateException();
        } else {
            // Running before start(): END_OF_MEDIA of a short sound may come before start() returns.
            setState(STATE_RUNNING);
            player.start();
        }
    }

    /**
     * Starts the recording.
     *
     * @throws IllegalStateException if player was not yet prepared,
     *             or already started.
     * @throws MediaException if an exception occurs, such as IOException, or
     *             MediaException, or the recorder reports an error before it starts.
     *
     * @see javax.microedition.media.Player#realize()
     * @see javax.microedition.media.Player#start()
     */
    public void record() throws IllegalStateException, MediaException {
        if (TYPE_RECORDER != type) {
            throw new IllegalStateException();
        } else if (STATE_RUNNING == state) {
            return;
        } else if (STATE_PREPARED != state && STATE_STOPPED != state) {
            throw new IllegalStateException();
        } else {

            // The flags are cleared so that events from an earlier recording cannot satisfy the
            // wait below.
            recordingStarted = false;
            recordingEnded = false;
            audioData = null;
            // Each recording gets a fresh buffer. audioData is cleared so the previous recording
            // is not returned.
            audioOutStream = new ByteArrayOutputStream();
            recorder.setRecordStream(audioOutStream);
            recorder.startRecord();
            // getMediaTime() is in microseconds, so dividing by 1000 gives ms; for example,
            // 2,500,000 becomes 2500.
            recorderStartTimeMs = player.getMediaTime() / 1000;
            // After starting, the loop below polls every 30 ms. It ends only when the listener
            // reports RECORD_STARTED or sets STATE_ERROR, and it has no time limit. An error is
            // kept and thrown; only a started recording makes the handler running.
            player.start();

            // Wait for the record started notification or an error
            while (!recordingStarted && state != STATE_ERROR) {
                try {
                    Thread.sleep(30);
                } catch (final InterruptedException e) {
                  //Ignore this exception
                }
            }

            if (STATE_ERROR == state) {
                throw new MediaException();
            }
            setState(STATE_RUNNING);
        }
    }

    /**
     * Stops the playing or recording.
     *
     * @param keepData save or not data
     * @throws IllegalStateException Player not yet running.
     * @throws MediaException Error stopping the recorder.
     * @throws OutOfMemoryError
     */
    public synchronized void stop(final boolean keepData) throws IllegalStateException, MediaException,
            OutOfMemoryError {

        // Stopping twice is a no-op. Stopping a handler that was never started throws.
        if (STATE_STOPPED == state) {
            return;
        }
        if (STATE_RUNNING != state) {
            throw new IllegalStateException();
        }
        try {
            // Clears a request made through stopRequested().
            stopRequested = false;
            player.stop();

            // Recordings are finalized here. Players are instead rewound for the next playback.
            if (TYPE_RECORDER == type) {
                stopRecorder(keepData);
            } else {
                // Rewind to the start for the next playback
                player.setMediaTime(0);
            }

            setState(STATE_STOPPED);
        } catch (final IOException e) {
            setState(STATE_ERROR);
            throw new MediaException();
        }
    }

    /**
     * Stops a recording.
     *
     * @param keepData if true the recording will be kept, otherwise it
     *            will be discarded.
     * @throws IOException If an I/O exception occurs.
     */
    private void stopRecorder(final boolean keepData) throws IOException {
        // The order matters. stopRecord() comes before reading the end time, and commit() comes
        // before toByteArray() so the buffer holds the finished recording. The length is end minus
        // start; for example, 6200 - 1200 = 5000 ms.
        if (keepData) {
            recorder.stopRecord();
            final long recordStopped = player.getMediaTime() / 1000;
            recorder.commit();
            final long recordLengthMs = recordStopped - recorderStartTimeMs;
            setRecordedTimeMs(recordLengthMs);
            audioData = audioOutStream.toByteArray();
        } else {
            // A discarded recording reports 0 ms. audioData stays null because record() cleared
            // it.
            recorder.reset();
            setRecordedTimeMs(0);
        }
    }

    /**
     * Set recording time in ms.
     *
     * @param time recording time in ms.
     */
    private void setRecordedTimeMs(final long time) {
        recordedTimeMs = time;
    }

    /**
     * Return recording time.
     *
     * @return current recording time in ms while recording, otherwise the last stored recording time.
     */
    public long getRecordedTimeMs() {
        long timeMs;
        // While recording, the elapsed time is computed live from the player. Otherwise the length
        // stored by stopRecorder() is returned.
        if ((TYPE_RECORDER == type) && (isRecordingAudio())) {
            timeMs = (player.getMediaTime() / 1000) - recorderStartTimeMs;
        } else {
            timeMs = recordedTimeMs;
        }
        return timeMs;
    }

    /**
     * Return the current media time on the player.
     *
     * @return The media time in ms or 0 if called for a recorder object.
     */
    public long getMediaTimeMs() {
        long timeMs;
        // Recorders always report 0.
        if (TYPE_PLAYER != type) {
            timeMs = 0;
        } else {
            timeMs = (player.getMediaTime() / 1000);
        }
        return timeMs;
    }

    /**
     * Checks if an audio is being recorded. (i.e.AudioHandler is recorder and
     * recording has started and no error stating the recording).
     *
     * @return true if audio is being recorded at the moment or false otherwise.
     */
    public boolean isRecordingAudio() {
        boolean recordingActive;
        if (TYPE_RECORDER != type) {
            recordingActive = false;
        } else {
            // All four conditions must hold: this handler is running, the player reports STARTED,
            // RECORD_STARTED has arrived, and neither RECORD_STOPPED nor RECORD_ERROR has arrived.
            recordingActive = ((STATE_RUNNING == state)
                    && (Player.STARTED == player.getState())
                    && recordingStarted && !recordingEnded);
        }
        return recordingActive;
    }

    /**
     * Checks if an audio is being played (i.e. AudioHandler is player and
     * the player is running and started).
     *
     * @return true if audio is being played at the moment or false otherwise.
     */
    public boolean isPlayingAudio() {
        boolean playingActive;
        if (TYPE_PLAYER != type) {
            playingActive = false;
        } else {
            playingActive = ((STATE_RUNNING == state)
                    && (Player.STARTED == player.getState()));
        }
        return playingActive;
    }

    /**
     * Checks if the player is stopped or an error occurred.
     *
     * @return true if the player is stopped or in error state, false otherwise.
     */
    public boolean isPlayerStopped() {
        // This reads the player directly, so the handler must have been created.
        if ((Player.PREFETCHED == player.getState())
                || (state == STATE_ERROR)) {
            return true;
        }
        return false;
    }

    /**
     * Get recorded audio data.
     *
     * @return the audio data, or null while recording is running
     */
    public byte[] getAudioData() {
        // Returns null while recording, since record() cleared audioData and only a kept stop sets
        // it again.
        if ((TYPE_RECORDER == type) && (STATE_RUNNING == state)) {
            return null;
        }
        return audioData;
    }

    /**
     * Stop immediately player. Stops player from another thread.
     */
    public synchronized void stopRequested() {
        // This only sets a flag for pollers of isStopRequested(). The flag is cleared when stop()
        // runs.
        if (STATE_RUNNING == state) {
            stopRequested = true;
        }
    }

    /**
     * @return True if stop is requested
     */
    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Releases the resources used by this object. Must be called when the object is no longer needed.
     *
     * @throws MediaException Error closing the player.
     */
    public synchronized void shutdown() throws MediaException {
        // An unfinished recording is discarded (keepData false). The handler returns to STATE_VOID
        // with no type, so it can be created again.
        if (STATE_RUNNING == state) {
            stop(false);
        }
        if (state != STATE_VOID) {
            player.close();
        }

        closeAudioInStream();

        setState(STATE_VOID);
        type = TYPE_NOT_SET;
    }

    /**
     * Indicates the state of the player has changed.
     *
     * @param player The source of the event.
     * @param event An event this player has generated.
     * @param eventData Additional data associated with the event.
     */
    public void playerUpdate(final Player player, final String event, final Object eventData) {
        // Event names are compared ignoring case. CLOSED, STARTED and STOPPED are deliberately
        // ignored. END_OF_MEDIA marks the player stopped so that play() accepts it again.
        if (event.equalsIgnoreCase(PlayerListener.CLOSED)) {

        } else if (event.equalsIgnoreCase(PlayerListener.DEVICE_UNAVAILABLE)) {
            pause();
        } else if (event.equalsIgnoreCase(PlayerListener.DEVICE_AVAILABLE)) {
            resume();
        } else if (event.equalsIgnoreCase(PlayerListener.END_OF_MEDIA)) {
            setState(STATE_STOPPED);
        } else if (event.equalsIgnoreCase(PlayerListener.ERROR)) {
            setState(STATE_ERROR);
        } else if (event.equalsIgnoreCase(PlayerListener.STARTED)) {

        } else if (event.equalsIgnoreCase(PlayerListener.STOPPED)) {

        } else if (event.equalsIgnoreCase(RecordControl.RECORD_STARTED)) {
            // record() waits for this flag before marking the handler running.
            recordingStarted = true;
        } else if (event.equalsIgnoreCase(RecordControl.RECORD_STOPPED)) {
            recordingEnded = true;
        } else if (event.equalsIgnoreCase(RecordControl.RECORD_ERROR)) {
            // Both values are set so that isRecordingAudio() turns false and the wait in record()
            // ends.
            recordingEnded = true;
            setState(STATE_ERROR);
        }
    }

}
