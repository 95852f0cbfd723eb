// Stand-in for the banner library's image loader base (com.youth.banner.loader.ImageLoader):
// a banner hands each page's data object and ImageView to displayImage.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
