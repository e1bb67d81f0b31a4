/*
 * Composite whose constructor clears the SWT.EMBEDDED bit from whatever style it is given.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 组合基类；第三个参数各调用处都为true，这里不使用。
 * 不嵌入AWT窗口，去掉SWT.EMBEDDED：在GTK3下带此样式的组合不显示其子控件
 */
public class CMComposite extends Composite {

	public CMComposite(Composite parent, int style, boolean flag) {
		super(parent, style & ~SWT.EMBEDDED);
	}
}
