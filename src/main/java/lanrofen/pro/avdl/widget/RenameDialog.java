/*
 * Shows an alert dialog with a text field filled in with the file name given to newInstance, and
 * on OK passes the field's text to the listener set with setListener. FileBrowserDialog can also
 * put text into the field through onNameEntered, which overwrites it. The name travels in the
 * argument bundle and is read back in onCreate, before onCreateDialog fills the field.
 */
package lanrofen.pro.avdl.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import lanrofen.pro.avdl.R;

public class RenameDialog extends DialogFragment implements FileBrowserDialog.FileBrowserDialogListener {
    public interface RenameDialogListener {
        void onRenamed(String newName);
    }

    public static final String TAG = RenameDialog.class.getSimpleName();
    RenameDialogListener listener;
    EditText nameInput;
    private String fileName;
    private Activity activity;

    /**
     * The second argument is not used; null is stored under its key whatever is passed.
     */
    public static RenameDialog newInstance(String fileName, String param2) {
        RenameDialog fragment = new RenameDialog();
        Bundle args = new Bundle();
        args.putString("param1", fileName);
        args.putString("param2", null);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setListener(RenameDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateDialog to have run first, since nameInput is set there.
     */
    @Override
    public final void onNameEntered(String text) {
        nameInput.setText(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window's enter and exit animation style. This has to happen here because the
        // dialog window exists only after onCreateDialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AppDialogTheme;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fileName = getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog attaches it through setView.
        View view = activity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
        nameInput = view.findViewById(R.id.name_input);

        nameInput.setText(fileName);

        AlertDialog.Builder builder;

        // Chooses the dialog style by API level, with one style from Lollipop (API 21) on and
        // another below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, R.style.dialog);
        } else {
            builder = new AlertDialog.Builder(activity, R.style.dialog_pre_lollipop);
        }

        builder.setTitle(activity.getString(R.string.dialog_rename));
        builder.setNegativeButton(activity.getResources().getString(R.string.button_cancel),
                new CancelClickListener(this));
        builder.setPositiveButton(activity.getResources().getString(R.string.button_ok),
                new OkClickListener(this));
        builder.setView(view);

        return builder.create();
    }

    /**
     * The dialog argument is not kept. Cancelling only dismisses, and the listener is not
     * notified.
     */
    static final class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener(RenameDialog dialog) {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    static final class OkClickListener implements DialogInterface.OnClickListener {
        private RenameDialog dialog;

        OkClickListener(RenameDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The text is passed unchecked and untrimmed. With no listener set, the typed name is
         * discarded, but the dialog still closes.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (dialog.listener != null) {
                dialog.listener.onRenamed(dialog.nameInput.getText().toString());
            }

            dialogInterface.dismiss();
        }
    }
}
