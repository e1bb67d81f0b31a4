/*
 * Hands the chosen goods list, with an int type, back to the opener.
 */
package com.veldanex.server.interfaces;

import com.veldanex.server.po.Commondity;

import java.util.List;

/**
 * 选择商品后的回调，由打开商品选择对话框的一方传入
 */
public interface BuildDataCallback {
	void buildDataCallback(int type, List<Commondity> commList);
}
