/*
 * Shows a resizable dialog where the user filters Commondity items by name, reward purchase, card
 * discount and category, pages through the matches in a checkbox table and confirms the checked
 * rows. The query button and the first load both run initData. initData turns the filter widgets
 * into a map kept in obj and fetches one page through the product service into the shared page
 * object po. The arrow buttons and Enter in the page field fetch other pages with that same map.
 * On OK, the checked rows' Commondity objects go to the callback before the dialog closes.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.view.provider.ChooseProductTableLabelProvider;
import com.veldanex.transaction.view.provider.ContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MoreCMCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 *选择要进行消费的产品/服务
 */
public class CommonChooseProductDialog extends CMDialog {
	
	private BuildDataCallback callback;
	private TableViewer tableViewer;
	private Table table;
	private Text nameText;
	private CMCombo buyByRewardCombo;
	private CMCombo byCardDiscountCombo;
	private MoreCMCombo moreCombo;
	private Button queryBtn;
	/**
	 * Created once in the constructor and reused for every fetch. Each fetch sets its page index
	 * first, then reads its result, total size and page count after findPagerResult.
	 */
	private PageObject po;
	/**
	 * Holds the filter map from the last query() call. initData fills it during createDialogArea,
	 * so it is set before any paging event can fire.
	 */
	private Object obj;
	private Text pageText;
	private Label pageLabel;
	/**
	 * Filled with the total record count, then the page count. For example, 42 and 5 give "共42条记录
	 * 5页".
	 */
	private String labelFormat = "共%s条记录    %s页      ";
	
	private ServiceFactory serviceFactory;
	private CftProductService productService;
	
	public CommonChooseProductDialog(Shell parentShell,BuildDataCallback callback) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited style so the dialog, and the table that fills it, can
		// be enlarged.
		setShellStyle(getShellStyle()|SWT.RESIZE);
		this.callback = callback;
		po = new PageObject();
		serviceFactory = ServiceFactory.getInstance();
		productService = serviceFactory.getCftProductService();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("选择要进行消费的产品/服务");
		
