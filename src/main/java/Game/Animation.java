/*
 * Plays sprite animations described by a flat array of 16-bit values, drawing rectangles cut from
 * one image. Header slots data[1], data[3] and data[5] hold offsets to the part, box and animation
 * tables, and data[4] counts animations. selectAnimation reads timing and a frame table and
 * selects frame 0, selectFrame loads each frame's box, advance steps frames per tick, and
 * paintFrame draws that box's parts. selectAnimation must run before advance or paintFrame, since
 * both read the frame offset and box it sets.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    private Image image;
    private int partX;
    private int partY;
    public int width;
    public int height;
    public int boxX;
    public int boxY;
    private int partCount;
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;
    private int partOffset;
    public int[] data = null;
    public int animationIndex = -1;
    public int sequenceIndex = -1;
    public int duration;
    public int anchorX;
    public int anchorY;
    public int sequenceLength;
    private int repeatDelay;
    private int frameDelay; // frame delay init value (ticks between frames)
    private int frameOffset; // offset in data array to frame sequence data
    public int offsetX;
    public int offsetY;
    public int attachX;
    public int attachY;
    public int boxIndex;
    private int frameDelayInit = 0;
    private int frameDelayLeft = 0;
    private int repeatDelayInit = 0;
    private int repeatDelayLeft = 0;
    private boolean restartAllowed = true;
    private boolean visible = true;
    public int flipMode;

    public Animation(int imageId, int dataId) {
        image = GameScreen.loadImage(imageId);
        data = loadFrames(dataId);
    }

    public Animation(Image image, int[] data) {
        this.image = image;
        this.data = data;
    }

    /**
     * Reads a 16-bit count and then that many signed 16-bit entries, so every value lies in
     * -32768..32767. Any failure, a negative count included, becomes a RuntimeException naming the
     * cause.
     */
    public static int[] loadFrames(int resourceId) {
        DataInputStream stream = null;
        try {
            stream = GameScreen.openDataStream(resourceId);
            int[] arr = new int[stream.readShort()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = stream.readShort();
            }
            stream.close();
            return arr;
        } catch (Exception ex) {
            throw new RuntimeException(
                    "Unable to load: " + ex);
        }
    }

    public final void selectPart(int index) {
        // Each part rectangle takes 4 ints (x, y, width, height) in the source image, so part 3
        // starts at data[1] + 12.
        int pos = data[1] + (index << 2);
        partX = data[pos++];
        partY = data[pos++];
        width = data[pos++];
        height = data[pos];
    }

    public final void paint(Graphics g, int x, int y) {
        GameScreen.drawClippedImage(g, image, partX, partY, width, height, flipMode, x, y, 0);
    }

    public final void loadBox(int index) {
        // data[3] points to a table of record positions. The two ints after a record's start are
        // skipped, and partOffset is left on the first of partCount triples (dx, dy, part index)
        // that paintParts reads.
        int arrayIndex = data[data[3] + index];
        arrayIndex++;
        arrayIndex++;
        boxX = data[arrayIndex++];
        boxY = data[arrayIndex++];
        partCount = data[arrayIndex++];
        boxLeft = data[arrayIndex++];
        boxTop = data[arrayIndex++];
        boxRight = data[arrayIndex++];
        boxBottom = data[arrayIndex++];
        partOffset = arrayIndex;
    }

    public final void paintParts(Graphics g, int x, int y) {
        int part = partOffset;
        // Flip mode 2 mirrors each part about column x. With x = 100, dx = 10 and width 20, the
        // part covers 71..90, which mirrors 110..129.
        if (flipMode == 2) {
            for (int p = 0; p < partCount; p++) {
                selectPart(data[part + 2]);
                paint(g, x - data[part] - width + 1, y + data[part + 1]);
                part += 3;
            }
        } else {
            for (int p = 0; p < partCount; p++) {
                selectPart(data[part + 2]);
                paint(g, x + data[part], y + data[part + 1]);
                part += 3;
            }
        }
    }

    public final void selectAnimation(int index) {
        if (animationIndex == index) {
            return;
        }
        // An index at or beyond data[4] is ignored and the current animation keeps running.
        // Selecting the index already in use does not restart it.
        if (index < data[4]) {
            int pos = data[data[5] + index];
            animationIndex = index;
            sequenceIndex = 0;
            duration = data[pos++];
            pos++;
            anchorX = data[pos++];
            anchorY = data[pos++];
            sequenceLength = data[pos++];
            int flags = data[pos++];
            // The flags word holds repeatDelay from bit 8 up and frameDelay in the low 8 bits, so
            // flags 0x0305 gives repeatDelay 3 and frameDelay 5.
            repeatDelay = flags >> 8;
            frameDelay = flags & 255;
            frameOffset = pos;
            selectFrame(0);
            frameDelayInit = frameDelay;
            frameDelayLeft = frameDelayInit;
            repeatDelayInit = repeatDelay;
            repeatDelayLeft = repeatDelayInit;
            restartAllowed = true;
        }
    }

    public final void selectFrame(int frame) {
        // Each frame entry takes 5 ints. The fifth, boxIndex, is passed to loadBox.
        int base = frame * 5;
        sequenceIndex = frame;
        offsetX = data[frameOffset + base];
        offsetY = data[frameOffset + base + 1];
        attachX = data[frameOffset + base + 2];
        attachY = data[frameOffset + base + 3];
        boxIndex = data[frameOffset + base + 4];
        loadBox(boxIndex);
    }

    public final int getLeft() {
        return offsetX + boxLeft;
    }

    public final int getTop() {
        return offsetY + boxTop;
    }

    public final int getRight() {
        return offsetX + boxRight;
    }

    public final int getBottom() {
        return offsetY + boxBottom;
    }

    public final void paintFrame(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        int base = sequenceIndex * 5;
        int drawX;
        if (flipMode == 2) {
            // data[frameOffset + base] is the frame's offsetX. It is subtracted when mirrored, so
            // the frame shifts the other way.
            drawX = x - data[frameOffset + base];
        } else {
            drawX = x + data[frameOffset + base];
        }
        int drawY = y + data[frameOffset + base + 1];
        paintParts(g, drawX, drawY);
    }

    public final boolean advance() {
        // Each frame stays for frameDelay + 1 calls. With frameDelay 2, two calls count down and
        // the third shows the next frame.
        if (frameDelayLeft > 0) {
            frameDelayLeft--;
            return false;
        }
        if (sequenceIndex < sequenceLength - 1) {
            frameDelayLeft = frameDelayInit;
            selectFrame(sequenceIndex + 1);
            return false;
        }
        // After the last frame, repeatDelay more calls pass with that frame kept and visibility
        // taken from restartAllowed, and then the sequence restarts.
        if (repeatDelayLeft > 0) {
            repeatDelayLeft--;
            visible = restartAllowed;
            return false;
        }
        repeatDelayLeft = repeatDelayInit;
        frameDelayLeft = frameDelayInit;
        selectFrame(0);
        visible = true;
        // This returns true only on the call that wraps back to frame 0, so callers can detect a
        // completed cycle.
        return true;
    }
}
