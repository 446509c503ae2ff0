/*
 * Serializes a Course, which is a line with an ordered list of stations, into a flat record and
 * rebuilds it. writeValue stores scalar attributes under fixed keys and flattens the station list
 * into two parallel ';'-separated texts: station ids go in "stations" and their aliases go in
 * "metros". readValue splits both texts again and pairs them by position into Station2 objects
 * owned by the new Course. The keys must match across writeValue, getMetadata and readValue, so a
 * key added to one method belongs in the other two.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;
import app.cache.core.CodecUtil;

import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.Station2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CourseCodec implements Accessor {

    /**
     * Provides the model factory used to build each Course in readValue.
     */
    final TrafficRepository repository;

    CourseCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    public void writeValue(Object toWrite, EntityType toPass) {
        Course p = (Course) toWrite;
        // Only the id part of the key is stored; readValue qualifies it with Course.class again.
        toPass.setProperty("id", Variant.valueOf(p.getKey().getId()));
        toPass.setProperty("company", Variant.valueOf(p.getAlias()));
        toPass.setProperty("cosy", Variant.valueOf(p.getDuration()));
        toPass.setProperty("depart_info", Variant.valueOf(p.getStartStation()));
        toPass.setProperty("first_time", Variant.valueOf(p.getFirstTime()));
        toPass.setProperty("full_fare", Variant.valueOf(p.getStartIndex()));
        toPass.setProperty("full_time", Variant.valueOf(p.getEndIndex()));
        // Both date properties are written from the valid time; readValue reads both of them back
        // into that single property.
        toPass.setProperty("att_date", Variant.ofDate(p.getValidTime()));
        toPass.setProperty("fav_date", Variant.ofDate(p.getValidTime()));
        toPass.setProperty("last_time", Variant.valueOf(p.getLastTime()));
        toPass.setProperty("name", Variant.valueOf(p.getName()));
        toPass.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
        // Each element is cast to Station2, so the list must hold only Station2 objects.
        List stations = p.getStations();
        StringBuilder sb = new StringBuilder();
        StringBuilder alsb = new StringBuilder();

        // 站点id与别名分别以';'分隔
        if (stations.size() == 1) {
            // A single station is written with no separator. With zero stations both builders stay
            // empty, and "stations" and "metros" are written as empty text.
            sb.append(((Station2) stations.get(0)).id.toString());
            // Each station appends exactly one alias slot, so alias i stays at the same index as
            // id i; an alias that contains ';' would shift every later slot.
            alsb.append(CodecUtil.toString(((Station2) stations.get(0)).getAlias()));
        } else if (stations.size() > 1) {
            sb.append(((Station2) stations.get(0)).id.toString());
            alsb.append(CodecUtil.toString(((Station2) stations.get(0)).getAlias()));
            // The separator goes before each element after the first, so ids a, b and c become
            // "a;b;c" with no trailing ';'.
            for (int i = 1; i < stations.size(); i++) {
                sb.append(';').append(((Station2) stations.get(i)).id.toString());
                alsb.append(';').append(CodecUtil.toString(((Station2) stations.get(i)).getAlias()));
            }
        }

        // The joined id text is converted to a STRING_ARRAY variant, and readValue reads it back
        // with getStringArray.
        toPass.setProperty("stations",//
                Variant.convertString(sb.toString(), ScalarType.STRING_ARRAY));

        // The aliases are stored as one plain string and are split again on read.
        toPass.setProperty("metros", Variant.valueOf(alsb.toString()));

        toPass.setProperty("map_name", Variant.valueOf(p.getEndStation()));
        toPass.setProperty("type", Variant.valueOf(p.getType()));
        toPass.setProperty("sync_date", Variant.ofDate(p.getStartTime()));
        toPass.setProperty("reverse", Variant.valueOf(p.getPathName()));
        toPass.setProperty("type_name", Variant.valueOf(p.getTypeName()));
        toPass.setProperty("city", Variant.valueOf(p.getCity()));
    }

    public RecordType getMetadata() {
        return RecordType.createFromClass(//
                Course.class, //
                Field2.STRING_ID, //
                Field2.of(ScalarType.STRING, "name"), //
                Field2.of(ScalarType.STRING, "company"), //
                Field2.of(ScalarType.INT32, "cosy"), //
                Field2.of(ScalarType.STRING, "depart_info"), //
                Field2.of(ScalarType.INT16, "first_time"), //
                Field2.of(ScalarType.INT32, "full_fare"), //
                Field2.of(ScalarType.INT32, "full_time"), //
                Field2.of(ScalarType.INT16, "last_time"), //
                Field2.of(ScalarType.STRING, "stations"), //
                Field2.of(ScalarType.DATE, "timestamp"), //
                Field2.of(ScalarType.STRING, "map_name"), //
                Field2.of(ScalarType.STRING, "type"), //
                Field2.of(ScalarType.DATE, "sync_date"), //
                Field2.of(ScalarType.DATE, "att_date"), //
                Field2.of(ScalarType.DATE, "fav_date"), //
                Field2.of(ScalarType.STRING, "metros"), //
                Field2.of(ScalarType.STRING, "reverse"),//
                Field2.of(ScalarType.STRING, "type_name"),//
                Field2.of(ScalarType.STRING, "city"));//
    }

    public Object readValue(EntityType toPass) {
        // The stored id is qualified with Course.class, and the object is created through the
        // repository's model factory.
        Course r = new Course(repository.modelFactory, QualifiedName.qualifyWith(toPass.get("id").getString(), Course.class));
        r.setAlias(toPass.get("company").getString());
        r.setDuration(toPass.get("cosy").getInt());
        r.setStartStation(toPass.get("depart_info").getString());
        // This value is declared INT16, so it is read with getShort.
        r.setFirstTime(toPass.get("first_time").getShort());// 首班车
        r.setStartIndex(toPass.get("full_fare").getInt());
        r.setEndIndex(toPass.get("full_time").getInt());
        r.setLastTime(toPass.get("last_time").getShort());// 末班车
        // A null date leaves the valid time untouched. When both dates are present, "fav_date" is
        // applied second and wins.
        Date dt = toPass.get("att_date").getDate();
        if (dt != null) {
            r.setValidTime(dt);
        }
        dt = toPass.get("fav_date").getDate();
        if (dt != null) {
            r.setValidTime(dt);
        }
        r.setName(toPass.get("name").getString());
        // The ids come from the array, and the aliases come from splitting "metros" on ';'.
        // String.split drops trailing empty strings, so the alias array can be shorter than the id
        // array.
        String[] ss = toPass.get("stations").getStringArray();
        String[] ls = CodecUtil.toString(toPass.get("metros").getString()).split("\\;");
        List stations = new ArrayList(ss.length);
        for (int i = 0; i < ss.length; i++) {
            // Each id is parsed as a qualified name and retyped as Station, with the new Course as
            // its owner.
            Station2 s = new Station2(r, QualifiedName.valueOf(ss[i]).withTypeOf(Station.class));
            // Stations beyond the end of the alias array keep no alias. For example, ids "a;b"
            // with aliases "x;" give a the alias "x" and leave b without one.
            if (ls.length > i) {
                s.setAlias(ls[i]);
            }
            stations.add(s);
        }
        r.setStations(stations);
        r.setTimestamp(toPass.get("timestamp").getDate());
        r.setEndStation(toPass.get("map_name").getString());
        r.setType(toPass.get("type").getString());
        // The start time is set through the raw setter from "sync_date".
        r.setStartTimeRaw(toPass.get("sync_date").getDate());
        String s = toPass.get("reverse").getString();
        // An empty or missing "reverse" leaves the path name unset; otherwise the value is
        // qualified as a Course id.
        if (!CodecUtil.isNullOrEmpty(s)) {
            r.setPathName(QualifiedName.qualifyWith(s, Course.class));
        }
        r.setTypeName(toPass.get("type_name").getString());
        r.setCity(toPass.get("city").getString());
        return r;
    }
}
