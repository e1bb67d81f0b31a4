/*
 * Operator row. Global holds the current one, and TransLine carries one as a reference that is
 * saved in an operatorId column.
 */
package com.veldanex.server.po;

/**
 * 操作员
 */
public class Operator {
	private String id;
	private String userId;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
