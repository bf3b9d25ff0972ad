/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator 2.0.4 lacks:
 * only what CapturePhotoForm uses.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    /** Returns the current frame as an image in the given encoding (null: the default). */
    byte[] getSnapshot(String imageType) throws MediaException;
}
