/*
 * A single route plan persisted through AbstractPersistent. It holds the start and end Poi, the
 * courses and stations passed through, per-segment counts, types, names and extras, plus summary,
 * distance, duration and fare values. getSubject builds the record key from the two Poi and picks
 * a plain or a city-prefixed form through isDirect, which reads the flags. The per-index getters
 * return fixed defaults for a missing list or an out-of-range index. getTotalDuration and
 * getSummary cache their first result, so later changes to counts, types or summaryHtml do not
 * alter the cached values.
 */
package com.norsato.traffic;

import app.cache.core.CodecUtil;

import app.store.LazyValueList;
import com.norsato.mobile.persistence.RemotePersistent;
import com.norsato.system.Record;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;
import java.util.List;

/**
 * 表示一条详细的行程
 *
 */
public class TrafficPlan extends AbstractPersistent implements RemotePersistent, Record {
	@Override
	public final void copyFrom(final Object obj) {
		final TrafficPlan p = (TrafficPlan) obj;
		if (p != null) {
			planTime = p.planTime;
			from = p.from;
			to = p.to;
		}
	}

	public TrafficPlan(final RouteService plan, final String stationId) {
		super(plan, stationId, false);
	}

	public final void setFrom(final Poi f) {
		from = f;
	}

	public final void setTo(final Poi t) {
		to = t;
	}

	public final void setMode(final int m) {
		mode = m;
	}

	public final void setSummaryHtml(final String html) {
		summaryHtml = html;
	}

	public final void setCourses(final List list) {
		courses = list;
	}

	public final void setStations(final List list) {
		stations = list;
	}

	public final void setPlanTime(final Date d) {
		planTime = d;
	}

	public final void setFlags(final int f) {
		flags2 = f;
	}

	public final int getFlags() {
		return flags2;
	}

	public final Poi getFrom() {
		return from;
	}

	public final Poi getTo() {
		return to;
	}

	public final int getMode() {
		return mode;
	}

	public final String getSummaryHtml() {
		return summaryHtml;
	}

	public final List getCourses() {
		return courses;
	}

	public final List getStations() {
		return stations;
	}

	@Override
	public final Date getRecordDate() {
		return planTime;
	}

	@Override
	public final String getRecordKey() {
		return getSubject();
	}
	public final String getSubject() {
		if (isDirect()) {
			// 直达线路主题为起点到终点
			final String fName = from.getDisplayName(), tName = to.getDisplayName();
			// Each end uses its display name, or its plain name when the display name is null or
			// empty, joined by an arrow; there is no further fallback.
			return (CodecUtil.isNullOrEmpty(fName) ? from.getName() : fName) + " → " + (CodecUtil.isNullOrEmpty(tName) ? to.getName() : tName);
		} else {
			// 换乘线路主题：带城市前缀，并去掉名称中第一个空格之前的部分
			final StringBuilder b = new StringBuilder();

			final Poi f = from, t = to;
			String fName = f.getDisplayName(), tName = t.getDisplayName();

			// In this branch each end falls back from the display name to the plain name and then
			// to "我的位置", so neither end is left empty.
			if (CodecUtil.isNullOrEmpty(fName)) {
				fName = f.getName();
				if (CodecUtil.isNullOrEmpty(fName)) {
					fName = "我的位置";
				}
			}

			if (CodecUtil.isNullOrEmpty(tName)) {
				tName = t.getName();
				if (CodecUtil.isNullOrEmpty(tName)) {
					tName = "我的位置";
				}
			}

			// 起点
			if (!f.isIdInRange() && !CodecUtil.isNullOrEmpty(f.getCity()) && !"全国".equals(f.getCity())) {
				b.append(f.getCity()).append('-');
			}
			// Only the text after the first space is kept, and a name without a space stays whole.
			int i = fName.indexOf(' ');
			fName = (-1 == i) ? fName : fName.substring(i + 1);
			b.append(fName);

			b.append(" → ");

			// 终点
			if (!t.isIdInRange() && !CodecUtil.isNullOrEmpty(t.getCity()) && !"全国".equals(t.getCity())) {
				b.append(t.getCity()).append('-');
			}
			i = tName.indexOf(' ');
			tName = (-1 == i) ? tName : tName.substring(i + 1);
			b.append(tName);

			return b.toString();
		}
	}

	/**
	 * 以当前时间作为线路方案的规划时间
	 */
	public final void stampPlanTime() {
		// After this, hasPlanTime reports true until clearPlanTime sets the time back to null.
		planTime = new Date();
		persistChanges();
	}

	public final void clearPlanTime() {
		planTime = null;
		persistChanges();
	}

	/**
	 * 当前线路是否曾被规划过？
	 */
	public final boolean hasPlanTime() {
		return planTime != null;
	}

