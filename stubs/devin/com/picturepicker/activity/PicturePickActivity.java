// Stand-in for picturepicker's picking screen (devin.com.picturepicker): hands the pick to the
// system camera or picture chooser, copies what comes back into files of this app, and returns
// them as PictureItems under "extra_result_pick_pictures".
package devin.com.picturepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.options.PickOptions;

public class PicturePickActivity extends Activity {

    public static final String EXTRA_PICK_OPTIONS = "extra_pick_options";
    public static final String EXTRA_RESULT_PICK_PICTURES = "extra_result_pick_pictures";

    private static final int REQUEST_SYSTEM = 1;

    private PickOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = (PickOptions) getIntent().getSerializableExtra(EXTRA_PICK_OPTIONS);
        if (mOptions == null) {
            mOptions = new PickOptions.Builder().build();
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (mOptions.justTakePhoto) {
            // Without EXTRA_OUTPUT the camera hands back its picture in the "data" extra.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mOptions.multiMode && mOptions.pickMaxCount > 1);
        }
        startActivityForResult(intent, REQUEST_SYSTEM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM) {
            return;
        }
        ArrayList<PictureItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (mOptions.justTakePhoto) {
                    Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                    if (photo != null) {
                        File file = newFile(".jpg");
                        try (OutputStream out = new FileOutputStream(file)) {
                            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                        items.add(new PictureItem(file.getAbsolutePath()));
                    }
                } else {
                    for (Uri uri : pickedUris(data)) {
                        if (items.size() >= Math.max(1, mOptions.multiMode ? mOptions.pickMaxCount : 1)) {
                            break;
                        }
                        String type = getContentResolver().getType(uri);
                        if (!mOptions.selectGif && "image/gif".equals(type)) {
                            continue;
                        }
                        items.add(new PictureItem(copyToFile(uri).getAbsolutePath()));
                    }
                }
            } catch (IOException e) {
                items.clear();
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_PICK_PICTURES, items));
        }
        finish();
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private File newFile(String suffix) {
        File dir = new File(getCacheDir(), "picturepicker");
        dir.mkdirs();
        return new File(dir, "pick_" + System.nanoTime() + suffix);
    }

    private File copyToFile(Uri uri) throws IOException {
        File file = newFile(".img");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
