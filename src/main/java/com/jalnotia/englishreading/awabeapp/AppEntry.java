/*
 * Serializable bean for one entry of the jalnotia app list, so it can be carried in a Bundle or an
 * Intent extra; it holds an id and five text fields with plain getters and setters.
 */
package com.jalnotia.englishreading.awabeapp;

import java.io.Serializable;

/**
 * One app of the maker's app list.
 */
public class AppEntry implements Serializable {
    /**
     * No field is checked or given a default, so the text fields read null until set and id reads
     * 0.
     */
    private int id;
    private String name;
    private String des;
    private String icon;
    private String linkIcon;
    private String strpackage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }
}
