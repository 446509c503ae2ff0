/*
 * Stores one wake-up alarm with its city, group, name and position, plus three int-coded states: a
 * switch state (open or closed), an action type (create or delete) and a ring state (ringing or
 * stopped), and a voice level. Each state code is the id of one of the class's IdentifiedName
 * constants. Mutators such as openSwitch or startRinging write a constant's id, and the matching
 * is-method compares the field with that id. Changes reach storage only through refresh.
 */
package com.norsato.zuoche.traffic;

import geo.GeoPoint;
import app.value.IdentifiedName;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

/**
 * 叫醒闹钟
 */
public class Awoke extends AbstractPersistent {


	private String city;


	private String groupName;


	private String group;


	private String name;


	/**
	 * muteVoice writes 0 and enableVoice writes 1, and isVoiceOn is true only for 1. setVoiceLevel
	 * accepts any int, so a value such as 2 reads as voice off.
	 */
	private int voiceLevel;


	/**
	 * Starts as the create constant's id (4), so a new alarm counts as a create action until
	 * applyDelete or setActionType changes it.
	 */
	private int actionType = createAction.id;


	/**
	 * Defaults to 0, which matches neither open (1) nor closed (2), so a fresh alarm is neither
	 * isOpened nor isClosed until a switch method or setSwitchState runs.
	 */
	private int switchState;


	/**
	 * Defaults to 0, which matches neither ringing (5) nor stopped (6), so both isRinging and
	 * isRingStopped are false at first.
	 */
	private int ringState;


	private GeoPoint position;

	@Override
	public boolean equals(Object oo) {
		if (this == oo) {
			return true;
		}
		if (oo instanceof Awoke) {
			final Awoke gg = (Awoke) oo;
			// Two alarms are equal when their keys' ids are equal, whatever their other fields
			// hold; a non-Awoke argument goes to the superclass equals.
			return getKey().getId().equals(gg.getKey().getId());
		}
		return super.equals(oo);
	}

	/** 关闭声音 */
	public void muteVoice() {
		voiceLevel = 0;
	}

	/** 打开 */
	public static final IdentifiedName openState = new IdentifiedName("打开",
			1);

	/** 关闭 */
	public static final IdentifiedName closeState = new IdentifiedName("关闭",
			2);

	/** 删除 */
	public static final IdentifiedName deleteAction = new IdentifiedName("删除",
			3);

	/** 新建 */
	public static final IdentifiedName createAction = new IdentifiedName("新建",
			4);

	/** 正在响铃 */
	public static final IdentifiedName ringingState = new IdentifiedName(
			"正在响铃", 5);

	/** 停止响铃 */
	public static final IdentifiedName stopRingingState = new IdentifiedName(
			"停止响铃", 6);

	
	public Awoke(CourseQuery sp, String name) {
		super(sp, name);
	}

	public void refresh() {
		// Pending changes are flushed first and then persisted.
		flushChanges();
		persistChanges();
	}

	public String getCity() {
		return city;
	}

	public boolean isClosed() {
		return closeState.id == switchState;
	}

	public int getActionType() {
		return actionType;
	}

	public boolean isCreateAction() {
		return createAction.id == actionType;
	}

	public boolean isDelete() {
		return deleteAction.id == actionType;
	}

	public int getVoice() {
		return voiceLevel;
	}

	public boolean isVoiceOn() {
		return 1 == voiceLevel;
	}

	public boolean isRingStopped() {
		return stopRingingState.id == ringState;
	}

	public int getRingState() {
		return ringState;
	}


	public int getSwitchState() {
		return switchState;
	}

	public boolean isRinging() {
		return ringingState.id == ringState;
	}

	public boolean isOpened() {
		return openState.id == switchState;
	}

	public String getGroup() {
		return group;
	}

	public GeoPoint getPosition() {
		return position;
	}

	/** 打开声音 */
	public void enableVoice() {
		voiceLevel = 1;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/** 关闭开关 */
	public void closeSwitch() {
		switchState = closeState.id;
	}

	/** 打开开关 */
	public void openSwitch() {
		switchState = openState.id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/** 停止响铃 */
	public void stopRinging() {
		ringState = stopRingingState.id;
	}

	/**
	 * 闹钟的名称
	 */
	public String getName() {
		return name;
	}

	/** 开始响铃 */
	public void startRinging() {
		ringState = ringingState.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 应用删除 */
	public void applyDelete() {
		actionType = deleteAction.id;
	}

	/** 应用创建 */
	public void applyCreate() {
		actionType = createAction.id;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}

	public void setVoiceLevel(int voiceLevel) {
		this.voiceLevel = voiceLevel;
	}

	/** 设置响铃状态 */
	public void setRingState(int ringState) {
		this.ringState = ringState;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
