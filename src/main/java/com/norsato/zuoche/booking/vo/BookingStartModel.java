/*
 * Holds a starting point's name, address and update time in a persistent object that is created
 * from an FqaContext and an id. The setters change fields without notifying anyone.
 * updateTimestamp is this class's only place that assigns timestamp, and it then calls the
 * inherited notifyChanged and flush.
 */
package com.norsato.zuoche.booking.vo;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.fqa.FqaContext;

import java.util.Date;

/**
 * 起点
 * */
public class BookingStartModel extends AbstractPersistent {

	private String name;
	private String address;
	private Date timestamp;

	public BookingStartModel(FqaContext container, String id) {
		super(container, id);
	}

	/** 获取名字 */
	public final String getName() {
		return name;
	}

	/** 设置名字 */
	public final void setName(String name) {
		this.name = name;
	}

	/** 获取地址 */
	public final String getAddress() {
		return address;
	}

	/** 设置地址 */
	public final void setAddress(String address) {
		this.address = address;
	}

	/** 获取更新的时间戳。 */
	public final Date getTimestamp() {
		return timestamp;
	}

	/** 更新该对象的时间戳。 */
	public final void updateTimestamp() {
		timestamp = new Date();
		// The time is stored first so that notifyChanged and flush both see the new value.
		notifyChanged();
		flush();
	}
}
