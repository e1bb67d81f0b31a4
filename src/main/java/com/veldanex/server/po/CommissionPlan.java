/*
 * Listed in the goods combo by planName, with the id as the item value; ruleType stays a string
 * code.
 */
package com.veldanex.server.po;

/**
 * 提成方案：ruleType "1"按员工级别，"2"按总价
 */
public class CommissionPlan {
	private String id;
	private String planName;
	private String ruleType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
}
