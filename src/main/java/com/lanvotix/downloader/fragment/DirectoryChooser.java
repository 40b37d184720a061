/*
 * Dialog for walking the folder tree and picking one. It starts at the saved path, or at primary
 * storage if that path is not a directory, and lists ".." followed by the subfolders of the
 * current folder. Tapping an entry moves into that folder and relists it. Select passes the
 * current absolute path to DirectoryResult, and any other button calls onDirCancel. onResult must
 * be called before a button is pressed, because the listener is used without a null check.
 */
package com.lanvotix.downloader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvotix.downloader.R;
import com.lanvotix.downloader.utils.SmartPreferences;

import java.io.File;
import java.util.Arrays;

public class DirectoryChooser extends DialogFragment {

    public interface DirectoryResult {
        void onDirSelected(String dirSelected);

        void onDirCancel();
    }

    private DirectoryResult directoryResult;
    /**
     * The folder being shown; each successful tap replaces it, and Select reports it.
     */
    private File current;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public void onResult(DirectoryResult directoryResult) {
        this.directoryResult = directoryResult;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        current = new File(new SmartPreferences(getActivity()).getSavePath());
        // A saved path that was deleted or is a file falls back to the storage root.
        if (!current.isDirectory()) {
            current = Environment.getExternalStorageDirectory();
        }

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //The first entry goes up
                File dir = position == 0 ? current.getParentFile() : new File(current, adapter.getItem(position));
                // At the filesystem root getParentFile() is null, so the tap does nothing and the
                // view stays put.
                if (dir != null) {
                    current = dir;
                    listDir();
                }
            }
        });

        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Any other button, including the negative one, counts as a cancel.
                    directoryResult.onDirSelected(current.getAbsolutePath());
                } else {
                    directoryResult.onDirCancel();
                }
            }
        };
        dialog = new AlertDialog.Builder(getActivity()).setView(listView)
                .setPositiveButton(R.string.select, buttons).setNegativeButton(android.R.string.cancel, buttons).create();
        // Must come after create(), since listDir sets the dialog's title.
        listDir();
        return dialog;
    }

    /*-- Function name : list the subfolders of the current folder --*/
    private void listDir() {
        dialog.setTitle(current.getAbsolutePath());
        // Cleared and rebuilt on each move, so ".." is always at position 0, which the click
        // handler relies on.
        adapter.clear();
        adapter.add("..");
        // listFiles returns null for an unreadable folder, which leaves only "..".
        File[] files = current.listFiles();
        if (files != null) {
            // File ordering compares paths, so within one folder the subfolders appear in name
            // order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    adapter.add(file.getName());
                }
            }
        }
    }

}//end class
