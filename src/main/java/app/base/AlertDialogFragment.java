/*
 * Shows a configurable alert dialog whose content comes from the argument bundle set before show:
 * Title, Text, TitleColor, Icon, OpenerId, PromptPositiveButton, PromptNegativeButton and
 * Cancelable. The host activity must implement DialogResultListener; onAttach stores it so button
 * listeners can report back, and openerId tells the host which request the dialog served.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fi.sbusiness.mobiili.release.R;

public final class AlertDialogFragment extends DialogFragment {

    /**
     * Set to empty strings in the constructor and never changed; onSaveInstanceState writes them,
     * while the shown dialog takes its text from the arguments.
     */
    public final String title;
    public final String  text;
    /**
     * Copied from the OpenerId argument in onCreateDialog; stays empty when none is given.
     */
    public String openerId;
    public DialogResultListener  listener;

    public AlertDialogFragment() {
        super();

        this.title = "";
        this.text = "";
        this.openerId = "";
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // A host that does not implement the interface stops attachment with a
            // ClassCastException naming the activity.
            this.listener = (DialogResultListener )activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getArguments().getString("Title") != null) {
            builder.setTitle(getArguments().getString("Title"));
            // A non-zero TitleColor, read as a color resource id, swaps the plain title for an
            // inflated custom title view; a non-zero Icon is then also shown inside that view.
            if (getArguments().getInt("TitleColor") != 0) {
                LayoutInflater inflater = this.getActivity().getLayoutInflater();
                View titleLayout = inflater.inflate(R.layout.custom_alert_title, null, false);
                TextView titleView = (TextView) titleLayout.findViewById(R.id.custom_alert_title_text);
                titleView.setTextColor(this.getResources().getColor(getArguments().getInt("TitleColor")));
                titleView.setText(getArguments().getString("Title"));
                builder.setCustomTitle(titleLayout);
                if (getArguments().getInt("Icon") != 0) {
                    ImageView imageView = (ImageView) titleLayout.findViewById(R.id.dialog_custom_icon);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(this.getResources().getDrawable(getArguments().getInt("Icon")));
                }

            }
        }

        if (getArguments().getString("Text") != null) {
            builder.setMessage(getArguments().getString("Text"));
        }

        if (getArguments().getString("OpenerId") != null) {
            this.openerId = getArguments().getString("OpenerId");

        }

        // A custom positive label uses DialogButtonListener mode 0, while the default OK label
        // uses mode 1, so the two cases reach the listener differently.
        if (getArguments().getString("PromptPositiveButton") != null) {
            builder.setPositiveButton(getArguments().getString("PromptPositiveButton"), new DialogButtonListener(this, 0));
        } else {
            builder.setPositiveButton(this.getString(R.string.aa_ok), new DialogButtonListener(this, 1));
        }

        if (getArguments().getString("PromptNegativeButton") != null) {
            builder.setNegativeButton(getArguments().getString("PromptNegativeButton"), new DialogCancelListener());

        }


        // getBoolean returns false for a missing key, so the dialog is non-cancelable unless
        // Cancelable is passed as true.
        if (!getArguments().getBoolean("Cancelable")) {
            builder.setCancelable(false);
        }
        // A missing Icon reads as 0 and sets no icon.
        if (getArguments().getInt("Icon") != 0) {
            builder.setIcon(this.getResources().getDrawable(getArguments().getInt("Icon")));
        }
        return builder.create();
    }


    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putString("Title", this.title);
        savedInstanceState.putString("Text", this.text);
        savedInstanceState.putString("OpenerId", this.openerId);

    }
}
