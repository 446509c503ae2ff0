/*
 * Keeps the current user's traffic data (lines, stations, places, reminders, route plans and
 * search histories) by registering one Accessor per entity type with the DataSource, which uses
 * them to turn objects into table rows and server records and back. Lookups go through the
 * repository of each type, reached with store(), and paged query results are gathered by take,
 * which closes the cursor and drops nulls. The line search, plan search, nearby-station search and
 * place sync call the remote client, and what comes back is kept by calling flush on each returned
 * entity. The four reader classes registered under server record names only read: their writeValue
 * does nothing and their getMetadata returns null.
 */
package com.norsato.traffic.service;

import app.cache.core.CodecUtil;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.PagedIterator;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ResolverFactory;
import app.value.ScalarType;
import app.value.Variant;

import android.graphics.Bitmap;

import com.norsato.DataSource;
import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;
import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteStore;
import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.Response;
import app.serial.stream.ObjectNode;
import com.norsato.sns.service.SnsServiceImpl;
import com.norsato.system.UserStore;
import com.norsato.system.ZuocheUser;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseHistory;
import com.norsato.traffic.CourseQuery;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.PlaceKey;
import com.norsato.traffic.Poi;
import com.norsato.traffic.PoiHistory;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.TypedValue2;
import com.norsato.traffic.service2.RouteService;
import com.norsato.ui.app.Formatter;
import com.norsato.zuoche.system.BroadcastState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * G1 traffic data of the current user: courses and stations (fetched from the server when missing,
 * through RemoteStore), POIs, reminders, plans and the search histories, each in its table of the
 * user database. It is also the RouteService the entities call back.
 */
public final class TrafficRepositoryImpl implements TrafficRepository, RouteService {
	/**
	 * Every method reaches its repositories, entity registry, remote client and system config
	 * through this data source.
	 */
	final DataSource context;
	/**
	 * Set once when the repository is built; getLoadTime and getStartTime both return it.
	 */
	private final Date loadTime = new Date();
	/**
	 * Null until listAll, findByFilter or findCourses runs, then the time of the latest of those
	 * calls; getEndTime, getQueryTime and getRecordQuery all return it.
	 */
	private Date queryTime;
	private SnsServiceImpl hotspotHandler;

	/**
	 * Registration must come before any store(type) call, because store only finds repositories
	 * that were registered here.
	 */
	public TrafficRepositoryImpl(DataSource context) {
		this.context = context;
		// Course and Station take the remote branch of register (registerTableRepository); the
		// other six types take registerRepository.
		register(Course.class, new CourseAccessor(), true, "TrafficCourse");
		register(Station.class, new StationAccessor(), true, "Station");
		register(Poi.class, new PoiAccessor(), false, "Poi");
		register(Awoke.class, new AwokeAccessor(), false, null);
		register(TrafficPlan.class, new TrafficPlanAccessor(), false, null);
		register(TrafficPlanSet.class, new TrafficPlanSetAccessor(), false, null);
		register(CourseHistory.class, new CourseHistoryAccessor(), false, null);
		register(PoiHistory.class, new PoiHistoryAccessor(), false, null);
		// These four names map server records to read-only accessors that have no table of their
		// own.
		context.getEntityRegistry().registerName(new PlanSetReader(), "ZcPlanSet");
		context.getEntityRegistry().registerName(new PlanReader(), "ZcPlan");
		context.getEntityRegistry().registerName(new CourseIdReader(), "TrafficCourseVo");
		context.getEntityRegistry().registerName(new RunReader(), "CourseRegularRoute");
	}

	/**
	 * The remote flag only picks which DataSource method registers the repository. A null record
	 * name means no server record name is mapped to this accessor, so the type is read only from
	 * its table.
	 */
	private void register(Class type, Accessor accessor, boolean remote, String recordName) {
		if (remote) {
			context.registerTableRepository(type, accessor);
		} else {
			context.registerRepository(type, accessor);
		}
		if (recordName != null) {
			context.getEntityRegistry().registerName(accessor, recordName);
		}
	}

	public void setHotspotHandler(SnsServiceImpl hotspotHandler) {
		this.hotspotHandler = hotspotHandler;
	}

	/**
	 * Every query and lookup here goes through this method; hasTable shows that getRepository can
	 * return null for a class that was never registered.
	 */
	SqliteStore store(Class type) {
		return context.getRepository(type);
	}

	/**
	 * Copies the taken items before closing the iterator, so the list stays usable after the
	 * cursor is gone. The copy then loses every null, not just the first, so a row whose accessor
	 * returned null is dropped and the result can be shorter than max. For example, items [a,
	 * null, b] with max 3 give [a, b].
	 */
	private static List take(PagedIterator it, int max) {
		List list = AbstractPagedIterator.takeItems(it, max);
		List copy = new ArrayList(list);
		CursorList.closeQuietly(it);
		copy.removeAll(Collections.singleton(null));
		return copy;
	}

	// ---- RouteService

	public ResolverFactory findHandler(Class entityClass) {
		// Same lookup as store, returned as the ResolverFactory type the route service interface
		// asks for.
		return context.getRepository(entityClass);
	}

	/** The runs of the course between its two stops (their indexes), from the server's getRegularRoutes. */
	public List listStations(Course course, int first, int last) {
		// The course is sent by the plain id of its key, and the two stop indexes are sent boxed
		// as Integers.
		Response resp = context.getRemoteClient().invoke("getRegularRoutes", Param.of("cid", course.getKey().getPlainId()),
				Param.of("start", Integer.valueOf(first)), Param.of("end", Integer.valueOf(last)));
		// Null both on failure and on a result that is not a list, so callers must treat null
		// apart from an empty list.
		return resp.isSuccess() && resp.result instanceof List ? (List) resp.result : null;
	}

	public List listSegments(Course course, LineInfo lineInfo) {
		return null;
	}

	public List listCourses(Station station) {
		// Only the plain id is passed on; listCoursesOf builds the Station-qualified id itself.
		return listCoursesOf(station.getKey().getPlainId());
	}

	/** Keeps the position a course's rider gave for the station. */
	public void loadData(String examinerId, String stationId, GeoPoint point) {
		// Only a station the repository can return is changed; an unknown id does nothing. flush
		// writes the station with its new position.
		Station station = (Station) store(Station.class).get(stationId);
		if (station != null) {
			station.setGeoPosition(AccuratePoint.create(point.getLongitude(), point.getLatitude(), 1));
			station.flush();
		}
	}

