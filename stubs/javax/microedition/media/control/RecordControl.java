/*
 * Stand-in for the phone's JSR-135 RecordControl (MicroEmulator has none): records what a
 * capture Player takes in. Implemented by the microphone in Manager.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    /** Event: recording started; data is the media time (Long). */
    String RECORD_STARTED = "recordStarted";

    /** Event: recording stopped; data is the media time (Long). */
    String RECORD_STOPPED = "recordStopped";

    /** Event: recording failed; data is a message (String). */
    String RECORD_ERROR = "recordError";

    /**
     * Sets the stream the recording is written to on commit.
     */
    void setRecordStream(OutputStream stream);

    /**
     * Starts recording, at once if the Player is started, else as soon as it starts.
     */
    void startRecord();

    /** Stops recording; the Player keeps running. */
    void stopRecord();

    /**
     * Stops recording and writes the recording to the record stream.
     *
     * @throws IOException if writing fails
     */
    void commit() throws IOException;

    /**
     * Stops recording and drops what was recorded.
     *
     * @throws IOException if the recording cannot be dropped
     */
    void reset() throws IOException;
}
