/*
 * Button subclass that can set its label and, through a new GridData, its preferred width and
 * height; the hints apply when the parent is laid out with GridLayout.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;

/**
 * 按钮：可带文字，或按指定宽高设置GridData
 */
public class CMButton extends Button {

	public CMButton(Composite parent, int style) {
		super(parent, style);
	}

	public CMButton(Composite parent, int style, String text) {
		super(parent, style);
		setText(text);
	}

	public CMButton(Composite parent, int style, String text, int width, int height) {
		this(parent, style, text);
		GridData gd = new GridData();
		gd.widthHint = width;
		gd.heightHint = height;
		setLayoutData(gd);
	}

	/**
	 * The empty override lets SWT accept a subclass of Button, which it rejects by default.
	 */
	@Override
	protected void checkSubclass() {
	}
}
