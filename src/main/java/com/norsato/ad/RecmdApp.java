/*
 * Holds one recommended app that parseApps in the remote AdService builds from a JSON list entry.
 * It is filled through its setters and the public summary field.
 */
package com.norsato.ad;

import com.norsato.ad.image.ImageLoader;
import com.norsato.tern.ext.AbstractPersistent;

public class RecmdApp extends AbstractPersistent {

	public RecmdApp(ImageLoader imageLoader, String objectId) {
		super(imageLoader, objectId, false);
		// The object id doubles as the app id, and position starts at 304, the same value
		// getRecommendApps sends as its position form field.
		appId = objectId;
		position = 304;
	}

    private int position;
    private String name;
    private String url;
    /**
     * Public and assigned directly by parseApps rather than through a setter.
     */
    public String summary;
    private String versions;
    private int systemMark;
    private String appMark;

    /**
	 *@return the versions
	 */
	public final String getVersions() {
		return versions;
	}

	/**
	 *@param versions the versions to set
	 */
	public final void setVersions(String versions) {
		this.versions = versions;
	}

	public final void setSystemMark(int systemMark) {
        this.systemMark = systemMark;
    }

    public final void setAppMark(String cls) {
   
        this.appMark = cls;
    }

    public final String getAppMark() {
        return appMark;
    }

    private String appId;
    public final String getAppId() {
        return appId;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
