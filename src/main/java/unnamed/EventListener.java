package unnamed;

/**
 * Event types that ChildSprite.handleEvent switches on.
 */
public interface EventListener {
    public static final int KEY_PRESSED = 8;
    public static final int FRAME_TICK = 16;
}
