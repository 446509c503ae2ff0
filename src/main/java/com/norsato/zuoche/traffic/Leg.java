/*
 * Holds one leg of a travel course: start and end names, vehicle, headsign, timing, counts and two
 * integer mode codes, all set through setters after construction with an id. Two tables of
 * IdentifiedName constants list the known codes, and getModeId and getEgressId check the stored
 * codes against them through IdentifiedName.findById, falling back to -1. Setters store any int
 * without checks, so only those two getters filter the codes.
 */
package com.norsato.zuoche.traffic;

import app.value.IdentifiedName;

public class Leg {
	
	/**
	 * Codes for egressMode, listed in EGRESS_MODES; MODE_CODE_1 and MODE_CODE_1B share id 1 but
	 * sit in different tables, so they never meet in one lookup.
	 */
	public static final IdentifiedName MODE_CODE_0=new IdentifiedName("乘车/步行", 0);
	public static final IdentifiedName MODE_CODE_1=new IdentifiedName("打的",1);
	public static final IdentifiedName MODE_CODE_2=new IdentifiedName("再到",2);
	public static final IdentifiedName MODE_CODE_3=new IdentifiedName("换成",3);

	/**
	 * Codes for mode, listed in MODES; -1 is itself an entry, so getModeId returns -1 both for it
	 * and for a code with no match.
	 */
	public static final IdentifiedName MODE_CODE_NEG1=new IdentifiedName("默认", -1);
	public static final IdentifiedName MODE_CODE_1B=new IdentifiedName("市内交通",1);
	public static final IdentifiedName MODE_CODE_3B=new IdentifiedName("市内专线",3);
	public static final IdentifiedName MODE_CODE_2B=new IdentifiedName("地铁",2);

	public static final IdentifiedName MODE_CODE_64=new IdentifiedName("火车",64);
	public static final IdentifiedName MODE_CODE_80=new IdentifiedName("轮渡",80);
	public static final IdentifiedName MODE_CODE_16=new IdentifiedName("城际交通",16);
	public static final IdentifiedName MODE_CODE_32=new IdentifiedName("飞机",32);
	public static final IdentifiedName MODE_CODE_48=new IdentifiedName("坐船",48);
	
	/**
	 * Carries the same label as MODE_CODE_1 but id 5, and only MODES lists it.
	 */
	public static final IdentifiedName MODE_CODE_5=new IdentifiedName("打的",5);
	
	
	
	public static final IdentifiedName[] EGRESS_MODES={MODE_CODE_1,MODE_CODE_0,MODE_CODE_2,MODE_CODE_3};
	public static final IdentifiedName[] MODES={MODE_CODE_NEG1,MODE_CODE_1B,MODE_CODE_5,MODE_CODE_3B,MODE_CODE_80,MODE_CODE_2B,MODE_CODE_64,MODE_CODE_16,MODE_CODE_32,MODE_CODE_48};
	private String id, startCode, start, via, vehicle, headsign,endName; 
	private Course course;
	private int time,stopCount,egressMode,mode,distance,transferCount;
	private String note;

	public Leg(String id) {
		this.id = id;
	}

	public void setVia(String via) {
		this.via = via;
	}
	
	/**
	 * Int fields start at 0 and no MODES entry has id 0, so a Leg whose mode is never set reports
	 * -1 here, while getEgressId on the same Leg matches MODE_CODE_0.
	 */
	public int getModeId(){
		IdentifiedName mm = IdentifiedName.findById(mode, MODES);
		return mm==null?-1:mm.id;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public String getNote() {
		return note;
	}

	public void setStartCode(String fromCode) {
		this.startCode = fromCode;
	}


	public void setNote(String note) {
		this.note = note;
	}

	public String getStartCode() {
		return startCode;
	}

	public int getEgressId(){
		IdentifiedName mm = IdentifiedName.findById(egressMode, EGRESS_MODES);
		return mm==null?-1:mm.id;
	}

	public void setHeadsign(String headsign) {
		this.headsign = headsign;
	}

	public int getEgressMode(){
		return egressMode;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getHeadsign() {
		return headsign;
	}

	public void setStopCount(int stopCount) {
		this.stopCount = stopCount;
	}

	public int getTransferCount(){
		return transferCount;
	}
	
	public void setEgressMode(int egressMode) {
		this.egressMode = egressMode;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public int getDistance() {
		return distance;
	}

	public String getId() {
		return id;
	}

	public int getMode() {
		return mode;
	}

	public String getStart() {
		return start;
	}

	public int getTime() {
		return time;
	}
	
	public void setTransferCount(int transferCount) {
		this.transferCount = transferCount;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Course getCourse() {
		return course;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getVia() {
		return via;
	}

	public String getEndName() {
		return endName;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public int getStopCount() {
		return stopCount;
	}

}
