/*
 * Holds one saved booking search record, keyed by a master id, with a name, a search string, a
 * mobile or non-mobile mark and the time it was last touched; BookingModelMapper writes and reads
 * these fields, and FqaRepository finds and lists them.
 */
package com.norsato.zuoche.booking.vo;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.fqa.FqaContext;

import java.util.Date;

public class BookingModel extends AbstractPersistent {

    private String name; // 名字
    private int mark; // 标志
    private String search; // 查询符
    private Date timestamp; // 时间戳

    public BookingModel(FqaContext context, String masterId, boolean isMobile) {
        super(context, masterId);
        // Mark 0 means mobile and 1 means anything else; queryBookingsByMark filters on exactly
        // these two values.
        if (isMobile) {
            mark = 0;
        } else {
            mark = 1;
        }
    }

    /**
     * queryBookingsByMark sorts by this time with the newest first, so calling this moves the
     * record to the front of the recent list.
     */
    public void updateTimestamp() {
        timestamp = new Date();
        flushChanges();
        persistChanges();
    }

    public String getName() {
        return name;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMark() {
        return mark;
    }

    public String getSearch() {
        return search;
    }

}
