/*
 * JFace Dialog subclass that only forwards its parent shell to the base constructor.
 */
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;

/**
 * 对话框基类
 */
public class CMDialog extends Dialog {

	public CMDialog(Shell parentShell) {
		super(parentShell);
	}
}
