/*
 * Holds a city's code, name, pinyin, stations and a raw keyword string that getKeywords splits
 * into a cached list.
 */
package com.norsato.zuoche.system;

import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class City {
	private String code;
	private String name;
	private String pinyin;
	private String keyword;
	private List keywords = new ArrayList();
	private List stations;
	
	/**
	 * Same parsing as Area: each segment between two '|' marks is added, so 'x|a|b' gives [a];
	 * once the list is non-empty it is returned without reparsing, even after setKeyword.
	 */
	public List getKeywords() {
		if(!StringUtils.isEmpty(this.keywords)) {
			return this.keywords;
		}
		String temp = keyword;
		do {
			if(CodecUtil.isNullOrEmpty(temp)) {
				break;
			}
			int s = temp.indexOf("|") + 1;
			int e = temp.indexOf("|", s);
			if(e == -1) {
				break;
			}
			String item = temp.substring(s, e);
			this.keywords.add(item);
			temp = temp.substring(e);
		}while(true);
		
		return keywords;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPinyin() {
		return pinyin;
	}

	/**
	 * Stores the given list itself; CityMapper fills it with Area objects.
	 */
	public void setStations(List stations) {
		this.stations = stations;
	}
	
	public List getStations() {
		return stations;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	
	
}
