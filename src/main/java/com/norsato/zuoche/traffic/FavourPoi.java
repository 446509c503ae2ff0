package com.norsato.zuoche.traffic;

import java.io.Serializable;
import java.util.Date;

/**
 * 我的收藏
 */
public class FavourPoi extends Poi implements Serializable {

	private String name;

	protected FavourPoi() {
		super(null, null);
	}

	/**
	 * Writes this class's field and passes the name on to the Poi version.
	 */
	@Override
	public final void setName(String name) {
		this.name = name;
		super.setName(name);
	}

	/**
	 * Stamps the time, then flags both persistence and cache update.
	 */
	@Override
	public final void refresh() {
		setTimestamp(new Date());

		persistChanges();
		notifyChanged();
	}
}
