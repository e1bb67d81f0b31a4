/*
 * Starts the perspective with the editor area hidden and no views placed.
 */
package com.veldanex.transaction;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 交易透视图：不显示编辑区，视图由菜单打开
 */
public class Perspective implements IPerspectiveFactory {
	/**
	 * Must equal the id under which this perspective is registered.
	 */
	public static final String ID = "cftcard.transaction.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
