/*
 * Builds the card void-sale screen: a left panel holds card-number and amount-range query fields
 * and a void button, and a checkbox table on the right lists transaction lines through
 * TransLineTableLabelProvider. initQuery turns the current field values into a filter map that is
 * limited to sale transactions and leaves it in the inherited obj field. The void button reads the
 * checked rows through a checkbox viewer over the same table. It accepts exactly one row whose
 * status is still "0", opens CardVoidSaleDialog for it and then calls initData. createComposite
 * must build the table and the button before the handler is wired, because the handler uses both.
 */
package com.veldanex.transaction.view;

import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.ThemeUtil;
import com.veldanex.transaction.dialog.CardVoidSaleDialog;
import com.veldanex.transaction.view.provider.ContentProvider;
import com.veldanex.transaction.view.provider.TransLineTableLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * 会员卡撤销消费
 */
public class CardVoidSaleView extends  CMViewPart{
	
	//查询条件之会员卡号
	private SwipeCardModule scm;
	
	//查询条件交易金额区间
	private Text queryTranAmtStartText;
	private Text queryTranAmtEndText;
	
	//撤销消费按钮
	private Button voidSaleBtn;
	
	public CardVoidSaleView() {
		// The service comes from the inherited factory in the constructor, before createComposite
		// builds any widgets.
		cftBaseService = serviceFactory.getCftTransLineService();
	}
	
	@Override
	public void createComposite(Composite parent) {
		
		composite = new CMComposite(parent,SWT.CENTER,true);
		// 初始化Composite的Layout
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		// 初始化Composite的LayoutData
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//数据录入和操作区域
		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
	    //设置布局
		GridLayout data_gridLayout = new GridLayout();
		data_gridLayout.numColumns = 1;
		dataCom.setLayout(data_gridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);
				
		//查询Group
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		// Three columns give the query rows: the label, then the card module spanning two cells;
		// the range label across all three; the start text, the " - " separator and the end text;
		// then the query button starts a fourth row.
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData queryGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(queryGridData);
		queryGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//会员卡号
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 2;		
		Label queryCardLabel = new Label(queryGroup, SWT.NONE);
		queryCardLabel.setText("交易卡号");
		scm = new SwipeCardModule(queryGroup);	
		scm.setLayoutData(queryGroupGridData);
		
		//交易金额区间
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 3;
		Label queryTranAmtLabel = new Label(queryGroup, SWT.NONE);
		queryTranAmtLabel.setText("交易金额区间");
		queryTranAmtLabel.setLayoutData(queryGroupGridData);
			
		queryTranAmtStartText = new Text(queryGroup, SWT.BORDER);
		Label label = new Label(queryGroup, SWT.NONE);
		label.setText(" - ");
		queryTranAmtEndText = new Text(queryGroup, SWT.BORDER);
		
		queryBtn = new CMButton(queryGroup,SWT.NONE,"查询");
		
		//操作Group
		operateGroup = new Group(dataCom, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		operateGroup.setLayout(gridLayout1);
	    operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
	    voidSaleBtn = new CMButton(operateGroup,SWT.NONE,"撤销消费",71,25);
		
		//设置Table
		tableViewer = new TableViewer(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
	    table.setHeaderVisible(true);
	    table.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Column order must stay in step with TransLineTableLabelProvider, which returns nothing
		// for index 0 (this check column), the record id for index 1, and card number through void
		// reason for indexes 2 to 9.
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		
		new CMTableColumn(table,SWT.NONE, SWT.CENTER, true, 180 , "交易卡号",po,"t.cardNum",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易名称",po,"transCode",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易金额",po,"t.transAmt",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "原价格",po,"t.orgPrice",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "获得积分",po,"t.acquireRewards",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 180, "交易时间",po,"t.transTime",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "交易状态",po,"t.status",this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 180, "撤销原因",po,"t.voidSaleReason",this);		
		
		tableViewer.setLabelProvider(new TransLineTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		table.addMouseListener(new MouseAdapterForTable(tableViewer));
		
		//设置输入框的背景色
		ThemeUtil.setInputWidgetBgColor(queryGroup);
		
		// The button listener is attached only after voidSaleBtn has been created above.
		cardVoidSale();
		
	}
	
	protected void initQuery() {
		
		Map<String,String> queryMap = new HashMap<String,String>();
		//查询交易流水
		queryMap.put("transCode", CftMessageType.SALE.getTypeCode());
		
		String cardNum = scm.getText();
		// The card number is put in even when blank, but the amount bounds are left out when
		// empty; for example, start "10" with an empty end gives a map with transCode, cardNum and
		// tranAmtStart only.
		queryMap.put("cardNum", cardNum);
		
		String tranAmtStart = queryTranAmtStartText.getText();
		if(StringUtils.isNotEmpty(tranAmtStart)) {
			queryMap.put("tranAmtStart", tranAmtStart);
		}
		
		String tranAmtEnd = queryTranAmtEndText.getText();
		if(StringUtils.isNotEmpty(tranAmtEnd)) {
			queryMap.put("tranAmtEnd", tranAmtEnd);
		}
		
		// The new map replaces any earlier filter object rather than merging with it.
		this.obj = queryMap;
	}
	
	/**
	 * 撤销消费
	 */
	private void cardVoidSale(){
		// A checkbox viewer wrapped once around the same table reads the check state of the rows
		// shown there.
		final CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
		voidSaleBtn.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Checked rows, not the highlighted selection, decide what is voided, and each
				// checked element is cast to TransLine below.
				Object[] selectedRows = ctv.getCheckedElements();
				//非空判断
				if(selectedRows.length ==0 ) {
					MsgDialog.openInformation(null, "撤销消费提示", "请选择要撤销消费的行!");
				    return;
				}
				
				// A void covers a single consumption record, so two or more checked rows are
				// refused with a message.
				if(selectedRows.length > 1) {
					MsgDialog.openInformation(null, "撤销消费提示", "只能选择一条消费记录!");
				    return;
				}
				
				//判断撤销消费行是否可以执行撤销操作（单据未撤销）
				TransLine transLine = (TransLine) selectedRows[0];
				// Any status other than "0" is refused before the dialog opens.
				if(!transLine.getStatus().equals("0")) {
					MsgDialog.openInformation(null, "撤销消费提示", "该消费记录已执行过撤消操作!");
				    return;
				}
				
				// The dialog's parent is the shell of this view's composite, and initData is
				// called only after open() returns, whatever the dialog did.
				new CardVoidSaleDialog(composite.getShell(),transLine).open();
				initData();
			}
		});
	}

}
