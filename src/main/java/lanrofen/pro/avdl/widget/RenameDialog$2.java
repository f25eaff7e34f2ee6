package lanrofen.pro.avdl.widget;

import android.content.DialogInterface;

final class RenameDialog$2 implements DialogInterface.OnClickListener {
    private RenameDialog dialog;

    RenameDialog$2(RenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Text is read at click time with no checks, so it may be empty. The dialog closes whether
        // or not a listener is set.
        if (dialog.listener != null) {
            dialog.listener.onRenamed(dialog.nameInput.getText().toString());
        }

        dialogInterface.dismiss();
    }
}
