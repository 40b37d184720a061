package com.lanvotix.downloader.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class FileUtils {

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /*-- Function name : primary storage path, null when not mounted --*/
    public String getSdCard() {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return mounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /*-- Function name : removable card root, null when there is none --*/
    public String getExtSdCard() {
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(dir)) {
                return dir.getAbsolutePath().split("/Android/")[0];
            }
        }
        return null;
    }

    /*-- Function name : can a file be created at the removable card root --*/
    public boolean extSdCardWritable() {
        File probe = new File(getExtSdCard(), ".probe");
        try {
            probe.createNewFile();
            return probe.delete();
        } catch (Exception e) {
            return false;
        }
    }

}//end class
