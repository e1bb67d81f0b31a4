/*
 * Base for workbench views that show one paged query result in a table. init registers a page
 * listener that forwards activation of this view to partActivated, and dispose removes it.
 * createPartControl lets the subclass build its widgets and set the protected fields, then wires
 * the query button and the select-all column if they exist, and runs the first query. initData
 * calls initQuery to fill obj, hands po and obj to cftBaseService.findPagerResult and shows po's
 * result in tableViewer.
 */
package org.eclipse.ui.part;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.service.BaseService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * 视图基类：子类在createComposite中建界面，设置cftBaseService、tableViewer等；
 * 基类按initQuery填好的查询条件obj分页查询，结果显示在tableViewer中
 */
public class CMViewPart extends ViewPart {

	protected ServiceFactory serviceFactory = ServiceFactory.getInstance();
	// 分页查询的服务
	protected BaseService cftBaseService;
	protected Composite composite;
	// 查询按钮，点击时重新查询
	protected Button queryBtn;
	protected Group operateGroup;
	protected TableViewer tableViewer;
	protected Table table;
	// 全选列，点击表头时全选/全不选
	protected CMTableColumn allCheckColumn;
	/**
	 * Keeps paging and sort state between queries; CMTableColumn headers change its sort field and
	 * direction, and initData reads the rows back from po.getResult().
	 */
	protected PageObject po = new PageObject();
	// 查询条件
	protected Object obj;
	// 只读时不能操作
	protected boolean readOnlyFlag;

	// 本视图被激活时调用partActivated()
	private IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			// The listener hears about every part on the page, so only activations of this view
			// are forwarded.
			if (part == CMViewPart.this) {
				CMViewPart.this.partActivated();
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	};

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		site.getPage().addPartListener(partListener);
	}

	@Override
	public void dispose() {
		// Removed here so the page stops calling this view once it is disposed.
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		// Must run first: the listeners below are attached only if the subclass has set queryBtn
		// or allCheckColumn by the time this returns.
		createComposite(parent);
		if (queryBtn != null) {
			queryBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					initData();
				}
			});
		}
		if (allCheckColumn != null) {
			allCheckColumn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// 有未选中的行时全选，否则全不选
					CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
					// Example: 3 of 5 rows checked gives 3 != 5, so all rows are checked; 5 of 5
					// gives false and clears all; an empty table has 0 == 0 and clears.
					ctv.setAllChecked(ctv.getCheckedElements().length != tableViewer.getTable().getItemCount());
				}
			});
		}
		// The first query runs as soon as the controls exist.
		initData();
	}

	/**
	 * 创建界面
	 */
	public void createComposite(Composite parent) {
	}

	/**
	 * 设置查询条件obj
	 */
	protected void initQuery() {
	}

	/**
	 * 按查询条件重新查询并显示
	 */
	public void initData() {
		// A subclass that sets no service or no viewer gets no query, and the query button then
		// does nothing.
		if (cftBaseService == null || tableViewer == null) {
			return;
		}
		// initQuery runs before every query, so the current form inputs reach obj.
		initQuery();
		cftBaseService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
	}

	/**
	 * 初始化操作区：只读时不能操作
	 */
	public void initOperateGroup() {
		if (operateGroup != null && !operateGroup.isDisposed()) {
			// Skipped when the group is missing or already disposed.
			operateGroup.setEnabled(!readOnlyFlag);
		}
	}

	/**
	 * 显示视图
	 */
	public void show() {
		getSite().getPage().bringToTop(this);
	}

	/**
	 * 视图被激活时调用
	 */
	public void partActivated() {
	}

	@Override
	public void setFocus() {
		// Prefers the table, falls back to the composite, and does nothing when both are null or
		// disposed.
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		} else if (composite != null && !composite.isDisposed()) {
			composite.setFocus();
		}
	}
}
