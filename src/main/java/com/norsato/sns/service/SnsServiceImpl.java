/*
 * Implements SnsService by pairing four registered local repositories with remote calls. Tables
 * registers a store and a name for each entity type, and it also serves as the BitmapLoader handed
 * to every entity the adapters rebuild. The two list methods read up to 32 cached rows newest
 * first and send the newest cached date to the server as last. They save each item the server
 * returns and place those items ahead of the cached ones. pullHotspots first returns any hotspot
 * queued by setPendingHotspot; otherwise it sends the last saved hotspot id, a city, and the ids
 * and points of the selected courses.
 */
package com.norsato.sns.service;

import app.cache.core.CodecUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norsato.DataSource;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;
import com.norsato.mobile.persistence.SqliteStore;
import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.RemoteCaller;
import com.norsato.mobile.remote.Response;
import com.norsato.sns.Comment;
import com.norsato.sns.CourseComment;
import com.norsato.sns.Hotspot;
import com.norsato.sns.Interesting;
import com.norsato.sns.SnsService;
import com.norsato.sns.image.BitmapLoader;
import com.norsato.system.UserStore;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.Field2;
import app.value.ResolverFactory;
import app.value.PagedIterator;
import app.value.RecordType;
import app.value.EntityType;
import app.value.QualifiedName;
import app.value.ScalarType;
import app.value.Variant;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.Course;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficRepository;
import com.norsato.util.CoordinateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SnsServiceImpl implements SnsService {
	/**
	 * Optional; while it is null, collectPoints and collectCourseIds send empty lists. It is set
	 * after construction through setCourses.
	 */
	private TrafficRepository courses;
	DataSource context;
	Tables tables;
	private UserStore systemService;

	/**
	 * context must be assigned before new Tables(), because Tables' field initializers and its
	 * constructor both read it.
	 */
	public SnsServiceImpl(final DataSource context) {
		this.context = context;
		this.systemService = (UserStore) this.context
				.getService(UserStore.class);
		this.tables = new Tables();
	}

	public final void setCourses(TrafficRepository session) {
		this.courses = session;
	}

	/**
	 * Registers one repository per entity type, each with its adapter, then names each type in the
	 * entity registry. Every adapter passes this object into the entities it builds, and
	 * Comment.loadAvatar and Interesting.loadImage cast it back to BitmapLoader.
	 */
	final class Tables implements BitmapLoader {
		/**
		 * Java runs these initializers before the constructor body, so every repository is
		 * registered before its class is looked up and named below.
		 */
		private SqliteStore commentTable = context.registerRepository(Comment.class,
				new CommentAdapter());
		final SqliteStore courseCommentTable = context.registerRepository(
				CourseComment.class, new CourseCommentAdapter());
		final SqliteStore interestingTable = context.registerRepository(
				Interesting.class, new InterestingAdapter());
		final SqliteStore hotspotTable = context.registerRepository(Hotspot.class,
				new HotspotAdapter());

		Tables() {
			AccessorRegistry entityRegistry = context.getEntityRegistry();
			entityRegistry.registerName(entityRegistry.find(Comment.class),
					"Comment");
			entityRegistry.registerName(
					entityRegistry.find(Interesting.class), "Interesting");
			entityRegistry.registerName(entityRegistry.find(Hotspot.class),
					"Hotspot");
			entityRegistry.registerName(
					entityRegistry.find(CourseComment.class),
					"CourseComment");
		}

		@Override
		public final ResolverFactory findHandler(Class clazz) {
			return context.getRepository(clazz);
		}

		@Override
		public final Bitmap loadBitmap(String id) {
			// Fetches the bitmap by id from the request factory, passing null Options.
			return context.getRequestFactory().getBitmap(id,
					(BitmapFactory.Options) null);
		}
	}

	/**
	 * Maps Interesting to six columns; has_image is stored as INT32, 1 for true and 0 for false.
	 */
	final class InterestingAdapter implements Accessor {
		/**
		 * readValue reads owner.tables at call time. Storing tables here would not work, because
		 * these adapters are created inside Tables' initializers, before this.tables has been
		 * assigned.
		 */
		private SnsServiceImpl owner = SnsServiceImpl.this;

		@Override
		public final RecordType getMetadata() {
			return RecordType.createFromClass(Interesting.class, Field2.STRING_ID,
					Field2.of(ScalarType.STRING, "author"),
					Field2.of(ScalarType.STRING, "content"),
					Field2.of(ScalarType.STRING, "topic"),
					Field2.of(ScalarType.DATE, "appear_date"),
					Field2.of(ScalarType.INT32, "has_image"));
		}

		@Override
		public final void writeValue(Object object, EntityType scope) {
			Interesting obj = (Interesting) object;
			scope.setProperty("id", Variant.valueOf(obj.getKey().getId()));
			scope.setProperty("author", Variant.valueOf(obj.getAuthor()));
			scope.setProperty("content", Variant.valueOf(obj.getContent()));
			scope.setProperty("topic", Variant.valueOf(obj.getTopic()));
			scope.setProperty("appear_date", Variant.ofDate(obj.getAppearDate()));
			scope.setProperty("has_image",
					Variant.valueOf(obj.getHasImage() ? 1 : 0));
		}

		@Override
		public final Object readValue(EntityType scope) {
			Interesting interesting = new Interesting(owner.tables, scope.get(
					"id").getString());
			interesting
					.setAppearDate(scope.get("appear_date").getDate());
			interesting.setAuthor(scope.get("author").getString());
			interesting.setContent(scope.get("content").getString());
			interesting.setTopic(scope.get("topic").getString());
			// Any nonzero value reads as true, so 1 gives true and 0 gives false.
			interesting.setHasImage(scope.get("has_image").getInt() == 0 ? false
					: true);
			return interesting;
		}
	}

	/**
	 * Uses the same columns as InterestingAdapter, except that timestamp takes the place of
	 * has_image.
	 */
	final class CommentAdapter implements Accessor {
		private SnsServiceImpl owner = SnsServiceImpl.this;

		@Override
		public final RecordType getMetadata() {
			return RecordType.createFromClass(Comment.class, Field2.STRING_ID,
					Field2.of(ScalarType.STRING, "author"),
					Field2.of(ScalarType.STRING, "content"),
					Field2.of(ScalarType.STRING, "topic"),
					Field2.of(ScalarType.DATE, "appear_date"),
					Field2.of(ScalarType.DATE, "timestamp"));
		}

		@Override
		public final void writeValue(Object object, EntityType scope) {
			Comment obj = (Comment) object;
			scope.setProperty("id", Variant.valueOf(obj.getKey().getId()));
			scope.setProperty("author", Variant.valueOf(obj.getAuthor()));
			scope.setProperty("content", Variant.valueOf(obj.getContent()));
			scope.setProperty("topic", Variant.valueOf(obj.getTopic()));
			scope.setProperty("appear_date", Variant.ofDate(obj.getAppearDate()));
			scope.setProperty("timestamp", Variant.ofDate(obj.getTimestamp()));
		}

		@Override
		public final Object readValue(EntityType scope) {
			Comment comment = new Comment(owner.tables, scope.get("id")
					.getString());
			comment.setAppearDate(scope.get("appear_date").getDate());
			comment.setAuthor(scope.get("author").getString());
			comment.setContent(scope.get("content").getString());
			comment.setTopic(scope.get("topic").getString());
			comment.setTimestamp(scope.get("timestamp").getDate());
			return comment;
		}
	}

	final class HotspotAdapter implements Accessor {
		private SnsServiceImpl owner = SnsServiceImpl.this;

		@Override
		public final RecordType getMetadata() {
			return RecordType.createFromClass(Hotspot.class, Field2.STRING_ID,
					Field2.of(ScalarType.STRING, "subject"),
					Field2.of(ScalarType.STRING, "content"),
					Field2.of(ScalarType.DATE, "iss_date"),
					Field2.of(ScalarType.INT32, "readed"),
					Field2.of(ScalarType.STRING, "source"),
					Field2.of(ScalarType.DATE, "end_date"),
					Field2.of(ScalarType.DATE, "timestamp"));
		}

		@Override
		public final void writeValue(Object object, EntityType scope) {
			Hotspot obj = (Hotspot) object;
			scope.setProperty("id", Variant.valueOf(obj.getKey().getId()));
			scope.setProperty("subject", Variant.valueOf(obj.getSubject()));
			scope.setProperty("content", Variant.valueOf(obj.getContent()));
			scope.setProperty("iss_date", Variant.ofDate(obj.getIssueDate()));
			scope.setProperty("readed", Variant.valueOf(obj.getReaded() ? 1 : 0));
			scope.setProperty("source", Variant.valueOf(obj.getSource()));
			scope.setProperty("end_date", Variant.ofDate(obj.getEndDate()));
			scope.setProperty("timestamp", Variant.ofDate(obj.getTimestamp()));
		}

		@Override
		public final Object readValue(EntityType scope) {
			Hotspot obj = new Hotspot(owner.tables, scope.get("id").getString());
			obj.setSubject(scope.get("subject").getString());
			obj.setContent(scope.get("content").getString());
			obj.setIssueDate(scope.get("iss_date").getDate());
			// Only exactly 1 reads as true, whereas has_image accepts any nonzero value. setReaded
			// also calls persistChanges on the entity while it is being built.
			obj.setReaded(scope.get("readed").getInt() == 1);
			obj.setSource(scope.get("source").getString());
			obj.setEndDate(scope.get("end_date").getDate());
			obj.setTimestamp(scope.get("timestamp").getDate());
			return obj;
		}
	}

	/**
	 * Maps CourseComment to ten columns; the create date lives in the column named create_time,
	 * which listCourseComments sorts on.
	 */
	final class CourseCommentAdapter implements Accessor {
		private SnsServiceImpl owner = SnsServiceImpl.this;

		@Override
		public final RecordType getMetadata() {
			return RecordType.createFromClass(CourseComment.class, Field2.STRING_ID,
					Field2.of(ScalarType.STRING, "author"),
					Field2.of(ScalarType.STRING, "content"),
					Field2.of(ScalarType.STRING, "course_id"),
					Field2.of(ScalarType.INT32, "environment"),
					Field2.of(ScalarType.INT32, "service"),
					Field2.of(ScalarType.STRING, "coach_name"),
					Field2.of(ScalarType.DATE, "create_time"),
					Field2.of(ScalarType.DATE, "take_date"),
					Field2.of(ScalarType.DATE, "timestamp"));
		}

		@Override
		public final void writeValue(Object object, EntityType scope) {
			CourseComment obj = (CourseComment) object;
			scope.setProperty("id", Variant.valueOf(obj.getKey().getId()));
			scope.setProperty("author", Variant.valueOf(obj.getAuthor()));
			scope.setProperty("content", Variant.valueOf(obj.getContent()));
			scope.setProperty("course_id", Variant.valueOf(obj.getCourseId()));
			scope.setProperty("environment", Variant.valueOf(obj.getEnvironment()));
			scope.setProperty("service", Variant.valueOf(obj.getService()));
			scope.setProperty("coach_name", Variant.valueOf(obj.getCoachName()));
			scope.setProperty("create_time", Variant.ofDate(obj.getCreateDate()));
			scope.setProperty("take_date", Variant.ofDate(obj.getTakeDate()));
			scope.setProperty("timestamp", Variant.ofDate(obj.getTimestamp()));
		}

		@Override
		public final Object readValue(EntityType scope) {
			CourseComment courseComment = new CourseComment(
					owner.tables, scope.get("id").getString());
			courseComment.setAuthor(scope.get("author").getString());
			courseComment.setCoachName(scope.get("coach_name").getString());
			courseComment.setContent(scope.get("content").getString());
			// Reads course_id through QualifiedName.createForClass with Course and keeps its
			// getId(), the same form that listCourseComments filters course_id on.
			courseComment.setCourseId(QualifiedName.createForClass(scope.get("course_id")
					.getString(), Course.class).getId());
			courseComment.setCreateDate(scope.get("create_time").getDate());
			courseComment.setEnvironment(scope.get("environment").getInt());
			courseComment.setService(scope.get("service").getInt());
			courseComment.setTakeDate(scope.get("take_date").getDate());
			courseComment.setTimestamp(scope.get("timestamp").getDate());
			return courseComment;
		}
	}

	@Override
	public final boolean addCourseComment(Course course, String coachName,
			int environment, int service, Date takeDate, String content,
			boolean notify) {
		QualifiedName courseId = course.getKey();
		// Sends the course's plain id as cid and notify as feedback 1 or 0. It returns only
		// whether the remote call succeeded; nothing is written to the local table here.
		return context
				.getRemoteClient()
				.invoke("addCourseComment", Param.of("cid", courseId.getPlainId()),
						Param.of("coachName", coachName),
						Param.of("environment", Integer.valueOf(environment)),
						Param.of("service", Integer.valueOf(service)),
						Param.of("takeDate", takeDate),
						Param.of("content", content),
						Param.of("feedback", Integer.valueOf(notify ? 1 : 0))).isSuccess();
	}

	@Override
	public final List listCourseComments(Course course, String coachName) {
		QualifiedName identity = course.getKey();

		List comments = new ArrayList();

		// Builds the filter: course_id equals the course id, optionally coach_name too, newest
		// create_time first. Only coachName has its quotes doubled, so a'b becomes 'a''b'.
		StringBuilder search = new StringBuilder();
		search.append("[course_id] = '").append(identity.getId());
		// A null or empty coachName drops the coach clause. The quote that begins the ORDER BY
		// segment then closes whichever value was appended last.
		if (!CodecUtil.isNullOrEmpty(coachName)) {
			search.append("' AND [coach_name] = '").append(
					String.valueOf(coachName).replace("'", "''"));
		}
		search.append("' ORDER BY [create_time] DESC");

		PagedIterator iterator = tables.courseCommentTable
				.getIndexByName(search.toString());
		// Takes at most 32 cached rows, newest first.
		List list = AbstractPagedIterator.takeItems(iterator, 32);

		// The first row is the newest, so its create date is sent as last; it stays null when
		// nothing is cached.
		Date date = null;
		if (list.size() > 0) {
			CourseComment comment = (CourseComment) list.get(0);
			date = comment.getCreateDate();
		}

		Response response = context.getRemoteClient().invoke(
				"searchCourseComment", Param.of("cid", identity.getPlainId()),
				Param.of("coachName", coachName), Param.of("last", date));
		// A failed response, or one with no result, leaves only the cached rows in the returned
		// list. Otherwise server items come first, followed by the cached ones.
		if (response.isSuccess() && response.result != null) {
			List loadeds = (List) response.result;
			for (Iterator i = loadeds.iterator(); i.hasNext();) {
				CourseComment comment = (CourseComment) i.next();
				// Downloads the author's avatar under the author id. touch then stamps and
				// persists the review before flush, so it is in the local table on the next call.
				context.getRemoteClient().download(comment.getAuthor(),
						comment.getAuthorId(), true);
				comment.touch();
				comment.flush();
				comments.add(comment);
			}
		}
		comments.addAll(list);
		return comments;
	}

	@Override
	public final boolean addInteresting(String topic, String content,
			byte[] bytes) {
		// Sends topic, text and raw image bytes in one call; the result is only the call's success
		// flag.
		return context.getRemoteClient().invoke("addInteresting",
				Param.of("topic", topic), Param.of("content", content),
				Param.of("image", bytes)).isSuccess();
	}

	@Override
	public final List listInteresting(String topic) {
		List comments = new ArrayList();

		// Only the topic is quote-escaped. String.valueOf turns a null topic into the text null,
		// so the filter then reads topic='null'.
		PagedIterator iterator = tables.interestingTable
				.getIndexByName("topic='"
						+ String.valueOf(topic).replace("'", "''")
						+ "' ORDER BY appear_date DESC");
		List locals = AbstractPagedIterator.takeItems(iterator, 32);
		// The first local row is the newest, so its appear date is sent as last; it is null when
		// the topic has no cached rows.
		Date date = null;
		if (locals.size() > 0) {
			Interesting interesting = (Interesting) locals.get(0);
			date = interesting.getAppearDate();
		}

		Response response = context.getRemoteClient().invoke(
				"searchInteresting", Param.of("topic", topic),
				Param.of("last", date));
		if (response.isSuccess() && response.result != null) {
			List list = (List) response.result;
			for (Iterator i = list.iterator(); i.hasNext();) {
				Interesting interesting = (Interesting) i.next();
				// touch runs first. has_image is then replaced by download's result, so a failed
				// image fetch saves the comment as imageless. flush comes after the image and
				// avatar downloads, so it writes the updated flag.
				interesting.touch();
				if (interesting.getHasImage()) {
					interesting.setHasImage(context.getRemoteClient().download(
							interesting.getKey().getId(),
							interesting.getKey().getId(), true));
				}
				context.getRemoteClient().download(interesting.getAuthor(),
						interesting.getAuthorId(), true);
				interesting.flush();
				comments.add(interesting);
			}
		}
		// Fetched comments come first and cached ones follow; failed calls return only the cached
		// rows.
		comments.addAll(locals);
		return comments;
	}

	@Override
	public final PagedIterator queryHotspots() {
		// Inserts today's formatted date into the filter and compares end_date against it. Rows
		// with no end_date are excluded, and the rest come newest issue date first.
		String today = CodecUtil.formatDate(new Date());
		StringBuilder search = new StringBuilder();
		search.append("NOT end_date IS NULL AND end_date > ").append(today);
		search.append(" ORDER BY iss_date DESC");
		return context.getRepository(Hotspot.class).getIndexByName(
				search.toString());
	}

	@Override
	public final void deleteHotspots(List hotspotIdentities) {
		// Every element must be a QualifiedName; only its id part is evicted from the hotspot
		// table.
		for (Iterator i = hotspotIdentities.iterator(); i.hasNext();) {
			QualifiedName id = (QualifiedName) i.next();
			tables.hotspotTable.evict(id.getId());
		}
	}

	@Override
	public final int countUnreadHotspots() {
		// Uses the same unexpired filter as queryHotspots plus readed = 0, with no ordering
		// because only the count is read.
		String today = CodecUtil.formatDate(new Date());
		StringBuilder search = new StringBuilder();
		search.append("NOT end_date IS NULL AND end_date > ").append(today);
		search.append(" AND readed = 0");

		SqliteStore session = context.getRepository(Hotspot.class);
		return session.getIndexByName(search.toString()).getCount();
	}

	/**
	 * 查询系统热点
	 */
	@Override
	public final List pullHotspots() {
		// A hotspot queued by setPendingHotspot is returned alone and cleared, with no remote
		// call, so the following call goes to the server.
		if (pendingHotspot != null) {
			final List hotspots = Collections.singletonList(pendingHotspot);
			pendingHotspot = null;
			return hotspots;
		}

		// latest_hotspot holds the plain id saved after the previous successful pull; when the
		// config is missing, last is sent as null.
		BroadcastState latestValue = context
				.loadSysConfig("latest_hotspot");
		final String last = latestValue != null ? latestValue.value : null;
		final String[] users = systemService.getLoginNames();
		// The first login name is sent as the city; a null or empty array sends null.
		final String city = users != null && users.length > 0 ? users[0] : null;

		RemoteCaller client = context.getRemoteClient();
		Response response = client.invoke("pushMessage", Param.of("last", last),
				Param.of("ids", collectCourseIds()), Param.of("city", city),
				Param.of("points", collectPoints()), Param.UNNOTIFY);
		if (response.isSuccess() && response.result != null) {
			List hotspots = (List) response.result;
			Hotspot latestHotspot = null;
			// Saves each hotspot and tracks the one with the greatest issue date. Issue dates 3,
			// 7, 5 leave the 7 one. With a strict greater-than, ties keep the earlier hotspot.
			for (Iterator i = hotspots.iterator(); i.hasNext();) {
				Hotspot hotspot = (Hotspot) i.next();
				hotspot.touch();
				hotspot.flush();

				if ((latestHotspot == null)
						|| (hotspot.getIssueDate().compareTo(latestHotspot
								.getIssueDate()) > 0)) {
					latestHotspot = hotspot;
				}
			}

			// An empty result saves nothing, so the previously stored last id stays.
			if (latestHotspot != null) {
				context.saveSysConfig("latest_hotspot", latestHotspot
						.getKey().getPlainId());
			}
			return hotspots;
		}

		// Failed or resultless responses return null, not an empty list.
		return null;

	}

	/**
	 * 搜集系统中的选中的机构坐标
	 */
	private List collectPoints() {
		// Without a course repository an immutable empty list is sent as points.
		if (courses == null) {
			return Collections.emptyList();
		}

		List points = new ArrayList();
		// Sets a page size of 10 and loads page 1 before iterating the Pois.
		PagedIterator it = courses.tableFor(Poi.class);
		it.setPageSize(10);
		it.hasPage(1);
		while (it.hasNext()) {
			Poi poi = (Poi) it.next();

			AccuratePoint pos = poi.getGeoPosition();
			GeoPoint pt;
			// Precise positions are used as they are and approximate ones are converted to WGS84.
			// Any other position is skipped, and each kept point is added as GeoPoint.format text.
			if (pos.isPrecise()) {
				pt = new GeoPoint(pos);
			} else {
				if (pos.isApproximate()) {
					pt = CoordinateConverter.toWgs84(pos);
				} else {
					pt = null;
				}
			}

			if (pt == null) {
				continue;
			}
			points.add(GeoPoint.format(pt));
		}
		return points;
	}

	/**
	 * 搜集系统选中的机构标识
	 */
	private List collectCourseIds() {
		// Collects the plain id of each Course from the repository's Course schema, loading page 1
		// with 10 per page. When courses is unset the result is an immutable empty list.
		List identities;
		if (courses == null) {
			identities = Collections.emptyList();
		} else {
			identities = new ArrayList(20);
			PagedIterator it = courses.schemaFor(Course.class);
			it.setPageSize(10);
			it.hasPage(1);
			while (it.hasNext()) {
				Course course = (Course) it.next();
				identities.add(course.getKey().getPlainId());
			}
		}
		return identities;
	}

	@Override
	public final void setPendingHotspot(EntityType pendingHotspot) {
		// Decodes the record with the registered Hotspot accessor, then stamps and saves it before
		// queuing it. A second call before pullHotspots replaces the queued hotspot.
		Hotspot hotspot = (Hotspot) context.getEntityRegistry()
				.find(Hotspot.class).readValue(pendingHotspot);
		hotspot.touch();
		hotspot.flush();

		this.pendingHotspot = hotspot;

	}

	/**
	 * Holds at most one queued hotspot; pullHotspots returns it and resets this field to null.
	 */
	private Hotspot pendingHotspot;
}
