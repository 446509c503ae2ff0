package com.norsato.zuoche.traffic;

import java.io.Serializable;
import java.util.Date;

/**
 * 我的收藏
 */
public class FavourPoi extends Poi implements Serializable {

	private String name;
	private Date timestamp;

	protected FavourPoi() {
		super(null, null);
	}

	/**
	 * Writes only this class's field; the Poi version is not called.
	 */
	@Override
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Stamps the time, then flags both persistence and cache update.
	 */
	@Override
	public final void refresh() {
		timestamp = new Date();

		persistChanges();
		notifyChanged();
	}
}
