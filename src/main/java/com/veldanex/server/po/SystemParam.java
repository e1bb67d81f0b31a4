/*
 * System parameter row, which Global holds once it is set.
 */
package com.veldanex.server.po;

/**
 * 系统参数
 */
public class SystemParam {
	private String id;
	private String systemType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
}