		Group queryGroup = new Group(container,SWT.NONE);
		queryGroup.setText("查询");
		// Six columns: the three label/field pairs fill the first row, and the category label, its
		// four-column combo and the query button fill the second.
		queryGroup.setLayout(new GridLayout(6,false));
		queryGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label nameLabel = new Label(queryGroup,SWT.NONE);
		nameLabel.setText("商品名称");
		nameText = new Text(queryGroup,SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label buyByRewardLabel = new Label(queryGroup,SWT.NONE);
		buyByRewardLabel.setText("积分换购");
		ComboItem buyByRewardItems[] = ComboItemList.getBuyByReward();
		buyByRewardCombo = new CMCombo(queryGroup, SWT.READ_ONLY, buyByRewardItems,false);
		buyByRewardCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label byCardDiscountLabel = new Label(queryGroup,SWT.NONE);
		byCardDiscountLabel.setText("卡打折");
		ComboItem byCardDiscountItem[] = ComboItemList.getCommByCardDiscount();
		byCardDiscountCombo = new CMCombo(queryGroup, SWT.READ_ONLY, byCardDiscountItem,false);
		byCardDiscountCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridData span4Gd = new GridData(GridData.FILL_HORIZONTAL);
		span4Gd.horizontalSpan = 4;
		Label commondityTypeLabel = new Label(queryGroup,SWT.NONE);
		commondityTypeLabel.setText("商品分类");
		moreCombo = new MoreCMCombo(queryGroup, SWT.NONE);
		moreCombo.setLayoutData(span4Gd);
		
		queryBtn = new CMButton(queryGroup,SWT.NONE, "查询");
		queryBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initData();
			}
		});
		
		// SWT.CHECK gives each row the checkbox that okPressed and the header click read through a
		// CheckboxTableViewer.
		tableViewer = new TableViewer(container,SWT.CHECK | SWT.MULTI |SWT.BORDER|SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		CMTableColumn allCheckColumn = new CMTableColumn(table, SWT.NONE,
				SWT.CENTER, false, 50, "选择");
		// Zero width keeps the ID column out of view while it still holds the second column
		// position.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品分类");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "数量单位");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "销售价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "积分购买");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "积分");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡打折");
		
		// The header toggles the checkboxes: if any row is unchecked, all are checked, otherwise
		// all are unchecked. With an empty table the counts are both 0, so it takes the uncheck
		// branch.
		// One checkbox viewer over the table, made once, serves every header click.
		final CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				if(ctv!=null && ctv.getCheckedElements().length!= table.getItemCount()){
					ctv.setAllChecked(true);
				}else if(ctv!=null && ctv.getCheckedElements().length== table.getItemCount()){
					ctv.setAllChecked(false);
				}
			}
		});
		// Both providers must be set before initData calls setInput at the end of this method.
		tableViewer.setLabelProvider(new ChooseProductTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		// Must run before initData, which reads pageText and writes pageLabel, both created here.
		createPagerComponent(container);
		buildTableListener();
		initData();
		return container;
	}
	
	private void query(){
		Map<String,String> queryMap = new HashMap<String,String>();
		// These two entries go with every query. The optional filters below are added only when
		// non-empty, so a blank field leaves that criterion out.
		queryMap.put("commNum","0");
		queryMap.put("staus","1");
		String name = nameText.getText();
		if(StringUtils.isNotEmpty(name)){
			queryMap.put("name", name);
		}
		String buyByReward = buyByRewardCombo.getComboItem().getValue();
		if(StringUtils.isNotEmpty(buyByReward)){
			queryMap.put("canByReward", buyByReward);
		}
		String byCardDiscount = byCardDiscountCombo.getComboItem().getValue();
		if(StringUtils.isNotEmpty(byCardDiscount)){
			queryMap.put("byCardDiscount", byCardDiscount);
		}
		String productType = moreCombo.getValue();
		if(StringUtils.isNotEmpty(productType)){
			queryMap.put("commondityType", productType);
		}
		// Replaced on each call, so paging keeps using the filters as they were at the last query
		// or initial load.
		obj = queryMap;
	}
	
	/**
	 * 给table添加监听器
	 */
	private void buildTableListener(){
		table.addMouseListener(new MouseAdapterForTable(tableViewer));
	}
	
	/**
	 * 加载数据
	 */
	public void initData() {
		// The page field is not reset here, so pressing query while page 3 is shown loads page 3
		// of the new result set.
		query();
		// The page is the typed number, the current page, but never below 1. For example "3"
		// gives 3 and "0" gives 1. Text that is not a page number counts as page 1.
		if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
		int pageIndex = ((Integer.parseInt(pageText.getText().trim())) > 0 ? (Integer
				.parseInt(pageText.getText().trim()))
				: 1);
		po.setPageIndex(pageIndex);
		// Fills po in place; the table, the record label and the page field are then refreshed
		// from it.
		productService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
		pageLabel.setText(String.format(labelFormat, po.getTotalSize(),po.getPageCount()));
		pageText.setText(pageIndex+"");
	}
	
	/**
	 * 添加分页组件
	 */
	protected void createPagerComponent(Composite parent) {

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;

		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(gridLayout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.END;
		top.setLayoutData(data);

		pageLabel = new Label(top, SWT.NONE);
		// Shows 0 records and 0 pages until the first initData replaces it.
		pageLabel.setText(String.format(labelFormat, "0","0"));
		
		// The left arrow loads the previous page; the right arrow, button1, loads the next.
		Button button = new CMButton(top,SWT.ARROW | SWT.LEFT);

		pageText = new Text(top, SWT.BORDER);
		pageText.setSize(30, 20);
		pageText.setText("1");

		Button button1 = new CMButton(top, SWT.RIGHT | SWT.ARROW);

		// 添加按钮事件
		button.addMouseListener(new MouseAdapter() {

			/**
			 * 实现在上一页
			 */
			public void mouseDown(MouseEvent e) {
				// Previous page uses the same rule: the typed value minus one, floored at 1. It
				// fetches with the last obj, so filter edits take effect only after the query
				// button is pressed. Text that is not a page number counts as page 1.
				if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
				int pageIndex = ((Integer.parseInt(pageText.getText().trim()) -1) > 0 ? (Integer
						.parseInt(pageText.getText().trim()) - 1)
						: 1);
				po.setPageIndex(pageIndex);
				productService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(),po.getPageCount()));
				pageText.setText(pageIndex+"");
			}
		});
		
		// 添加文本框事件
		pageText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Enter sends the typed number; text that is not a page number is ignored. The
				// service keeps the page within 1 and the page count, and pageText shows the page
				// it loaded.
				if (e.keyCode == SWT.CR && pageText.getText().trim().matches("\\d{1,9}")) {
					// The digit check above lets this parse succeed for any accepted text.
					po.setPageIndex(Integer.parseInt(pageText.getText().trim()));
					productService.findPagerResult(po, obj);
					tableViewer.setInput(po.getResult());
					pageText.setText(po.getPageIndex()+"");
					pageLabel.setText(String.format(labelFormat, po.getTotalSize(),po.getPageCount()));
				}
			}
		});
		button1.addMouseListener(new MouseAdapter() {

			/**
			 * 实现在下一页
			 */
			public void mouseDown(MouseEvent e) {
				int pageIndex = 0;
				// Next page is the typed value plus one, capped at the page count. With 5 pages,
				// "3" gives 4 and "4" gives 5. With 0 pages the index becomes 0. Text that is not
				// a page number counts as page 1.
				if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
				if ((Integer.parseInt(pageText.getText().trim()) + 1) < po.getPageCount()) {
					pageIndex = (Integer.parseInt(pageText.getText().trim()) + 1);
				} else {
					pageIndex = po.getPageCount();
				}
				po.setPageIndex(pageIndex);
				productService.findPagerResult(po,obj);
				tableViewer.setInput(po.getResult());
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(),po.getPageCount()));
				pageText.setText(pageIndex+"");
			}
		});
	}
	
	protected void okPressed() {
		// A new checkbox viewer over the same table reads the rows' checkbox state, because the
		// viewer built in createDialogArea is local to that method.
		CheckboxTableViewer ctv = new CheckboxTableViewer(
				tableViewer.getTable());
		Object[] selectedRows = ctv.getCheckedElements();
		List<Commondity> dataList = new ArrayList<Commondity>();
		for (int i = 0; i < selectedRows.length; i++) {
			// Each checked element must be an Object[] with the Commondity at index 0; any other
			// element shape throws ClassCastException here.
			Object[] objArray = (Object[]) selectedRows[i];
			Commondity c = (Commondity) objArray[0];
			dataList.add(c);
		}
		// Runs before super.okPressed closes the dialog. With nothing checked, the callback gets
		// an empty list, and 0 is always the first argument.
		callback.buildDataCallback(0, dataList);
		super.okPressed();
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// No cancel button is created; OK is the only button in the bar.
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(600, 480);
	}
	
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Centres the dialog over the active workbench window. For example, a window at x=100 with
		// width 1000 gives 100 + (1000 - 600) / 2 = 300. The initialSize argument is ignored and
		// getInitialSize is called again.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
}
