/*
 * Robolectric tests for the Setting screen: the HD thumbnail checkbox, choosing a folder with
 * DirectoryChooser, reaching a removable card through the system folder picker, and the about
 * links. Stored values are checked through SmartPreferences, or through raw SharedPreferences for
 * keys that have no getter.
 */
package com.lanvotix.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotix.downloader.activity.Setting;
import com.lanvotix.downloader.utils.SmartPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context app = RuntimeEnvironment.getApplication();
    private SmartPreferences prefs = new SmartPreferences(app);
    private SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);

    /*-- Taps the view: the latest dialog then --*/
    private AlertDialog click(View view) {
        view.performClick();
        // Idling lets the click's dialog show before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Setting open() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    private String shown(Setting setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    @Test
    public void checkboxShowsAndStoresHDThumb() {
        prefs.updateHDThumb(true);
        CheckBox checkbox = (CheckBox) open().findViewById(R.id.checkboxThumb);
        assertTrue(checkbox.isChecked());
        checkbox.performClick();
        assertFalse(prefs.getHDThumb());
    }

    @Test
    public void directoryChooserEntersAndSelectsFolder() throws Exception {
        String songs = folder.newFolder("Songs").getPath();
        // The temporary root holds only Songs, so chooser entry 1, the first one after "..", is
        // Songs.
        prefs.updateSavePath(folder.getRoot().getPath());
        Setting setting = open();
        AlertDialog chooser = click(setting.findViewById(R.id.buttonChange));
        ((ListView) shadowOf(chooser).getView()).performItemClick(null, 1, 1);
        click(chooser.getButton(BUTTON_POSITIVE));
        // Select is expected to update both the path on screen and the stored path.
        assertEquals(songs, shown(setting, R.id.pathsave));
        assertEquals(songs, prefs.getSavePath());

        chooser = click(setting.findViewById(R.id.buttonChange));
        ((ListView) shadowOf(chooser).getView()).performItemClick(null, 0, 0);
        click(chooser.getButton(BUTTON_NEGATIVE));
        assertEquals(songs, prefs.getSavePath());
    }

    @Test
    public void unwritableCardGoesThroughSystemPicker() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = app.getExternalFilesDirs(null)[0];
        // Marks the app's first external files folder as removable, so FileUtils.getExtSdCard
        // reports its volume.
        ShadowEnvironment.setExternalStorageRemovable(dir, true);
        // The same split FileUtils uses, giving the card's root.
        String card = dir.getPath().split("/Android/")[0];
        // Root may write anywhere: a folder where the probe file goes makes the card unwritable
        new File(card, ".probe/x").mkdirs();
        Setting setting = open();
        // Opening the chooser and selecting on the unwritable card is expected to launch the
        // system tree picker for a result.
        click(click(setting.findViewById(R.id.buttonChange)).getButton(BUTTON_POSITIVE));
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        String tree = "content://com.android.externalstorage.documents/tree/";
        shadowOf(setting).receiveResult(picker, RESULT_OK, new Intent().setData(Uri.parse(tree + "primary%3AMusic%2FSongs")));
        // A tree on the primary volume maps to a path under primary storage and needs no copying.
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/Songs", shown(setting, R.id.pathsave));
        assertFalse(stored.getBoolean("copy_file", true));
        shadowOf(setting).receiveResult(picker, RESULT_OK, new Intent().setData(Uri.parse(tree + "1A2B-3C4D%3AMusic")));
        assertEquals(card + "/Music", prefs.getSavePath());
        // A tree on another volume maps to the card root, turns copy_file on and stores the tree
        // URI.
        assertTrue(stored.getBoolean("copy_file", false));
        assertEquals(tree + "1A2B-3C4D%3AMusic", stored.getString("tree_uri", null));

        shadowOf(setting).receiveResult(picker, RESULT_OK, new Intent().setData(Uri.parse("content://other/tree/x%3Ay")));
        // A URI from an unknown provider is rejected with a toast and the picker is launched
        // again.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknow result"));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(setting).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aboutShowsAppAndOpensStoreAndWebsite() {
        Setting setting = open();
        assertEquals("Version: 1.0", shown(setting, R.id.appVersion));
        setting.findViewById(R.id.packageName).performClick();
        assertEquals("market://details?id=com.lanvotix.downloader", shadowOf(setting).getNextStartedActivity().getDataString());
        // Makes startActivity fail when no app handles the intent, so the website link shows the
        // noapphandle toast.
        shadowOf(setting.getApplication()).checkActivities(true);
        setting.findViewById(R.id.appWebsite).performClick();
        assertEquals(app.getString(R.string.noapphandle, "http://www.website.example"), ShadowToast.getTextOfLatestToast());
    }
}
