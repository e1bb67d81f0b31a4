/*
 * Builds and runs the product grid of a sale screen: a tab folder with a product-number field and
 * add, delete and print buttons, a checkbox table whose rows are String arrays, and a read-only
 * text area that describes the listed products. Two row lists are kept, one for direct orders and
 * one for online orders, and the current order source decides which one getProductList returns, so
 * every edit, rebuild and clear works on that list. buildSaleProduct prices each row from the
 * product's discount plan and commission plan for the sale view's purchase type, and writes the
 * results back into the row. After most changes the viewer is refreshed and
 * SaleView.fillViewData(false) is called so the owning view can recompute. createControl must run
 * before the listener, fill and clear methods, because they use the widgets it creates.
 */
package com.veldanex.transaction.view.salecomposition;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.common.OrderSource;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCommissionPlanRuleService;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftStaffInfoService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PurchaseType;
import com.veldanex.transaction.contentProposalProvider.CommContentProposalProvider;
import com.veldanex.transaction.dialog.ChooseProductDialog;
import com.veldanex.transaction.dialog.ProductViewDialog;
import com.veldanex.transaction.view.SaleView;
import com.veldanex.transaction.view.provider.ContentProvider;
import com.veldanex.transaction.view.provider.SaleProductTableLabelProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Each row array is indexed one below its table column, as the editors for columns 5 and 10 read
 * indices 4 and 9: 0 id, 1 name, 2 unit, 3 remaining stock, 4 quantity bought, 5 list unit price,
 * 6 discount per unit, 7 discounted unit price, 8 total, 9 staff index, 10 commission plan name,
 * 11 commission value, and 12 to 14 the values of getCanByReward, getScore and getCanCardDiscount.
 */
public class ProductInfoGroup {
	private SaleView saleView;

	/** 直单集合 **/
	private List<String[]> saleProductList = new ArrayList<String[]>();
	/** 网上订单集合 **/
	private List<String[]> onlineSaleProductList = new ArrayList<String[]>();
	/**
	 * createControl sets this to client as its last step; until then getProductList hands back a
	 * new empty list, so rows added to it are lost.
	 */
	private OrderSource orderSource;

	private Group parent;
	/** 直单/网上订单【选项框】 **/
	private TabFolder tabFolder;
	private TabItem tabItem1;
	private TabItem tabItem2;

	/** 商品编号 **/
	private Text prodNoText;
	private Button addProBtn;
	private Button delProBtn;
	private Button printBtn;

	private TableViewer tableViewer;
	private Table table;
	private Text commInfoText;

	// 网上订单相关
	private CMCombo orderedTransLineCombo;

	/**
	 * Clicking this header checks every row, or unchecks them all when all are already checked.
	 */
	CMTableColumn allCheckColumn;

	/**
	 * The headers double as the viewer's column properties, so the cell modifier matches edits
	 * against these exact strings.
	 */
	private String[] columnArray;
	/**
	 * The staff combo stores the chosen position of this array in row[9] as text, and
	 * buildSaleProductDetail turns it back into a name through the same array.
	 */
	private String[] staffNameArray = null;
	/**
	 * Indices 0 to 8 are set true in createControl; the rest keep the default false.
	 */
	private boolean[] requiredColumnArray;

	private ServiceFactory serviceFactory;
	private CftCardInfoService cardInfoService;
	private CftProductService productService;
	private CftProductDiscountService productDiscountService;
	private CftCommissionPlanRuleService commissionPlanRuleService;
	private CftStaffInfoService staffInfoService;
	private CftTransLineService transLineService;
	private ISynchService synchService;

	/**
	 * Each flag records whether the named bundle is installed; the staff flag decides whether the
	 * staff and commission-plan columns get a visible width.
	 */
	private boolean haveStaffPlugin;
	private boolean haveWebappPlugin;

