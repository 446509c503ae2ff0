/*
 * Adds a remote image id and a link URL to Ad, and overrides loadImage to look the bitmap up by
 * remoteId instead of by the entity key id.
 */
package com.norsato.ad;

import com.norsato.ad.image.ImageLoader;

public class Banner extends Ad {

	public Banner(ImageLoader imageLoader, String objectId) {
		super(imageLoader, objectId);
	}

	private String remoteId;
	private String url;

    public final void setUrl(String url) {
    	this.url = url;
    }
    
    public final String getUrl() {
    	return this.url;
    }

    public final String getRemoteId() {
		return remoteId;
	}

	/**
	 * Returns the same remoteId as getRemoteId.
	 */
	public final String getRemoteKey() {
		return remoteId;
	}

	@Override
	public final android.graphics.Bitmap loadImage() {
        return ((ImageLoader)getProvider()).loadBitmap(remoteId);
    }

	public final void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

}
