/**
 * One of DialogScreen's five task entries; it holds its index.
 */
public class DialogEntry {

    int index;

    public DialogEntry(int index) {
        this.index = index;
    }
}
