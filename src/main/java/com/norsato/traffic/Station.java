/*
 * Station specializes Poi with its own city and timestamp fields, a lazily cached list of lines
 * serving it, and spelling data. Saving a location is delegated to the RouteService provider,
 * keyed by a course's plain id and this station's id.
 */
package com.norsato.traffic;

import com.norsato.geo.GeoPoint;
import com.norsato.mobile.persistence.RemotePersistent;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;
import java.util.List;

/**
 * 站点详细
 */
public class Station extends Poi implements RemotePersistent {

	public Station(RouteService store, String id) {
		super(store, id);
	}
	
	/** 更新主资料 */
	@Override
	public final void copyFrom(Object entity) {
	    Station that = (Station)entity;
	    // Only a non-null creation date is copied; everything else keeps its current value.
	    if(that != null && that.getRecordDate() != null) {
	        setCreatedAt(that.getRecordDate());
	    }
	}
	
	/**
	 * 
	 * @param course 实体线路
	 * @param location	站点location
	 */
	public final void saveLocation(Course course, GeoPoint location){
		final String examinerId = course.getKey().getPlainId();
		this.saveLocation(examinerId, location);
	}
	public final void saveLocation(String examinerId, GeoPoint location){
	    RouteService store = (RouteService)getProvider();
		// The store receives the examiner id, this station's id and the point; nothing is written
		// to this object.
		store.loadData(examinerId, getKey().getId(), location);
	}

    /** 所在城市 */
    private String city;
    @Override
    public final String getCity() {
    	// City and timestamp shadow the Poi fields, and setCity here does not persist the way
    	// Poi.setCity does.
    	return this.city;
    }
    @Override
    public final void setCity(String city) {
        this.city =city;
    }
    
    private Date timestamp = new Date();

    @Override
    public final Date getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
    public final void refresh(){
        this.timestamp = new Date();
        this.flushChanges();
    }

    @Override
    public final boolean isStale() {
        // Stations never report stale, whatever their timestamp.
        return false;
    }
    
    private List lines; //缓存
    public final List getLines(){
		// The provider is asked only while the cache is null, so a null result is retried on the
		// next call and a non-null list is kept for this instance's lifetime.
		if(lines == null){
			lines = ((RouteService)getProvider()).listCourses(this);
		}
		return lines;
	}
    
    private String pinyin;
    public final void setPinyin(String pinyin){
    	this.pinyin = pinyin;
    	this.persistChanges();
    }
    
    public final String getPinyin(){
    	return this.pinyin;
    }
    
    private String spell;
    public final String getSpell() {
		return spell;
	}

	public final void setSpell(String spell) {
		this.spell = spell;
	}

	private String shortCode;
	public final String getShortCode(){
		return shortCode;
	}
	
	public final void setShortCode(String code){
		this.shortCode = code;
	}
	
}
