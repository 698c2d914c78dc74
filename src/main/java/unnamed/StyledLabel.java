package unnamed;

public final class StyledLabel {
    public TextStyle paint = new TextStyle();
    
    public String label;
    public boolean visible;
    
    public StyledLabel() {
        // Starts visible with text colour 0xffff00ff until a caller sets one.
        paint.textColor = 0xffff00ff;
        visible = true;
    }
}
