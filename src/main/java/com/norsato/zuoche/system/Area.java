/*
 * Holds an area's code, name and a raw keyword string that getKeywords splits into a cached list.
 */
package com.norsato.zuoche.system;

import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Area {
	private String code;
	private String name;
	private String keyword;
	private List keywords = new ArrayList();
	
	/**
	 * Collects each segment between two '|' marks, so '|a|b|' gives [a, b] and text before the
	 * first or after the last mark is dropped; a non-empty list is returned as is on later calls.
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
