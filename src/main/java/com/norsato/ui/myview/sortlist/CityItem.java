/*
 * Plain data for one row of the city list: a display name, a section string whose first character
 * drives header grouping and sorting, a flag marking a city rather than a station, a code and a
 * detail line.
 */
package com.norsato.ui.myview.sortlist;

public class CityItem {

	private String mName;// 显示的数据
	private String mSection;// 显示数据拼音的首字母
	private boolean mCity;
	private String mCode;
	private String mDetail;

 	public boolean isCity() {
 		return mCity;
	}

	public void setDetail(String detail) {
		this.mDetail = detail;
	}

	public void setSection(String section) {
		this.mSection = section;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public void setCity(boolean city) {
		this.mCity = city;
	}

	public String getDetail() {
		return mDetail;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getSection() {
		return mSection;
	}

}
