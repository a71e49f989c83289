package com.elrivia.be.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.elrivia.be.BWApplication;

import java.io.File;

/**
 * Intents that open a downloaded file in another app.
 */
public class OpenFileUtils {

    /**
     * Opens a Word document through the app's FileProvider (authority packageName +
     * ".fileProvider", as AuthCardActivity uses).
     */
    public static Intent getWordFileIntent(String path) {
        Context context = BWApplication.applicationContext;
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }
}