	public final Date getLastUsed() {
		return lastUsed;
	}

	public final void setLastUsed(final Date t) {
		lastUsed = t;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(final Date t) {
		timestamp = t;
	}

	@Override
	public final boolean isStale() {
		return false;
	}

	@Override
	public final void refresh() {
		// The timestamp is set first; then changes are persisted and then flushed, in that order.
		timestamp = new Date();
		persistChanges();
		flushChanges();
	}

	public final String getSummary() {
		if (summary == null)
			summary = summaryHtml.replaceAll("</?\\w{1,4}>", "");
		return summary;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(final String t) {
		tag = t;
	}

	public final void setDistance(final int d) {
		distance = d;
	}

	public final int getDistance() {
		return distance;
	}

	public final void setDuration(final int d) {
		duration = d;
	}

	public final int getDuration() {
		return duration;
	}

	/**
	 * <p>返回线路方案中经过所有站点的关键字集合。</p>
	 * <p>如果站点集合实例是StringListView，
	 * 则直接返回所维护的字符串集合；否则填充个新的字符串集合返回。</p>
	 */
	public final String[] getStationNames() {
		// Works like CourseList.getStationNames, using the key of each Station. stations must be
		// set first, or size() fails on null.
		if (!(stations instanceof LazyValueList)) {
			final String[] keys = new String[stations.size()];
			for (int i = 0; i < keys.length; i++)
				keys[i] = ((Station) stations.get(i)).getKey().toString();
			return keys;
		} else {
			return ((LazyValueList) stations).getKeys();
		}
	}

	public final List getNames() {
		return names;
	}

	public final void setNames(List names) {
		this.names = names;
	}

	public final String getNameAt(int index) {
		// Returns "" instead of throwing for a missing list or an out-of-range index. getCountAt
		// and getTypeAt follow the same rule, with defaults of 0 and 2.
		return (names == null || index < 0 || index >= names.size()) ? "" : (String) names.get(index);
	}

	public final void setCounts(final List counts) {
		this.counts = counts;
	}

	public final void setTypes(final List types) {
		this.types = types;
	}

	public final int getCountAt(final int index) {
		return (counts == null || index < 0 || index >= counts.size()) ? 0 : ((Integer) counts.get(index)).intValue();
	}

	public final int getTypeAt(final int index) {
		return (types == null || index < 0 || index >= types.size()) ? 2 : ((Integer) types.get(index)).intValue();
	}

	public final List getCounts() {
		return counts;
	}

	public final List getTypes() {
		return types;
	}

	public final void setExtras(final List extras) {
		this.extras = extras;
	}

	public final List getExtras() {
		return extras;
	}

	/**
	 * 类型为0的各段正数值之和，首次计算后缓存
	 */
	public final int getTotalDuration() {
		// Adds each count whose type is 0 and whose value is positive. For example, counts [5, 3,
		// -1] with types [0, 1, 0] give 5. Indexes beyond the types list read as type 2 and are
		// skipped. counts must be non-null.
		if (-1 == cachedTotal) {
			int sum = 0;
			for (int i = 0; i < counts.size(); i++) {
				sum += ((0 == getTypeAt(i) && ((Integer) counts.get(i)).intValue() > 0))
						?
								((Integer) counts.get(i)).intValue()
						:
								0;
			}
			cachedTotal = sum;
		}
		return cachedTotal;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String r) {
		remark = r;
	}

	public final boolean isFlagged() {
		// True only when tag is "T" in either case; a null tag gives false.
		return "T".equalsIgnoreCase(tag);
	}

	public final boolean isDirect() {
		// Direct when no flag is set at all or when bit 12 is set, whatever the other bits; for
		// example, flags 4096 is direct and flags 1 is not.
		return this.flags2 == 0 || ((1 << 12) == (this.flags2 & (1 << 12)));
	}

	/** The fare in fen. */
	public final int getFare() {
		return fare;
	}

	public final void setFare(final int f) {
		fare = f;
	}

	public final int getTransferCount() {
		// One less than the number of courses, never negative: three courses give two transfers,
		// and zero or one course give zero. courses must be non-null.
		final int n = this.courses.size() - 1;
		return (n <= 0) ? 0 : n;
	}

	private List courses;

	private List stations;

	private Date planTime;

	private Date timestamp;

	private int mode;

	private Date lastUsed;

	private String summaryHtml;

	private String summary;

	private Poi from;

	private Poi to;

	private int flags2;

	private String remark;

	private String tag;

	private int distance;

	private int duration;

	private int fare;

	private List counts;

	private List types;

	private List names;

	private List extras;

	/**
	 * -1 marks the total as not yet computed; a computed sum is never negative, so it cannot be
	 * mistaken for the marker.
	 */
	private int cachedTotal = -1;
}