	/** The direction of a course is its last station. */
	public String getCourseName(Course course) {
		// An empty last-station name becomes null, so callers get no direction rather than empty
		// text.
		String last = course.getLastStationName();
		return last.length() == 0 ? null : last;
	}

	/** The point of a POI or station, from the server. */
	public GeoPoint createLoader(QualifiedName name) {
		// The server is told both the plain id and the type of the name. The answer is parsed
		// through its toString, and the method gives null on failure or an empty result.
		Response resp = context.getRemoteClient().invoke("getPoint", Param.of("id", name.getPlainId()),
				Param.of("type", name.getType()), Param.UNNOTIFY);
		return resp.isSuccess() && resp.result != null ? GeoPoint.fromString(resp.result.toString()) : null;
	}

	// ---- TrafficRepository

	/** An image by its URL, downloaded once into the file cache. */
	public Bitmap loadImage(String url) {
		// The cache file name is the MD5 of the URL, so the same URL always maps to the same file,
		// and getBitmap then reads that file by name.
		String name = CodecUtil.md5Utf8(url);
		context.getRemoteClient().download(url, name, false);
		return context.getRequestFactory().getBitmap(name, null);
	}

	/** The course with this id; the server's copy when none is kept or it is stale. */
	public Course findCourse(String key) {
		// Delegates to the course repository's get; what happens on a miss depends on that
		// repository.
		return (Course) store(Course.class).get(key);
	}

	/** The kept courses that stop at the station. */
	public List listCoursesOf(String station) {
		// The station is rebuilt as a Station-qualified id and matched inside the stations column,
		// where CourseAccessor writes each stop's text joined by ';'. Kept stops are read back as
		// id followed by '!' and a name, so the '!' in the pattern keeps an id from matching a
		// longer one: a station with plain id 12 matches a stop for 12 followed by '!' but not one
		// for 123.
		String stop = QualifiedName.createForClass(QualifiedName.valueOf(station).getPlainId(), Station.class).getId();
		// Integer.MAX_VALUE as max means every matching row is taken.
		return take(store(Course.class).query("[stations] LIKE ?", new String[] { "%" + stop + "!%" }, null),
				Integer.MAX_VALUE);
	}

	/** The stations of the course, in order. */
	public List listStations(String line) {
		// A missing course, or one with no stop list, gives an empty list, never null.
		Course course = findCourse(line);
		List list = new ArrayList();
		if (course != null && course.getStations() != null) {
			for (Iterator i = course.getStations().iterator(); i.hasNext();) {
				Station s = ((CourseStop) i.next()).getStation();
				// Stops whose station does not resolve are skipped, so the list can be shorter
				// than the course's stop list.
				if (s != null) {
					list.add(s);
				}
			}
		}
		return list;
	}

	public Awoke findAwoke(String id) {
		return (Awoke) store(Awoke.class).get(id);
	}

	/** The POIs of the city named like the key's name. */
	public List findPlaces(PlaceKey pk) {
		// The name is wrapped in '%' for a contains match inside the city, and the rows are
		// ordered by name.
		return take(store(Poi.class).query("[city]=? AND [name] LIKE ?", new String[] { pk.city, "%" + pk.name + "%" },
				"[name]"), Integer.MAX_VALUE);
	}

	/** The kept POI at this point, or null. */
	public Poi findPoi(AccuratePoint pp) {
		// Matches the point's toString exactly; with max 1, take keeps at most the first row.
		List list = take(store(Poi.class).query("[point]=?", new String[] { pp.toString() }, null), 1);
		return list.isEmpty() ? null : (Poi) list.get(0);
	}

	/**
	 * The plans between the two places of the key: the kept ones, else the server's (planSearch,
	 * the key's count as its options), kept with their two ends; the search is remembered.
	 */
	public TrafficPlanSet findPlanSet(RouteKey key) {
		// Saved before any lookup, as "from;to", so a search that later fails is still remembered.
		context.saveSysConfig("last_search", key.fromName + ";" + key.toName);
		// The newest kept set for the same two ids comes first, and only that one is taken.
		List list = take(store(TrafficPlanSet.class).query("[from_id]=? AND [to_id]=?",
				new String[] { key.fromId, key.toId }, "[timestamp] DESC"), 1);
		if (!list.isEmpty()) {
			return (TrafficPlanSet) list.get(0);
		}
		// Reached only when nothing is kept; the key's count goes to the server as its opt
		// parameter.
		Response resp = context.getRemoteClient().invoke("planSearch", Param.of("s", key.fromId), Param.of("d", key.toId),
				Param.of("opt", Integer.valueOf(key.count)));
		// On failure or an answer of another type nothing is stored and null is returned.
		if (!resp.isSuccess() || !(resp.result instanceof TrafficPlanSet)) {
			return null;
		}
		TrafficPlanSet set = (TrafficPlanSet) resp.result;
		// Each end becomes a kept Poi keyed by the place id the server was asked about.
		set.setFrom(end(key.fromId, key.fromName, key.fromCode));
		set.setTo(end(key.toId, key.toName, key.toCode));
		set.setSeatCount(key.count);
		// Each plan gets the set's two ends before its flush, so its from_id and to_id columns
		// hold those POI ids and listBetween can find it later.
		for (Iterator i = set.getPlans().iterator(); i.hasNext();) {
			TrafficPlan plan = (TrafficPlan) i.next();
			plan.setFrom(set.getFrom());
			plan.setTo(set.getTo());
			plan.flush();
		}
		// Stamping the set with the current time makes the timestamp-descending lookup above pick
		// this set on the next search.
		set.setTimestamp(new Date());
		set.flush();
		return set;
	}

	/** The kept end of a plan search (its id is the place text the server was asked about). */
	private Poi end(String id, String name, String code) {
		// An existing kept POI is reused as it is; only a newly made one gets the given name and
		// the code as its custom name.
		Poi poi = poi(id);
		if (poi == null) {
			poi = new Poi(this, id);
			poi.setName(name);
			poi.setCustomName(code);
			poi.flush();
		}
		return poi;
	}

	public void deleteCourse(String courseId) {
		// Removes the course from its repository by its id.
		store(Course.class).evict(courseId);
	}

