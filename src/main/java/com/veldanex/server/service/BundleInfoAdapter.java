/*
 * Default IBundleInfoService: reports no help file nodes and menu order 0.
 */
package com.veldanex.server.service;

/**
 * 插件信息服务的默认实现：没有帮助文档，菜单排序为0
 */
public class BundleInfoAdapter implements IBundleInfoService {
	public String[][] getHelpFileNodes() {
		return new String[0][];
	}

	public int getMenuOrder() {
		return 0;
	}
}
