/*
 * Eclipse RCP entry point: creates the display, sets up the database location, current operator
 * and system parameters, then runs the workbench until it closes. start maps a restart return code
 * to EXIT_RESTART and always disposes the display.
 */
package com.veldanex.transaction;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.SystemParam;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 程序入口：打开数据库，把当前操作员（系统属性cftcard.operator，默认"1"）和系统参数放入Global，运行工作台
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			init();
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/**
	 * 数据库默认在工作区（-data）下：cftcard.db.url未设置时为jdbc:h2:工作区/cftcard
	 */
	static void init() {
		// Must run before ServiceFactory first opens its connection, since the URL is read only at
		// that point.
		if (System.getProperty("cftcard.db.url") == null) {
			System.setProperty("cftcard.db.url", "jdbc:h2:" + Platform.getInstanceLocation().getURL().getPath() + "cftcard");
		}
		Global.getInstance().setCurrentOperator(ServiceFactory.getInstance().getCftCustomerService()
				.find(Operator.class, System.getProperty("cftcard.operator", "1")));
		// System parameters are always read from the row with key "1".
		Global.getInstance().setSystemParam(ServiceFactory.getInstance().getCftCustomerService()
				.find(SystemParam.class, "1"));
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// syncExec runs the close on the UI thread, since stop may be called from another
			// thread.
			display.syncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
		}
	}
}