	/** The course input's live search ("city text"): the kept places of the city named like the text. */
	public List listHistory(String line) {
		// Expects "city text" and splits at the first space: "city park gate" gives city "city"
		// and text "park gate". Input with no space makes indexOf return -1, and substring(0, -1)
		// then throws StringIndexOutOfBoundsException.
		int i = line.indexOf(' ');
		return findPlaces(new PlaceKey(line.substring(0, i), line.substring(i + 1), 0));
	}

	/** The history entry of this search, created when new. */
	public CourseHistory findCourseHistory(String line) {
		// The id is the URL-encoded search text, so the same text always resolves to the same
		// entry. A new entry built here is returned without this method flushing it.
		CourseHistory h = (CourseHistory) store(CourseHistory.class).resolve(
				QualifiedName.createForClass(CodecUtil.urlEncode(line), CourseHistory.class));
		return h != null ? h : new CourseHistory(this, line);
	}

	private Date configDate(String id) {
		// No stored config gives null; otherwise the stored text is parsed as a date.
		BroadcastState state = context.loadSysConfig(id);
		return state == null ? null : CodecUtil.parseDate(state.value);
	}

	/** When the courses were last stored from the server. */
	public Date getSaveTime() {
		// Written by findByFilter after a successful nearby-station search.
		return configDate("traffic_save");
	}

	public Date getLoadTime() {
		return loadTime;
	}

	/** At most max kept items of the type. */
	public List listAll(Class cl, int max) {
		// Updates queryTime before reading, and passes max straight to takeItems through take.
		queryTime = new Date();
		return take(tableFor(cl), max);
	}

	public String getDbName() {
		// With no current user there is no database name, so null is returned.
		ZuocheUser user = ((UserStore) context.getService(UserStore.class)).getCurrentUser();
		return user == null ? null : DataSource.userDatabaseName(user);
	}

	public Date getSyncTime() {
		// Written by sync only when the server accepts the upload.
		return configDate("traffic_sync");
	}

	public Date getStartTime() {
		return loadTime;
	}

	public Date getEndTime() {
		return queryTime;
	}

	public Date getQueryTime() {
		return queryTime;
	}

	public Date getRecordQuery() {
		return queryTime;
	}

	public PagedIterator tableFor(Class t) {
		// Returned open over every kept item of the type; listAll and deleteAll close it through
		// take.
		return store(t).getIndex();
	}

	/** The reminders. */
	public PagedIterator getTable() {
		// The same full index as tableFor, for the reminder type.
		return store(Awoke.class).getIndex();
	}

	public String getUserId() {
		ZuocheUser user = ((UserStore) context.getService(UserStore.class)).getCurrentUser();
		return user == null ? null : user.getUserId();
	}

	/**
	 * The metro cities as "A;B" (its one caller, MetroActivity, reads it so): those the app knows,
	 * as TrafficUpdateThread updates them from the server. (It was the user's login name, which
	 * the metro screen took for its only city.)
	 */
	public String getUserName() {
		// Every city name is followed by ';', the last one too, so cities X and Y give "X;Y;", and
		// no metro cities gives an empty string.
		StringBuilder names = new StringBuilder();
		for (Iterator i = ((com.norsato.zuoche.system.account.CityVisibility) context.getApplication().getDataStore()
				.getService(com.norsato.zuoche.system.SystemProvider.class)).getMetroCities().iterator(); i.hasNext();) {
			names.append(((com.norsato.zuoche.traffic.model.District) i.next()).getName()).append(';');
		}
		return names.toString();
	}

	/** The stations near the point, from the server; each is kept. */
	public List findByFilter(GeoPoint poi) {
		// Set before the server call, so it changes even when the search fails.
		queryTime = new Date();
		Response resp = context.getRemoteClient().invoke("stationsLocate", Param.of("point", GeoPoint.format(poi)));
		if (!resp.isSuccess() || !(resp.result instanceof List)) {
			// Failure gives an empty list here, where listStations(Course, int, int) gives null.
			return Collections.emptyList();
		}
		List stations = (List) resp.result;
		// Each item of the answer is cast to Station and flushed, which keeps it.
		for (Iterator i = stations.iterator(); i.hasNext();) {
			((Station) i.next()).flush();
		}
		// The save time is recorded only after a successful answer.
		context.saveSysConfig("traffic_save", CodecUtil.formatDate(new Date()));
		return stations;
	}

	/** The kept plans from one POI id to the other. */
	public List listBetween(String fromId, String toId) {
		// Every kept plan between the two POI ids, newest first.
		return take(store(TrafficPlan.class).query("[from_id]=? AND [to_id]=?", new String[] { fromId, toId },
				"[timestamp] DESC"), Integer.MAX_VALUE);
	}

	/** The place searches of the city that start with the text, newest first. */
	public List listHistoryOf(String city, String text) {
		// Prefix match on the subject within the city, most recently used first.
		return take(store(PoiHistory.class).query("[city]=? AND [subject] LIKE ?", new String[] { city, text + "%" },
				"[access_time] DESC"), Integer.MAX_VALUE);
	}

	/** The history entry of this place search in the city, created when new. */
	public PoiHistory findPoiHistory(String subject, String city) {
		// Only the subject goes into the id, so the same subject in another city resolves to the
		// same entry.
		PoiHistory h = (PoiHistory) store(PoiHistory.class).resolve(
				QualifiedName.createForClass(CodecUtil.urlEncode(subject), PoiHistory.class));
		return h != null ? h : new PoiHistory(this, subject, city);
	}

	/** Sends the common places (those with a record date) to the server; the time of the sync, or null. */
	public Date sync() {
		// Only POIs with a record date are sent, each as a map whose keys match the POI table's
		// column names.
		List add = new ArrayList();
		for (Iterator i = listAll(Poi.class, -1).iterator(); i.hasNext();) {
			Poi p = (Poi) i.next();
			if (p.getRecordDate() != null) {
				java.util.Map m = new java.util.HashMap();
				m.put("id", p.getKey().getPlainId());
				m.put("name", p.getName());
				m.put("nick_name", p.getAlias());
				m.put("caption", p.getCustomName());
				m.put("point", p.getGeoPosition() == null ? null : p.getGeoPosition().toString());
				m.put("city", p.getCity());
				m.put("fav_date", p.getRecordDate());
				add.add(m);
			}
		}
		// When the server fails, null is returned and the stored sync time stays as it was.
		if (!context.getRemoteClient().invoke("syncPoi", Param.of("add", add)).isSuccess()) {
			return null;
		}
		Date now = new Date();
		context.saveSysConfig("traffic_sync", CodecUtil.formatDate(now));
		return now;
	}

