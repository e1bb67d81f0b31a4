/*
 * Unit row of id and name.
 */
package com.veldanex.server.po;

/**
 * 商品数量单位
 */
public class CommondityUnit {
	private String id;
	private String name;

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

	/**
	 * Returns the name, so a unit shows as its name wherever it is turned into text, or null if no
	 * name is set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
