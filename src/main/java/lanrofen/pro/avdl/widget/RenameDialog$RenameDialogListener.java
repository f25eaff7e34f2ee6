package lanrofen.pro.avdl.widget;

/**
 * Receives the text entered when OK is pressed; it may be empty or untrimmed.
 */
public interface RenameDialog$RenameDialogListener {
    void onRenamed(String newName);
}
