/*
 * Serializable city record; one constructor sets only id and the other only city and name, so the
 * remaining fields stay null until their setters run, and id has no setter at all.
 */
package com.norsato.zuoche.ui.model;

import java.io.Serializable;

/**
 * 表示城市信息
 *
 */
public class CityItem implements Serializable {
    private String name; // 名称
    private String city;
    private String id; // 唯一标识
    private String code;

    public CityItem(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CityItem(String city, String name) {
        this.city = city;
        this.name = name;
    }
}
