/*
 * Wires the traffic data layer into the app's value framework and answers two remote lookups. The
 * constructor creates thirteen converters, each given the shared TrafficRepository, and registers
 * them on the registry taken from the repository context, by model class, by record name or both.
 * Six of them also back record mappers created on that context, which findHandler later queries
 * through getMapper. findPoint and findCourses each send one call through the context's remote
 * client and return null when the response is not a success.
 */
package com.norsato.zuoche.traffic.data;

import app.value.AccessorRegistry;
import app.value.QualifiedName;
import app.value.ResolverFactory;

import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.CourseMode;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.LineInfo;
import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.traffic.Span;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.SearchResult;
import com.norsato.zuoche.traffic.SearchTicketMode;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.StationMode;
import com.norsato.zuoche.traffic.CourseMatch;
import com.norsato.zuoche.traffic.query.CourseQuery;
import com.norsato.zuoche.traffic.model.District;

import geo.GeoPoint;

import java.util.List;

class RemoteTrafficService implements CourseQuery {
    /**
     * Held for the object's lifetime: the two remote lookups and findHandler reach the context
     * through it.
     */
    final TrafficRepository repository;

    RemoteTrafficService(TrafficRepository repository) {
        this.repository = repository;

        final AccessorRegistry registry = repository.context.getEventBus();
        final ZcPlanSetConverter zpsc = new ZcPlanSetConverter(repository);
        // One ZcPlanSetConverter answers to two record names and has no class registration here.
        registry.registerName(zpsc, "ZcPlanSet");
        registry.registerName(zpsc, "Places");

        final ZcSegmentConverter zsc = new ZcSegmentConverter(repository);
        // Most converters are registered both by model class and by record name; CityInfoCodec
        // below gets only a class registration.
        registry.register(zsc, Leg.class);
        registry.registerName(zsc, "ZcSegment");

        final SegmentCodec sc = new SegmentCodec(repository);
        registry.register(sc, Span.class);
        registry.registerName(sc, "CourseRegularRoute");

        final StationConverter stationc = new StationConverter(repository);
        registry.register(stationc, Station.class);
        registry.registerName(stationc, "Station");
        // Besides registry lookup, Station's converter also backs a record mapper on the context,
        // as do PlanMode, SearchMode, SearchTicketMode, StationMode and CourseMode.
        this.repository.context.createRecordMapper(Station.class, stationc);

        final PoiSetCodec poiSetCodec = new PoiSetCodec(repository);
        registry.register(poiSetCodec, SearchResult.class);
        registry.registerName(poiSetCodec, "PoiMatchResult");

        final SubjectCodec subjectCodec = new SubjectCodec(repository);
        registry.register(subjectCodec, CourseMatch.class);
        registry.registerName(subjectCodec, "CourseMatch");

        final TrafficCourseVoConverter tracc = new TrafficCourseVoConverter(repository);
        registry.register(tracc, LineInfo.class);
        registry.registerName(tracc, "TrafficCourseVo");

        final CityInfoCodec cicc = new CityInfoCodec(repository);
        registry.register(cicc, District.class);

        final PlanModeCodec plancodec = new PlanModeCodec(repository);
        registry.register(plancodec, PlanMode.class);
        this.repository.context.createRecordMapper(PlanMode.class, plancodec);

        final SearchModeConverter smc = new SearchModeConverter(repository);
        registry.register(smc, SearchMode.class);
        this.repository.context.createRecordMapper(SearchMode.class, smc);

        final SearchTicketModeConverter stmc = new SearchTicketModeConverter(repository);
        registry.register(stmc, SearchTicketMode.class);
        this.repository.context.createRecordMapper(SearchTicketMode.class, stmc);

        final StationModeConverter smcc = new StationModeConverter(repository);
        registry.register(smcc, StationMode.class);
        this.repository.context.createRecordMapper(StationMode.class, smcc);

        final CourseModeCodec ccodec = new CourseModeCodec(repository);
        registry.register(ccodec, CourseMode.class);
        this.repository.context.createRecordMapper(CourseMode.class, ccodec);
    }

    @Override
    public ResolverFactory findHandler(Class type) {
        return repository.context.getMapper(type);
    }

    @Override
    public GeoPoint findPoint(QualifiedName qualifiedName, int key) {
        final RemoteClient client = repository.context.getRemoteService();
        // The qualified name goes out escaped as "id" and the int key as "type"; of the two remote
        // calls, only this one adds Option.UNNOTIFY.
        final Response response = client.invoke("getPoint", new Option[]{new Option("id", qualifiedName.getEscapedId()),
                new Option("type", key), Option.UNNOTIFY});
        if (response.isSuccess()) {
            // A successful result is cast to String and parsed with GeoPoint.valueOf; a result of
            // another type throws ClassCastException.
            return GeoPoint.valueOf((String) response.getResult());
        }
        // Failure yields null, not an exception, so callers must check for it.
        return null;
    }

    @Override
    public List findCourses(Course course, int start, int end) {
        final RemoteClient client = repository.context.getRemoteService();
        // The course key goes out escaped as "cid", with start and end passed through unchanged.
        final Response response = client.invoke("getRegularRoutes", new Option[]{new Option("cid", course.getKey().getEscapedId()),
                new Option("start", start), new Option("end", end)});
        if (response.isSuccess()) {
            // The result is cast to a raw List; element types are not checked here, and null again
            // means the response failed.
            return (List) response.getResult();
        }
        return null;
    }
}
