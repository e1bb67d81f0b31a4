/*
 * Opens the first workbench window in the transaction perspective, Perspective.ID.
 */
package com.veldanex.transaction;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * 工作台：打开交易透视图
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}
}
