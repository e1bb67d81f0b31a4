/*
 * Shows a read-only summary of one earlier card sale (account, amount and time), asks for a
 * reason, and on confirmation builds a void-sale message from that sale and passes it to the
 * void-sale service. The dialog area is built first and then filled by initValue from the
 * TransLine given to the constructor. okPressed reads the reason box and the same TransLine. The
 * void runs only when the system type is LOCAL; for any other type a notice is shown and the
 * dialog stays open. The dialog opens centred on the active workbench window.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.Global;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CardVoidSaleService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DateUtil;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 消费撤销弹出框
 */
public class CardVoidSaleDialog extends CMDialog {
	/**
	 * The sale to be voided feeds both the displayed fields and the outgoing message, so it must
	 * be set before the dialog area is created.
	 */
	private TransLine transLine; // 原交易pojo
	
	private Composite container;
	private Group orderInfoGroup;	 // 交易信息区域
	private Group voidSaleGroup;	 // 消费撤销后需填信息区域
	private Text cardNoText;		 // 会员卡号
	private Text transAmtText; 		 // 交易金额
	private Text transTimeText;      // 交易日期
	private Text reasonText;  		 // 撤销原因
	
	private ServiceFactory serviceFactory;
	private CardVoidSaleService cardVoidSaleService;
	
	
	/**
	 * Both services are fetched once, here, from the factory singleton and kept for okPressed.
	 */
	public CardVoidSaleDialog(Shell parent, TransLine transLine) {
		super(parent);
		this.transLine = transLine;
		this.serviceFactory = ServiceFactory.getInstance();
		this.cardVoidSaleService = serviceFactory.getCardVoidSaleService();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("您确认撤销该条交易吗？");
		
		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 交易信息区域
		orderInfoGroup = new Group(container, SWT.NONE);
		orderInfoGroup.setText("交易信息");
		orderInfoGroup.setLayout(new GridLayout(2, false));
		orderInfoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 会员卡号
		Label cardNoLabel = new Label(orderInfoGroup, SWT.NONE);
		cardNoLabel.setText("消费账号");
		cardNoText = new Text(orderInfoGroup, SWT.READ_ONLY | SWT.BORDER);
		cardNoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 交易金额
		Label transAmtLabel = new Label(orderInfoGroup, SWT.NONE);
		transAmtLabel.setText("消费金额");
		transAmtText = new Text(orderInfoGroup, SWT.READ_ONLY | SWT.BORDER);
		transAmtText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 交易日期
		Label transTimeLabel = new Label(orderInfoGroup, SWT.NONE);
		transTimeLabel.setText("交易时间");
		transTimeText = new Text(orderInfoGroup, SWT.READ_ONLY | SWT.BORDER);
		transTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 撤销原因区域
		voidSaleGroup = new Group(container, SWT.NONE);
		voidSaleGroup.setText("撤销原因");
		voidSaleGroup.setLayout(new GridLayout(1, false));
		voidSaleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 撤销原因
		reasonText = new Text(voidSaleGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		GridData reasonTextGD = new GridData(GridData.FILL_HORIZONTAL);
		reasonTextGD.heightHint = 50;
		reasonText.setLayoutData(reasonTextGD);
		// Focus goes to the reason box so the user can type the reason at once.
		reasonText.setFocus();
		
		// 初始化输入框内容
		initValue();
		
		return container;
	}
	
	
	/**
	 * 初始化输入框内容
	 */
	private void initValue() {
		// The amount is read with toString(), so the TransLine must carry a non-null amount and
		// time before the dialog opens.
		cardNoText.setText(transLine.getCardNum());
		transAmtText.setText(transLine.getTransAmt().toString());
		transTimeText.setText(DateUtil.getDefaultDateFormat(transLine.getTransTime()));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "确认", true); 
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}
	
	public boolean close() {
		return super.close();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The reason is trimmed before the check, so a reason of only spaces is rejected and focus
		// returns to the box without closing the dialog.
		if(StringUtils.isEmpty(reasonText.getText().trim())) {
			MsgDialog.openInformation(null, "消费撤销", "请输入撤销原因");
			reasonText.forceFocus();
			return;
		}
		
		CftInnerMessage innerMessage = new CftInnerMessage();
		CftMessage message = new CftMessage();
		message.setType(CftMessageType.VOID_SALE); 		// 消费撤销
		message.setInOrOut("1");                      	// 设置线上或者线下
		message.setCardNo(transLine.getCardNum());		// 设置会员卡号
		message.setTranAmt(transLine.getTransAmt());    // 设置交易金额
		message.setRewards(transLine.getAcquireRewards());
		message.setBuyCommId(transLine.getBuyCommId());
		// A null or empty count is sent as "".
		message.setBuyCommCount(StringUtils.isNotEmpty(transLine.getBuyCommCount()) ? transLine.getBuyCommCount() : "");
		message.setOperator(Global.getInstance().getCurrentOperator());  // 操作人
		// The description keeps the reason exactly as typed, without trimming.
		message.setDesc(reasonText.getText());    		// 交易描述
		innerMessage.setMessage(message);
		
		// 交易流水
		innerMessage.setOriginalTransLine(transLine); 
				
		// 仅本地系统类型时执行撤销服务
		String systemType = Global.getInstance().getSystemParam().getSystemType();
		// The void service runs only when the system type, after trimming, equals "LOCAL" exactly.
		// For any other type, or a null one, nothing is voided and the dialog stays open.
		if(systemType != null && systemType.trim().equals("LOCAL")) {
			cardVoidSaleService.execute(innerMessage);
		} else {
			MsgDialog.openInformation(null, "撤销消费提示", "非本地系统，不能撤销消费!");
			return;
		}
				
		// This line is reached only after execute returns normally; an exception from it skips
		// both the success notice and the close.
		MsgDialog.openInformation(null, "撤销消费提示", "撤销消费成功!");
		this.close();
	}
		
	
	protected Point getInitialSize() {
		return super.getInitialSize();
	}
	
	/**
	 * Centres on the workbench window, not on the parent passed in, and reads getInitialSize()
	 * rather than the argument. For example, a window at x=100 with width 1000 and a dialog 400
	 * wide gives x = 100 + (1000 - 400) / 2 = 400.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
}
