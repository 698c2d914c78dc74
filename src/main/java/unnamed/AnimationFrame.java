/*
 * Holds one Sprite and draws a single frame of it at a stored position. setImage resets the
 * position and frame index and sets two colour fields on the sprite's info, setOffset moves the
 * position, and nextFrame steps through the frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationFrame {
    /**
     * frame and tick are passed to draw as the x and y position, and setOffset is what sets them.
     */
    public int frame;
    public int tick;
    public int index;
    public Sprite image;

    public AnimationFrame() {
        frame = 0;
        tick = 0;
        index = 0;
        image = null;
    }

    public final void setImage(Sprite spriteImage) {
        setImage(spriteImage, 0);
    }

    private void setImage(Sprite spriteImage, int frameIndex) {
        frame = 0;
        tick = 0;
        index = 0;
        image = spriteImage;

        if (image != null) {
            image.info.transparent = 16777215;
            image.info.filler = 16777215;
        }
    }

    public final void paint(Graphics graphics) {
        if (image != null) {
            image.draw(graphics, index, frame, tick);
        }
    }

    public final void setOffset(int dx, int dy) {
        frame = dx;
        tick = dy;
    }

    public final void nextFrame() {
        // The index wraps to 0 after the last frame; for example, with 4 frames it goes from 3
        // back to 0. An image with a nonzero frameCount must be set first.
        index = (index + 1) % image.frameCount;
    }

    public final int frameCount() {
        return image.frameCount;
    }
}
