/*
 * Declares only a callback interface that delivers one entered name.
 */
package lanrofen.pro.avdl.widget;

public class FileBrowserDialog {
    public interface FileBrowserDialogListener {
        void onNameEntered(String name);
    }
}
