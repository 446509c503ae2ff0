/*
 * Holds a district's ad code and its display name through plain getters and setters.
 */
package com.norsato.zuoche.traffic.model;

public class District {

	private String adCode;

	private String name;

	public String getAdCode() {
		return adCode;
	}

	public String getName() {
		return name;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setName(String name) {
		this.name = name;
	}

}
