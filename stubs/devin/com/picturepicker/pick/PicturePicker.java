// Stand-in for picturepicker (devin.com.picturepicker.pick.PicturePicker): starts a pick whose
// result comes back to the caller's onActivityResult under its request code.
package devin.com.picturepicker.pick;

import android.app.Activity;
import android.content.Intent;

import devin.com.picturepicker.activity.PicturePickActivity;
import devin.com.picturepicker.options.PickOptions;

public class PicturePicker {

    private static final PicturePicker INSTANCE = new PicturePicker();

    public static PicturePicker getInstance() {
        return INSTANCE;
    }

    /**
     * The result intent holds the picked pictures under PicturePickActivity.EXTRA_RESULT_PICK_PICTURES
     * as an ArrayList of PictureItem.
     */
    public void startPickPicture(Activity activity, int requestCode, PickOptions options) {
        Intent intent = new Intent(activity, PicturePickActivity.class);
        intent.putExtra(PicturePickActivity.EXTRA_PICK_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }
}
