/*
 * Holds one network request: its URL and payload, the id, listener and callback it was made with,
 * plus fields for the response, sequence, result code and cancellation.
 */
package unnamed;

public final class Request {
    public int resultCode;
    public Filter callback;
    public String url;
    public int itemId;
    public boolean cancelled;
    public byte[] payload;
    public int sequence;
    public byte[] response;
    public ChildSprite listener;
    public Request() {}
    /**
     * The cancelled flag always starts false and resultCode at 0.
     */
    public Request(int masked, String url, byte[] payload, Filter fc, ChildSprite s) {
        itemId=masked; this.url=url; this.payload=payload; this.cancelled=false; resultCode=0;
        listener=s; callback=fc;
    }
}
