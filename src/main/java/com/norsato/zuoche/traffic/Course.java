/*
 * Stores one transit course, such as a bus or subway run, with its ordered station list, start and
 * end stations, first and last times, type information and a validity time. getRoutes serves Span
 * routes between two station indexes from an in-memory cache and asks the CourseQuery provider
 * only on a miss, appending what it returns. markValid, markInvalid and setStartTime each end in
 * refresh, which stamps the timestamp and then flushes and persists. setStartTimeRaw, setValidTime
 * and copyFrom only assign fields.
 */
package com.norsato.zuoche.traffic;

import app.value.QualifiedName;
import app.cache.core.CodecUtil;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.system.SystemMarker;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 班次，比如公共汽车或者地铁班次。
 * </pre>
 */
public class Course extends AbstractPersistent implements SystemMarker {

	/**已经找到的路线 */
	ArrayList cachedRoutes = new ArrayList();

	short firstTime, lastTime;

	int startIndex;

	int endIndex;

	String startStation;

	int duration;

	String endStation;

	/** 班次的路径名称 */
	String pathName;

	String typeName;

	/**
	 * 班次的别名
	 */
	String alias;

	/** 标记有效的时间，为 null 表示无效 */
	private Date validTime;

	/** 班次的名称 */
	String name;

	Date startTime;

	/** 时间戳 */
	Date timestamp = new Date();

	String type;

	/** 班次的途经站台列表 */
	List stations;

	String city;

	/** 
	 * 获取两站点之间的路线。缓存中有匹配时返回匹配的路线，否则向提供者查找并加入缓存。
	 * 如果这两站点之间没有路线，则返回空集
	 * 
	 * @param ss 站点索引
	 * @param ee 站点索引
	 */
	public ArrayList getRoutes(int ss, int ee) {
		ArrayList list = new ArrayList();
		// Linear scan that collects every cached Span whose start and end both match exactly.
		for (int i = 0; i < cachedRoutes.size(); i++) {
			Span spn = (Span) cachedRoutes.get(i);
			if (spn.getStart() == ss && spn.getEnd() == ee) {
				list.add(spn);
			}
		}
		// The provider is consulted only when nothing matched. For example, the first getRoutes(2,
		// 5) queries and caches, and a second call is answered from the cache. An empty provider
		// result caches nothing, so the next call queries again; a null result gives an empty
		// list.
		if (list.size() == 0) {
			List roues = ((CourseQuery) getProvider()).findCourses(this, ss, ee);
			if (roues != null) {
				// The found routes go into both the cache and this call's result.
				cachedRoutes.addAll(roues);
				list.addAll(roues);
			}
		}
		return list;
	}

	public void refresh() {
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	public Course(CourseQuery sp, String ln) {
		super(sp, ln, false);
	}

	public String getAlias() {
		return alias;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object oo) {

		// Null and non-Course arguments are rejected before the identity check; otherwise equality
		// rests only on the keys' ids.
		if (oo == null) {
			return false;
		}
		if (!(oo instanceof Course)) {
			return false;
		}
		if (this == oo) {
			return true;
		}
		final Course gg = (Course) oo;
		return getKey().getId().equals(gg.getKey().getId());
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		// Unlike setStartTimeRaw, this stamps the timestamp and stores the change at once.
		refresh();
	}

	public String getStartStation() {
		return startStation;
	}

	/** 标记有效 */
	public void markValid() {
		validTime = new Date();
		refresh(); // 方法回溯进入 refresh()
	}

	/** 取得从0开始索引的站台，索引越界时结果为 null */
	public Station2 getStation(int y) {
		// The stations list must already be set. Indexes -1 and stations.size() both give null.
		if (y >= 0 && y < this.stations.size()) {
			return ((Station2) stations.get(y));
		}
		return null;
	}

	/** 标记无效 */
	public void markInvalid() {
		validTime = null;
		refresh();
	}

	public void setFirstTime(short min) {
		this.firstTime = min;
	}

	public void setLastTime(short min) {
		this.lastTime = min;
	}

	public void copyFrom(Course rhs) {
		// Only validTime and startTime are copied, and setStartTimeRaw is used so no refresh runs;
		// a null rhs changes nothing.
		if (rhs != null) {
			setValidTime(rhs.getValidTime());
			setStartTimeRaw(rhs.getStartTime());
		}
	}

	public String getName() {
		return name;
	}

	public String getPathName() {
		return pathName;
	}

	public int getDuration() {
		return duration;
	}

	public String getEndStation() {
		return endStation;
	}

	public String getFirstStationName() {
		List ll = getStations();
		// A null or empty station list gives "" instead of a name.
		if (ll != null && ll.size() > 0) {
			Station2 ss = (Station2) ll.get(0);
			return ss.getName();
		}
		return "";
	}

	public List getStations() {
		return stations;
	}

	public String getCity() {
		return city;
	}

	public short getFirstTime() {
		return firstTime;
	}

	public String getLastStationName() {
		List ll = getStations();
		if (ll != null && ll.size() > 0) {
			// The last element of the list is the final station.
			Station2 ss = (Station2) ll.get(ll.size() - 1);
			return ss.getName();
		}

		return "";
	}

	public short getLastTime() {
		return lastTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	/** 类型名称为空时按班次名称的前缀判断是否为地铁 */
	public String getType() {
		// With an empty typeName, a name starting with one of four rail prefixes (indexOf == 0)
		// gives "metro", so name must not be null here. With typeName exactly "地铁" the result is
		// also "metro". Every other case returns the stored type field.
		if (CodecUtil.isNullOrEmpty(typeName)) {
			String sName = name;
			if (sName.indexOf("地铁") == 0 || sName.indexOf("轻铁") == 0
					|| sName.indexOf("轻轨") == 0 || sName.indexOf("轨道交通") == 0) {
				return "metro";
			}
		} else if ("地铁".equals(this.typeName)) {
			return "metro";
		}
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	public boolean isValid() {
		// Valid means validTime is set; markInvalid clears it.
		return validTime != null;
	}

	public ArrayList getCachedRoutes() {
		// Returns the live cache, so callers' changes to it affect later getRoutes calls.
		return cachedRoutes;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setEndIndex(int end) {
		this.endIndex = end;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public void setStations(List stations) {
		this.stations = stations;
	}

	/** 设置开始时间，不刷新 */
	public void setStartTimeRaw(Date startTime) {
		this.startTime = startTime;
	}

	public void setStartIndex(int se) {
		this.startIndex = se;
	}

	public void setType(String tt) {
		this.type = tt;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int indexOfStation(String sname) {
		// The name is qualified with the Station type so it can be compared with each
		// Station2 id. The first matching index is returned, or -1 if none matches.
		final QualifiedName entry = QualifiedName.valueOf(sname).withTypeOf(
				Station.class);

		for (int i = 0; i < stations.size(); i++) {
			final Station2 ss = (Station2) stations.get(i);
			if (entry.equals(ss.id)) {
				return i;
			}
		}
		return -1;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

 
}
