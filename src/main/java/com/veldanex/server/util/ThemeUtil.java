/*
 * Styles the input widgets in a widget tree.
 */
package com.veldanex.server.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 界面风格工具
 */
public class ThemeUtil {

	/**
	 * 设置组合内（含下级组合）输入框、下拉框的背景色为白色
	 */
	public static void setInputWidgetBgColor(Composite composite) {
		for (Control control : composite.getChildren()) {
			// Combo is itself a Composite, so checking for inputs first stops the recursion from
			// entering a Combo's own children. System colors are shared and need no disposal.
			if (control instanceof Text || control instanceof Combo) {
				control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			} else if (control instanceof Composite) {
				setInputWidgetBgColor((Composite) control);
			}
		}
	}
}
