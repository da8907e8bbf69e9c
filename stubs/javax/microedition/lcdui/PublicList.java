/*
 * Stand-in for the phone's PublicList: an lcdui List whose highlighted row can be read, and which
 * hands the user's keys on to its subclass (the UI library's UIList) through highlightChanged and
 * rowSelected. It lives in javax.microedition.lcdui to override MicroEmulator's package-private
 * key and show hooks of List.
 *
 * MicroEmulator's List keeps its highlight to itself, so this class follows it by the same
 * rules: setSelectedIndex highlights the given row, and Up/Down move the highlight one row
 * within the list.
 */
package javax.microedition.lcdui;

public class PublicList extends List {

    /** The highlighted row: the first row until setSelectedIndex or a key moves it. */
    private int highlightIndex;

    /** True once the list has been shown. */
    private boolean shown;

    public PublicList(String title, int listType) {
        super(title, listType);
    }

    /**
     * @return the highlighted row
     */
    public int getHighlightIndex() {
        return highlightIndex;
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        super.setSelectedIndex(elementNum, selected);
        highlightIndex = elementNum;
    }

    /**
     * Called when the user moves the highlight, and when the list is first shown.
     */
    protected void highlightChanged() {
    }

    /**
     * Called when the user selects the highlighted row with the select key.
     */
    protected void rowSelected() {
    }

    void showNotify() {
        super.showNotify();
        if (!shown) {
            shown = true;
            highlightChanged();
        }
    }

    void keyPressed(int keyCode) {
        int gameAction = Display.getGameAction(keyCode);
        if (gameAction == Canvas.FIRE) {
            setSelectedIndex(highlightIndex, true);
            rowSelected();
            return;
        }
        int previous = highlightIndex;
        // Moves, scrolls and draws the list's own highlight.
        super.keyPressed(keyCode);
        if (gameAction == Canvas.UP && highlightIndex > 0) {
            highlightIndex--;
        } else if (gameAction == Canvas.DOWN && highlightIndex < size() - 1) {
            highlightIndex++;
        }
        if (highlightIndex != previous) {
            highlightChanged();
        }
    }
}
