/*
 * Stand-in for JSR-135's GUIControl, which MicroEmulator 2.0.4 lacks:
 * only what CapturePhotoForm uses.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    /** The display mode that gives an lcdui Item for a Form. */
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
