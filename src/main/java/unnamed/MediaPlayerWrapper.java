/*
 * Wraps an MMAPI Player together with a loop flag, an index, its URL and its content type. Each
 * call to getPlayer or setEvent records the player's state, and setEvent also records an event
 * label. toString turns these values into a short text dump, and isStarted answers from the
 * recorded state rather than asking the player.
 */
package unnamed;

import javax.microedition.media.Player;

public final class MediaPlayerWrapper {
    
    private boolean looping;
    
    private int index;
    public Player player;
    public String url;
    public String contentType;
    public long duration;
    private String lastEvent;
    /**
     * Starts at 0, which stateName reports as CLOSED until the first getPlayer or setEvent call
     * made with a player present.
     */
    private int lastState;
    public long timestamp;
    
    public MediaPlayerWrapper(Player player, boolean looping, int index, String url, String contentType) {
        this.index = index;
        this.looping = looping;
        this.player = player;
        this.duration = -2L;
        this.url = url;
        this.contentType = contentType;
    }
    
    public final Player getPlayer() {
        if (this.player != null) {
            this.lastState = this.player.getState();
        }
        
        return this.player;
    }
    
    public final void setEvent(final String event) {
        if (this.player != null) {
            this.lastState = this.player.getState();
        }
        
        this.timestamp = System.currentTimeMillis();
        this.lastEvent = event;
    }
    
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("b: ").append(this.looping)
                .append(" #:").append(this.index)
                .append(" d:").append(this.duration);
        sb.append("\nstate: ").append(stateName(this.lastState)).append(" le:").append(this.lastEvent);
        
        return sb.toString();
    }
    
    /**
     * The values match the Player constants CLOSED, UNREALIZED, REALIZED, PREFETCHED and STARTED;
     * -1 is Player.TIME_UNKNOWN, which is a time value rather than a state.
     */
    private static String stateName(final int i) {
        if (i == 0) {
            return "CLOSED";
        }
        
        if (i == 200) {
            return "REALIZED";
        }
        
        if (i == 300) {
            return "PREFETCHED";
        }
        
        if (i == 400) {
            return "STARTED";
        }
        
        if (i == -1L) {
            return "TIME UNKNOWN";
        }
        
        if (i == 100) {
            return "UN_REALIZED";
        }
        
        return "UNKNOWN";
    }
    
    /**
     * The answer can be stale: a player that started or stopped since the last getPlayer or
     * setEvent call is reported as it was then.
     */
    public final boolean isStarted() {
        if (this.lastState == 400) {
            return true;
        }
        
        return false;
    }
}
