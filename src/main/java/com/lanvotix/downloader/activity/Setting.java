/*
 * Settings screen where the user sets the download folder, turns HD thumbnails on or off, and
 * views app details. All controls are wired up only when the device is online. The Change button
 * chooses between the in-app DirectoryChooser dialog and the system document-tree picker (request
 * 42), depending on the API level and whether the external SD card is writable. The chosen folder
 * comes back through onDirSelected or onActivityResult. Both store it with SmartPreferences as
 * savePath and show it in pathsave, so the field, the preference and the label stay equal.
 */
package com.lanvotix.downloader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotix.downloader.R;
import com.lanvotix.downloader.fragment.DirectoryChooser;
import com.lanvotix.downloader.fragment.StorageFramework;
import com.lanvotix.downloader.utils.FileUtils;
import com.lanvotix.downloader.utils.GlobalUtils;
import com.lanvotix.downloader.utils.GoogleLibs;
import com.lanvotix.downloader.utils.SmartPreferences;

import org.apache.commons.lang3.StringUtils;

public class Setting extends Menu implements DirectoryChooser.DirectoryResult {

    /**
     * Mirrors the stored save path and the pathsave label; each of the two result paths updates
     * all three together.
     */
    private String savePath;

    private Resources res;
    private StorageFramework storageFramework;
    /**
     * Created only in the online branch, but onDirSelected and onDirCancel dereference it, so they
     * rely on the chooser having been shown from that branch.
     */
    private DirectoryChooser directoryChooser;

    private FileUtils fileUtils;
    private SmartPreferences smartPreferences;

    private TextView pathsave;

    /**
     * Held so the anonymous listeners below can show toasts and reach the content resolver.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        context = this;
        res = getResources();

        //Set up the toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.setting_title));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        GlobalUtils globalUtils = new GlobalUtils(this);
        fileUtils = new FileUtils(this);
        smartPreferences = new SmartPreferences(this);
        // Created whether or not the device is online, unlike directoryChooser.
        storageFramework = new StorageFramework();

        LinearLayout noinet = (LinearLayout) findViewById(R.id.noinet);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        NestedScrollView nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);

        pathsave = (TextView) findViewById(R.id.pathsave);
        pathsave.setTypeface(null, Typeface.ITALIC);
        Button buttonChange = (Button) findViewById(R.id.buttonChange);
        TextView aboutTitle = (TextView) findViewById(R.id.aboutTitle);
        final TextView packageName = (TextView) findViewById(R.id.packageName);
        final TextView appVersion = (TextView) findViewById(R.id.appVersion);
        TextView appWebsite = (TextView) findViewById(R.id.appWebsite);
        TextView appDesc = (TextView) findViewById(R.id.appDesc);
        final CheckBox checkboxThumb = (CheckBox) findViewById(R.id.checkboxThumb);

        boolean isOnline = globalUtils.isOnline();
        // Offline, the settings scroll is hidden and none of the listeners below are attached, so
        // the controls do nothing.
        if (!isOnline) {
            //to show no internet layout view
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        } else {
            GoogleLibs googleLibs = MainActivity.googleLibs;
            if (googleLibs != null){
                //Admob
                googleLibs.admob(adView);
                //Do load Ads view
                googleLibs.LoadAds();
                //Analistycs
                googleLibs.analistycs();
                //Do load Admob interstitial
                googleLibs.displayInterstitial();
            }

            // The starting state is set before the listener is attached, so this setChecked does
            // not write back to preferences.
            if (smartPreferences.getHDThumb()) {
                checkboxThumb.setChecked(true);
            } else {
                checkboxThumb.setChecked(false);
            }
            checkboxThumb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Reads the checkbox itself rather than the isChecked argument; both hold the
                    // same new state.
                    if (checkboxThumb.isChecked()) {
                        smartPreferences.updateHDThumb(true);
                    } else {
                        smartPreferences.updateHDThumb(false);
                    }
                }
            });

            savePath = smartPreferences.getSavePath();
            pathsave.setText(savePath);

            directoryChooser = new DirectoryChooser();
            // Registers this activity as the chooser's DirectoryResult, so picks and cancels
            // arrive at onDirSelected and onDirCancel.
            directoryChooser.onResult(this);

            // These defaults stay if the package lookup throws NameNotFoundException, giving
            // version "0" and an empty package name.
            String version = "0";
            String pkgName = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
                pkgName = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Final copy so the click listener below can read the package name.
            final String pkgNm = pkgName;

            aboutTitle.setText(res.getString(R.string.setting_abouttitle, res.getString(R.string.app_name)));

            packageName.setText(res.getString(R.string.setting_packagename, pkgName));
            packageName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The market: scheme opens the store app; when nothing handles it,
                        // ActivityNotFoundException is caught and the https store page is opened
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgNm));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgNm));
                        startActivity(intent);
                    }
                }
            });

            appVersion.setText(res.getString(R.string.setting_appversion, version));

            appWebsite.setText(res.getString(R.string.setting_website, "http://www.website.example"));
            appWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.website.example"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        // With no app able to open the link, a toast names the address instead of
                        // crashing.
                        Toast.makeText(context, res.getString(R.string.noapphandle, "http://www.website.example"), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Makes the links in the HTML description clickable.
            appDesc.setMovementMethod(LinkMovementMethod.getInstance());
            // API 24 and later require the fromHtml overload with a mode flag; older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appDesc.setText(Html.fromHtml(res.getString(R.string.setting_desc, res.getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
            } else {
                appDesc.setText(Html.fromHtml(res.getString(R.string.setting_desc, res.getString(R.string.app_name))));
            }

            buttonChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*--
                    * On Android 4.4 and up, when the ext SdCard is not writable, the system folder picker is shown.
                    * Otherwise the custom folder picker is used to choose the folder.
                    --*/

