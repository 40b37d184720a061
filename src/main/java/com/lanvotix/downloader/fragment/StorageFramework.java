/*
 * A single-button dialog whose Continue button calls the ContinueListener registered with
 * onContinues. There is no cancel button, but the dialog can still be dismissed, and dismissing it
 * makes no callback.
 */
package com.lanvotix.downloader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanvotix.downloader.R;

/*-- Tells the user to choose the removable card's root in the system's folder picker --*/
public class StorageFramework extends DialogFragment {

    public interface ContinueListener {
        void onContinues();
    }

    private ContinueListener continueListener;

    /**
     * Must be called before the button is pressed, because the listener is called without a null
     * check.
     */
    public void onContinues(ContinueListener continueListener) {
        this.continueListener = continueListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.storage_framework)
                .setPositiveButton(R.string.continues, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        continueListener.onContinues();
                    }
                })
                .create();
    }

}//end class
