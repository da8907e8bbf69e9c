package com.sonyericsson.audiopostcard.model;

import javax.microedition.media.MediaException;

/*
 * This internal class coordinates audio state and properties as well as
 * controlling of underline connectors for audio operations.
 */
class AudioFramework {

    /**
     * One handler serves both recording and playback. Switching between them recreates it through
     * shutdown and create.
     */
    private AudioHandler audioHandler = new AudioHandler();

    // Type of audio formats
    public static final int AUDIO_AMR = 0;
    public static final int AUDIO_WAV = 1;
    public static final int AUDIO_3GP = 2;

    /**
     * Constructor initializes the instance.
     */
    public AudioFramework() {
    }

    /**
     * Method for shutting down the instance of the audio handler.
     */
    public void shutdown() throws MediaException {
        audioHandler.shutdown();
    }

    /**
     * Pause the Audio Framework
     * 
     */
    public void pause() {
        audioHandler.pause();
    }

    /**
     * Resume method of the Audio Framework
     * 
     */
    public void resume() {
        audioHandler.resume();
    }

    /**
     * Prepares audio capture.
     */
    public void prepareAudioCapture() throws MediaException {
        // The recorder is reused only if the handler is already a created recorder. Otherwise the
        // old handler is shut down and a new recorder is built.
        if (AudioHandler.TYPE_RECORDER != audioHandler.getType() || !audioHandler.isCreated()) {
            audioHandler.shutdown();
            try {
                audioHandler.createRecorder();
            } catch (IllegalStateException ise) {
                // This is rethrown as MediaException, so callers deal with a single failure type.
                throw new MediaException();
            }
        }

        audioHandler.prepare();
    }

    /**
     * Prepares audio playback.
     */
    public void prepareAudioPlayback() throws MediaException {
        // The player is reused only if the handler is already a created player. Otherwise it is
        // rebuilt from the handler's recorded data.
        if (AudioHandler.TYPE_PLAYER != audioHandler.getType() || !audioHandler.isCreated()) {
            audioHandler.shutdown();
            try {
                audioHandler.createPlayer();
                
            } catch (IllegalStateException ise) {
                throw new MediaException();
            }
        }

        audioHandler.prepare();
    }

    /**
     * Commit audio data that has been recorded.
     */
    private void commitCapturedAudio() throws MediaException, 
            OutOfMemoryError {
        // A MediaException from stopping or committing reaches the caller, as on the keepAudio
        // false path.
        audioHandler.stop(true);
    }

    /**
     * Start to play the data that has been recorded.
     */
    public long playCapturedAudio() throws IllegalStateException, 
            MediaException, SecurityException {
        prepareAudioPlayback();
        audioHandler.play();
        // Returns the length of the recording in ms, not the current playback position.
        return audioHandler.getRecordedTimeMs();
    }

    /**
     * Capture audio.
     */
    public void captureAudio() throws IllegalStateException, MediaException, SecurityException {
        prepareAudioCapture();
        audioHandler.record();
    }

    /*
     * Stop ongoing audio playback.
     */
    public void handleStopPlayback() throws IllegalStateException, 
            MediaException, OutOfMemoryError {
        audioHandler.stop(true);
    }
    
    /**
     * Stop ongoing audio recording.
     */
    public void handleStopRecord(boolean keepAudio) throws IllegalStateException,
            MediaException, OutOfMemoryError {
        if (keepAudio) {
            commitCapturedAudio();
        } else {
            audioHandler.stop(false);
        }
    }

    /**
     * Instantiates a player by loading audio data from a local file .
     * 
     */
    public void loadAudioFromFile(String soundFile, int type)
            throws MediaException {
        byte[] cameraSoundByte = FileHandler
                .readData(soundFile);

        // A file that cannot be read is reported as a MediaException, not as an empty player.
        if (cameraSoundByte == null) {
            throw new MediaException();
        }
        loadAudio(cameraSoundByte, type);
    }

    /**
     * Instantiates a player by loading audio data from array of bytes .
     * 
     */
    public void loadAudio(byte[] audioData, int type)
            throws IllegalStateException, MediaException {
        // Replaces whatever player or recorder the handler held with one built from the given
        // bytes and type.
        audioHandler.createPlayer(audioData, type);  
        audioHandler.prepare();
    }

    /**
     * Start to play the audio.
     */
    public void play() throws IllegalStateException, MediaException, SecurityException {
        audioHandler.play();
    }

    /**
     * Stop ongoing audio playback prematurely.
     * 
     */
    public void stop(boolean keepAudio) throws IllegalStateException,
            MediaException, OutOfMemoryError {
        audioHandler.stop(keepAudio);
    }

    /**
     * Method for getting the data of the latest Audio.
     * 
     * @return The AUDIO data.
     */
    public byte[] getAudioData() {
        return audioHandler.getAudioData();
    }

    /**
     * Method for getting the time of the Audio player.
     * 
     * @return The time for the recording.
     */
    public long getMediaTimeMs() {
        return audioHandler.getMediaTimeMs();
    }

    /**
     * Method for getting a information about if recording has been stopped.
     * 
     * @return true if record is stopped.
     */
    public boolean isStopRequested() {
        return audioHandler.isStopRequested();
    }

    /**
     * Gets recorded time measured in ms
     */
    public long getRecordedTimeMs () {
        return audioHandler.getRecordedTimeMs();
    }
    
    /**
     * Method for check Audio is recording or not.
     * 
     * @return true if audio is recording, else false.
     */
    public boolean isRecording() {
        return audioHandler.isRecordingAudio();
    }

    /**
     * Method for check Audio is playing or not.
     * 
     * @return true if audio is playing, else false.
     */
    public boolean isPlaying() {
        return audioHandler.isPlayingAudio();
    }
}
