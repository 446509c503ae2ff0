/*
 * Declares the ad operations: fetching a Banner for a numeric place, loading a remote image that
 * may not exist, and listing recommended apps.
 */
package com.norsato.ad;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 广告服务
 */
public interface AdService {

	/**
	 * 获得广告
	 */
	public Banner getBanner(int place);

	/**
	 * 图片有可能远程不存在
	 */
	public Bitmap loadBitmap(Context ds, String imageId);

	public List getRecommendApps(Context ds);

}
