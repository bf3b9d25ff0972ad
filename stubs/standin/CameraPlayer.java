/*
 * Stand-in for a phone's camera (a device): a Player for "capture://video" that is its own
 * VideoControl. Its picture is a blank placeholder, as a PNG frame.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Keeps the MMAPI player states and gives one blank 120 by 90 PNG as both viewfinder and snapshot,
 * serving as its own VideoControl.
 */
public final class CameraPlayer implements javax.microedition.media.Player, VideoControl {

    private int state = UNREALIZED;

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * Unlike MMAPI, where a closed player throws IllegalStateException, this stub moves even a
     * closed player to STARTED.
     */
    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    /** The viewfinder: the current frame as an Item for a Form. */
    public Object initDisplayMode(int mode, Object arg) {
        byte[] frame = frame();
        return new ImageItem(null, Image.createImage(frame, 0, frame.length), ImageItem.LAYOUT_CENTER, "camera");
    }

    public byte[] getSnapshot(String imageType) {
        return frame();
    }

    private static byte[] frame() {
        BufferedImage picture = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
