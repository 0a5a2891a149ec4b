/*
 * A mutable holder for one list entry: name, icon, description, path, url, extra text, selection
 * flag, size, time and a count. The accessors store and return values without checks. The object
 * fields start as null and the numeric ones as 0.
 */
package com.dornelor.wifi.manager.analyze.network.connection.entity;

import android.graphics.drawable.Drawable;

public class AppItem {
    private String name;
    private Drawable icon;
    private String desc;
    private int count;
    private String path;
    /**
     * A boxed Boolean that stays null until setSelected is called; unboxing getSelected() in a
     * condition before then throws NullPointerException.
     */
    private Boolean selected;
    /**
     * Starts at 0; this class sets no unit, and it is used only as the caller fills it.
     */
    private long size;
    private long time;
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    private String url;
    private String extra;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
  

    public void setCount(int count) {
        this.count = count;
    }
  

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }



}
