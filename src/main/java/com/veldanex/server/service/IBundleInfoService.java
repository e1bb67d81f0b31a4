/*
 * Contract for reporting a bundle's help file nodes and menu order.
 */
package com.veldanex.server.service;

/**
 * 插件信息服务：向服务中心汇报帮助文档节点（标题、路径、排序）和菜单排序
 */
public interface IBundleInfoService {
	String[][] getHelpFileNodes();

	int getMenuOrder();
}
