// Stand-in for picturepicker (devin.com.picturepicker.options.CropOptions): the crop frame and the
// size of the cropped picture.
package devin.com.picturepicker.options;

import java.io.Serializable;

import devin.com.picturepicker.view.CropImageView;

public class CropOptions implements Serializable {

    /** Size in pixels of the saved picture. */
    public int outPutX = 800;
    public int outPutY = 800;
    /** Size in pixels of the crop frame on screen. */
    public int focusWidth = 280;
    public int focusHeight = 280;
    public CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /** Save the whole rectangle even when the frame is a circle. */
    public boolean saveRectangle;

    public static class Builder {

        private final CropOptions options = new CropOptions();

        public Builder setOutPutX(int outPutX) {
            options.outPutX = outPutX;
            return this;
        }

        public Builder setOutPutY(int outPutY) {
            options.outPutY = outPutY;
            return this;
        }

        public Builder setFocusWidth(int focusWidth) {
            options.focusWidth = focusWidth;
            return this;
        }

        public Builder setFocusHeight(int focusHeight) {
            options.focusHeight = focusHeight;
            return this;
        }

        public Builder setStyle(CropImageView.Style style) {
            options.style = style;
            return this;
        }

        public Builder setSaveRectangle(boolean saveRectangle) {
            options.saveRectangle = saveRectangle;
            return this;
        }

        public CropOptions build() {
            return options;
        }
    }
}
