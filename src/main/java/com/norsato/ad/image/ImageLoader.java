package com.norsato.ad.image;

import android.graphics.Bitmap;

import com.norsato.tern.ext.HandlerLookup;

/**
 * 广告图片加载接口
 */
public interface ImageLoader extends HandlerLookup {

    /**
     * 提供广告图片的Bitmap资源
     * @param url 图片的URL地址
     * @return Bitmap资源
     */
    Bitmap loadBitmap(String url);
}