	/**
	 * Only gathers the services and probes the optional bundles; no widget exists until
	 * createControl is called.
	 */
	public ProductInfoGroup(Group parent, SaleView saleView) {
		this.parent = parent;
		this.saleView = saleView;
		serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		productService = serviceFactory.getCftProductService();
		productDiscountService = serviceFactory.getProductDiscountService();
		commissionPlanRuleService = serviceFactory.getCommissionPlanRuleService();
		staffInfoService = serviceFactory.getCftStaffInfoService();
		transLineService = serviceFactory.getCftTransLineService();
		
		this.haveStaffPlugin = Platform.getBundle("cftcard.staff") != null;
		this.haveWebappPlugin = Platform.getBundle("cftcard.webapp") != null;
		if (haveWebappPlugin) {
			try {
				// Only the first service registered under the name orderSynch is used; with none
				// registered yet, synchService stays null.
				Collection<ServiceReference<ISynchService>> serviceCollection = Platform.getBundle("cftcard.webapp")
						.getBundleContext()
						.getServiceReferences(ISynchService.class, "(name=orderSynch)");
				// When no service matches, the lookup is skipped and synchService stays null.
				if (!serviceCollection.isEmpty()) {
					synchService = Platform.getBundle("cftcard.webapp")
							.getBundleContext().getService(serviceCollection.iterator().next());
				}
			} catch (InvalidSyntaxException e) {
				// With a bad filter the stack trace is printed and construction goes on with
				// synchService null.
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Lays out the tab folder, the shared table and the info text, attaches the cell editors, and
	 * ends with addListeners and the default direct-order source; it must run once before any
	 * other widget-using method.
	 */
	public void createControl() {
		tabFolder = new TabFolder(parent, SWT.NONE);
		GridData folderGd = new GridData(GridData.FILL_HORIZONTAL);
		folderGd.horizontalSpan = 5;
		tabFolder.setLayoutData(folderGd);
		tabItem1 = new TabItem(this.tabFolder, SWT.NONE);
		tabItem1.setText("新交易");
		Group newOrderGroup = new Group(tabFolder, SWT.NONE);
		newOrderGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout newOrderGroupGridLayout = new GridLayout();
		newOrderGroupGridLayout.numColumns = 5;
		newOrderGroup.setLayout(newOrderGroupGridLayout);
		Label prodNoLabel = new Label(newOrderGroup, SWT.NONE);
		prodNoLabel.setText("商品编号");
		prodNoText = new Text(newOrderGroup, SWT.BORDER);
		prodNoText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		prodNoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// No proposal list is passed, so suggestions come only from the provider built in
		// buildAutoCompleteField.
		buildAutoCompleteField(prodNoText, null);
		addProBtn = new CMButton(newOrderGroup, SWT.NONE, "添加消费项目", 88, 25);
		delProBtn = new CMButton(newOrderGroup, SWT.NONE, "删除消费项目", 88, 25);
		printBtn = new CMButton(newOrderGroup, SWT.NONE, "打印");
		printBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saleView.print();
			}
		});
		tabItem1.setControl(newOrderGroup);
		// 表格列
		columnArray = new String[] { "选择", "ID", "产品/服务名", "数量单位", "剩余数量", "购买数量", "原单价", "商品优惠额", "优惠后单价", "总价",
				"服务提供者", "提成方案", "提成金额", "积分购买", "换购积分", "卡打折" };
		boolean[] requiredColumns = new boolean[15];
		requiredColumns[0] = true;
		requiredColumns[1] = true;
		requiredColumns[2] = true;
		requiredColumns[3] = true;
		requiredColumns[4] = true;
		requiredColumns[5] = true;
		requiredColumns[6] = true;
		requiredColumns[7] = true;
		requiredColumns[8] = true;
		requiredColumnArray = requiredColumns;
		// The table hangs on the parent group, not on a tab, so both order sources show their rows
		// in this one table.
		table = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		this.tableViewer = new CheckboxTableViewer(table);
		this.saleView.setTableViewer(tableViewer);
		table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// 设置行高
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Every row is measured at a fixed 20 pixels, whatever its content.
				event.height = 20;
			}
		});
		table.setLinesVisible(true);// 默认false
		table.setHeaderVisible(true);// 默认false

		GridData saleGridDate = new GridData(GridData.FILL_BOTH);
		saleGridDate.horizontalSpan = 5;
		table.setLayoutData(saleGridDate);

		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 40, columnArray[0]);
		// Width 0 keeps the ID column in the table but hides it from view.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, columnArray[1]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, columnArray[2]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 65, columnArray[3]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 65, columnArray[4]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 65, columnArray[5]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 55, columnArray[6]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 75, columnArray[7]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 75, columnArray[8]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 50, columnArray[9]);
		// Without the staff bundle the staff and plan columns still exist at width 0, so later
		// column indices stay the same.
		if (haveStaffPlugin) {
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 50, columnArray[10]);
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, columnArray[11]);
		} else {
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, columnArray[10]);
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, columnArray[11]);
		}
		// The commission-amount column is hidden in both cases.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, columnArray[12]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 65, columnArray[13]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 65, columnArray[14]);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, columnArray[15]);

		tableViewer.setLabelProvider(new SaleProductTableLabelProvider(this));
		tableViewer.setContentProvider(new ContentProvider());
		// The viewer starts with no input; rows appear once a product list is set as input.
		tableViewer.setInput(null);
		/** modify */
		CellEditor[] editors = new CellEditor[table.getColumnCount()];
		editors[5] = new TextCellEditor(table);
		staffNameArray = staffInfoService.getStaffNameArray();
		// A read-only combo editor reports the chosen entry as an Integer position, which modify
		// stores as text in row[9].
		editors[10] = new ComboBoxCellEditor(table, staffNameArray, SWT.READ_ONLY);
		tableViewer.setColumnProperties(columnArray);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ICellModifier() {
			@Override
			public boolean canModify(Object element, String property) {
				// Only the quantity and staff columns are editable; the header strings are
				// compared exactly.
				if (property.equals("购买数量")) {
					return true;
				} else if (property.equals("服务提供者")) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public Object getValue(Object element, String property) {
				String[] commArray = (String[]) element;
				if (property.equals("购买数量")) {
					// 数量
					return commArray[4];
				} else if (property.equals("服务提供者")) {
					// With no staff stored yet the combo opens on position 1, the second name.
					if (StringUtils.isEmpty(commArray[9])) {
						// 默认一名
						return 1;
					}
					// Returns the stored position only when it lies inside staffNameArray;
					// otherwise falls through to null.
					for (int i = 0; i < staffNameArray.length; i++) {
						if (i == Integer.parseInt(commArray[9])) {
							return i;
						}
					}
				}
				return null;
			}

			@Override
			public void modify(Object element, String property, Object value) {
				List<String[]> productList = getProductList();

				// Empty input is ignored; the row's own array comes from the TableItem and is
				// written back into the current list.
				if (property.equals("购买数量") && StringUtils.isNotEmpty(value.toString())) {
					TableItem tableItem = (TableItem) element;
					String[] modifyComm = (String[]) tableItem.getData();
					String modifyCommId = modifyComm[0];
					Commondity comm = productService.getCommById(modifyCommId);
					boolean canPoint = false;
					// The product's unit flag "1" allows fractional quantities.
					if ("1".equals(comm.getUnitCanUsePoint())) {
						canPoint = true;
					}

					// With fractions allowed, "2.5" or "3" pass and "2.555" fails; otherwise only
					// positive whole numbers such as "3" pass, and "0" or "03" fail.
					boolean formatRight = (canPoint && value.toString().matches("^\\d+(\\.\\d{1,2})?$")) || (!canPoint && value.toString().matches("^[1-9]\\d*$"));
					for (int i = 0; i < productList.size(); i++) {
						// A quantity is taken only if its format passes, it is above zero and it
						// is no more than the remaining stock in row[3]; with remaining "5", "3"
						// is stored while "6" leaves the row unchanged.
						if (formatRight && productList.get(i)[0].equals(modifyCommId) && new BigDecimal(productList.get(i)[3]).compareTo(new BigDecimal(value.toString())) >= 0 && new BigDecimal(value.toString()).compareTo(BigDecimal.ZERO) == 1) {
							modifyComm[4] = value.toString();
							// List price × quantity; fillViewData below stores the discounted total.
							modifyComm[8] = new BigDecimal(modifyComm[5]).multiply(new BigDecimal(modifyComm[4])).toString();
							productList.set(i, modifyComm);
						}
					}
					// Refresh and recompute happen even when the value was rejected, so the table
					// shows the old quantity again.
					tableViewer.refresh();
					saleView.fillViewData(false);
				} else if (property.equals("服务提供者") && StringUtils.isNotEmpty(value.toString())) {
					TableItem tableItem = (TableItem) element;
					String[] modifyComm = (String[]) tableItem.getData();
					String modifyCommId = modifyComm[0];
					for (int i = 0; i < productList.size(); i++) {
						if (productList.get(i)[0].equals(modifyCommId)) {
							// The combo position is stored as a string in every list row with the
							// same id.
							modifyComm[9] = value.toString();
							productList.set(i, modifyComm);
						}
					}
					tableViewer.refresh();
					saleView.fillViewData(false);
				}
			}
		});

		commInfoText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData commInfoGd = new GridData(GridData.FILL_HORIZONTAL);
		commInfoGd.horizontalSpan = 5;
		commInfoGd.heightHint = 150;
		commInfoText.setLayoutData(commInfoGd);
		// The font is created here and released by the dispose listener below when the text widget
		// goes away.
		final Font commInfoFont = new Font(Display.getDefault(), "", 10, SWT.NORMAL);
		commInfoText.setFont(commInfoFont);
		commInfoText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				commInfoFont.dispose();
			}
		});
		commInfoText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Listeners are attached only after every widget they touch exists.
		addListeners();
		// 默认直单
		setOrderSource(OrderSource.client);
	}

	/**
	 * Wires tab switching, product-number lookup, add, delete, double-click view and the check-all
	 * header.
	 */
	private void addListeners() {
		tabFolder.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Tab 0 shows the direct-order list; tab 1 switches to online orders and rebuilds
				// their rows from the selected order.
				int index = tabFolder.getSelectionIndex();
				if (index == 0 && tableViewer != null) {
					setOrderSource(OrderSource.client);
					// 刷新列表
					tableViewer.setInput(saleProductList);
					tableViewer.refresh();
					saleView.fillViewData(false);
				} else if (index == 1) {
					setOrderSource(OrderSource.online);
					buildOrderedDataInGrid();
				}
			}
		});
		// Each change to the product-number field is looked up; a product found by that text is
		// handed to the sale view and the totals are recomputed.
		prodNoText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (e.text.length() >= 2) {
					e.doit = true;
				}
				String prodNo = e.text;
				// e.text holds only the text being inserted by this change, not the whole field
				// content.
				Commondity comm = productService.getCommByNo(prodNo);
				if (comm != null) {
					saleView.sendValueByCommList(comm);
					saleView.fillViewData(false);
				}
			}
		});
		addProBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseProduct();
			}
		});
		delProBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table's own checkbox viewer reads the check states.
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				// Check states, not the row selection, decide which rows are deleted.
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的行");
					return;
				}

				boolean delFlag = MsgDialog.openConfirm(delProBtn.getShell(), "确认删除", "您确认要删除所选记录吗?");
				if (!delFlag) {
					return;
				}

				// For each checked row, the first direct-order entry with the same id is removed.
				for (int i = 0; i < selectedRows.length; i++) {
					String[] productArray = (String[]) selectedRows[i];
					for (int j = 0; j < saleProductList.size(); j++) {
						if (productArray[0].equals(saleProductList.get(j)[0])) {
							saleProductList.remove(j);
							break;
						}
					}
				}
				// 刷新列表
				tableViewer.setInput(saleProductList);
				tableViewer.refresh();
				saleView.fillViewData(false);
			}
		});
		// Double-clicking opens a view dialog for the product in the selected row.
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// 获取选中的商品
				Object[] objAray = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				// No row under the selection index yields null, and nothing opens.
				if (objAray == null) {
					return;
				}
				// 根据商品id查询商品信息
				Commondity commondity = productService.find(Commondity.class, objAray[0].toString());
				// 弹出查看界面
				ProductViewDialog viewDialog = new ProductViewDialog(table.getShell(), commondity);
				viewDialog.open();

			}
		});
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				// On an empty table zero checked equals zero items, so the click unchecks all,
				// which changes nothing.
				if (ctv != null && ctv.getCheckedElements().length != table.getItemCount()) {
					ctv.setAllChecked(true);
				} else if (ctv != null && ctv.getCheckedElements().length == table.getItemCount()) {
					ctv.setAllChecked(false);
				}
			}
		});
	}

	/**
	 * 填充商品信息
	 */
	public void fillProductInfo() {
		// Prices go first, so the info text is built from the updated list and purchase type.
		buildSaleProduct();
		buildCommInfo(saleView.getPurchaseType());
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		// Empties the list for the current order source in place, so the getter's holders see the
		// empty list too.
		getProductList().clear();
		tableViewer.setInput(getProductList());
		tableViewer.refresh();
		commInfoText.setText("");
	}

	/**
	 * 商品信息
	 * 
	 * @param purchaseType
	 */
	private void buildCommInfo(PurchaseType purchaseType) {
		// Lists each product of the current rows, looked up by id, as one line with its category,
		// description and properties.
		commInfoText.setText("");
		String[] idArray = new String[getProductList().size()];
		for (int i = 0; i < getProductList().size(); i++) {
			idArray[i] = getProductList().get(i)[0];
		}

		List<Commondity> commList = null;
		// An empty row list gives an empty product list without querying the service.
		if (idArray.length == 0) {
			commList = new ArrayList<Commondity>();
		} else {
			commList = productService.getCommByIdArray(idArray);
		}
		StringBuffer commInfo = new StringBuffer();
		for (int i = 0; i < commList.size(); i++) {
			Commondity comm = commList.get(i);
			// 换购下，“可积分换购”的商品不显示
			if (PurchaseType.rewards.equals(purchaseType) && "1".equals(comm.getCanByReward())) {
				continue;
			}
			// Names are padded with dashes to an even length of at least 15 characters: a
			// 5-character name grows 7, 9 … 15, then one more dash makes 16; a 20-character name
			// stays as is.
			StringBuffer tempName = new StringBuffer(comm.getName().trim());
			while (tempName.length() < 15) {
				tempName.append("——");
			}
			if (tempName.length() % 2 != 0) {
				tempName.append("—");
			}
			// The number is the position in commList, so a product skipped for rewards leaves a
			// gap in the numbering.
			commInfo.append("(" + (i + 1) + ")").append(tempName).append("商品分类：").append(comm.getCommondityType().getName()).append("；");
			if (StringUtils.isNotEmpty(comm.getCommDesc())) {
				commInfo.append("商品描述：").append(comm.getCommDesc()).append("；");
			}
			if (StringUtils.isNotEmpty(comm.getCommProp())) {
				commInfo.append("商品属性：").append("[");
				List<String[]> commPropList = productService.getListByString(comm.getCommProp());
				for (String[] commPropArray : commPropList) {
					commInfo.append(commPropArray[1] + ":" + commPropArray[2]);
					// Element 0 of each property is read as its position, and no comma follows the
					// one whose position plus one equals the list size.
					if (Integer.parseInt(commPropArray[0]) + 1 != commPropList.size()) {
						commInfo.append(",");
					}
				}
				commInfo.append("]").append("；");
			}
			commInfo.append("\n");
		}
		// When every product was skipped or the list was empty, the field stays blank.
		if (StringUtils.isNotEmpty(commInfo.toString())) {
			commInfoText.setText(commInfo.toString());
		}
	}

	/**
	 * 构建购买商品，放入集合。
	 */
	public void buildSaleProduct() {
		// Reads the card number from the sale view's card field; with no number, no card is looked
		// up and pricing goes ahead as is.
		String cardNo = saleView.getCardInfo().getScm().getText();
		Card card = null;
		if (StringUtils.isNotEmpty(cardNo)) {
			card = cardInfoService.getCardByNum(cardNo);
		}
		// A card whose use type is "0" cannot pay by card. The purchase type is switched to cash
		// and the prices are built for cash.
		if (card != null && "0".equals(card.getUseTypeId()) && PurchaseType.card.equals(saleView.getPurchaseType())) {
			MsgDialog.openInformation(null, "卡消费", "积分卡只能使用'现金消费'或'积分消费'!");
			saleView.getPayInfo().changePurchaseType(PurchaseType.cash);
			// Runs again after switching the purchase type to cash, and stops this call so the
			// rows are priced only once.
			buildSaleProduct();
			return;
		}
		// 构建商品数据集合
		for (String[] saleProduct : getProductList()) {
			// Rows without a quantity in index 4 are left unpriced.
			if (StringUtils.isNotEmpty(saleProduct[4])) {
				buildSaleProductDetail(saleProduct);
			}
		}
	}

	/**
	 * Prices one row: takes the unit price after the product's card or cash discount plan,
	 * multiplies by the quantity, works out the staff commission and writes the figures back into
	 * the row.
	 */
	private void buildSaleProductDetail(String[] saleProduct) {
		String commId = saleProduct[0];
		Commondity comm = productService.find(Commondity.class, commId);
		// 商品折扣方案
		CommondityDiscount commDiscount = comm.getCommondityDiscount();
		String commDiscountByCard = commDiscount != null ? commDiscount.getCardPlan() : "";
		String commDiscountByCash = commDiscount != null ? commDiscount.getCashPlan() : "";

		String commPriceByCommDiscount = "";
		if (PurchaseType.card.equals(saleView.getPurchaseType())) {
			// Card sales use the card plan and cash sales the cash plan; a missing discount object
			// passes an empty plan string to the discount service.
			commPriceByCommDiscount = productDiscountService.getDiscountValueByCommDiscount(commDiscountByCard, comm.getPrice().toString());
		} else if (PurchaseType.cash.equals(saleView.getPurchaseType())) {
			commPriceByCommDiscount = productDiscountService.getDiscountValueByCommDiscount(commDiscountByCash, comm.getPrice().toString());
		} else {
			// 积分交易，其他交易不存在折扣
			commPriceByCommDiscount = comm.getPrice().toString();
		}
		String priceAfterDiscount = "0";
		String totalPrice = "0";
		priceAfterDiscount = commPriceByCommDiscount;
		// Total = discounted unit price × quantity from row[4], before rounding.
		totalPrice = new BigDecimal(commPriceByCommDiscount).multiply(new BigDecimal(saleProduct[4])).toString();

		// 处理服务提供者，提成方案，提成金额
		String staffName = saleProduct[9];
		StaffInfo staffInfo = null;
		CommissionPlan commissionPlan = null;
		String commissionValue = "";
		if (StringUtils.isNotEmpty(staffName)) {
			// The staff position in row[9] is resolved to a name, and the first staff record with
			// that name is used.
			staffInfo = staffInfoService.getStaffByName(staffNameArray[Integer.parseInt(staffName)]).get(0);
			commissionPlan = comm.getCommissionPlan();
			if (commissionPlan != null) {
				String commissionRuleType = commissionPlan.getRuleType();
				// Rule type "1" computes commission from the staff member's level, "2" from the
				// row total; any other type leaves the commission empty.
				if ("1".equals(commissionRuleType)) {
					commissionValue = commissionPlanRuleService.getCommissionValeByLevel(staffInfo, commissionPlan);
				} else if ("2".equals(commissionRuleType)) {
					commissionValue = commissionPlanRuleService.getCommissionValeByPrice(staffInfo, commissionPlan, totalPrice);
				}
			}
		}

		// With list price 100, discounted price 85 and quantity 2: row[6] = 15, row[7] = 85.00,
		// row[8] = 170.00, rounded half up to two places.
		saleProduct[6] = comm.getPrice().subtract(new BigDecimal(commPriceByCommDiscount)).toString();
		saleProduct[7] = new BigDecimal(priceAfterDiscount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		saleProduct[8] = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		// Without a commission plan, the plan name and value already in the row are kept.
		if (commissionPlan != null) {
			saleProduct[10] = commissionPlan.getPlanName();
			saleProduct[11] = commissionValue;
		}

		// Puts the updated array back at every list position with the same id.
		for (int i = 0; i < getProductList().size(); i++) {
			if (getProductList().get(i)[0].equals(saleProduct[0])) {
				getProductList().set(i, saleProduct);
			}
		}
		this.tableViewer.refresh();
	}

	/**
	 * 选择商品
	 */
	private void chooseProduct() {
		// After the dialog returns, the totals are recomputed so rows it added are counted.
		ChooseProductDialog cpDialog = new ChooseProductDialog(parent.getShell(), saleView);
		cpDialog.open();
		saleView.fillViewData(false);
	}

	/**
	 * Does nothing unless online orders are current; otherwise reloads the order combo, picks its
	 * first entry and rebuilds the rows.
	 */
	public void refreshOnlineOrders() {// 刷新网上订单信息
		if (OrderSource.online.equals(orderSource)) {
			orderedTransLineCombo.changeItems(ComboItemList.getOrderedTransLine());
			orderedTransLineCombo.select(0);
			this.buildOrderedDataInGrid();
		}
	}

	/**
	 * 网上获取数据处理
	 */
	private void buildOrderedDataInGrid() {
		// The current list is cleared before rebuilding, so only the selected order's products
		// remain.
		getProductList().clear();
		// No combo selection gives an empty id, and with no order found the table is shown empty.
		String orgTransLineId = (orderedTransLineCombo.getComboItem() == null ? "" : orderedTransLineCombo.getComboItem().getValue());
		TransLine transLine = StringUtils.isEmpty(orgTransLineId) ? null : transLineService.find(TransLine.class, orgTransLineId);
		if (transLine != null) {
			String buyCommIds = transLine.getBuyCommId();// productId;...
			// Each id in the semicolon-separated list becomes one row, with its quantity taken
			// from getBuyCommMap.
			for (String buyCommId : buyCommIds.split(";")) {
				Commondity commondity = productService.getCommById(buyCommId);
				// A product without a unit shows "个"; the price columns stay empty until
				// buildSaleProduct fills them.
				String[] productArray = new String[] { commondity.getId(), commondity.getName(), commondity.getCommondityUnit() == null ? "个" : commondity.getCommondityUnit().getName(), String.valueOf(commondity.getNum()), getBuyCommMap(transLine).get(commondity.getId()), commondity.getPrice().toString(), "", "", "", "", "", "", commondity.getCanByReward(), commondity.getScore() + "", commondity.getCanCardDiscount() };
				getProductList().add(productArray);
			}
		}
		tableViewer.setInput(getProductList());
		tableViewer.refresh();
		saleView.fillViewData(false);
	}

	/**
	 * 自动完成控件
	 * 
	 * @param textField
	 * @param proposals
	 */
	private void buildAutoCompleteField(Text textField, final String[] proposals) {
		// The provider gets an empty query map; the adapter replaces the field's text with the
		// accepted proposal and passes keys on to the field.
		Map<String, String> queryMap = new HashMap<String, String>();
		CommContentProposalProvider proposalProvider = new CommContentProposalProvider(queryMap);
		ContentProposalAdapter adapter = new ContentProposalAdapter(textField, new TextContentAdapter(), proposalProvider, null, null);
        adapter.setPropagateKeys(true);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	/**
	 * get transLineId
	 * 
	 * @return transLineId
	 */
	public String getOnlineTransLineId() {
		// Returns "" when no order combo has been set or nothing is selected in it.
		if (this.orderedTransLineCombo == null) {
			return "";
		} else {
			return orderedTransLineCombo.getComboItem() == null ? "" : orderedTransLineCombo.getComboItem().getValue();
		}
	}

	/**
	 * transLine转成Map对象
	 * 
	 * @param transLine
	 * @return
	 */
	public Map<String, String> getBuyCommMap(TransLine transLine) {
		// Pairs ids and counts by position: ids "a;b" with counts "2;1" give {a=2, b=1}; a
		// repeated id keeps its last count.
		Map<String, String> result = new HashMap<String, String>();
		String[] buyCommIdArrs = transLine.getBuyCommId().split(";");
		String[] buyCommCountArrs = transLine.getBuyCommCount().split(";");
		// When the two lists differ in length the map stays empty, so later lookups of a quantity
		// return null.
		if (buyCommIdArrs.length == buyCommCountArrs.length) {
			for (int i = 0; i < buyCommIdArrs.length; i++) {
				result.put(buyCommIdArrs[i], buyCommCountArrs[i]);
			}
			return result;
		} else {
			return result;
		}
	}

	// ****getter&setter****
	public String[] getStaffNameArray() {
		return staffNameArray;
	}

	public void setStaffNameArray(String[] staffNameArray) {
		this.staffNameArray = staffNameArray;
	}

	public List<String[]> getSaleProductList() {
		return saleProductList;
	}

	public void setSaleProductList(List<String[]> saleProductList) {
		this.saleProductList = saleProductList;
	}

	public OrderSource getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(OrderSource orderSource) {
		this.orderSource = orderSource;
	}

	public CMCombo getOrderedTransLineCombo() {
		return orderedTransLineCombo;
	}

	public void setOrderedTransLineCombo(CMCombo orderedTransLineCombo) {
		this.orderedTransLineCombo = orderedTransLineCombo;
	}

	public String[] getColumnArray() {
		return columnArray;
	}

	public void setColumnArray(String[] columnArray) {
		this.columnArray = columnArray;
	}

	public boolean[] getRequiredColumnArray() {
		return requiredColumnArray;
	}

	public void setRequiredColumnArray(boolean[] requiredColumnArray) {
		this.requiredColumnArray = requiredColumnArray;
	}

	public List<String[]> getOnlineSaleProductList() {
		return onlineSaleProductList;
	}

	public void setOnlineSaleProductList(List<String[]> onlineSaleProductList) {
		this.onlineSaleProductList = onlineSaleProductList;
	}

	// 当前订单来源对应的商品集合
	public List<String[]> getProductList() {
		// Any source other than client or online gets a new empty list, so changes made through it
		// are not kept.
		List<String[]> productList = new ArrayList<String[]>();
		if (OrderSource.client.equals(orderSource)) {
			productList = saleProductList;
		} else if (OrderSource.online.equals(orderSource)) {
			productList = onlineSaleProductList;
		}
		return productList;
	}
}
