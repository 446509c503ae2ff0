/*
 * Loads the current user's avatar for MineFragment. doInBackground fetches the icon bitmap only
 * for a non-system user with an icon URL, and stores it in the fragment's cache under the user's
 * id. onSuccess reads it back from that cache by the same id, and onFailure shows the default
 * white head image.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.AsyncLoadTask;
import com.norsato.zuoche.user.ZuocheUser;

import app.cache.core.CodecUtil;

/**
 * 获取头像
 */
class MineAvatarTask extends AsyncLoadTask {
    final MineFragment fragment;
    /**
     * Set in doInBackground and read again in onSuccess, which needs it to find the cached bitmap.
     */
    ZuocheUser user;
    public MineAvatarTask(MineFragment fragment, Activity ownerActivity) {
        super(fragment,ownerActivity);
        this.fragment= fragment;
    }
    @Override
    protected void onFailure() {
        Bitmap oBmp= BitmapFactory.decodeResource(fragment.getResources(), R.drawable.head_default_white);
        fragment.headImage.setImageBitmap(oBmp);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        user= ((CityVisibility)fragment.systemService).getCurrentUser();
        if(null!=user && !user.isSystemUser() && !CodecUtil.isNullOrEmpty(user.getIconUrl())) {
            Bitmap oBmp = user.getIconBitmap();
            if (null != oBmp) {
                fragment.cacheBitmap(user.getKey().getId(), oBmp);
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onSuccess() {
        // If the cache no longer holds the bitmap, the head image is left unchanged.
        Bitmap bb= fragment.getCachedBitmap(user.getKey().getId());
        if(null!=bb) {
            ZuocheApplication.LOG.info("头像加载成功");
            fragment.headImage.setImageBitmap(bb);
        }
    }
}
