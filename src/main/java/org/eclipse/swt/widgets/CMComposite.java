package org.eclipse.swt.widgets;

/**
 * 组合基类；第三个参数各调用处都为true，这里不使用
 */
public class CMComposite extends Composite {

	public CMComposite(Composite parent, int style, boolean flag) {
		super(parent, style);
	}
}
