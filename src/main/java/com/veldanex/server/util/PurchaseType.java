/*
 * Purchase methods, each carrying the display name passed to its constructor.
 */
package com.veldanex.server.util;

/**
 * 消费方式
 */
public enum PurchaseType {
	card("卡消费"), cash("现金消费"), rewards("积分消费");

	private String name;

	private PurchaseType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