                    //Android 4.4 and up
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //Check is have ext SdCard ?
                        String extSdCard = fileUtils.getExtSdCard();
                        // Outcomes: below KitKat, with no external card, or with a writable card,
                        // the DirectoryChooser dialog opens. With a card that is not writable, the
                        // tutorial dialog comes first if getSAFtutorial is true, then the system
                        // tree picker. If the picker launch throws, the DirectoryChooser is used
                        // instead.
                        if (extSdCard != null) {

                            //Check is is have Read/Write Ext SdCard ?
                            boolean isExtSdcardWritable = fileUtils.extSdCardWritable();
                            if (isExtSdcardWritable) {
                                // The isAdded guard keeps a second tap from showing the same
                                // dialog fragment twice.
                                if (!directoryChooser.isAdded()) {
                                    directoryChooser.show(getFragmentManager(), "Directory Chooser");
                                }
                            } else {
                                //SAF tutorial
                                boolean SAFtutorial = smartPreferences.getSAFtutorial();
                                if (SAFtutorial) {
                                    if (storageFramework != null && !storageFramework.isAdded()) {
                                        storageFramework.show(getFragmentManager(), "Storage Framework");
                                        // The continue callback is set right after show; tapping
                                        // continue in the tutorial launches the tree picker.
                                        storageFramework.onContinues(new StorageFramework.ContinueListener() {
                                            // ACTION_OPEN_DOCUMENT_TREE exists from API 21; on
                                            // 19–20 no activity handles it, so the catch falls
                                            // back to the in-app chooser.
                                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                            @Override
                                            public void onContinues() {
                                                //AFS picker
                                                try {
                                                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                                    // The picked tree URI comes back in
                                                    // onActivityResult, which acts on any RESULT_OK
                                                    // without checking this code.
                                                    startActivityForResult(i, 42);
                                                } catch (Exception e) {
                                                    if (!directoryChooser.isAdded()) {
                                                        directoryChooser.show(getFragmentManager(), "Directory Chooser");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    //AFS picker
                                    try {
                                        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        startActivityForResult(i, 42);
                                    } catch (Exception e) {
                                        if (!directoryChooser.isAdded()) {
                                            directoryChooser.show(getFragmentManager(), "Directory Chooser");
                                        }
                                    }
                                }
                            }
                        } else {
                            //Customer folder picker
                            if (!directoryChooser.isAdded()) {
                                directoryChooser.show(getFragmentManager(), "Directory Chooser");
                            }
                        }
                    } else {
                        //Customer folder picker
                        if (!directoryChooser.isAdded()) {
                            directoryChooser.show(getFragmentManager(), "Directory Chooser");
                        }
                    }

                }
            });

        }

    }//end onCreate

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelling the picker gives another result code and leaves the path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            String treeUrl = treeUri.toString();
            String decode = Uri.decode(treeUrl);
            // Example: ".../tree/primary:Music/Dl" splits into "content",
            // "//com.android.externalstorage.documents/tree/primary" and "Music/Dl", so len is 3
            // and split[2] is the subfolder. A volume root ending in ":" loses its trailing empty
            // part, so len is 2.
            String[] split = decode.split(":");
            int len = split.length;

