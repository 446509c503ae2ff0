package com.norsato.zuoche.traffic.place;

import java.io.Serializable;

/**
 * A start or destination chosen on the travel screens, passed between them in intents: its
 * address (a "lng,lat" point string or a poi id), its name, and the text shown for it (district).
 */
public class TrafficPlace implements Serializable {

	private String address;
	private String name;
	private String district;

	public TrafficPlace(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
