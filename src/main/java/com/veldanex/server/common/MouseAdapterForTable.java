/*
 * Lets a left click anywhere on a check-box table row toggle that row's check. The Selection
 * listener added in the constructor records the row that was hit and whether the hit was on the
 * box itself. mouseDown clears that state, and mouseUp flips the row only when a row was hit off
 * the box, because SWT has already toggled the box in that case. The caller must also register the
 * instance as a mouse listener, and the events must arrive in the order down, selection, up.
 */
package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 复选表格：单击行时切换该行的选中；点在复选框上时由表格自己切换，这里不再切换
 */
public class MouseAdapterForTable extends MouseAdapter {

	protected TableViewer tableViewer;

	// 本次单击选中的行，及是否点在复选框上
	private TableItem clickedItem;
	private boolean checkClicked;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
		tableViewer.getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				clickedItem = (TableItem) e.item;
				checkClicked = checkClicked || e.detail == SWT.CHECK;
			}
		});
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (e.button == 1) {
			clickedItem = null;
			checkClicked = false;
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// isDisposed covers a row that is removed between the press and the release.
		if (e.button == 1 && clickedItem != null && !clickedItem.isDisposed() && !checkClicked) {
			clickedItem.setChecked(!clickedItem.getChecked());
		}
		clickedItem = null;
	}
}
