/*
 * Static helpers for the dialog tests in this package, all meant for the workbench's UI thread.
 * Widgets are reached through private fields via TestUtil.get, data is read straight from the
 * service layer, and answerNative dismisses a native message box from a polling timer.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.TestUtil;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 对话框测试辅助：非阻塞打开对话框，读写私有控件，查账户、流水和库存，关闭原生MessageBox
 */
class DialogTestUtil {

	/**
	 * Parent shell for the dialogs under test.
	 */
	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** 非阻塞打开并隐藏，TestUtil.answer只会应答其后弹出的消息框 */
	static <T extends Window> T open(T window) {
		// With blocking off, open returns at once, so the test keeps control and can drive the
		// dialog itself.
		window.setBlockOnOpen(false);
		window.open();
		window.getShell().setVisible(false);
		return window;
	}


	/**
	 * Sets the text of the private Text field named text on owner.
	 */
	static void set(Object owner, String text, String value) throws Exception {
		((Text) get(owner, text)).setText(value);
	}

	static AccountInfo account(String cardNo) {
		return ServiceFactory.getInstance().getCftAccountService().getAccountInfo(cardNo);
	}

	/**
	 * All TransLine rows with the given transCode.
	 */
	static List<TransLine> lines(String transCode) {
		return ServiceFactory.getInstance().getCftTransLineService().query(TransLine.class,
				"select * from TransLine where transCode = ?", transCode);
	}

	static BigDecimal stock(String commId) {
		// Current stock count of the given commodity.
		return ServiceFactory.getInstance().getCftProductService().find(Commondity.class, commId).getNum();
	}

	/** 接下来打开的原生MessageBox（GTK对话框，不是Shell）：文字记入TestUtil.message并关闭 */
	static void answerNative() {
		// Cleared first so a message left over from an earlier box cannot satisfy an assertion.
		TestUtil.message = null;
		final Display display = Display.getCurrent();
		// Polls the display's modalDialog field, first after 200 ms and then every 100 ms for up
		// to 50 tries, until a MessageBox is found.
		display.timerExec(200, new Runnable() {
			int tries = 50;

			public void run() {
				try {
					Object box = get(display, "modalDialog");
					if (box instanceof MessageBox) {
						TestUtil.message = ((MessageBox) box).getMessage();
						// The box is hidden through SWT's internal GTK binding using its native
						// handle. That class is loaded with SWT's own class loader.
						Class.forName("org.eclipse.swt.internal.gtk.GTK", true, Display.class.getClassLoader())
								.getMethod("gtk_widget_hide", long.class).invoke(null, (Long) get(box, "handle"));
					} else if (--tries > 0) {
						display.timerExec(100, this);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
