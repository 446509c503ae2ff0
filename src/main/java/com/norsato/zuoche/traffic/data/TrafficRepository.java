/*
 * Keeps the traffic data of the app: favourite places, plans, courses, alarms and recent search
 * records, read from local SQLite-backed tables, plus searches answered by a remote client and
 * held for a while in a memory cache. Lookups by id qualify the id with QualifiedName and, when no
 * stored record exists or the stored one is flagged or deleted, hand back a new model bound to
 * modelFactory, so they do not return null. Search methods check the cache first, call the remote
 * operation, and cache only non-empty results for 5, 10 or 60 minutes. The three sync methods
 * collect local favourites, send add, delete and full id lists, then stamp, store or reset records
 * and save the sync time under a per-user config key. registerMappers installs the codecs and
 * mappers that the typed lookups and convertToModels depend on.
 */
package com.norsato.zuoche.traffic.data;

import com.norsato.tern.ext.AbstractPagedIterator;
import android.annotation.SuppressLint;
import android.content.Context;

import app.store.MemoryCache;
import geo.CityEntry;
import geo.Place;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.PagedIterator;
import app.value.QualifiedName;
import app.value.Resolver;
import app.value.ResolverFactory;
import app.value.Variant;
import app.cache.core.CodecUtil;
import app.serial.stream.ObjectNode;
import app.common.text.util.CacheKeyUtils;
import com.norsato.util.StringUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteTable;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.tern.ext.PersistentStore;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.CourseMode;
import com.norsato.zuoche.traffic.PlanCategory;
import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.PlaceRef;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.Route;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.SearchResult;
import com.norsato.zuoche.traffic.SearchTicketMode;
import com.norsato.zuoche.traffic.StationMode;
import com.norsato.zuoche.traffic.Transfer;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.query.CourseQuery;
import com.norsato.zuoche.ui.model.CityItem;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

public class TrafficRepository implements Plannable {
    /**
     * Shared source of table mappers, the remote client, the memory cache, system config and the
     * accessor registry; every method goes through it.
     */
    AppDataManager context;
    /**
     * A RemoteTrafficService built around this repository; it is passed to each new model created
     * on a lookup miss, and registerMappers casts it back to reach the repository.
     */
    CourseQuery modelFactory;
    /**
     * Cast to CityVisibility by the sync methods to find the current user whose plain id prefixes
     * the stored sync-time key, and by convertToModels to save a user.
     */
    SystemProvider systemService;

    public TrafficRepository(AppDataManager configManager) {
        this.context = configManager;
        // The service gets a reference to this repository before systemService is assigned, so it
        // must not need systemService while it is being built.
        this.modelFactory = new RemoteTrafficService(this);
        this.systemService = (SystemProvider) configManager.getService(SystemProvider.class);
    }

