/*
 * Holds one persisted transit line: its name, stop list, timing figures and fare, plus three
 * clocks that other code reads through the Session and Token interfaces. activeTime marks the line
 * online, timestamp drives staleness, and accessTime records the last touch. Lookups that need
 * more data, such as direction names, stations, timed segments and parent lines, go through the
 * RouteService provider or handler, and two per-instance caches keep segment lists once fetched.
 * Plain setters only assign fields, while activate, deactivate, touch, clearAccessTime and refresh
 * call persistChanges themselves.
 */
package com.norsato.traffic;

import app.cache.core.CodecUtil;

import com.norsato.mobile.persistence.RemotePersistent;
import com.norsato.system.Session;
import com.norsato.system.Token;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;
import com.norsato.util.TimeOffset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Course extends AbstractPersistent implements RemotePersistent, Session, Token {

	private String name;

	private String startStation;

	private short startIndex;

	private short endIndex;

	private int durationMinutes;

	/**
	 * 班次间隔
	 */
	private int frequency;

	/** 全程票价（分） */
	private int price;

	// 构造函数 -----------------------------------------------
	public Course(RouteService store, String id) {
		super(store, id, false);
	}

	// 属性调整 -----------------------------------------------
	public final void setName(String name) {
		this.name = name;
	}

	public final void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public final void setStartIndex(short startIndex) {
		this.startIndex = startIndex;
	}

	public final void setEndIndex(short endIndex) {
		this.endIndex = endIndex;
	}

	public final void setDurationMinutes(int durationMinutes) {
		this.durationMinutes = durationMinutes;
	}

	public final void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final int getPrice() {
		return price;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * 线路名称。
	 */
	public final String getName() {
		return this.name;
	}

	/** 主资料一致性。 */
	@Override
	public final void copyFrom(Object entity) {
		// The cast runs before the null check, so a non-Course argument throws ClassCastException
		// while null passes the cast and is ignored; only the two online clocks are copied, and
		// every other field keeps its own value.
		final Course that = (Course) entity;
		if (that != null) {
			this.activeTime = that.activeTime;
			this.accessTime = that.accessTime;
		}
	}

	/**
	 * 起点站名称。
	 */
	public final String getStartStation() {
		return startStation;
	}

	/**
	 * 起点站编号。
	 */
	public final short getStartIndex() {
		return startIndex;
	}

	/**
	 * 终点站编号。
	 */
	public final short getEndIndex() {
		return endIndex;
	}

	/**
	 * 运营时长。
	 */
	public final int getDurationMinutes() {
		return durationMinutes;
	}

	/**
	 * 班次间隔。
	 */
	public final int getFrequency() {
		return frequency;
	}

	private List stations;

	private String operator;

	private int sequence;

	/**
	 * 线路序号。
	 */
	public final int getSequence() {
		return sequence;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setStations(List stations) {
		this.stations = stations;
	}

	/**
	 * 获得线路站点。
	 */
	public final List getStations() {
		return this.stations;
	}

	/**
	 * 获得指定站点。
	 */
	public final CourseStop getStation(int index) {
		// An index outside 0 to size-1 yields null rather than an exception, but the stations list
		// itself must already be set.
		return (index >= 0 && index < stations.size()) ? (CourseStop) stations
				.get(index) : null;
	}

	// 在线状态 ---------------------------------------------------------------
	private Date activeTime;

	private String kind; // 线路类别，如 bus、train

	public final void setActiveTime(Date activeTime) {
		this.activeTime = activeTime;
	}

	/**
	 * 获得线路在线时间。
	 */
	@Override
	public final Date getSessionTime() {
		return this.activeTime;
	}

	@Override
	public final String getSessionId() {
		// The session id is the same display text as the token value, so it changes whenever the
		// name or the last stop changes.
		return getTokenValue();
	}

	/**
	 * 获得该线路方向名称。
	 */
	public final String getDirection() {
		// A non-null name from the provider overwrites the cached direction; a null one leaves the
		// last cached value, which stays null until the provider once returns a name.
		String dirName = ((RouteService) getProvider()).getCourseName(this);
		if (dirName != null) {
			this.direction = dirName;
		}
		return this.direction;
	}

	/**
	 * 按编号查找站点。
	 */
	public final Station findStation(QualifiedName scopeName) {
		return (Station) ((RouteService) getProvider()).findHandler(Station.class).resolve(scopeName);
	}

	private String direction;

	private String color;

	public final String getColor() {
		return color;
	}

	public final void setColor(String color) {
		this.color = color;
	}

	/**
	 * 标记线路在线。
	 */
	public final void activate() {
		this.activeTime = new Date();
		persistChanges();
	}

	/**
	 * 标记线路离线。
	 */
	public final void deactivate() {
		this.activeTime = null;
		persistChanges();
	}

	/**
	 * 返回最近在线确认时间。
	 */
	public final Date getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 线路是否在线。
	 */
	public final boolean isActive() {
		return (this.activeTime != null);
	}

	private Date timestamp = new Date();

	@Override
	public final void refresh() {
		// The new timestamp is set before flushing and persisting, so the stored record carries
		// the refresh time that isStale measures from.
		this.timestamp = new Date();
		this.flushChanges();
		persistChanges();
	}

	/**
	 * 是否过期。
	 */
	@Override
	public final boolean isStale() {
		// An offline line is never stale; an online line with no kind or no timestamp is always
		// stale; otherwise the age limit is 7 × 24 × 3600 × 1000 = 604800000 ms, so a line
		// refreshed eight days ago is stale and one refreshed six days ago is not.
		if (activeTime == null) {
			return false;
		}
		if (CodecUtil.isNullOrEmpty(this.kind) || this.timestamp == null) {
			return true;
		}

		// 7天有效期
		return (System.currentTimeMillis() - this.timestamp.getTime()) >= 604800000L;
	}

	// Token ----------------------------------------------------
	private Date accessTime;

	public final void touch() {
		this.accessTime = new Date();
		this.persistChanges();
	}

	/**
	 * 线路名称。
	 */
	@Override
	public final String getTokenValue() {
		// The line name, three spaces and the last stop in brackets, e.g. name 12 with last stop
		// Central gives "12   [往 Central]"; with no stops the bracket holds only "往 ".
		return this.name + "   [往 " + getLastStationName() + "]";
	}

	/**
	 * 线路访问时间。
	 */
	@Override
	public final Date getTokenTime() {
		return this.accessTime;
	}

	public final void clearAccessTime() {
		this.accessTime = null;
		this.persistChanges();
	}

	public final void setAccessTime(Date accessTime) {
		this.accessTime = accessTime;
	}

	/** 返回线路终点站。 */
	public final String getLastStationName() {
		final List stations = this.stations;
		// A null or empty stop list yields an empty name instead of failing on the index lookup.
		if (stations == null || stations.size() <= 0) {
			return "";
		}

		final CourseStop cs = (CourseStop) stations.get(stations.size() - 1);
		return cs.getName();
	}

	/**
	 * 获得线路类型.
	 */
	final public String getType() {
		// With no type name, a line name starting with one of the four rail prefixes counts as
		// metro; with type name 地铁 it is metro; every other case falls back to kind, which may be
		// null.
		if (CodecUtil.isNullOrEmpty(typeName)) {
			if (this.name.indexOf("地铁") == 0 || this.name.indexOf("轻铁") == 0
					|| this.name.indexOf("轻轨") == 0
					|| this.name.indexOf("轨道交通") == 0) {
				return "metro";
			}
		} else if ("地铁".equals(typeName)) {
			return "metro";
		}
		return this.kind;
	}

	private String typeName;

	public final void setTypeName(String lineType) {
		this.typeName = lineType;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final void setKind(String kind) {
		this.kind = kind;
	}

	private ArrayList cachedSegments = new ArrayList();

	public final ArrayList getSegments(int firstTime, int lastTime) {
		// Surface lines (empty type, bus or metro) get null here, not an empty list.
		if (isSurface()) {
			return null;
		}

		// Locking the cache list keeps the scan and the later addAll atomic when several threads
		// ask for segments at once.
		synchronized (cachedSegments) {
			final ArrayList all = new ArrayList();
			for (Iterator iter = cachedSegments.iterator(); iter.hasNext();) {
				LineInfo cachedLine = (LineInfo) iter.next();
				if (cachedLine.getFirstTime() == firstTime
						&& cachedLine.getLastTime() == lastTime) {
					all.add(cachedLine);
				}
			}
			// Only a miss on both times triggers a provider call; a null or empty provider result
			// adds nothing, so the same pair is fetched again on the next call.
			if (all.size() == 0) {
				List segments = ((RouteService) getProvider()).listStations(this, firstTime,
						lastTime);
				if (segments != null) {
					cachedSegments.addAll(segments);
					all.addAll(segments);
				}
			}
			return all;
		}
	}

	/**
	 * 获得该线路站点编号
	 */
	public final int indexOfStation(String stationId) {
		// Tagging the parsed id with the Station type lets it compare equal to each stop's
		// stationRef; the first matching position is returned, or -1 when none matches.
		final QualifiedName sn = QualifiedName.valueOf(stationId).withTypeOf(Station.class);
		for (int i = 0; i < stations.size(); i++) {
			CourseStop stop = (CourseStop) stations.get(i);
			if (sn.equals(stop.stationRef)) {
				return i;
			}
		}
		return -1;
	}

	public final void setUpdated(Date updateTime) {
		this.updated = updateTime;
	}

	public final Date getUpdated() {
		return updated;
	}

	private Date updated;

	public final void setUpdatedAndSave(Date updateTime) {
		this.updated = updateTime;
		// Saving goes through refresh, so the staleness timestamp is reset along with the update
		// time.
		refresh();
	}

	public final boolean isSurface() {
		final String type = getType();
		// Empty type, bus and metro count as surface; train, a ship type or any other kind does
		// not.
		return (CodecUtil.isNullOrEmpty(type) || "bus".equals(type) || "metro"
				.equals(type));
	}

	/**
	 * Immutable pair of a title and its keyword array; the array is kept as passed, not copied.
	 */
	public static final class Descriptor {

		public Descriptor(final String title, final String[] keywords) {
			this.title = title;
			this.members = keywords;
		}

		public final String title;

		public final String[] members;
	}

	private String parentKey;

	public final String getParentKey() {
		return parentKey;
	}

	public final void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	/**
	 * 获得父级关联线路
	 */
	public final Course getParentCourse() {
		// An empty parent key yields null; otherwise the key is parsed and resolved through this
		// object's handler.
		return (CodecUtil.isNullOrEmpty(parentKey)) ? null : (Course) getHandler()
				.resolve(QualifiedName.valueOf(parentKey));
	}
	
	/**
	 * 是否船运。
	 */
	public static boolean isShipType(String type){
		return "ferry".equals(type)
				|| "inland_liner".equals(type)
				|| "ocean_liner".equals(type);
	}

	public final List getSegmentsFor(LineInfo line) {
		if (_segments == null) {
			_segments = new HashMap();
		}
		// Segments are cached per line name, falling back to this course's name when the line has
		// none.
		String key = CodecUtil.isNullOrEmpty(line.getName()) ? this.name : line
				.getName();
		List segments = (List) _segments.get(key);
		if (segments == null) {
			// 尝试从库里取实际数据。
			if ("train".equals(getType())) {
				segments = ((RouteService) getProvider()).listSegments(this, line);
				if (segments != null && segments.size() == stations.size()) { // 是否整个完全有效
					_segments.put(key, segments);
					return segments;
				}
			}
			return buildSegments(line);
		} else {
			return segments;
		}
	}

	private Map _segments;

	public final List buildSegments(LineInfo line) {
		// Builds one triple per stop, all unset except at the stop index equal to the line's first
		// time (out minutes from getStopCount) or last time (in minutes from getInterval). With 5
		// stops, first 0 and last 4, index 0 gets (stopCount, unset, 0) and index 4 gets (unset,
		// interval, 0); when first equals last only the out value is set.
		List bufferSegments = new ArrayList(stations.size());
		for (int it = 0; it < stations.size(); it++) {
			int outMinutes = TimeOffset.UNSET.minutes;
			int inMinutes = TimeOffset.UNSET.minutes;

			if (it == line.getFirstTime()) {
				outMinutes = line.getStopCount();
			} else if (it == line.getLastTime()) {
				inMinutes = line.getInterval();
			}

			bufferSegments.add(new IntTriple(outMinutes, inMinutes, 0));
		}
		return bufferSegments;
	}
}
