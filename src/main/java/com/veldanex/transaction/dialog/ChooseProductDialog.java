/*
 * Lets the user filter products, page through the results 20 at a time, tick rows and add them to
 * the sale view's product list. query() turns the filter widgets into a map kept in obj. initData
 * and the three pager handlers share po, obj and pageText: each sets a page index on po, asks the
 * product service to fill po, then shows po's result and totals. okPressed reads the ticked rows,
 * appends each product whose id is not already in the sale list, and hands the list back to the
 * sale view. Clicking the first column header ticks or unticks all rows.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.view.SaleView;
import com.veldanex.transaction.view.provider.ChooseProductTableLabelProvider;
import com.veldanex.transaction.view.provider.ContentProvider;

import java.math.BigDecimal;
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
 * 选择商品界面
 */
public class ChooseProductDialog extends CMDialog {
	
	private SaleView saleView;
	
	private TableViewer tableViewer;
	private Table table;
	
	private Text nameText;
	private CMCombo buyByRewardCombo;
	private CMCombo byCardDiscountCombo;
	private MoreCMCombo moreCombo;
	private Button queryBtn;
	
	/**
	 * Holds the page size and index going in; after findPagerResult it also carries the page's
	 * rows, the total size and the page count read by every loader below.
	 */
	private PageObject po;
	/**
	 * The filter map from the latest query() call. Only initData rebuilds it, so the arrows and
	 * Enter page through the last applied filters, not the widgets' current values.
	 */
	private Object obj;
	private Text pageText;
	private Label pageLabel;
	/**
	 * The first %s is the total record count and the second is the page count.
	 */
	private String labelFormat = "共%s条记录    %s页      ";
	
