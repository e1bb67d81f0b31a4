/*
 * Opens a JFace message box at a size the caller picks instead of one computed from its contents.
 * openWithSize builds the dialog, adds the caller's shell style bits and blocks in open();
 * getInitialSize then returns the stored width and height.
 */
package org.eclipse.jface.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 消息对话框：openInformation/openError/openConfirm继承自MessageDialog（shell可为null），
 * openWithSize按指定大小打开
 */
public class MsgDialog extends MessageDialog {

	private int width;
	private int height;

	public MsgDialog(Shell parentShell, String title, String message, int kind, String[] buttonLabels, int width, int height) {
		// Passes null as the title image and 0 as the index of the default button.
		super(parentShell, title, null, message, kind, buttonLabels, 0);
		this.width = width;
		this.height = height;
	}

	/**
	 * 按指定宽高打开kind类型的消息框，按下确定时返回true
	 */
	public static boolean openWithSize(int kind, Shell parent, String title, String message, int style, int width, int height) {
		// CONFIRM gets OK and Cancel and every other kind gets OK alone, so the result is true
		// only when OK, button index 0, was pressed.
		String[] labels = kind == CONFIRM ? new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }
				: new String[] { IDialogConstants.OK_LABEL };
		MsgDialog dialog = new MsgDialog(parent, title, message, kind, labels, width, height);
		// OR-ing keeps MessageDialog's own style bits and adds the caller's on top.
		dialog.setShellStyle(dialog.getShellStyle() | style);
		return dialog.open() == 0;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(width, height);
	}
}
