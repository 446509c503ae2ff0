/*
 * Describes a place used as route input and can be built from fixed text, a Poi, or a PoiHistory
 * entry. Each constructor fills name, label and fullName differently, and label is the only field
 * that can change. isMyLocation and isMyHome recognise MY_LOCATION and MY_HOME by their trimmed
 * name or label, so any place with the same text matches too.
 */
package com.norsato.ui.route;

import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Poi;
import com.norsato.traffic.PoiHistory;

import java.io.Serializable;

/**
 * 地点信息
 */
public final class PlaceInfo implements Serializable {
	/**
	 * 我的位置
	 */
	public static final PlaceInfo MY_LOCATION = new PlaceInfo("我的位置", "我的位置", "", null);
	/**
	 * 空
	 */
	public static final PlaceInfo EMPTY = new PlaceInfo("", "", "", null);
	/**
	 * 我的家
	 */
	public static final PlaceInfo MY_HOME = new PlaceInfo("我的家", "我的家", "", null);
	/**
	 * 地点简约名称，用以替换地址
	 */
	public String label;
	/**
	 * 标准名称
	 */
	public final String name;
	/**
	 * 全称
	 */
	public final String fullName;
	/**
	 * 是否有记录
	 */
	public final boolean recorded;
	/**
	 * 地点Id
	 */
	public final String remoteKey;
	/**
	 * 启用(有效)状态
	 */
	public final boolean enabled;
	/**
	 * 所在城市
	 */
	public final String city;
	/**
	 * 精准位置
	 */
	public final GeoPoint geoPosition;

	public PlaceInfo(final String name, final String label, final String fullName, String city) {
		this.name = name;
		this.label = label;
		this.fullName = fullName;
		// Fixed-text places have no record, an empty remote key and no position, and they are
		// disabled.
		this.recorded = false;
		this.remoteKey = "";
		this.enabled = false;
		this.city = (null == city ? "" : city);
		this.geoPosition = null;
	}
	public PlaceInfo(final Poi poi, boolean withCity) {
		this.remoteKey = poi.getKey().getPlainId();
		this.geoPosition = poi.resolvePosition();
		this.city = poi.getCity();
		this.enabled = poi.isEnabled();
		final String shortName = CodecUtil.toString(poi.getDisplayName());
		final String displayName = CodecUtil.toString(poi.getName());
		// Example: withCity true, city "A" and short name "B" give the name "A B"; the 全国 city is
		// never used as a prefix.
		if (withCity && (!com.norsato.util.StringUtils.isBlank(city)) && !("全国".equals(city))) {
			name = (city + " " + shortName);
		} else {
			name = shortName;
		}
		final String tmpFullName = poi.getFullName();
		// fullName is left empty when it only repeats name.
		this.fullName = (name.equals(tmpFullName) ? "" : tmpFullName);
		this.recorded = null != poi.getRecordDate();

		// Places that are unrecorded or visible use the key's id as their label. Only recorded,
		// hidden places fall back to the precise position text or to the display name with a city
		// prefix.
		if (!this.recorded || poi.isVisible()) {
			label = poi.getKey().getId();
		} else {
			// 有记录且不可见时，优先使用精准位置
			final AccuratePoint accuratePoint = poi.getGeoPosition();
			if ((null == accuratePoint) || accuratePoint.isOutOfBounds()) {
				if (com.norsato.util.StringUtils.isBlank(city)) {
					label = displayName;
				} else {
					label = city + " " + displayName;
				}
			} else {
				label = accuratePoint.toString();
			}
		}
	}
	public PlaceInfo(final PoiHistory history, String city) {
		this.city = city;
		this.geoPosition = null;
		final String historyName = CodecUtil.toString(history.getTokenValue());
		final String displayName;
		// The city prefix is skipped when the history text already starts with the city, so city
		// "A" with the text "A station" keeps "A station".
		if (com.norsato.util.StringUtils.isBlank(city) || (0 == historyName.indexOf(city))) {
			displayName = historyName;
		} else {
			displayName = city + " " + historyName;
		}
		this.name = historyName;
		this.label = displayName;
		this.fullName = "";
		this.recorded = false;
		this.remoteKey = history.getKey().getId();
		this.enabled = false;
	}
	public static boolean isMyLocation(final PlaceInfo place) {
		return ("我的位置".equals(com.norsato.util.StringUtils.trim(place.name)) || "我的位置".equals(com.norsato.util.StringUtils
				.trim(place.label)));
	}
	public static boolean isMyHome(final PlaceInfo place) {
		return ("我的家".equals(com.norsato.util.StringUtils.trim(place.name)) || "我的家".equals(com.norsato.util.StringUtils
				.trim(place.label)));
	}
	/**
	 * name must not be empty: for EMPTY, charAt(-1) throws StringIndexOutOfBoundsException.
	 */
	public final boolean endsWithSpace() {
		return ' ' == name.charAt(name.length() - 1);
	}
}
