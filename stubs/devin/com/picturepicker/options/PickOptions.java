// Stand-in for picturepicker (devin.com.picturepicker.options.PickOptions): how a pick runs.
package devin.com.picturepicker.options;

import java.io.Serializable;

public class PickOptions implements Serializable {

    /** Take a photo with the camera instead of choosing from the pictures. */
    public boolean justTakePhoto;
    public boolean multiMode = true;
    public int pickMaxCount = 9;
    // The picker here is the system's, which has its own preview and camera entry.
    public boolean canPreviewImg = true;
    public boolean showCamera = true;
    public boolean selectGif = true;

    public static class Builder {

        private final PickOptions options = new PickOptions();

        public Builder setJustTakePhoto(boolean justTakePhoto) {
            options.justTakePhoto = justTakePhoto;
            return this;
        }

        public Builder setMultiMode(boolean multiMode) {
            options.multiMode = multiMode;
            return this;
        }

        public Builder setPickMaxCount(int pickMaxCount) {
            options.pickMaxCount = pickMaxCount;
            return this;
        }

        public Builder setCanPreviewImg(boolean canPreviewImg) {
            options.canPreviewImg = canPreviewImg;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            options.showCamera = showCamera;
            return this;
        }

        public Builder setSelectGif(boolean selectGif) {
            options.selectGif = selectGif;
            return this;
        }

        public PickOptions build() {
            return options;
        }
    }
}