	private ServiceFactory serviceFactory;
	private CftProductService productService;
	
	
	public ChooseProductDialog(Shell parent, SaleView saleView) {
		super(parent);
		// RESIZE is added to the inherited style so the table can be enlarged.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE );
		this.saleView = saleView;
		
		po = new PageObject();
		po.setPageSize(20);
		
		serviceFactory = ServiceFactory.getInstance();
		productService = serviceFactory.getCftProductService();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		container.getShell().setText("选择要进行消费的产品/服务");
		
		Group queryGroup = new Group(container, SWT.NONE);
		queryGroup.setText("查询");
		queryGroup.setLayout(new GridLayout(6, false));
		queryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 商品名称
		Label nameLabel = new Label(queryGroup, SWT.NONE);
		nameLabel.setText("商品名称");
		nameText = new Text(queryGroup, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 积分换购
		Label buyByRewardLabel = new Label(queryGroup, SWT.NONE);
		buyByRewardLabel.setText("积分换购");
		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		buyByRewardCombo = new CMCombo(queryGroup, SWT.READ_ONLY, buyByRewardItems, false);
		buyByRewardCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 卡打折 
		Label byCardDiscountLabel = new Label(queryGroup, SWT.NONE);
		byCardDiscountLabel.setText("卡打折");
		ComboItem[] byCardDiscountItem = ComboItemList.getCommByCardDiscount();
		byCardDiscountCombo = new CMCombo(queryGroup, SWT.READ_ONLY, byCardDiscountItem, false);
		byCardDiscountCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The query group has six columns: name, reward and discount fill the first row as three
		// label and widget pairs, and on the second row the category label, this four-column combo
		// and the button fill six.
		GridData span4Gd = new GridData(GridData.FILL_HORIZONTAL);
		span4Gd.horizontalSpan = 4;
		
		// 商品分类
		Label commondityTypeLabel = new Label(queryGroup, SWT.NONE);
		commondityTypeLabel.setText("商品分类");
		moreCombo = new MoreCMCombo(queryGroup, SWT.NONE);
		moreCombo.setLayoutData(span4Gd);
		
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");
		queryBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initData();
			}
		});
		
		tableViewer = new TableViewer(container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		table = tableViewer.getTable();
		// 显示网格线
		table.setLinesVisible(true);
		// 显示表头
		table.setHeaderVisible(true);
		// 设置表格样式为占满父布局
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The first column only holds the row checkboxes and its header acts as a tick-all toggle.
		CMTableColumn allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "选择");
		
		// Width 0 keeps the ID column out of sight while it stays in the table.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品分类");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "数量单位");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "销售价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "积分购买");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "积分");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡打折");
		
		// One checkbox viewer over the table, made once, serves every header click.
		final CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
		// If any row is unticked, all rows are ticked; if every row is already ticked, all are
		// unticked. With no rows, 0 equals 0, so the click unticks everything.
		allCheckColumn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(ctv != null && ctv.getCheckedElements().length != table.getItemCount()){
					ctv.setAllChecked(true);
				}else if(ctv != null && ctv.getCheckedElements().length == table.getItemCount()){
					ctv.setAllChecked(false);
				}
			}
		});
		
		tableViewer.setLabelProvider(new ChooseProductTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		// The pager must be built before initData, because initData reads pageText and writes
		// pageLabel.
		createPagerComponent(container);
		buildTableListener();
		initData();
		
		return container;
	}
	
	/**
	 * 生成查询数据
	 */
	private void query() {
		// The two fixed entries are sent with every query; each optional filter is added only when
		// its widget gives a non-empty value.
		Map<String, String> queryMap = new HashMap<String, String>();
		
		// 库存数量
		queryMap.put("commNum", "0");
		queryMap.put("staus", "1");
		
		// 商品名称
		String name = nameText.getText();
		if(StringUtils.isNotEmpty(name)) {
			queryMap.put("name", name);
		}
		
		// 积分换购
		String buyByReward = buyByRewardCombo.getComboItem().getValue();
		if(StringUtils.isNotEmpty(buyByReward)) {
			queryMap.put("canByReward", buyByReward);
		}
		
		// 卡打折
		String byCardDiscount = byCardDiscountCombo.getComboItem().getValue();
		if(StringUtils.isNotEmpty(byCardDiscount)) {
			queryMap.put("byCardDiscount", byCardDiscount);
		}
		
		// 商品分类
		String productType = moreCombo.getValue();
		if(StringUtils.isNotEmpty(productType)) {
			queryMap.put("commondityType", productType);
		}
		
		obj = queryMap;
	}
	
	private void buildTableListener() {
		tableViewer.getTable().addMouseListener(new MouseAdapterForTable(tableViewer));
	}
	
	/**
	 * Called by the query button, so new filters take effect while the page in the box is kept.
	 * For example, "0" in the box loads page 1.
	 */
	public void initData() {
		query();
		
		// The page number comes from pageText: the current page is loaded again, never below 1.
		// Text that is not a page number counts as page 1.
		if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
		int pageIndex = Integer.parseInt(pageText.getText().trim()) > 0 ? 
							Integer.parseInt(pageText.getText().trim()) : 1;
		po.setPageIndex(pageIndex);
		productService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
		
		// The label reflects the totals the service wrote into po for this query.
		pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
		pageText.setText(String.valueOf(pageIndex));
	}
	
	protected void createPagerComponent(Composite parent)
	{
		// The pager row is a right-aligned strip with four cells: the label, the left arrow, the
		// page box and the right arrow.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(gridLayout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.END;
		top.setLayoutData(data);
		
		pageLabel= new Label(top,SWT.NONE);
		pageLabel.setText(String.format(labelFormat, "0", "0"));
		Button button = new Button(top, SWT.ARROW | SWT.LEFT );
		
		pageText= new Text(top,SWT.BORDER);
		pageText.setSize(30, 20);
		pageText.setText("1");
		Button button1 = new Button(top, SWT.ARROW | SWT.RIGHT);
		
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// For the left arrow, "3" gives page 2. Both "1" and "2" give 1, which keeps the
				// page index at 1 or above. Text that is not a page number counts as page 1.
				if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
				int pageIndex = Integer.parseInt(pageText.getText().trim()) - 1 > 0 ? 
									Integer.parseInt(pageText.getText().trim()) - 1 : 1;
				po.setPageIndex(pageIndex);
				productService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
				pageText.setText(String.valueOf(pageIndex));
			}
		});
		
		pageText.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				// The page typed in is loaded only when Enter is released; text that is not a page
				// number is ignored. The service keeps the page within 1 and the page count, and the
				// box shows the page it loaded.
				if(e.keyCode != SWT.CR || !pageText.getText().trim().matches("\\d{1,9}"))
					return ;
				po.setPageIndex(Integer.parseInt(pageText.getText().trim()));
				productService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				// The box shows the index held in po after loading, not the text that was typed.
				pageText.setText(String.valueOf(po.getPageIndex()));
	            
	            pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
			}
		});
		
		button1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// For the right arrow, the next page is capped at the page count. With "4" of 5
				// pages, the next page is 5, and at 5 it stays 5. Text that is not a page number
				// counts as page 1.
				if(!pageText.getText().trim().matches("\\d{1,9}")) pageText.setText("1");
				int pageIndex = Integer.parseInt(pageText.getText().trim()) + 1 <  po.getPageCount() ? 
									Integer.parseInt(pageText.getText().trim()) + 1 : po.getPageCount();
				
				po.setPageIndex(pageIndex);
				productService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
				pageText.setText(String.valueOf(pageIndex));
			}
		});
	}
	
	protected void okPressed() {
		// A checkbox viewer over the same table reads the tick state stored in the table items, so
		// ticks made in the table are seen here.
		CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
		Object[] selectedRows = ctv.getCheckedElements();
		// The sale view's own list is appended to and then set back, so rows already in it are
		// kept.
		List<String[]> saleCommList = saleView.getProductList();
		for(int i = 0; i < selectedRows.length; i++) {
			// Each row element is an Object[] with the Commondity at index 0.
			Object[] objArray = (Object[]) selectedRows[i];
			Commondity c = (Commondity)objArray[0];
			boolean rePeat = false;
			// Products already in the list are matched by id against column 0 of each existing
			// row; a match skips the product, so it is never added twice.
			for(int j = 0; j < saleCommList.size(); j++){
				if(saleCommList.get(j)[0].equals(c.getId())){
					rePeat = true;
				}
			}
			if(!rePeat){
				// Each row has 15 fields: id, name, unit name ("个" when there is no unit), stock,
				// quantity "1", price, six empty fields, the reward flag, the score and the card
				// discount flag. The price is rounded half-up to two places, so 12.345 becomes
				// 12.35.
				saleCommList.add(new String[] { c.getId(), c.getName(), 
						c.getCommondityUnit() == null ? "个" : c.getCommondityUnit().getName(), 
						String.valueOf(c.getNum()), "1", c.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
						"", "", "", "", "", "",
						c.getCanByReward(),
						c.getScore()+"",
						c.getCanCardDiscount() });
			}
		}
		saleView.setSaleProductList(saleCommList);
		super.okPressed();
	}
	
	/**
	 * 将查询结果转换为字符串数组列表
	 * @param objList
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<String[]> buildListString(List<Object> objList){
		// Builds six-field rows: id, name, count, an empty field, unrounded price and another
		// empty field.
		List<String[]> result = new ArrayList<String[]>();
		String[] strArray = null;
		
		for(Object obj : objList) {
			Object[] objArray = (Object[]) obj;
			Commondity p = (Commondity)objArray[0];
			strArray = new String[6];
			strArray[0] = p.getId();
			strArray[1] = p.getName();
			strArray[2] = String.valueOf(p.getNum());
			strArray[3] = "";
			strArray[4] = p.getPrice().toString();
			strArray[5] = "";
			result.add(strArray);
		}
		
		return result;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a confirm button is made, so the dialog is dismissed without adding anything
		// through the window's close control.
		createButton(parent, IDialogConstants.OK_ID, "确定", true); 
	}
	
	protected Point getInitialSize() {
		// A fixed 600x480 size that getInitialLocation also uses for centring.
		return new Point(600, 480);	
	}
	
    /**
     * Centres on the active workbench window with the same arithmetic as the void dialog: a
     * 1000-wide window at x=100 gives x = 100 + (1000 - 600) / 2 = 300.
     */
    protected Point getInitialLocation(Point initialSize){   
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        int x=shell.getLocation().x+(shell.getBounds().width-getInitialSize().x)/2;
        int y=shell.getLocation().y+(shell.getBounds().height-getInitialSize().y)/2;
        Point location=new Point(x,y);
        return location;
    }
    
}
