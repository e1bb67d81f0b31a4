/*
 * Helpers for UI tests that run on the display thread. answer schedules a poll that waits for the
 * next modal MessageDialog, records its label text in the static message field and presses a
 * button or closes it. sql runs one parameterised update on the factory connection, and get and
 * field read private fields by reflection, searching up the class chain. answer must be called
 * before the action that opens the dialog, because the opener blocks in the dialog's event loop
 * and only timers run while it waits.
 */
package com.veldanex.transaction;

import com.veldanex.server.service.ServiceFactory;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 测试辅助：应答测试中弹出的模态对话框并记下其文字；执行SQL
 */
public class TestUtil {
	/** 最近应答的对话框中标签的文字 */
	public static String message;

	/**
	 * 10秒内出现的下一个模态对话框：文字记入message，按下标签为button的按钮（如"OK"、"Yes"），
	 * button为null或找不到时关闭对话框
	 */
	public static void answer(final String button) {
		// Cleared first, so a dialog that never appears leaves message null instead of an earlier
		// answer.
		message = null;
		// Must be called on the UI thread; elsewhere getCurrent returns null.
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			// 100 tries at 100 ms each give the 10-second limit; after that the poll stops without
			// a trace.
			int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					// Takes only a visible, modal shell owned by a MessageDialog and with no child
					// shells; the last test picks the topmost dialog when dialogs are stacked.
					if (shell.isVisible() && shell.getShells().length == 0 && shell.getData() instanceof MessageDialog
							&& (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
						StringBuilder text = new StringBuilder();
						Button pressed = scan(shell, button, text);
						message = text.toString().trim();
						if (pressed != null) {
							// Sending Selection with a bare Event runs the button's listeners,
							// which is how JFace records the pressed button and closes the dialog.
							pressed.notifyListeners(SWT.Selection, new Event());
						} else {
							shell.close();
						}
						// Stops after the first match, so each call to answer handles at most one
						// dialog.
						return;
					}
				}
				// Reschedules itself until a dialog turns up or the tries run out.
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/**
	 * Depth-first walk that appends every Label's text on its own line and returns the last
	 * matching button in walk order.
	 */
	private static Button scan(Composite parent, String button, StringBuilder text) {
		Button found = null;
		for (Control control : parent.getChildren()) {
			if (control instanceof Label) {
				text.append(((Label) control).getText()).append('\n');
			} else if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(button)) {
				found = (Button) control;
			} else if (control instanceof Composite) {
				Button inner = scan((Composite) control, button, text);
				found = inner == null ? found : inner;
			}
		}
		return found;
	}

	/**
	 * 执行一条更新SQL（参数按?的顺序），返回影响的行数
	 */
	public static int sql(String sql, Object... params) throws SQLException {
		PreparedStatement ps = ServiceFactory.getInstance().getConnection().prepareStatement(sql);
		try {
			// JDBC parameters are 1-based, hence i + 1.
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 私有字段（含父类的）
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			// The cast is unchecked, so a wrong expected type fails with ClassCastException at the
			// caller's assignment, not here.
			return (T) field(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 类或其父类中名为name的字段
	 */
	public static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// setAccessible lets private fields be read.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		// Thrown with only the field name when no class in the chain declares it.
		throw new IllegalArgumentException(name);
	}
}
