// Stand-in for picturepicker (devin.com.picturepicker.javabean.PictureItem): one picked picture.
package devin.com.picturepicker.javabean;

import java.io.Serializable;

public class PictureItem implements Serializable {

    /** Absolute path of the picture file. */
    public String pictureAbsPath;

    public PictureItem(String pictureAbsPath) {
        this.pictureAbsPath = pictureAbsPath;
    }
}
