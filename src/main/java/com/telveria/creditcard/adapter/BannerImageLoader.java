/*
 * Loads banner images by casting each item to Banner and letting Glide fetch its image URL into
 * the given ImageView.
 */
package com.telveria.creditcard.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.telveria.creditcard.bean.Banner;
import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * banner 图片加载框架
 * */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object banner, ImageView imageView) {
         Glide.with(context).load(((Banner)banner).getImgUrl()).into(imageView);
    }
}