            //Check is SdCard
            if (StringUtils.containsIgnoreCase(split[1], "primary")) {
                String sdCard = fileUtils.getSdCard();
                if (sdCard != null) {
                    smartPreferences.updateTreeUri(treeUri.toString());
                    // The primary branch stores false here and the external-card branch stores
                    // true; that flag is the only stored difference besides the path.
                    smartPreferences.updateCopyFile(false);
                    if (len == 2) {
                        // A root pick (len 2) maps to the card path itself; otherwise the
                        // subfolder is appended, e.g. sdCard + "/Music/Dl".
                        savePath = sdCard;
                    } else {
                        savePath = sdCard + "/" + split[2];
                    }
                    smartPreferences.updateSavePath(savePath);
                    pathsave.setText(savePath);
                } else {
                    Toast.makeText(this, res.getString(R.string.general_error, "SdCard Null"), Toast.LENGTH_LONG).show();
                }

            } else if (StringUtils.containsIgnoreCase(split[1], "com.android.externalstorage.documents")) {
                String extSdCard = fileUtils.getExtSdCard();
                if (extSdCard != null) {
                    int takeFlags = resultData.getFlags();
                    //Keep only the read/write permission flags
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Taking a persistable grant keeps access to the tree after a restart, so
                        // the stored tree URI stays usable.
                        context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    smartPreferences.updateTreeUri(treeUri.toString());
                    smartPreferences.updateCopyFile(true);
                    if (len == 2) {
                        savePath = extSdCard;
                    } else {
                        savePath = extSdCard + "/" + split[2];
                    }
                    smartPreferences.updateSavePath(savePath);
                    pathsave.setText(savePath);
                } else {
                    Toast.makeText(this, res.getString(R.string.general_error, "extSdCard Null"), Toast.LENGTH_LONG).show();
                }
            } else {
                //Unknown result
                Toast.makeText(this, res.getString(R.string.general_error, "Unknow result " + treeUrl), Toast.LENGTH_LONG).show();

                //Try again
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Unrecognised trees show a toast and reopen the picker, repeating until the user
                // picks a known volume or cancels.
                startActivityForResult(i, 42);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes settings instead of navigating to a parent.
                this.finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass.
        this.finish();
    }

    @Override
    public void onDirSelected(String dirSelected) {
        // Dismisses the dialog if it is still attached, then saves the pick.
        if (directoryChooser.isAdded()) {
            directoryChooser.dismiss();
        }

        // A null or empty selection only closes the dialog and keeps the previous path.
        if (dirSelected != null && !dirSelected.isEmpty()) {
            savePath = dirSelected;
            smartPreferences.updateSavePath(savePath);
            pathsave.setText(savePath);
        }
    }

    @Override
    public void onDirCancel() {
        // Cancelling only closes the dialog; savePath and the preference stay unchanged.
        if (directoryChooser.isAdded()) {
            directoryChooser.dismiss();
        }
    }
}
