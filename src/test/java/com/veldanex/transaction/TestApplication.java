/*
 * start blocks inside createAndRunWorkbench until the workbench closes. postStartup schedules the
 * JUnit run on a UI timer; the run stores its Result in a field and then closes the workbench,
 * which hands control back to start to print failures and choose the exit code. Test classes are
 * found by scanning the bundle for class files whose names end in Test.
 */
package com.veldanex.transaction;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * 测试程序：与Application一样打开数据库、设置Global并启动工作台，工作台起来后在UI线程运行本片段的*Test类，
 * 最后打印“N passed, N failed”，有失败时返回1
 */
public class TestApplication implements IApplication {
	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			Application.init();
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					// 稍后运行，让工作台先处理完启动事件
					Display.getCurrent().timerExec(1000, new Runnable() {
						public void run() {
							try {
								// Runs on the UI thread, so the tests can create and drive widgets
								// directly.
								result = new JUnitCore().run(testClasses());
							} catch (Exception e) {
								// An exception here leaves result null, which start then reports
								// as one failure.
								e.printStackTrace();
							}
							// Closing the workbench ends createAndRunWorkbench, so start goes on
							// past the try block.
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			// The display is disposed even when startup throws.
			display.dispose();
		}
		// failed starts at 1, so a run that never produced a Result counts as failed and exits
		// with 1.
		int passed = 0, failed = 1;
		if (result != null) {
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader());
				System.out.println(failure.getTrace());
			}
			failed = result.getFailureCount();
			passed = result.getRunCount() - failed;
		}
		System.out.println(passed + " passed, " + failed + " failed");
		// Returns EXIT_OK only when no test failed.
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private Class<?>[] testClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<String> names = new ArrayList<String>();
		// Searches the bundle recursively; findEntries returns null when nothing matches, which
		// the loop treats as empty.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Example: /com/veldanex/transaction/ActivatorTest.class loses its leading slash and
			// .class suffix and becomes com.veldanex.transaction.ActivatorTest.
			names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
		}
		// Sorting fixes the run order by class name.
		Collections.sort(names);
		Class<?>[] classes = new Class<?>[names.size()];
		for (int i = 0; i < classes.length; i++) {
			classes[i] = bundle.loadClass(names.get(i));
		}
		return classes;
	}

	public void stop() {
	}
}
