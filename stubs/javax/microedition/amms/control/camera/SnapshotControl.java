/*
 * Stand-in for the phone's JSR-234 (AMMS) SnapshotControl: the camera answers for it, the
 * program calls none of its members (its pictures come from VideoControl.getSnapshot).
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface SnapshotControl extends Control {
}
