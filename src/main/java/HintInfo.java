/**
 * References for one hint: focus, text, icon, resources, panel and label, plus turn, scale and
 * availability.
 */
public final class HintInfo {
    public Focus focus;
    public TextBuffer hint;
    public int turn;
    public boolean available;
    public ClippedNode icon;
    public ResourceBuffer resources;
    public int scale;
    public Panel panel;
    public TextLabel label;
}
