package com.veldanex.server.common;

/**
 * 订单来源：client 直单，online 网上订单
 */
public enum OrderSource {
	/**
	 * The constant names are lowercase. name() and valueOf() use them exactly as written.
	 */
	client, online
}