	public boolean hasTable(Class schema) {
		return context.getRepository(schema) != null;
	}

	/** The chosen ones: courses that are online, everything else as tableFor. */
	public PagedIterator schemaFor(Class t) {
		// Courses are filtered to those whose active_time is neither null nor empty; any other
		// type gets its full index.
		return Course.class.equals(t) ? store(t).query("[active_time] IS NOT NULL AND [active_time]<>''", null,
				null) : tableFor(t);
	}

	public boolean hasRecord(Class t, String id) {
		// Matches on the plain id of the given id; the count is read before the cursor is closed.
		PagedIterator it = store(t).query("[id]=?", new String[] { QualifiedName.valueOf(id).getPlainId() }, null);
		boolean found = it.getCount() > 0;
		CursorList.closeQuietly(it);
		return found;
	}

	/** The line search answers line descriptors; each line is then taken whole through findCourse. */
	public List findCourses(CourseQuery query) {
		// Each descriptor in the answer is the cid string that CourseIdReader returns, and each is
		// resolved through findCourse. Ids that give no course are skipped. Failure gives null,
		// while a successful answer that is not a list gives an empty list.
		queryTime = new Date();
		Response resp = context.getRemoteClient().invoke("searchcourse", Param.of("city", query.city),
				Param.of("keyword", query.name));
		if (!resp.isSuccess()) {
			return null;
		}
		List courses = new ArrayList();
		if (resp.result instanceof List) {
			for (Iterator i = ((List) resp.result).iterator(); i.hasNext();) {
				Course c = findCourse((String) i.next());
				if (c != null) {
					courses.add(c);
				}
			}
		}
		return courses;
	}

	public void deleteAll(Class t) {
		// take gathers every item and closes the cursor before any eviction starts.
		for (Iterator i = take(tableFor(t), Integer.MAX_VALUE).iterator(); i.hasNext();) {
			store(t).evict(((AbstractPersistent) i.next()).getKey().getId());
		}
	}

	public String getRingName() {
		// The ring name is kept as raw config text; null when none was ever set.
		BroadcastState state = context.loadSysConfig("awoke_ring");
		return state == null ? null : state.value;
	}

	public void setRingName(String title) {
		context.saveSysConfig("awoke_ring", title);
	}

	// ---- readers and writers (columns named after the fields; the server's record names
	// where it answers the same thing)

