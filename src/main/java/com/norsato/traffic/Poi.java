/*
 * Persisted point of interest with a name, optional alias and custom name, city, timestamps and a
 * cached AccuratePoint. Position lookups first use the cached point, converting it forward or
 * backward by its precision state, and otherwise load a point from the RouteService provider and
 * cache a converted copy. Several setters persist at once while others only assign, so callers
 * using the latter must persist on their own. A shared EMPTY instance and a name comparator are
 * offered as constants.
 */
package com.norsato.traffic;

import app.cache.core.CodecUtil;

import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;
import com.norsato.system.Record;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;
import com.norsato.util.CoordinateConverter;

import java.util.Comparator;
import java.util.Date;

public class Poi extends AbstractPersistent implements Record {

	public static final Comparator NAME_COMPARATOR = new PoiOrder();

	/**
	 * Built through the private constructor with a null store and an empty id.
	 */
	public static final Poi EMPTY = new Poi();

	private Poi() {
		super(null, "", false);
	}

	// Factory -------------------------------------------
	public Poi(RouteService store, String id) {
		super(store, id, false);
	}

	public Poi(RouteService store, String id, boolean extended) {
		super(store, id, extended);
	}

	// 对象 -------------------------------------------
	private String name;

	/**
	 * Persists immediately, unlike setCreatedAt and setEnabled, which only assign.
	 */
	public final void setName(String name) {
		this.name = name;
		this.persistChanges();
	}

	private Date createdAt;

	public final void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	// 属性 ---------------------------------------------
	public final String getName() {
		return this.name;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private AccuratePoint geoPosition;

	public final GeoPoint resolvePosition() {
		// A precise cached point is returned as is and an approximate one is converted forward;
		// any other state, or no cached point, falls through to loading.
		if (this.geoPosition != null) {
			if (geoPosition.isPrecise()) {
				return this.geoPosition;
			} else if (geoPosition.isApproximate()) {
				return AccuratePoint.convertForward(this.geoPosition);
			}
		}

		GeoPoint loc = loadPosition();
		// The cache is filled only when missing or out of bounds, so a loaded point is converted
		// and persisted at most once per bad state.
		if (this.geoPosition == null || this.geoPosition.isOutOfBounds()) {
			final GeoPoint converted = CoordinateConverter.toGcj02(loc);
			this.geoPosition = new AccuratePoint(converted.longitude, converted.latitude,
					9999);
			this.persistChanges();
		}

		// The caller receives the loaded point, not the converted copy just cached.
		return loc;
	}

	public final GeoPoint resolveNormalizedPosition() {
		// Mirror of resolvePosition: an approximate cached point is already in the normalized
		// form, a precise one is converted backward.
		if (geoPosition != null) {
			if (geoPosition.isApproximate()) {
				return this.geoPosition;
			} else if (geoPosition.isPrecise()) {
				return AccuratePoint.convertBackward(this.geoPosition);
			}
		}

		return CoordinateConverter.toGcj02(resolvePosition());
	}

	private boolean enabled;

	// 创建时间
	@Override
	public final Date getRecordDate() {
		return this.createdAt;
	}

	@Override
	public final String getRecordKey() {
		return this.name;
	}

	// 业务 -------------------------------------------
	public final void markCreated() {
		this.createdAt = new Date();
		this.persistChanges();
	}

	public final void clearCreated() {
		this.createdAt = null;
		this.persistChanges();
	}

	public final boolean isIdInRange() {
		// Accepts checksums from 1 to 0x3FFF (16383); 0, negatives and 16384 are rejected.
		final int id = getKey().getChecksum();
		return id > 0 && id <= 0x3FFF;
	}

	private GeoPoint loadPosition() {
		// Locking on this keeps loads for one instance from running in parallel, and a null loader
		// result is replaced by GeoPoint.INVALID so callers never receive null.
		synchronized (this) {
			GeoPoint loc = ((RouteService) getProvider()).createLoader(getKey());
			if (loc == null) {
				loc = GeoPoint.INVALID;
			}
			return loc;
		}
	}

	/**
	 * Flushes but does not call persistChanges, unlike Course.refresh.
	 */
	public void refresh() {
		this.timestamp = new Date();
		this.flushChanges();
	}

	private Date timestamp;

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		persistChanges();
	}

	private boolean visible;
	
	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final AccuratePoint getGeoPosition() {
		return geoPosition;
	}

	public final void setGeoPosition(AccuratePoint geoPosition) {
		this.geoPosition = geoPosition;
	}

	private String alias; // 显示别名

	public final String getDisplayName() {
		return CodecUtil.isNullOrEmpty(this.alias) ? this.name : this.alias;
	}

	public final String getAlias() {
		return alias;
	}

	public final void setAlias(String alias) {
		this.alias = alias;
		this.persistChanges();
	}

	public final String getFullName() {
		// A custom name wins; otherwise a city other than 全国 is prefixed with a space, e.g. city
		// 杭州 and name 西湖 give "杭州 西湖", or null when the name is empty; with no city the bare name
		// is returned.
		return (!CodecUtil.isNullOrEmpty(customName)) ? customName
				: (!CodecUtil.isNullOrEmpty(city) && !("全国".equals(city))) ? ((CodecUtil.isNullOrEmpty(name)) ? null : this.city + " " + this.name) : this.name;
	}

	private String customName;

	public final void setCustomName(String customName) {
		this.customName = customName;
		this.persistChanges();
	}

	public final String getCustomName() {
		return this.customName;
	}

	/** 更新时间 */
	private Date updated;

	public final Date getUpdated() {
		return updated;
	}

	/** 只设置，不保存 */
	public final void setUpdated(Date updated) {
		this.updated = updated;
	}

	/** 设置并保存 */
	public final void setUpdatedAndSave(Date updated) {
		this.updated = updated;
		this.persistChanges();
	}

	public final String getQualifiedName() {
		// Without a name the plain key text is used; with one, the key's plain id and type are
		// rebuilt with the name attached.
		String qname = (CodecUtil.isNullOrEmpty(this.name)) ? getKey().toString()
				: QualifiedName.create(getKey().getPlainId(), getKey().getType(), name).toString();
		return qname;
	}
}
