/*
 * Table column that sets alignment, resizing, width and header text when it is created. The second
 * constructor also makes the header a sort toggle: it writes the sort field and direction into a
 * shared PageObject, sets the table's sort indicator to this column and asks the view to query
 * again.
 */
package org.eclipse.swt.widgets;

import com.veldanex.server.common.PageObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.part.CMViewPart;

/**
 * 表格列；可排序的列点击表头时按sortField切换升降序并重新查询视图
 */
public class CMTableColumn extends TableColumn {

	public CMTableColumn(Table table, int style, int alignment, boolean resizable, int width, String text) {
		super(table, style);
		setAlignment(alignment);
		setResizable(resizable);
		setWidth(width);
		setText(text);
	}

	public CMTableColumn(Table table, int style, int alignment, boolean resizable, int width, String text,
			final PageObject po, final String sortField, final CMViewPart view) {
		this(table, style, alignment, resizable, width, text);
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 同一列再次点击切换升降序，换列时先升序
				if (sortField.equals(po.getSortField())) {
					po.setAsc(!po.isAsc());
				} else {
					po.setSortField(sortField);
					po.setAsc(true);
				}
				// These two calls only draw the arrow on the header; the row order comes from
				// view.initData, which queries with po.
				getParent().setSortColumn(CMTableColumn.this);
				getParent().setSortDirection(po.isAsc() ? SWT.UP : SWT.DOWN);
				view.initData();
			}
		});
	}

	/**
	 * The empty override lets SWT accept a subclass of TableColumn.
	 */
	@Override
	protected void checkSubclass() {
	}
}
