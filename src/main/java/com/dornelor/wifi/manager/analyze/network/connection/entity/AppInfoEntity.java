/*
 * A mutable holder for seven text and flag fields describing an app entry, with a plain getter and
 * setter for each and no validation. Every field stays null until set.
 */
package com.dornelor.wifi.manager.analyze.network.connection.entity;

public class AppInfoEntity {

	private String name;
	private String title;
	private String summary;
	private String detail;
	private String path;
	private String url;
	/**
	 * A boxed Boolean, so unboxing getEnabled() before setEnabled has been called throws
	 * NullPointerException.
	 */
	private Boolean enabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
