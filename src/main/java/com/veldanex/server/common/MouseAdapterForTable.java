package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 复选表格：单击行时切换该行的选中（复选框本身的点击由表格处理）
 */
public class MouseAdapterForTable extends MouseAdapter {

	protected TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.button != 1) {
			return;
		}
		Table table = tableViewer.getTable();
		TableItem item = table.getItem(new Point(e.x, e.y));
		// 第一列的区域不含复选框，点在其左边即点在复选框上
		if (item == null || e.x < item.getBounds(0).x) {
			return;
		}
		item.setChecked(!item.getChecked());
	}
}
