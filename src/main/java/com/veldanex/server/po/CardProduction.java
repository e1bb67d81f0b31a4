/*
 * Card product row; its plan is saved as a planId column and loaded by a nested lookup on read.
 */
package com.veldanex.server.po;

/**
 * 卡产品
 */
public class CardProduction {
	private String id;
	private String name;
	private Plan plan;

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

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}
}