    /**
     * Reads every alarm row whose status is not 3 into memory, then keeps those whose group equals
     * id; a null or empty id matches nothing and yields an empty list, never null.
     */
    public List<Awoke> findAwokesByGroup(String id) {
        int i = 0;
        List<Awoke> awokes = new ArrayList<>();
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(Awoke.class)).query("status != 3");
        int __count = Integer.MAX_VALUE;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);

        // takeItems has already copied every row into the list, so the cursor can be closed before
        // the filtering loop.
        CursorList.closeQuietly(pagedItersRecords);
        List<Awoke> stored = records;
        int lens = stored.size();
        while (i < lens) {
            Awoke record = stored.get(i);
            if (!(record == null || CodecUtil.isNullOrEmpty(id) || !id.equals(record.getGroup()))) {
                awokes.add(record);
            }
            i++;
        }
        return awokes;
    }
    public Awoke getAwoke(String id) {
        // The raw id is qualified first, so both the store lookup and a newly built Awoke carry
        // the same qualified key.
        id = QualifiedName.qualifyWith(id, Awoke.class);
        Awoke r = (Awoke) ((PersistentStore) this.context.getMapper(Awoke.class)).get(id);
        // A missing or deleted alarm gives a new, unsaved Awoke instead of null, so callers can
        // always call methods on the result.
        if (r == null || r.isDelete()) {
            return new Awoke(this.modelFactory, id);
        }
        return r;
    }

    /**
     * Flags every unflagged course-mode record, newest first, and writes each one back;
     * getCourseMode then treats these records as absent.
     */
    public void saveCourseModes() {
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(CourseMode.class)).query("clear=0 ORDER BY timestamp DESC");
        int __count = Integer.MAX_VALUE;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        for (CourseMode item : (List<CourseMode>) records) {
            if (item != null) {
                // Each item is flagged before flush, so the flag is part of what gets written.
                item.markFlagged();
                item.refresh();
                item.flush();
            }
        }
    }

    public CourseMode getCourseMode(String k) {
        k = QualifiedName.qualifyWith(k, CourseMode.class);
        CourseMode r = (CourseMode) ((PersistentStore) this.context.getMapper(CourseMode.class)).get(k);
        // A flagged record counts as absent: the caller gets a fresh CourseMode with the qualified
        // key rather than the flagged one.
        if (r == null || r.isFlagged()) {
            return new CourseMode(this.modelFactory, k);
        }
        return r;
    }

    /**
     * Same flag-and-write pass as saveCourseModes, but it returns quietly when no PlanMode mapper
     * is registered instead of failing on the cast.
     */
    public void savePlanModes() {
        ResolverFactory real = this.context.getMapper(PlanMode.class);
        if (real == null) {
            return;
        }
        SqliteTable mapper = (SqliteTable) real;
        PagedIterator pagedItersRecords = mapper.query("clear=0 ORDER BY timestamp DESC");
        int __count = Integer.MAX_VALUE;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        for (PlanMode item : (List<PlanMode>) records) {
            if (item != null) {
                item.markFlagged();
                item.refresh();
                item.flush();
            }
        }
    }
    /**
     * Scans all favourite places and returns the first whose point prints exactly as location;
     * without a match it builds a new Poi keyed from location.
     */
    public Poi getPoiByPoint(String location) {
        PagedIterator pagedIter = queryFavorites(Poi.class);
        int __count = Integer.MAX_VALUE;
        List pois = AbstractPagedIterator.takeItems(pagedIter, __count);
        CursorList.closeQuietly(pagedIter);
        Poi sv = null;
        for (Poi p : (List<Poi>) pois) {
            if (p != null && p.getPoint() != null && p.getPoint().toString().equals(location)) {
                sv = p;
                break;
            }
        }
        // The key for the new Poi is the id part of location qualified with Poi; it is only used
        // when no favourite matched.
        location = QualifiedName.qualifyWith(QualifiedName.createForClass(location, Poi.class).getId(), Poi.class);
        if (sv != null) {
            return sv;
        }
        return new Poi(this.modelFactory, location);
    }

    /**
     * Same flag-and-write pass over station-mode records as saveCourseModes, which getStationMode
     * afterwards treats as absent.
     */
    public void saveStationModes() {
        PagedIterator personsPaged = ((SqliteTable) this.context.getMapper(StationMode.class)).query("clear=0 ORDER BY timestamp DESC");
        int __count = Integer.MAX_VALUE;
        List stationModes = AbstractPagedIterator.takeItems(personsPaged, __count);
        CursorList.closeQuietly(personsPaged);
        for (StationMode persistent : (List<StationMode>) stationModes) {
            if (persistent != null) {
                persistent.markFlagged();
                persistent.refresh();
                persistent.flush();
            }
        }
    }
    /**
     * Asks the remote "getLocateCity" operation for the city containing the given point; any
     * failed response gives null, so callers must check.
     */
    public CityEntry getLocateCity(String started) {
        Response r = this.context.getRemoteService().invoke("getLocateCity", new Option("point", started));
        if (r.isSuccess()) {
            return (CityEntry) r.getResult();
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    public List<Awoke> listUncreatedAwokes() {
        try {
            SqliteTable mapper = (SqliteTable) this.context.getMapper(Awoke.class);
            PagedIterator pagedItersRecords = mapper.query("create_status != 3");
            int __count = Integer.MAX_VALUE;
            List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
            CursorList.closeQuietly(pagedItersRecords);
            return (List<Awoke>) records;
        } catch (Exception e) {
            ZuocheApplication.LOG.error(e.toString());
            return null;
        }
    }
    /**
     * Remote station lookup by point with no caching; a failed call gives null.
     */
    public List findStationsByPoint(String location) {
        Response r = this.context.getRemoteService().invoke("stationsLocate", new Option("point", location));
        if (r.isSuccess()) {
            return (List) r.getResult();
        }
        return null;
    }

    /**
     * Returns at most 8 unflagged course modes, newest timestamp first.
     */
    public List<CourseMode> listRecentCourseModes() {
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(CourseMode.class)).query("clear=0 ORDER BY timestamp DESC");
        int __count = 8;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        return (List<CourseMode>) records;
    }

    /**
     * Unlike getCourseMode this resolves through the generic mapper with a QualifiedName, and a
     * new PlanMode is built from qn.getId() rather than the raw id.
     */
    public PlanMode getPlanMode(String id) {
        QualifiedName qn = QualifiedName.createForClass(id, PlanMode.class);
        PlanMode mode = (PlanMode) this.context.getMapper(PlanMode.class).resolve(qn);
        if (mode == null || mode.isFlagged()) {
            return new PlanMode(this.modelFactory, qn.getId());
        }
        return mode;
    }

    /**
     * At most 8 unflagged station modes, newest first.
     */
    public List<StationMode> listRecentStationModes() {
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(StationMode.class)).query("clear=0 ORDER BY timestamp DESC");
        int __count = 8;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        return (List<StationMode>) records;
    }

    /**
     * Turns a key or name into a Poi, preferring the stored record; null or empty input returns
     * null.
     */
    public Poi getPoiFromString(String nameOrKey) {
        Poi poi = null;
        String showName = null;
        if (!(nameOrKey == null || nameOrKey.length() == 0)) {
            QualifiedName qn = QualifiedName.valueOf(nameOrKey).withTypeOf(Poi.class);
            // Only the first '-' splits the suffix: "12-North-Gate" gives "North-Gate", while a
            // suffix with no '-' is used whole as the display name.
            String name = qn.getSuffix();
            // the display name follows the first '-'
            int index = name.indexOf(45);
            if (-1 != index) {
                showName = name.substring(index + 1);
            } else {
                showName = name;
            }
            try {
                // A resolve failure is logged and handled like a miss, so a lookup error still
                // yields a Poi.
                poi = (Poi) this.context.getMapper(Poi.class).resolve(qn);
            } catch (Exception e) {
                ZuocheApplication.LOG.error(e.toString());
            }
            if (poi == null) {
                // The new Poi is keyed from the original nameOrKey, not from the typed qn.
                poi = new Poi(this.modelFactory, nameOrKey);
            }
            // The name is only overwritten when the display name is non-empty and differs from the
            // current one, so an unchanged stored name is left alone.
            if (!(poi == null || CodecUtil.isNullOrEmpty(showName) || showName.equals(poi.getName()))) {
                poi.setName(showName);
            }
        }
        return poi;
    }

    /**
     * Reads back the time written by saveBusStationTime; a missing or empty config entry gives
     * null, otherwise CodecUtil.parseDate decodes the stored text.
     */
    public Date getBusStationTime() {
        BroadcastState item = this.context.getSysConfig("nowdate_busstation_time");
        if (item == null || CodecUtil.isNullOrEmpty(item.value)) {
            return null;
        }
        return CodecUtil.parseDate(item.value);
    }

    public StationMode getStationMode(String id) {
        id = QualifiedName.qualifyWith(id, StationMode.class);
        StationMode mode = (StationMode) ((PersistentStore) this.context.getMapper(StationMode.class)).get(id);
        if (mode == null || mode.isFlagged()) {
            return new StationMode(this.modelFactory, id);
        }
        return mode;
    }

    /**
     * Like listRecentCourseModes but returns up to 20 records, and null instead of failing when no
     * PlanMode mapper exists.
     */
    public List<PlanMode> listRecentPlanModes() {
        ResolverFactory debug = this.context.getMapper(PlanMode.class);
        if (debug == null) {
            return null;
        }
        SqliteTable mapper = (SqliteTable) debug;
        PagedIterator pagedItersRecords = mapper.query("clear=0 ORDER BY timestamp DESC");
        int __count = 20;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        return (List<PlanMode>) records;
    }

    /**
     * Same resolve-or-create rule as getPlanMode: a missing or flagged ticket search gives a new
     * model keyed by qn.getId().
     */
    public SearchTicketMode getSearchTicketMode(String id) {
        QualifiedName qn = QualifiedName.createForClass(id, SearchTicketMode.class);
        SearchTicketMode mode = (SearchTicketMode) this.context.getMapper(SearchTicketMode.class).resolve(qn);
        if (mode == null || mode.isFlagged()) {
            return new SearchTicketMode(this.modelFactory, qn.getId());
        }
        return mode;
    }

    /**
     * At most 8 unflagged ticket searches, newest first.
     */
    public List<SearchTicketMode> listRecentSearchTicketModes() {
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(SearchTicketMode.class)).query("clear=0 ORDER BY timestamp DESC");
        int __count = 8;
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        return (List<SearchTicketMode>) records;
    }

    /**
     * Cached course matches live under "CourseMatch:" plus the word; an empty cached list counts
     * as a miss, so empty answers are fetched again each time.
     */
    public List matchCourses(String word) {
        MemoryCache cachingPool = this.context.getConfigManager();
        List list = (List) cachingPool.get("CourseMatch:" + word);
        if (!StringUtils.isEmpty(list)) {
            return list;
        }
        // UNNOTIFY is passed with this lookup, as with matchStations and getObject.
        Response r = this.context.getRemoteService().invoke("courseMatch", new Option("word", word), Option.UNNOTIFY);
        if (r.isSuccess()) {
            list = (List) r.getResult();
            if (!StringUtils.isEmpty(list)) {
                // Only non-empty results are cached, for 300000 ms (5 minutes); an empty
                // successful result is still returned, and a failed call gives null.
                cachingPool.put(CacheKeyUtils.concat("CourseMatch:", word), list, 300000L);
            }
            return list;
        }
        return null;
    }

    public void saveBusStationTime() {
        // Stores the current time in the format getBusStationTime parses back.
        this.context.saveSysConfig("nowdate_busstation_time", CodecUtil.formatIsoBasic(new Date()));
    }
    /**
     * Same cache-then-remote pattern as matchCourses, under "StationMatch:" plus the word with a
     * 5-minute lifetime.
     */
    public List matchStations(String word) {
        MemoryCache cachingPool = this.context.getConfigManager();
        List list = (List) cachingPool.get("StationMatch:" + word);
        if (!StringUtils.isEmpty(list)) {
            return list;
        }
        Response r = this.context.getRemoteService().invoke("stationMatch", new Option("word", word), Option.UNNOTIFY);
        if (r.isSuccess()) {
            List fetched = (List) r.getResult();
            if (!StringUtils.isEmpty(fetched)) {
                cachingPool.put(CacheKeyUtils.concat("StationMatch:", word), fetched, 300000L);
            }
            return fetched;
        }
        return null;
    }
    @SuppressLint({"DefaultLocale"})
    public Date syncPlans() {
        PagedIterator pagedIter = ((SqliteTable) this.context.getMapper(ZcPlan.class)).query("NOT fav_date IS NULL or NOT sync_date IS NULL");
        List<ZcPlan> stores = new ArrayList<>();
        List<String> addIds = new ArrayList<>(pagedIter.getCount());
        List<String> deleteIds = new ArrayList<>();
        List<String> allIds = new ArrayList<>(pagedIter.getCount());
        int __count = Integer.MAX_VALUE;
        List persistents = AbstractPagedIterator.takeItems(pagedIter, __count);
        CursorList.closeQuietly(pagedIter);
        // Plan A with end time and no date goes into stores, allIds and addIds; plan B with a date
        // but no end time goes only into deleteIds; plan C with both goes into stores and allIds
        // only.
        for (ZcPlan s : (List<ZcPlan>) persistents) {
            if (s == null) {
                continue;
            }
            String eid = s.getKey().getEscapedId();
            if (s.getEndTime() != null) {
                stores.add(s);
                allIds.add(eid);
            }
            if (s.getEndTime() != null && s.getDate() == null) {
                addIds.add(eid);
            }
            if (s.getEndTime() == null && s.getDate() != null) {
                deleteIds.add(eid);
            }
        }
        // The three lists are sent together; the server reply is a list of plans to write locally.
        Response r = this.context.getRemoteService().invoke("favsPlanSync", new Option("add", addIds), new Option("delete", deleteIds), new Option("all", allIds));
        if (r.isSuccess()) {
            Date syncDate = new Date();
            List<ZcPlan> logs = (List) r.getResult();
            if (!StringUtils.isEmpty(logs)) {
                for (ZcPlan log : logs) {
                    if (log != null) {
                        // Plans the server returns without an end time are added to deleteIds so
                        // the delete loop below clears them along with the local deletions.
                        if (log.getEndTime() == null) {
                            deleteIds.add(log.getKey().getEscapedId());
                        } else {
                            log.setDate(syncDate);
                            log.markCreated();
                            log.flush();
                        }
                    }
                }
            }
            // Every local plan that still has an end time is stamped with the same syncDate,
            // including ones the server already knew.
            for (ZcPlan add : stores) {
                if (add != null) {
                    add.setDate(syncDate);
                    add.markCreated();
                    add.flush();
                }
            }
            // This loop runs last, so a plan that was both stamped above and listed for deletion
            // ends with its date cleared.
            for (String pid : deleteIds) {
                pid = QualifiedName.qualifyWith(pid, ZcPlan.class);
                ZcPlan e = (ZcPlan) ((PersistentStore) this.context.getMapper(ZcPlan.class)).get(pid);
                if (e != null) {
                    e.reopen();
                    e.setDate(null);
                    e.markCreated();
                    e.flush();
                }
            }
            // For user plain id "u1" the key is "u1zcplanplan_sync"; the simple class name is
            // lower-cased before the suffix is added.
            String key = ((CityVisibility) this.systemService).getCurrentUser().getKey().getPlainId() + ZcPlan.class.getSimpleName().toLowerCase() + "plan_sync";
            this.context.saveSysConfig(key, CodecUtil.formatIsoBasic(syncDate));
            return syncDate;
        }
        return null;
    }

    /**
     * Courses passing a station, cached for 600000 ms (10 minutes) under "coursesOfStation:" plus
     * the id; any non-null cached list, even empty, is returned as is.
     */
    public List getCoursesOfStation(String stid) {
        RemoteClient remote = this.context.getRemoteService();
        MemoryCache cachingPool = this.context.getConfigManager();
        String key = CacheKeyUtils.concat("coursesOfStation:", stid);
        List list = (List) cachingPool.get(key);
        if (list != null) {
            return list;
        }
        Response r = remote.invoke("coursesOfStation", new Option("stid", stid));
        if (r.isSuccess()) {
            list = (List) r.getResult();
            // An empty or failed remote result gives null rather than an empty list, and is not
            // cached.
            if (!StringUtils.isEmpty(list)) {
                cachingPool.put(key, list, 600000L);
                return list;
            }
        }
        return null;
    }

    @SuppressLint({"DefaultLocale"})
    public Date syncCourses() {
        PagedIterator pagedIter = ((SqliteTable) this.context.getMapper(Course.class)).query("NOT fav_date IS NULL or NOT sync_date IS NULL");
        List<Course> courses = new ArrayList<>(pagedIter.getCount());
        List<String> addIds = new ArrayList<>(pagedIter.getCount());
        List<String> deleteIds = new ArrayList<>();
        List<String> allIds = new ArrayList<>(pagedIter.getCount());
        int __count = Integer.MAX_VALUE;
        List persistents = AbstractPagedIterator.takeItems(pagedIter, __count);
        CursorList.closeQuietly(pagedIter);
        for (Course s : (List<Course>) persistents) {
            if (s == null) {
                continue;
            }
            if (s.getValidTime() != null) {
                courses.add(s);
                allIds.add(s.getKey().getEscapedId());
            }
            // A valid course with no start time has not been synced yet and is sent as an
            // addition; one with a start time but no valid time was removed locally and is sent as
            // a deletion.
            if (s.getValidTime() != null && s.getStartTime() == null) {
                addIds.add(s.getKey().getEscapedId());
            }
            if (s.getValidTime() == null && s.getStartTime() != null) {
                deleteIds.add(s.getKey().getEscapedId());
            }
        }
        Response r = this.context.getRemoteService().invoke("courseSync", new Option("add", addIds), new Option("delete", deleteIds), new Option("allids", allIds));
        if (r.isSuccess()) {
            Date syncDate = new Date();
            List<Course> logs = (List) r.getResult();
            if (!StringUtils.isEmpty(logs)) {
                for (Course log : logs) {
                    if (log != null) {
                        // Server-returned courses lacking a valid time join the local deletions;
                        // the rest are stamped with syncDate and written.
                        if (log.getValidTime() == null) {
                            deleteIds.add(log.getKey().getEscapedId());
                        } else {
                            log.setStartTime(syncDate);
                            log.refresh();
                            log.flush();
                        }
                    }
                }
            }
            for (Course add : courses) {
                if (add != null) {
                    add.setStartTime(syncDate);
                    add.refresh();
                    add.flush();
                }
            }
            for (String pid : deleteIds) {
                pid = QualifiedName.qualifyWith(pid, Course.class);
                Course e = (Course) ((PersistentStore) this.context.getMapper(Course.class)).get(pid);
                // A deleted course is marked invalid and its start time cleared, so it no longer
                // counts as synced.
                if (e != null) {
                    e.markInvalid();
                    e.setStartTime(null);
                    e.refresh();
                    e.flush();
                }
            }
            String key = ((CityVisibility) this.systemService).getCurrentUser().getKey().getPlainId() + Course.class.getSimpleName().toLowerCase() + "att_sync";
            this.context.saveSysConfig(key, CodecUtil.formatIsoBasic(syncDate));
            return syncDate;
        }
        return null;
    }

    /**
     * Registers the codecs with the accessor registry by class and, where given, by name, and
     * creates table mappers for Awoke, Course and ZcPlan (entity) and Poi (record); PlanCategory
     * gets no mapper. It returns false in every case.
     */
    public boolean registerMappers() {
        RemoteTrafficService r = (RemoteTrafficService) this.modelFactory;
        // r.repository is this same repository, reached through the service built in the
        // constructor.
        AccessorRegistry rg = r.repository.context.getEventBus();
        AwokeCodec awokeCodec = new AwokeCodec(r.repository);
        rg.register(awokeCodec, Awoke.class);
        r.repository.context.createEntityMapper(Awoke.class, awokeCodec);
        CategoryCodec categoryCodec = new CategoryCodec(r.repository);
        rg.register(categoryCodec, PlanCategory.class);
        // The names registered here are what convertToModels later looks up by metadata name.
        rg.registerName(categoryCodec, "CourseItem");
        PoiCodec poiCodec = new PoiCodec(r.repository);
        rg.register(poiCodec, Poi.class);
        rg.registerName(poiCodec, "Poi");
        r.repository.context.createRecordMapper(Poi.class, poiCodec);
        CourseCodec courseCodec = new CourseCodec(r.repository);
        rg.register(courseCodec, Course.class);
        rg.registerName(courseCodec, "TrafficCourse");
        r.repository.context.createEntityMapper(Course.class, courseCodec);
        ZcPlanConverter converter = new ZcPlanConverter(r.repository);
        rg.register(converter, ZcPlan.class);
        rg.registerName(converter, "ZcPlan");
        r.repository.context.createEntityMapper(ZcPlan.class, converter);
        return false;
    }

    /**
     * Looks up a transfer route, cached for 3600000 ms (one hour) under "zcplanset:" plus start,
     * code and type; start "A", code "B", type 0 gives "zcplanset:A,B,0".
     */
    public Route searchPlan(Transfer transfer) {
        CursorList.closeQuietly(queryFavorites(ZcPlan.class));
        MemoryCache cachingPool = this.context.getConfigManager();
        String key = CacheKeyUtils.builder("zcplanset:").append(transfer.getStart()).append(",").append(transfer.getCode()).append(",").append(transfer.getType()).toString();
        Route lines = (Route) cachingPool.get(key);
        // A cached route with no segments is treated as a miss and fetched again.
        if (lines == null || StringUtils.isEmpty(lines.getSegments())) {
            RemoteClient remote = this.context.getRemoteService();
            Option[] optionArr = new Option[3];
            optionArr[0] = new Option("s", transfer.getStart());
            optionArr[1] = new Option("d", transfer.getCode());
            optionArr[2] = new Option("opt", transfer.getType());
            Response r = remote.invoke("planSearch", optionArr);
            // On a failed call the method returns whatever was cached, which may be null or a
            // route without segments.
            if (r.isSuccess() && r.getResult() != null) {
                lines = (Route) r.getResult();
                if (!StringUtils.isEmpty(lines.getSegments())) {
                    cachingPool.put(key, lines, 3600000L);
                }
            }
        }
        return lines;
    }
    /**
     * isFlag true maps to mark 1 and false to 2, matching listSearchModes; the key is converted to
     * unicode hex to form the record id.
     */
    public SearchMode getSearchMode(boolean isFlag, String key) {
        int mark = isFlag ? 1 : 2;
        String hexKey = CodecUtil.toUnicodeHex(key);
        if (CodecUtil.isNullOrEmpty(key)) {
            return null;
        }
        QualifiedName qn = QualifiedName.createForClass(hexKey, SearchMode.class);
        SearchMode mode = (SearchMode) this.context.getMapper(SearchMode.class).resolve(qn);
        if (mode == null || mode.isFlagged()) {
            // A new SearchMode keeps the mark, so it will be found again by listSearchModes with
            // the same flag.
            return new SearchMode(this.modelFactory, qn.getId(), mark);
        }
        return mode;
    }
    @SuppressLint({"DefaultLocale"})
    public Date syncPois(Context ctx) {
        PagedIterator pagedIter = ((SqliteTable) this.context.getMapper(Poi.class)).query("NOT fav_date IS NULL or NOT sync_date IS NULL");
        List<Poi> addPois = new ArrayList<>(pagedIter.getCount());
        List<String> deleteIds = new ArrayList<>();
        List<String> allIds = new ArrayList<>(pagedIter.getCount());
        int __count = Integer.MAX_VALUE;
        List persistents = AbstractPagedIterator.takeItems(pagedIter, __count);
        CursorList.closeQuietly(pagedIter);
        for (Poi p : (List<Poi>) persistents) {
            if (p.getValidTime() != null) {
                allIds.add(p.getKey().getPlainId());
            }
            // The edit check divides both times by 5000 ms: start time 10000 and timestamp 14999
            // both give 2, so the place is not resent; a timestamp of 15000 gives 3 and it is.
            if (p.getValidTime() != null && p.getStartTime() == null) {
                addPois.add(p);
            } else if (!(p.getValidTime() == null || p.getStartTime() == null || p.getTimestamp() == null || p.getTimestamp().getTime() / 5000L <= p.getStartTime().getTime() / 5000L)) {
                // changed since the last sync, compared in 5-second steps
                addPois.add(p);
            }
            // A place with a start time but no valid time was unfavourited locally and is sent as
            // a deletion.
            if (p.getValidTime() == null && p.getStartTime() != null) {
                deleteIds.add(p.getKey().getPlainId());
            }
        }
        Response r = this.context.getRemoteService().invoke("syncPoi", new Option("add", addPois), new Option("delete", deleteIds), new Option("allids", allIds));
        if (r.isSuccess()) {
            Date syncDate = new Date();
            List<Poi> logs = (List) r.getResult();
            if (!StringUtils.isEmpty(logs)) {
                for (Poi log : logs) {
                    if (log != null) {
                        // Server-returned places without a valid time join the deletions; others
                        // have their point converted and are stamped with syncDate before being
                        // written.
                        if (log.getValidTime() == null) {
                            deleteIds.add(log.getKey().getPlainId());
                        } else {
                            log.setName(log.getName());
                            log.setPoint(convertCoordinate(log.getPoint(), ctx));
                            log.setStartTime(syncDate);
                            log.refresh();
                            log.flush();
                        }
                    }
                }
            }
            for (Poi add : addPois) {
                if (add != null) {
                    // Blank names are given a fixed default label before the place is stored.
                    if (CodecUtil.isNullOrEmpty(add.getName())) {
                        add.setName("\u81ea\u5b9a\u4e49");
                    } else {
                        add.setName(add.getName());
                    }
                    add.setName(add.getName());
                    // Points go through convertCoordinate before storing; already converted points
                    // come back unchanged.
                    add.setPoint(convertCoordinate(add.getPoint(), ctx));
                    add.setStartTime(syncDate);
                    add.refresh();
                    add.flush();
                }
            }
            for (String pid : deleteIds) {
                pid = QualifiedName.qualifyWith(pid, Poi.class);
                Poi e = (Poi) ((PersistentStore) this.context.getMapper(Poi.class)).get(pid);
                if (e != null) {
                    // Deleted places are marked invalid and lose their start time, the same reset
                    // syncCourses uses.
                    e.markInvalid();
                    e.setStartTime(null);
                    e.refresh();
                    e.flush();
                }
            }
            // The stored key for user "u1" is "u1poifav_sync".
            String key = ((CityVisibility) this.systemService).getCurrentUser().getKey().getPlainId() + Poi.class.getSimpleName().toLowerCase() + "fav_sync";
            this.context.saveSysConfig(key, CodecUtil.formatIsoBasic(syncDate));
            return syncDate;
        }
        return null;
    }
    /**
     * params must hold at least two elements: city then word; they are joined with no separator,
     * so "bj" and "park" give the cache key "PoiMatch:bjpark".
     */
    public SearchResult matchPois(String[] params) {
        String key = params[0] + params[1];
        MemoryCache cachingPool = this.context.getConfigManager();
        SearchResult cached = (SearchResult) cachingPool.get("PoiMatch:" + key);
        // A cached result with no POIs is a miss, so only useful answers short-circuit the remote
        // call.
        if (!(cached == null || StringUtils.isEmpty(cached.getPois()))) {
            return cached;
        }
        RemoteClient remote = this.context.getRemoteService();
        Option[] optionArr = new Option[2];
        optionArr[0] = new Option("city", params[0]);
        optionArr[1] = new Option("word", params[1]);
        Response r = remote.invoke("poiMatch", optionArr);
        if (!r.isSuccess()) {
            return null;
        }
        SearchResult rs = (SearchResult) r.getResult();
        // Non-empty results are cached for 5 minutes; a failed call returns null and leaves the
        // cache untouched.
        if (!StringUtils.isEmpty(rs.getPois())) {
            cachingPool.put(CacheKeyUtils.concat("PoiMatch:", key), rs, 300000L);
        }
        return rs;
    }
    /**
     * Fetches one object from the remote "get" operation by the escaped id of key, logging success
     * or failure; a failed call or null result gives null.
     */
    public Resolver getObject(String key) {
        String id = QualifiedName.valueOf(key).getEscapedId();
        Response r = this.context.getRemoteService().invoke("get", new Option("id", id), Option.UNNOTIFY);
        Resolver entry;
        if (!r.isSuccess() || r.result == null) {
            CodecUtil.log.warn("没能获取远程对象：" + key);
            entry = null;
        } else {
            entry = (Resolver) r.getResult();
            CodecUtil.log.info("获取远程对象：" + key);
        }
        return entry;
    }

    /**
     * Flags and writes each given search record; a null or empty list does nothing.
     */
    public void saveSearchModes(List modes) {
        if (!StringUtils.isEmpty(modes)) {
            for (SearchMode mode : (List<SearchMode>) modes) {
                if (mode != null) {
                    mode.markFlagged();
                    mode.refresh();
                    mode.flush();
                }
            }
        }
    }

    /**
     * At most 8 unflagged searches with mark 1 (isFlag true) or 2 (false), newest first.
     */
    public List<SearchMode> listSearchModes(boolean isFlag) {
        int mark = isFlag ? 1 : 2;
        int __count = 8;
        PagedIterator pagedItersRecords = ((SqliteTable) this.context.getMapper(SearchMode.class)).query("clear=0 and mark=" + mark + " ORDER BY timestamp DESC");
        List records = AbstractPagedIterator.takeItems(pagedItersRecords, __count);
        CursorList.closeQuietly(pagedItersRecords);
        return (List<SearchMode>) records;
    }

    /**
     * True only when every alarm is both a create action and opened; for an empty list the count 0
     * equals the size 0, so the result is true.
     */
    public boolean allOpened(List awokes) {
        int count = 0;
        for (Awoke a : (List<Awoke>) awokes) {
            if (a.isCreateAction() && a.isOpened()) {
                count++;
            }
        }
        return count == awokes.size();
    }
    /**
     * For each alarm: stop ringing, close the switch and apply the delete before refresh and flush
     * write the changed state; null elements are skipped.
     */
    public void saveAwokes(List awokes) {
        if (!StringUtils.isEmpty(awokes)) {
            for (Awoke awoke : (List<Awoke>) awokes) {
                if (awoke != null) {
                    awoke.stopRinging();
                    awoke.closeSwitch();
                    awoke.applyDelete();
                    awoke.refresh();
                    awoke.flush();
                }
            }
        }
    }
    /**
     * Cursor over favourited rows of cls, newest fav_date first, or null when the context or the
     * mapper is missing; the caller must close it.
     */
    public PagedIterator queryFavorites(Class cls) {
        if (this.context == null || this.context.getMapper(cls) == null) {
            return null;
        }
        return ((SqliteTable) this.context.getMapper(cls)).query(" NOT fav_date IS NULL ORDER BY fav_date DESC");
    }
    /**
     * Converts an array of Variant-wrapped ObjectNodes into models using the accessor registered
     * under each node's metadata name; a null, non-array or empty value gives an empty list.
     */
    List convertToModels(Object ruleVal) {
        if (ruleVal == null || !ruleVal.getClass().isArray()) {
            return Collections.emptyList();
        }
        Object[] values = (Object[]) ruleVal;
        if (values.length == 0) {
            return Collections.emptyList();
        }
        List<Object> dm = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++) {
            ObjectNode obj = (ObjectNode) ((Variant) values[i]).getObject();
            // Accessors are found by the names given in registerMappers, so a node type registered
            // only by class is not found here.
            Accessor p = this.context.getEventBus().findByName(obj.getMetadata().getName());
            if (p == null) {
                // no mapper yet: store the current (or system) user, then look it up again
                try {
                    CityVisibility cityVisibility = (CityVisibility) this.systemService;
                    ZuocheUser currentUser = cityVisibility.getCurrentUser();
                    if (currentUser == null || currentUser.isSystemUser()) {
                        ZuocheUser user = ((UserManager) this.context.getService(UserService.class)).getOrCreateSystemUser();
                        ((CityVisibility) this.systemService).saveUser(user);
                    } else {
                        ((CityVisibility) this.systemService).saveUser(currentUser);
                    }
                    // The retry rereads the node and looks up the accessor once more; if it is
                    // still missing, a NoSuchElementException carrying the node's metadata is
                    // thrown.
                    ObjectNode retried = (ObjectNode) ((Variant) values[i]).getObject();
                    p = this.context.getEventBus().findByName(obj.getMetadata().getName());
                    if (p == null) {
                        throw new NoSuchElementException("没有合适的映射器：" + obj.getMetadata());
                    }
                    dm.add(p.readValue(retried));
                    continue;
                } catch (Exception e) {
                    // Any failure during the retry, including the lookup miss above, is rethrown
                    // as NoSuchElementException, so callers see one exception type.
                    throw new NoSuchElementException("没有合适的映射器：" + obj.getMetadata());
                }
            }
            dm.add(p.readValue(obj));
        }
        return dm;
    }
    /**
     * Returns up to size favourite places, newest first, or all of them when size is zero or
     * negative; null when no Poi mapper exists.
     */
    public List<Poi> listFavPois(int size) {
        PagedIterator cursor = queryFavorites(Poi.class);
        if (cursor != null) {
            List pois;
            if (size > 0) {
                pois = AbstractPagedIterator.takeItems(cursor, size);
            } else {
                int __count = Integer.MAX_VALUE;
                pois = AbstractPagedIterator.takeItems(cursor, __count);
            }
            CursorList.closeQuietly(cursor);
            return (List<Poi>) pois;
        }
        return null;
    }
    /**
     * Course search cached for one hour under "trafficcourse:city,name,type"; an empty cached list
     * is a miss, and an empty or failed remote result gives null.
     */
    public List searchTrafficCourses(PlaceRef ref) {
        RemoteClient r = this.context.getRemoteService();
        MemoryCache cachingPool = this.context.getConfigManager();
        String key = CacheKeyUtils.builder("trafficcourse:").append(ref.city).append(",").append(ref.name).append(",").append(ref.type).toString();
        List list = (List) cachingPool.get(key);
        if (!StringUtils.isEmpty(list)) {
            return list;
        }
        Response res = r.invoke("searchcourse", new Option("city", ref.city), new Option("keyword", ref.name), new Option("type", ref.type));
        if (res.isSuccess()) {
            list = (List) res.getResult();
            if (!StringUtils.isEmpty(list)) {
                cachingPool.put(key, list, 3600000L);
                return list;
            }
        }
        return null;
    }
    /**
     * Station search cached for one hour under "station:city,name"; any non-null cached list, even
     * empty, is returned without a remote call.
     */
    public List searchStations(CityItem item) {
        MemoryCache cachingPool = this.context.getConfigManager();
        String key = CacheKeyUtils.builder("station:").append(item.getCity()).append(",").append(item.getName()).toString();
        List list = (List) cachingPool.get(key);
        RemoteClient r = this.context.getRemoteService();
        if (list != null) {
            return list;
        }
        Response res = r.invoke("searchStation", new Option("c", item.getCity()), new Option("key", item.getName()));
        if (res.isSuccess()) {
            list = (List) res.getResult();
            if (!StringUtils.isEmpty(list)) {
                cachingPool.put(key, list, 3600000L);
                return list;
            }
        }
        return null;
    }
    /**
     * Converts a GPS point into the coordinate system of the location library's converter, so
     * calling it again on its own result returns that result unchanged.
     */
    private Place convertCoordinate(Place point, Context cxt) {
        if (point == null) {
            return null;
        }
        CoordinateConverter converter = new CoordinateConverter(cxt);
        DPoint sourceLatLng;
        // accuracy 9998 marks a point that has already been converted
        int accuracy = point.getAccuracy();
        if (accuracy == 9998) {
            return point;
        }
        if (accuracy != 9998) {
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        // DPoint takes latitude then longitude, while Place.create below takes longitude then
        // latitude.
        sourceLatLng = new DPoint(point.lat, point.lng);
        try {
            converter.coord(sourceLatLng);
            sourceLatLng = converter.convert();
            return Place.create(sourceLatLng.getLongitude(), sourceLatLng.getLatitude(), 9998);
        } catch (Exception e) {
            e.printStackTrace();
            return point;
        }
    }
}
