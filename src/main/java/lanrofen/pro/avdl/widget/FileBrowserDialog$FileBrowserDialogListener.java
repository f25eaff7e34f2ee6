package lanrofen.pro.avdl.widget;

public interface FileBrowserDialog$FileBrowserDialogListener {
    void onNameEntered(String name);
}