	static String[] ids(Variant v) {
		// Accepts either an array, as server records give, or a ';'-joined string, as kept rows
		// hold. Array elements that are Variants give their string, others go through
		// String.valueOf. A null or empty string gives an empty array, and "a;b;" gives ["a",
		// "b"], since split drops trailing empty parts.
		Object o = v.getObject();
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			String[] r = new String[a.length];
			for (int i = 0; i < a.length; i++) {
				r[i] = a[i] instanceof Variant ? ((Variant) a[i]).getString() : String.valueOf(a[i]);
			}
			return r;
		}
		String s = v.getString();
		return CodecUtil.isNullOrEmpty(s) ? new String[0] : s.split(";");
	}

	/**
	 * The inverse of the string form that ids reads: ["a", "b"] gives "a;b", and a null array
	 * gives an empty string.
	 */
	static String join(String[] ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ids != null && i < ids.length; i++) {
			sb.append(i > 0 ? ";" : "").append(ids[i]);
		}
		return sb.toString();
	}

	/**
	 * An empty or null column reads as no point instead of being parsed.
	 */
	static AccuratePoint point(Variant v) {
		String s = v.getString();
		return CodecUtil.isNullOrEmpty(s) ? null : AccuratePoint.fromString2(s);
	}

	/**
	 * These three helpers build the text, date and 32-bit integer fields the accessors declare.
	 */
	private static Field2 text(String name) {
		return Field2.of(ScalarType.STRING, name);
	}

	private static Field2 date(String name) {
		return Field2.of(ScalarType.DATE, name);
	}

	private static Field2 number(String name) {
		return Field2.of(ScalarType.INT32, name);
	}

	final class CourseAccessor implements Accessor {
		public RecordType getMetadata() {
			// Several columns are named apart from the course properties they hold: company holds
			// the operator, depart_info the start station, first_time and last_time the start and
			// end indexes, full_time the duration in minutes, full_fare the price, att_date the
			// token time and active_time the session time.
			return RecordType.createFromClass(Course.class, Field2.STRING_ID, text("name"), text("company"),
					text("depart_info"), number("first_time"), number("last_time"), number("full_time"),
					number("full_fare"), number("frequency"), number("sequence"), text("stations"), text("metros"), text("color"),
					text("type"), text("type_name"), date("timestamp"), date("att_date"), date("active_time"),
					date("sync_date"), text("parent_key"));
		}

		public void writeValue(Object object, EntityType s) {
			Course c = (Course) object;
			s.setProperty("id", Variant.valueOf(c.getKey().getId()));
			s.setProperty("name", Variant.valueOf(c.getName()));
			s.setProperty("company", Variant.valueOf(c.getOperator()));
			s.setProperty("depart_info", Variant.valueOf(c.getStartStation()));
			// The indexes are cast to int here and back to short in readValue, so a stored value
			// outside the short range would wrap on reading.
			s.setProperty("first_time", Variant.valueOf((int) c.getStartIndex()));
			s.setProperty("last_time", Variant.valueOf((int) c.getEndIndex()));
			s.setProperty("full_time", Variant.valueOf(c.getDurationMinutes()));
			s.setProperty("full_fare", Variant.valueOf(c.getPrice()));
			s.setProperty("frequency", Variant.valueOf(c.getFrequency()));
			s.setProperty("sequence", Variant.valueOf(c.getSequence()));
			// A course with no stop list writes empty stations and metros columns.
			List stops = c.getStations() == null ? Collections.emptyList() : c.getStations();
			String[] refs = new String[stops.size()];
			for (int i = 0; i < refs.length; i++) {
				// Each stop is written as its toString; readValue accepts these with or without a
				// type prefix.
				refs[i] = stops.get(i).toString();
			}
			s.setProperty("stations", Variant.valueOf(join(refs)));
			StringBuilder metros = new StringBuilder();
			// One entry per stop, empty for a null note, so positions line up with the stations
			// column: notes [null, "L2"] give ";L2".
			for (int i = 0; i < refs.length; i++) {
				String note = ((CourseStop) stops.get(i)).getNote();
				metros.append(i > 0 ? ";" : "").append(note == null ? "" : note);
			}
			s.setProperty("metros", Variant.valueOf(metros.toString()));
			s.setProperty("color", Variant.valueOf(c.getColor()));
			s.setProperty("type", Variant.valueOf(c.getType()));
			s.setProperty("type_name", Variant.valueOf(c.getTypeName()));
			s.setProperty("timestamp", Variant.ofDate(c.getTimestamp()));
			s.setProperty("att_date", Variant.ofDate(c.getTokenTime()));
			// schemaFor treats a course as online exactly when this column is set.
			s.setProperty("active_time", Variant.ofDate(c.getSessionTime()));
			s.setProperty("sync_date", Variant.ofDate(c.getUpdated()));
			s.setProperty("parent_key", Variant.valueOf(c.getParentKey()));
		}

		/**
		 * Reads a kept row or the server's TrafficCourse, whose stations are "id!name"; a kept row
		 * holds the stops as "Station$id!name".
		 */
		public Object readValue(EntityType s) {
			Course c = new Course(TrafficRepositoryImpl.this, s.get("id").getString());
			c.setName(s.get("name").getString());
			c.setOperator(s.get("company").getString());
			c.setStartStation(s.get("depart_info").getString());
			c.setStartIndex((short) s.get("first_time").getInt());
			c.setEndIndex((short) s.get("last_time").getInt());
			c.setDurationMinutes(s.get("full_time").getInt());
			c.setPrice(s.get("full_fare").getInt());
			c.setFrequency(s.get("frequency").getInt());
			c.setSequence(s.get("sequence").getInt());
			// ids handles both the array of a server record and the ';'-joined text of a kept row.
			String[] stops = ids(s.get("stations"));
			// The other metro lines at each stop, ';' between stops
			String[] metros = CodecUtil.toString(s.get("metros").getString()).split(";", -1);
			List list = new ArrayList(stops.length);
			for (int i = 0; i < stops.length; i++) {
				// A stop that already carries a type before '$' is used as it is; any other stop
				// gets "Station$" in front, so "12!Main" becomes "Station$12!Main". A stop that
				// begins with '$' also gets the prefix, because the test needs an index above
				// zero.
				QualifiedName ref = QualifiedName.valueOf(stops[i].indexOf('$') > 0 ? stops[i] : "Station$" + stops[i]);
				CourseStop stop = new CourseStop(c, ref);
				// Stops beyond the end of the metros list get a null note.
				stop.setNote(i < metros.length ? metros[i] : null);
				list.add(stop);
			}
			c.setStations(list);
			c.setColor(s.get("color").getString());
			// The type column is read back with setKind, and att_date and active_time are read
			// into the access and active times.
			c.setKind(s.get("type").getString());
			c.setTypeName(s.get("type_name").getString());
			c.setTimestamp(s.get("timestamp").getDate());
			c.setAccessTime(s.get("att_date").getDate());
			c.setActiveTime(s.get("active_time").getDate());
			c.setUpdated(s.get("sync_date").getDate());
			c.setParentKey(s.get("parent_key").getString());
			return c;
		}
	}

	/** A line descriptor of the line search, read as its course id. */
	static final class CourseIdReader implements Accessor {
		/**
		 * The name field is declared, but only cid is read or written.
		 */
		public RecordType getMetadata() {
			return RecordType.createFromClass(String.class, text("cid"), text("name"));
		}

		public void writeValue(Object object, EntityType s) {
			s.setProperty("cid", Variant.valueOf((String) object));
		}

		public Object readValue(EntityType s) {
			return s.get("cid").getString();
		}
	}

	/**
	 * A run of a course between two of its stops (record CourseRegularRoute), as the coach screens read a
	 * LineInfo: the stops' indexes as its first and last, its leaving and arriving clocks (minutes of the
	 * day) as its stop count and interval, its fare (fen) as its one stop, where it is sold as its
	 * description.
	 */
	static final class RunReader implements Accessor {
		public RecordType getMetadata() {
			return null;
		}

		public void writeValue(Object object, EntityType s) {
		}

		/**
		 * Each field is read straight from the server record; no table holds runs.
		 */
		public Object readValue(EntityType s) {
			LineInfo run = new LineInfo();
			run.setFirstTime(s.get("start").getInt());
			run.setLastTime(s.get("end").getInt());
			run.setName(s.get("name").getString());
			run.setStopCount(s.get("leaveTime").getInt());
			run.setInterval(s.get("arriveTime").getInt());
			// A fare of zero or less gives no stops; a positive fare gives one entry with a fixed
			// label and the fare formatted as a price.
			int fare = s.get("fare").getInt();
			run.setStops(fare > 0 ? Collections.singletonList(new TypedValue2("全票", Formatter.formatPrice(fare), 0)) : null);
			run.setDescription(s.get("sell_url").getString());
			return run;
		}
	}

	/**
	 * Booleans are stored as 1 or 0, and a missing point is stored as a null text.
	 */
	static void writePoi(Poi p, EntityType s) {
		s.setProperty("id", Variant.valueOf(p.getKey().getId()));
		s.setProperty("name", Variant.valueOf(p.getName()));
		s.setProperty("nick_name", Variant.valueOf(p.getAlias()));
		s.setProperty("caption", Variant.valueOf(p.getCustomName()));
		s.setProperty("point", Variant.valueOf(p.getGeoPosition() == null ? null : p.getGeoPosition().toString()));
		s.setProperty("city", Variant.valueOf(p.getCity()));
		s.setProperty("visible", Variant.valueOf(p.isVisible() ? 1 : 0));
		s.setProperty("enabled", Variant.valueOf(p.isEnabled() ? 1 : 0));
		s.setProperty("fav_date", Variant.ofDate(p.getRecordDate()));
		s.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
		s.setProperty("sync_date", Variant.ofDate(p.getUpdated()));
	}

	/**
	 * A flag is true only when its column is exactly 1. fav_date is read back with setCreatedAt.
	 */
	static void readPoi(Poi p, EntityType s) {
		p.setName(s.get("name").getString());
		p.setAlias(s.get("nick_name").getString());
		p.setCustomName(s.get("caption").getString());
		p.setGeoPosition(point(s.get("point")));
		p.setCity(s.get("city").getString());
		p.setVisible(1 == s.get("visible").getInt());
		p.setEnabled(1 == s.get("enabled").getInt());
		p.setCreatedAt(s.get("fav_date").getDate());
		p.setTimestamp(s.get("timestamp").getDate());
		p.setUpdated(s.get("sync_date").getDate());
	}

	/**
	 * The eleven shared POI fields come first and any extra fields follow them, so
	 * StationAccessor's two extras give thirteen fields.
	 */
	static Field2[] poiFields(Class type, Field2... more) {
		Field2[] base = { Field2.STRING_ID, text("name"), text("nick_name"), text("caption"), text("point"), text("city"),
				number("visible"), number("enabled"), date("fav_date"), date("timestamp"), date("sync_date") };
		Field2[] all = new Field2[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	final class PoiAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(Poi.class, poiFields(Poi.class));
		}

		public void writeValue(Object object, EntityType s) {
			writePoi((Poi) object, s);
		}

		public Object readValue(EntityType s) {
			Poi p = new Poi(TrafficRepositoryImpl.this, s.get("id").getString());
			readPoi(p, s);
			return p;
		}
	}

	final class StationAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(Station.class, poiFields(Station.class, text("pinyin"),
					text("short_code")));
		}

		public void writeValue(Object object, EntityType s) {
			Station st = (Station) object;
			writePoi(st, s);
			s.setProperty("city", Variant.valueOf(st.getCity()));
			s.setProperty("pinyin", Variant.valueOf(st.getPinyin()));
			s.setProperty("short_code", Variant.valueOf(st.getShortCode()));
		}

		public Object readValue(EntityType s) {
			Station st = new Station(TrafficRepositoryImpl.this, s.get("id").getString());
			readPoi(st, s);
			// readPoi leaves a station hidden unless visible is 1; a row whose visible column is
			// empty as text is made visible instead.
			if (CodecUtil.isNullOrEmpty(s.get("visible").getString())) {
				st.setVisible(true);
			}
			st.setPinyin(s.get("pinyin").getString());
			st.setShortCode(s.get("short_code").getString());
			return st;
		}
	}

	final class AwokeAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(Awoke.class, Field2.STRING_ID, text("station_ids"), text("code"),
					number("status"), text("name"), text("remark"), text("city"), text("location"));
		}

		/**
		 * The location is stored through GeoPoint.format and read back with GeoPoint.fromString;
		 * no location stays null both ways.
		 */
		public void writeValue(Object object, EntityType s) {
			Awoke a = (Awoke) object;
			s.setProperty("id", Variant.valueOf(a.getKey().getId()));
			s.setProperty("station_ids", Variant.valueOf(a.getStationIds()));
			s.setProperty("code", Variant.valueOf(a.getCode()));
			s.setProperty("status", Variant.valueOf(a.getStatus()));
			s.setProperty("name", Variant.valueOf(a.getName()));
			s.setProperty("remark", Variant.valueOf(a.getRemark()));
			s.setProperty("city", Variant.valueOf(a.getCity()));
			s.setProperty("location", Variant.valueOf(a.getLocation() == null ? null : GeoPoint.format(a
					.getLocation())));
		}

		public Object readValue(EntityType s) {
			Awoke a = new Awoke(TrafficRepositoryImpl.this, s.get("id").getString());
			a.setStationIds(s.get("station_ids").getString());
			a.setCode(s.get("code").getString());
			a.setStatus(s.get("status").getInt());
			a.setName(s.get("name").getString());
			a.setRemark(s.get("remark").getString());
			a.setCity(s.get("city").getString());
			String loc = s.get("location").getString();
			a.setLocation(CodecUtil.isNullOrEmpty(loc) ? null : GeoPoint.fromString(loc));
			return a;
		}
	}

	final class TrafficPlanAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(TrafficPlan.class, Field2.STRING_ID, text("from_id"), text("to_id"),
					number("mode"), text("summary_html"), text("courses"), text("stations"), date("plan_time"),
					number("flags"), date("last_used"), date("timestamp"), text("remark"), text("tag"),
					number("distance"), number("duration"), number("fare"), text("types"), text("counts"), text("extras"));
		}

		public void writeValue(Object object, EntityType s) {
			TrafficPlan p = (TrafficPlan) object;
			// Types, counts and extras are each joined with ';'; readValue parses types and counts
			// back to integers and keeps extras as text.
			s.setProperty("types", Variant.valueOf(com.norsato.util.StringUtils.join(p.getTypes(), ";")));
			s.setProperty("counts", Variant.valueOf(com.norsato.util.StringUtils.join(p.getCounts(), ";")));
			s.setProperty("extras", Variant.valueOf(com.norsato.util.StringUtils.join(p.getExtras(), ";")));
			s.setProperty("id", Variant.valueOf(p.getKey().getId()));
			s.setProperty("from_id", Variant.valueOf(p.getFrom() == null ? null : p.getFrom().getKey().getId()));
			s.setProperty("to_id", Variant.valueOf(p.getTo() == null ? null : p.getTo().getKey().getId()));
			s.setProperty("mode", Variant.valueOf(p.getMode()));
			s.setProperty("summary_html", Variant.valueOf(p.getSummaryHtml()));
			// Courses are written as AbstractPersistent.join of the course list, or empty when it
			// is null, and resolved back through the repository manager.
			s.setProperty("courses", Variant.valueOf(p.getCourses() == null ? "" : AbstractPersistent.join(p
					.getCourses())));
			s.setProperty("stations", Variant.valueOf(join(p.getStationNames())));
			// plan_time is written from the record date and read back with setPlanTime.
			s.setProperty("plan_time", Variant.ofDate(p.getRecordDate()));
			s.setProperty("flags", Variant.valueOf(p.getFlags()));
			s.setProperty("last_used", Variant.ofDate(p.getLastUsed()));
			s.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
			s.setProperty("remark", Variant.valueOf(p.getRemark()));
			s.setProperty("tag", Variant.valueOf(p.getTag()));
			s.setProperty("distance", Variant.valueOf(p.getDistance()));
			s.setProperty("duration", Variant.valueOf(p.getDuration()));
			s.setProperty("fare", Variant.valueOf(p.getFare()));
		}

		public Object readValue(EntityType s) {
			TrafficPlan p = new TrafficPlan(TrafficRepositoryImpl.this, s.get("id").getString());
			// Both ends resolve through poi, so an empty id gives a null end.
			p.setFrom(poi(s.get("from_id").getString()));
			p.setTo(poi(s.get("to_id").getString()));
			p.setMode(s.get("mode").getInt());
			p.setSummaryHtml(s.get("summary_html").getString());
			p.setCourses(AbstractPersistent.resolveAll(ids(s.get("courses")), context.getRepositoryManager()));
			p.setStations(AbstractPersistent.resolveAll(ids(s.get("stations")), context.getRepositoryManager()));
			p.setPlanTime(s.get("plan_time").getDate());
			p.setFlags(s.get("flags").getInt());
			p.setLastUsed(s.get("last_used").getDate());
			p.setTimestamp(s.get("timestamp").getDate());
			p.setRemark(s.get("remark").getString());
			p.setTag(s.get("tag").getString());
			p.setDistance(s.get("distance").getInt());
			p.setDuration(s.get("duration").getInt());
			p.setFare(s.get("fare").getInt());
			p.setTypes(numbers(ids(s.get("types"))));
			p.setCounts(numbers(ids(s.get("counts"))));
			p.setExtras(Arrays.asList(ids(s.get("extras"))));
			return p;
		}

		/**
		 * An empty column gives an empty list, because ids returns no entries; "0;2" gives [0, 2].
		 * Integer.valueOf throws NumberFormatException on a non-numeric entry.
		 */
		private List numbers(String[] texts) {
			List list = new ArrayList();
			for (int i = 0; i < texts.length; i++) {
				list.add(Integer.valueOf(texts[i]));
			}
			return list;
		}
	}

	/**
	 * A null or empty id gives null; otherwise the entity the context returns for the id is cast
	 * to Poi.
	 */
	Poi poi(String id) {
		return CodecUtil.isNullOrEmpty(id) ? null : (Poi) context.getEntity(id);
	}

	final class TrafficPlanSetAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(TrafficPlanSet.class, Field2.STRING_ID, text("from_id"),
					text("to_id"), text("from_ids"), text("to_ids"), text("plans"), date("timestamp"),
					date("updated_at"), number("hidden"), number("pinned"), number("seat_count"));
		}

		public void writeValue(Object object, EntityType s) {
			TrafficPlanSet p = (TrafficPlanSet) object;
			s.setProperty("id", Variant.valueOf(p.getKey().getId()));
			s.setProperty("from_id", Variant.valueOf(p.getFrom() == null ? null : p.getFrom().getKey().getId()));
			s.setProperty("to_id", Variant.valueOf(p.getTo() == null ? null : p.getTo().getKey().getId()));
			// The candidate id lists are joined with ';' and read back through ids.
			s.setProperty("from_ids", Variant.valueOf(join(p.getFromIds())));
			s.setProperty("to_ids", Variant.valueOf(join(p.getToIds())));
			s.setProperty("plans", Variant.valueOf(p.getPlans() == null ? "" : AbstractPersistent.join(p.getPlans())));
			s.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
			s.setProperty("updated_at", Variant.ofDate(p.getTokenTime()));
			// Hidden and pinned are stored as 1 or 0 and read back as true only for 1.
			s.setProperty("hidden", Variant.valueOf(p.isHidden() ? 1 : 0));
			s.setProperty("pinned", Variant.valueOf(p.isPinned() ? 1 : 0));
			s.setProperty("seat_count", Variant.valueOf(p.getSeatCount()));
		}

		public Object readValue(EntityType s) {
			TrafficPlanSet p = new TrafficPlanSet(TrafficRepositoryImpl.this, s.get("id").getString());
			p.setFrom(poi(s.get("from_id").getString()));
			p.setTo(poi(s.get("to_id").getString()));
			p.setFromIds(ids(s.get("from_ids")));
			p.setToIds(ids(s.get("to_ids")));
			p.setPlans(AbstractPersistent.resolveAll(ids(s.get("plans")), context.getRepositoryManager()));
			p.setTimestamp(s.get("timestamp").getDate());
			p.setUpdatedAt(s.get("updated_at").getDate());
			p.setHidden(1 == s.get("hidden").getInt());
			p.setPinned(1 == s.get("pinned").getInt());
			p.setSeatCount(s.get("seat_count").getInt());
			return p;
		}
	}

	/**
	 * The server's answer to planSearch (record ZcPlanSet): its plans; the start and destination
	 * candidates (stations near each end) only when no plan was found, for the user to pick.
	 */
	final class PlanSetReader implements Accessor {
		public RecordType getMetadata() {
			return null;
		}

		public void writeValue(Object object, EntityType s) {
		}

		/**
		 * The id comes straight from the server record.
		 */
		public Object readValue(EntityType s) {
			TrafficPlanSet set = new TrafficPlanSet(TrafficRepositoryImpl.this, s.get("id").getString());
			List plans = new ArrayList();
			Object o = s.get("plans").getObject();
			// Each array element is a Variant holding the node of one plan; a plans value that is
			// not an array leaves the set with no plans.
			if (o instanceof Object[]) {
				// A new PlanReader is made for each plan; the readers share no state.
				for (Object v : (Object[]) o) {
					ObjectNode node = (ObjectNode) ((Variant) v).getObject();
					plans.add(new PlanReader().readValue(node));
				}
			}
			set.setPlans(plans);
			// The start and destination candidates are read only when the plan list is empty.
			if (plans.isEmpty()) {
				set.setFromIds(ids(s.get("starts")));
				set.setToIds(ids(s.get("dests")));
			}
			// The start counts as confirmed only when obscured_start is 0.
			set.setStartConfirmed(0 == s.get("obscured_start").getInt());
			return set;
		}
	}

	/**
	 * One plan of planSearch (record ZcPlan): its text, time and fare; its tag (which the plan
	 * screens read: empty for no detail, "T" for walk maps) "T" for a plan with a walk, else "F";
	 * from its segments (JSON) the walk before each ride and after the last (types 0 walk, 2 none;
	 * counts the metres), the mode of the first ride (4: walk only), the lines ridden and, per ride,
	 * the boarding and alighting stations, fetched as kept courses and stations and named in the
	 * extras.
	 */
	final class PlanReader implements Accessor {
		public RecordType getMetadata() {
			return null;
		}

		public void writeValue(Object object, EntityType s) {
		}

		public Object readValue(EntityType s) {
			String id = s.get("id").getString();
			TrafficPlan p = new TrafficPlan(TrafficRepositoryImpl.this, id);
			p.setSummaryHtml(s.get("content").getString());
			p.setRemark(s.get("long_content").getString());
			p.setFlags(s.get("flag").getInt()); // 4096 a plan in a city, 8192 between cities
			p.setDuration(s.get("time").getInt());
			p.setFare(s.get("fare").getInt());
			List courses = new ArrayList(), stations = new ArrayList(), counts = new ArrayList();
			List types = new ArrayList(), extras = new ArrayList();
			// Mode stays 4 when no ride segment is found. The walk counter resets to -1 after each
			// ride, so a ride with no walk before it is marked type 2 with a count of 0.
			int mode = 4, distance = 0, walk = -1; // the metres walked since the last ride; -1 none
			try {
				org.json.JSONArray segments = new org.json.JSONArray(s.get("segments").getString());
				// Trace for walk 300 m, a mode 1 ride from A to B, walk 200 m, walk 100 m. The
				// distance is 600. The first walk sets walk to 300. The ride adds type 0 and count
				// 300, resets walk, adds the references of A and B to extras and sets mode to 1.
				// The two later walks bring walk to 300. After the loop the tail adds type 0 and
				// count 300, so types are [0, 0], counts [300, 300] and the tag is "T".
				for (int i = 0; i < segments.length(); i++) {
					org.json.JSONObject seg = segments.getJSONObject(i);
					distance += seg.optInt("distance");
					if (seg.optInt("mode") == 0) {
						// Math.max turns the -1 marker into 0 before adding, so walks in a row add
						// up.
						walk = Math.max(walk, 0) + seg.optInt("distance");
						continue;
					}
					types.add(Integer.valueOf(walk < 0 ? 2 : 0));
					counts.add(Integer.valueOf(Math.max(walk, 0)));
					walk = -1;
					extras.add(stationRef(seg.optString("start")));
					extras.add(stationRef(seg.optString("dest")));
					// Only the first ride sets the mode; later rides keep it.
					if (mode == 4) {
						mode = seg.optInt("mode");
					}
					// A missing courseList defaults to "[]", so that ride adds no courses.
					org.json.JSONArray lines = new org.json.JSONArray(seg.optString("courseList", "[]"));
					for (int j = 0; j < lines.length(); j++) {
						addEntity(courses, lines.getJSONObject(j).optString("cid"), Course.class);
					}
					addEntity(stations, seg.optString("start"), Station.class);
					addEntity(stations, seg.optString("dest"), Station.class);
				}
			} catch (org.json.JSONException e) {
				// no segments: the plan keeps its text alone
			}
			// Runs after the loop finishes or a JSONException stops it, so types and counts always
			// hold one more entry than the rides handled: the walk after the last ride.
			types.add(Integer.valueOf(walk < 0 ? 2 : 0));
			counts.add(Integer.valueOf(Math.max(walk, 0)));
			// The tag is "T" when any walk was recorded before a ride or after the last one.
			p.setTag(types.contains(Integer.valueOf(0)) ? "T" : "F");
			p.setMode(mode);
			p.setDistance(distance);
			p.setCourses(courses);
			p.setStations(stations);
			p.setCounts(counts);
			p.setTypes(types);
			p.setExtras(extras);
			return p;
		}

		/** An "id!name" station reference as the station's name with its name ("Station$id!name"). */
		private String stationRef(String ref) {
			// Without '!' the id is just qualified as a Station. With it, the part before '!'
			// becomes the id and the part after becomes the name, under the simple name of Station
			// as type, so "12!Main" gives id 12 and name Main.
			int i = ref.indexOf('!');
			return i < 0 ? QualifiedName.createForClass(ref, Station.class).toString()
					: QualifiedName.create(ref.substring(0, i), QualifiedName.simpleNameOf(Station.class), ref.substring(i + 1)).toString();
		}

		/** The entity of an "id!name" reference, fetched from the server when not kept. */
		private void addEntity(List list, String ref, Class type) {
			// Any name after '!' is dropped before the lookup, and a reference that gives no
			// entity is not added.
			int i = ref.indexOf('!');
			Object e = context.getEntity(QualifiedName.createForClass(i < 0 ? ref : ref.substring(0, i), type).getId());
			if (e != null) {
				list.add(e);
			}
		}
	}

	final class CourseHistoryAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(CourseHistory.class, Field2.STRING_ID, text("subject"),
					date("timestamp"));
		}

		public void writeValue(Object object, EntityType s) {
			// The subject column holds the entry's token value, and timestamp holds its token
			// time.
			CourseHistory h = (CourseHistory) object;
			s.setProperty("id", Variant.valueOf(h.getKey().getId()));
			s.setProperty("subject", Variant.valueOf(h.getTokenValue()));
			s.setProperty("timestamp", Variant.ofDate(h.getTokenTime()));
		}

		public Object readValue(EntityType s) {
			// The row's id is passed first, unlike the repository-first constructor that
			// findCourseHistory uses for new entries.
			CourseHistory h = new CourseHistory(s.get("id").getString(), TrafficRepositoryImpl.this);
			h.setSubject(s.get("subject").getString());
			h.setTimestamp(s.get("timestamp").getDate());
			return h;
		}
	}

	final class PoiHistoryAccessor implements Accessor {
		public RecordType getMetadata() {
			return RecordType.createFromClass(PoiHistory.class, Field2.STRING_ID, text("subject"), text("city"),
					date("access_time"));
		}

		public void writeValue(Object object, EntityType s) {
			// subject holds the token value, and access_time holds the token time; city is a
			// column here but not part of the id.
			PoiHistory h = (PoiHistory) object;
			s.setProperty("id", Variant.valueOf(h.getKey().getId()));
			s.setProperty("subject", Variant.valueOf(h.getTokenValue()));
			s.setProperty("city", Variant.valueOf(h.getCity()));
			s.setProperty("access_time", Variant.ofDate(h.getTokenTime()));
		}

		public Object readValue(EntityType s) {
			// The id comes first, unlike the repository-first constructor that findPoiHistory uses
			// for new entries.
			PoiHistory h = new PoiHistory(s.get("id").getString(), TrafficRepositoryImpl.this);
			h.setSubject(s.get("subject").getString());
			h.setCity(s.get("city").getString());
			h.setAccessTime(s.get("access_time").getDate());
			return h;
		}
	}
}
