/*
 * One leg of a planned course: origin, destination, distance, duration, price, line name, stop
 * count, departure, arrival, via and remark, plus two integer codes, actionType and mode. The
 * ACTIONS and MODES tables of IdentifiedName constants let getActionId and getModeId map those
 * codes through IdentifiedName.findById, returning -1 when no entry is found. markReady is the
 * only writer of state.
 */
package com.norsato.zuoche.traffic;

import app.value.IdentifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

public class ZcSegment extends AbstractPersistent {
    
    /**
     * Action codes use ids 0 to 3; TAXI here and CITY_TRANSIT below both use id 1, so the two
     * groups are kept in separate tables.
     */
    public static final IdentifiedName RIDE_OR_WALK  = new IdentifiedName("乘车/步行",0);
    public static final IdentifiedName TAXI          = new IdentifiedName("打的",1);
    public static final IdentifiedName RETURN_TO     = new IdentifiedName("再到",2);
    public static final IdentifiedName SWITCH        = new IdentifiedName("换成",3);
    
    /**
     * Mode ids are single bits or unions of them; for example, FERRY is 1<<6|1<<4 = 64+16 = 80,
     * the TRAIN and INTERCITY bits together, and BOAT is 16+32 = 48.
     */
    public static final IdentifiedName DEFAULT       = new IdentifiedName("默认",-1);
    public static final IdentifiedName CITY_TRANSIT  = new IdentifiedName("市内交通",1);
    public static final IdentifiedName CITY_EXPRESS  = new IdentifiedName("市内专线",3);
    public static final IdentifiedName SUBWAY        = new IdentifiedName("地铁",1<<1);
    public static final IdentifiedName TRAIN         = new IdentifiedName("火车",1<<6);
    public static final IdentifiedName FERRY         = new IdentifiedName("轮渡",1<<6|1<<4);
    public static final IdentifiedName INTERCITY     = new IdentifiedName("城际交通",1<<4);
    public static final IdentifiedName PLANE         = new IdentifiedName("飞机",1<<5);
    public static final IdentifiedName BOAT          = new IdentifiedName("坐船",1<<4|1<<5);
    /**
     * 1<<2|1 = 5, so it carries the same label as the action TAXI but a different id.
     */
    public static final IdentifiedName TAXI_ALT      = new IdentifiedName("打的",1<<2|1);
    
    /**
     * Array order is the order passed to IdentifiedName.find.
     */
    public static final IdentifiedName[] ACTIONS = {TAXI,RIDE_OR_WALK,RETURN_TO,SWITCH};
    /**
     * The ten ids listed here are all distinct: -1, 1, 5, 3, 80, 2, 64, 16, 32 and 48.
     */
    public static final IdentifiedName[] MODES = {DEFAULT,CITY_TRANSIT,TAXI_ALT,CITY_EXPRESS,FERRY,SUBWAY,
                                            TRAIN,INTERCITY,PLANE,BOAT};

	private String origin;
	private String destination;
	private int distance;
	/**
	 * 预计时间
	 */
	private int duration;
	/**
	 * Holds the int default 0 until markReady sets it to 101.
	 */
	private int state;

	
	private String via;
	/**
	 * 乘车等方式的名称
	 */
	private String lineName;
	private int price;
	/**
	 * Raw mode code; getModeId resolves it against MODES.
	 */
	private int mode;
	//打的,乘车.换成,再到
	private int actionType;
	/**
	 * Only setCourse assigns this; a new segment has no course.
	 */
	private Course course;
	/**
	 * 起,终站中间有多少站点
	 */
	private int stopCount;

	private String departure;
	private String arrival;

	private String remark;

	/**
	 * Only the CourseQuery reaches the superclass, and no id is passed along.
	 */
	public ZcSegment(CourseQuery source) {
		super(source);
	}

	public final String getOrigin() {
		return origin;
	}

	public final void setOrigin(String origin) {
		this.origin = origin;
	}

	public final String getDestination() {
		return destination;
	}

	public final void setDestination(String destination) {
		this.destination = destination;
	}

	public final int getDistance() {
		return distance;
	}

	public final void setDistance(int distance) {
		this.distance = distance;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getPrice() {
		return price;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final int getStopCount() {
		return stopCount;
	}

	public final void setStopCount(int stopCount) {
		this.stopCount = stopCount;
	}

	public final String getLineName() {
		return lineName;
	}

	public final void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public final int getActionType() {
		return actionType;
	}

	public final void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public final void setDeparture(String departure) {
		this.departure = departure;
	}
	
	public final String getDeparture() {
		return this.departure;
	}

	public final void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public final String getArrival() {
		return this.arrival;
	}
	
	public final void setRemark(String remark) {
		this.remark = remark;
	}
	
	public final String getRemark() {
		return remark;
	}
	
	/**
	 * Returns -1 when IdentifiedName.find gives null for actionType.
	 */
	public final int getActionId(){
		// Passes ACTIONS alone, so the id-1 clash with CITY_TRANSIT in MODES cannot come into play
		// here.
		IdentifiedName c = IdentifiedName.findById(actionType,ACTIONS);
		return c == null ? -1 : c.id;
	}
	
	/**
	 * Returns -1 when IdentifiedName.find gives null for mode.
	 */
	public final int getModeId(){
		// DEFAULT's id is -1, so a match on DEFAULT and a failed lookup both return -1 and cannot
		// be told apart from the result.
		IdentifiedName c = IdentifiedName.findById(mode,MODES);
		return c == null ? -1 : c.id;
	}

	public final void setVia(String via) {
		this.via = via;
	}

	public final String getVia() {
		return this.via;
	}
	
	public final void setCourse(Course course){
		this.course = course;
	}
	
	public final Course getCourse(){
		return this.course;
	}
	
	/**
	 * Repeated calls leave state at 101, and no method here sets it back to 0.
	 */
	public final void markReady(){
		this.state = 101;
	}
	
	public final int getState(){
		return this.state;
	}
}
