package lanrofen.pro.avdl.widget;

import android.content.DialogInterface;

/**
 * Cancel only dismisses, and the listener is never called.
 */
final class RenameDialog$1 implements DialogInterface.OnClickListener {
    RenameDialog$1(RenameDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
