package com.norsato.traffic;

import com.norsato.geo.GeoPoint;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;

/**
 * Persistent record holding stations, a status, a name, a city and a location. Equality is decided
 * by root id.
 */
public class Awoke extends AbstractPersistent {

	/**
	 * {id};{id};{id}
	 */
	private String stationIds;
	
	private String code;
	
	
	private int status;
	
	private String name;

	private String remark;
	
	private String city;
	
	private GeoPoint location;
	
	public Awoke(RouteService store, String id) {
		super(store, id);
	}

	/**
	 * @return 返回 stationIds。
	 */
	public final String getStationIds() {
		return stationIds;
	}

	/**
	 * @param stationIds 要设置的 stationIds。
	 */
	public final void setStationIds(String stationIds) {
		this.stationIds = stationIds;
	}

	/**
	 * @return 返回 code。
	 */
	public final String getCode() {
		return code;
	}

	/**
	 * @param code 要设置的 code。
	 */
	public final void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return 返回 remark。
	 */
	public final String getRemark() {
		return remark;
	}

	/**
	 * @param remark 要设置的 remark。
	 */
	public final void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return 返回 location。
	 */
	public final GeoPoint getLocation() {
		return location;
	}

	/**
	 * @param location 要设置的 location。
	 */
	public final void setLocation(GeoPoint location) {
		this.location = location;
	}

	/**
	 * @return 返回 status。
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * @param status 要设置的 status。
	 */
	public final void setStatus(int status) {
		this.status = status;
	}
	
	
	/**
	 * Status 1 means started; it is the only value isStarted() accepts. Each of start, stop and
	 * complete saves right away.
	 */
	public final void start(){
		this.status = 1;
		this.persistChanges();
	}
	
	/**
	 * Status 2 means stopped.
	 */
	public final void stop(){
		this.status = 2;
		this.persistChanges();
	}
	
	/**
	 * Status 3 means complete.
	 */
	public final void complete(){
		this.status = 3;
		this.persistChanges();
	}
	
	public final boolean isStarted(){
		return 1 == this.status;
	}

	/**
	 * @return 返回 name。
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name 要设置的 name。
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 返回 city。
	 */
	public final String getCity() {
		return city;
	}

	/**
	 * @param city 要设置的 city。
	 */
	public final void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * Keeps only the id part of each scoped name and joins them with ';'. Two ids give "a;b". At
	 * least one id is required: with none, setLength(-1) throws.
	 */
	public final void setStations(String ...stationIds){
		final StringBuilder sb = new StringBuilder();
		for(int i=0;i<stationIds.length;i++){
			final QualifiedName sn = QualifiedName.valueOf(stationIds[i]);
			sb.append(sn.getId()).append(';');
		}
		//delete last ;
		sb.setLength(sb.length() - 1);
		this.stationIds = sb.toString();
	}
	
	/**
	 * Two Awoke objects are equal when their root ids match. Any other type falls back to the
	 * superclass rule.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(obj instanceof Awoke){
			final Awoke that = (Awoke) obj;
			return this.getKey().equals(that.getKey());
		}
		return super.equals(obj);
	}
	
	
}
