/*
 * Carries one question category's key, name and icon, as FqaCategoryMapper.readValue fills them
 * from stored columns.
 */
package com.norsato.zuoche.fqa;

public class FqaCategory {

    private String icon; // 图标
    public String key; // 标识
    private String name; // 名字

    /**
     * The context argument is not kept; only the key is stored here.
     */
    public FqaCategory(String key, FqaContext context) {
        this.key = key;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
