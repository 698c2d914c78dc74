package unnamed;

public final class Request {
    public int retries;
    public Filter connection;
    public String name;
    public int itemId;
    public boolean pending;
    public byte[] payload;
    public int timestamp;
    public byte[] extra;
    public ChildSprite listener;
    public Request() {}
    /**
     * The pending flag always starts false and retries at 0.
     */
    public Request(int masked, String url, byte[] payload, Filter fc, ChildSprite s) {
        itemId=masked; this.name=url; this.payload=payload; this.pending=false; retries=0;
        listener=s; connection=fc;
    }
}
