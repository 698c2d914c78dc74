package unnamed;

public final class StyledLabel {
    public TextStyle style = new TextStyle();
    
    public String label;
    public boolean visible;
    
    public StyledLabel() {
        // Starts visible with text colour 0xffff00ff until a caller sets one.
        style.backgroundColor = 0xffff00ff;
        visible = true;
    }
}
