/*
 * Staff row; per CommissionPlan, ruleType "1" plans work from staffLevel.
 */
package com.veldanex.server.po;

/**
 * 员工
 */
public class StaffInfo {
	private String id;
	private String name;
	private String staffLevel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStaffLevel() {
		return staffLevel;
	}

	public void setStaffLevel(String staffLevel) {
		this.staffLevel = staffLevel;
	}
}
