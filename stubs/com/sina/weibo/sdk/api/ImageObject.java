// Stand-in for the Weibo SDK 4.x: the image of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String title;
    public String description;
    public String imagePath;

    /** Nothing here reads the image, so it is not kept. */
    public void setImageObject(Bitmap bitmap) {
    }
}
