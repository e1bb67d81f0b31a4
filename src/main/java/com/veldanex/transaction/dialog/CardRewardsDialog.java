/*
 * Runs a dialog that redeems a card's reward points for a commodity. It fills read-only card and
 * commodity fields from the card, account, customer and product services whenever a combo
 * selection changes, or from the constructor's values when it opens. The total cost is the
 * per-item points times the quantity spinner. On OK, okPressed checks each input in turn, confirms
 * card and account state, expiry, point balance and password, and then passes a REWARDS_SALE
 * message to the rewards-sale service.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.Global;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.Customer;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.MD5Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog laid out as four stacked groups: card details, commodity details, exchange quantity and
 * total, and the card password.
 */
public class CardRewardsDialog extends CMDialog {

	/**
	 * Items come from ComboItemList.getCanRewardSaleCardNo(); each selected item's value is the
	 * card number that okPressed uses.
	 */
	private CMCombo cardNoCombo;
	private Text cardUseTypeText;
	private Text cardProductText;
	private Text cardRewardText;
	private Text cardAmountText;
	private Text cardCustomerText;
	private Text cardDeadLineText;
	
	/**
	 * Read-only combo whose selected item's value is the commodity id sent as the bought
	 * commodity.
	 */
	private CMCombo commNameCombo;
	private Text commTypeText;
	private Text commPriceText;
	private Text commRewardText;
	private Text commNumText;
	
	/**
	 * Quantity to exchange; its text is multiplied by the per-item points and also sent as the buy
	 * count.
	 */
	private Spinner buyNumSpinner;
	private Button numAndRewardButton;
	/**
	 * Read-only total written by buildCommInfo, the spinner's focus-loss handler and the arrow
	 * button; okPressed parses it as the points to deduct.
	 */
	private Text countRewardText;
	
	private Text passwordText;
	
	/**
	 * Initial card number and commodity id, used only to prefill when the dialog area is built;
	 * after that the combos hold the current choice. Handlers and okPressed declare locals with
	 * the same names.
	 */
	private String cardNo;
	private String commId;
	
	/**
	 * Services are taken once from the ServiceFactory singleton in the constructor and reused for
	 * every lookup.
	 */
	private ServiceFactory serviceFactory;
	private CftCardInfoService cardInfoService;
	private CftAccountService cftAccountService;
	private CftCustomerService cftCustomerService;
	private CftProductService cftProductService;
	
	/**
	 * A null or empty cardNo or commId skips prefilling that part, because createDialogArea checks
	 * both with StringUtils.isNotEmpty.
	 */
	public CardRewardsDialog(Shell parent, String cardNo, String commId) {
		super(parent);
		// Adds SWT.RESIZE to the default shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		cftAccountService = serviceFactory.getCftAccountService();
		cftCustomerService = serviceFactory.getCftCustomerService();
		cftProductService = serviceFactory.getCftProductService();
		
		this.cardNo = cardNo;
		this.commId = commId;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("积分消费");

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginRight = 6;
		container.setLayout(gridLayout);
		
		// 卡信息
		Group cardInfoGroup = new Group(container, SWT.NONE);
		cardInfoGroup.setText("卡信息");
		
		GridLayout cardInfoGridLayout = new GridLayout();
		cardInfoGridLayout.numColumns = 4;
		cardInfoGroup.setLayout(cardInfoGridLayout);
		cardInfoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel cardNumLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardNumLabel.setText("卡号");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		ComboItem[] cardNoItems = ComboItemList.getCanRewardSaleCardNo();
		cardNoCombo = new CMCombo(cardInfoGroup, SWT.NONE, cardNoItems, true);
		// Starts on the first card item; the detail fields stay empty until a selection event or
		// the prefill at the end of this method.
		cardNoCombo.select(0);
		cardNoCombo.setLayoutData(gridData);
		cardNoCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An item with an empty value leaves the card fields as they were.
				String cardNo = cardNoCombo.getComboItem().getValue();
				if (StringUtils.isNotEmpty(cardNo)) {
					buildCardNoInfo(cardNo);
				}
			}
		});
		
		
		CLabel cardUseTypeLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardUseTypeLabel.setText("卡用途");
		cardUseTypeText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardUseTypeText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));

		CLabel cardProductLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardProductLabel.setText("卡产品");
		cardProductText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardProductText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		CLabel cardRewardLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardRewardLabel.setText("卡积分");
		cardRewardText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardRewardText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));

		CLabel cardAmountLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardAmountLabel.setText("卡余额");
		cardAmountText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardAmountText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		CLabel cardCustomerLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardCustomerLabel.setText("持卡人");
		cardCustomerText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardCustomerText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		CLabel cardDeadLineLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardDeadLineLabel.setText("有效期");
		cardDeadLineText = new Text(cardInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		cardDeadLineText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		// 商品信息
		Group commInfoGroup = new Group(container, SWT.NONE);
		commInfoGroup.setText("商品信息");
		
		GridLayout commInfoGridLayout = new GridLayout();
		commInfoGridLayout.numColumns = 4;
		commInfoGroup.setLayout(commInfoGridLayout);
		commInfoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel commNameLabel = new CLabel(commInfoGroup, SWT.NONE);
		commNameLabel.setText("商品名称");
		
		ComboItem[] commItems = ComboItemList.getCommondityByReward();
		commNameCombo = new CMCombo(commInfoGroup, 
				SWT.READ_ONLY | SWT.BORDER, commItems, true);
		commNameCombo.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		commNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the card handler, this one looks up any value without an empty check;
				// buildCommInfo clears the fields when no commodity is found.
				String commId = commNameCombo.getComboItem().getValue();
				buildCommInfo(commId);		
			}
		});
		
		CLabel commTypeLabel = new CLabel(commInfoGroup, SWT.NONE);
		commTypeLabel.setText("商品类别");
		commTypeText = new Text(commInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		commTypeText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));

		CLabel commPriceLabel = new CLabel(commInfoGroup, SWT.NONE);
		commPriceLabel.setText("商品价格");
		commPriceText = new Text(commInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		commPriceText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));

		CLabel commRewardLabel = new CLabel(commInfoGroup, SWT.NONE);
		commRewardLabel.setText("换购积分");
		commRewardText = new Text(commInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		commRewardText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));

		CLabel commNumLabel = new CLabel(commInfoGroup, SWT.NONE);
		commNumLabel.setText("商品数量");
		commNumText = new Text(commInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		commNumText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		
		// 换购信息
		Group transGroup = new Group(container, SWT.NONE);
		transGroup.setText("换购信息");
		
		GridLayout transGridLayout = new GridLayout();
		transGridLayout.numColumns = 5;
		transGroup.setLayout(transGridLayout);
		transGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel buyNumLabel = new CLabel(transGroup, SWT.NONE);
		buyNumLabel.setText("换购数量");
		
		// Quantity is limited to 1..100, with 20 per page step.
		buyNumSpinner = new Spinner(transGroup,  SWT.BORDER | SWT.V_SCROLL);
		buyNumSpinner.setMaximum(100);
		buyNumSpinner.setMinimum(1);
		buyNumSpinner.setIncrement(1);
		buyNumSpinner.setPageIncrement(20);
		buyNumSpinner.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		buyNumSpinner.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				// Recomputes the total when the spinner loses focus, so typed values count as
				// well. For example, quantity 3 with 50 points per item gives 150. Both texts must
				// be integers, or Integer.parseInt throws.
				String buyNum = buyNumSpinner.getText();
				String everyReward = commRewardText.getText();
				if (StringUtils.isNotEmpty(buyNum) &&
						StringUtils.isNotEmpty(everyReward)) {
					int countReward = (Integer.parseInt(buyNum))
							* (Integer.parseInt(everyReward));
					countRewardText.setText(""+countReward);
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		numAndRewardButton = new Button(transGroup, SWT.PUSH);
		// The image is created from the transaction plugin's icon. SWT images hold native
		// resources, so the dispose listener below frees it together with the button.
		numAndRewardButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				"cftcard.transaction", "icons/forward_nav.gif").createImage());
		numAndRewardButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				numAndRewardButton.getImage().dispose();
			}
		});
		
		// Runs the same calculation as the focus-loss handler, so the user can refresh the total
		// on demand.
		numAndRewardButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				String buyNum = buyNumSpinner.getText();
				String everyReward = commRewardText.getText();
				if (StringUtils.isNotEmpty(buyNum) &&
						StringUtils.isNotEmpty(everyReward)) {
					int countReward = (Integer.parseInt(buyNum))
							* (Integer.parseInt(everyReward));
					countRewardText.setText(""+countReward);
				}
			}
		});
		
		CLabel countRewardLabel = new CLabel(transGroup, SWT.NONE);
		countRewardLabel.setText("总积分");
		countRewardText = new Text(transGroup, SWT.READ_ONLY
				| SWT.BORDER);
		countRewardText.setLayoutData(new GridData(SWT.FILL,GridData.CENTER, true, false));
		
		
		// 卡密码
		Group passwardGroup = new Group(container, SWT.NONE);
		passwardGroup.setText("卡信息");
		
		GridLayout passwordGridLayout = new GridLayout();
		passwordGridLayout.numColumns = 3;
		passwardGroup.setLayout(passwordGridLayout);
		passwardGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel passwordLabel = new CLabel(passwardGroup, SWT.NONE);
		passwordLabel.setText("卡密码");
		passwordText = new Text(passwardGroup, SWT.BORDER);
		// Masks typed characters; the plain text is hashed and compared in okPressed.
		passwordText.setEchoChar('*');
		
		
		// Prefill runs last because both build methods write to the fields created above.
		// buildCommInfo also reads the spinner and writes countRewardText.
		if (StringUtils.isNotEmpty(cardNo)) {
			buildCardNoInfo(cardNo);
		}
		
		if (StringUtils.isNotEmpty(commId)) {
			buildCommInfo(commId);
		}
		return container;
	}
	
	
	/**
	 * Looks up the card and its account by number. Fields are shown only when both exist and both
	 * status codes equal "0"; otherwise every card field is cleared. It also selects the matching
	 * combo item by scanning a fresh getCanRewardSaleCardNo() list; with no match, the selection
	 * stays unchanged.
	 */
	private void buildCardNoInfo(String cardNo) {
		Card card = cardInfoService.getCardByNum(cardNo);
		AccountInfo accountInfo = cftAccountService.getAccountInfo(cardNo);
		if (card != null && accountInfo != null
				&& card.getCardStatus().equals("0")
				&& accountInfo.getStatus().equals("0")) {
			
			ComboItem[] cardNoItems = ComboItemList.getCanRewardSaleCardNo();
			for (int i=0; i<cardNoItems.length; i++) {
				ComboItem item = cardNoItems[i];
				if (item.getValue().equals(cardNo)) {
					cardNoCombo.select(i);
				}
			}
			
			cardUseTypeText.setText(ComboItemList.getCardUseById(card.getUseTypeId()));
			cardProductText.setText(card.getCardProduction().getName());
			cardRewardText.setText(""+accountInfo.getRewards());
			cardAmountText.setText(accountInfo.getAmount().toString());
			// Cleared first so a card with no customer id does not keep the previous card's holder
			// name.
			cardCustomerText.setText("");
			if (StringUtils.isNotEmpty(card.getCustomerId())) {
				cardCustomerText.setText(
						cftCustomerService.find(Customer.class,
								card.getCustomerId()).getName());
			}
			
			cardDeadLineText.setText(card.getExpireDate());
		} else {
			cardUseTypeText.setText("");
			cardProductText.setText("");
			cardRewardText.setText("");
			cardAmountText.setText("");
			cardCustomerText.setText("");
			cardDeadLineText.setText("");
		}
	}
	
	/**
	 * Loads the commodity by id and shows its type, price, per-item points and stock count. It
	 * selects the matching combo item the same way as buildCardNoInfo. The total is recomputed
	 * only when a commodity is found.
	 */
	private void buildCommInfo(String commId) {
		Commondity comm = cftProductService.find(Commondity.class, commId);
		if (comm != null) {
			
			ComboItem[] commItems = ComboItemList.getCommondityByReward();
			for (int i=0; i<commItems.length; i++) {
				ComboItem item = commItems[i];
				if (item.getValue().equals(commId)) {
					commNameCombo.select(i);
				}
			}
			commTypeText.setText(comm.getCommondityType().getName());
			commPriceText.setText(comm.getPrice().toString());
			commRewardText.setText(""+comm.getScore());
			commNumText.setText(""+comm.getNum());
			
			// Uses the spinner's integer selection, so score 20 with quantity 4 shows 80.
			countRewardText.setText(""+(comm.getScore()*buyNumSpinner.getSelection()));
		} else {
			commTypeText.setText("");
			commPriceText.setText("");
			commRewardText.setText("");
			commNumText.setText("");
		}
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create ok and cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}
	
	/**
	 * Each check that fails shows a message and returns, which keeps the dialog open. Only a sale
	 * that passes every check reaches super.okPressed, which closes it.
	 */
	@Override
	protected void okPressed() {
		// rewards sale
		String cardNo = cardNoCombo.getComboItem() == null ? "" : 
			cardNoCombo.getComboItem().getValue();
		String rewards = countRewardText.getText();
		String buyNum = buyNumSpinner.getText();
		ComboItem commCombo = commNameCombo.getComboItem();
		
		if (StringUtils.isEmpty(cardNo)) {
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("积分消费");
			mb.setMessage("请选择卡号!");
			mb.open();
			
			cardNoCombo.setFocus();
			return;
		}
		
		if ( commCombo == null || StringUtils.isEmpty(commCombo.getValue())) {
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("积分消费");
			mb.setMessage("请选择换购的商品!");
			mb.open();
			
			commNameCombo.setFocus();
			return;
		}
		
		// The whole string must be digits, so "150" passes while "15a" or "-5" is rejected. Empty
		// is caught by the isEmpty test before it.
		if (StringUtils.isEmpty(rewards) || !rewards.matches("^\\d*$")) {
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("积分消费");
			mb.setMessage("请输入积分,积分为正整数!");
			mb.open();
			
			countRewardText.setFocus();
			return;
		}
		
		// The card is read again from the service here, so status and password come from stored
		// data rather than from the displayed fields.
		Card card = cardInfoService.getCardByNum(cardNo);
		if (!card.getCardStatus().equals("0")) {
			// The warning text comes from CardUtil's message for the card's current status code.
			MsgDialog.openInformation(null, "积分消费", 
					CardUtil.getCardStatusByStatusId(card.getCardStatus())+"!");
			return;
		}
		
		AccountInfo accountInfo = cftAccountService.getAccountInfo(cardNo);
		if (accountInfo == null) {
			MsgDialog.openInformation(null, "积分消费", "该卡号账户不存在!");
			return;
		}
		if (!accountInfo.getStatus().equals("0")) {
			MsgDialog.openInformation(null, "积分消费", "卡账户状态异常!");
			return;
		}
		// The account deadline is parsed as yyyy-MM-dd, which gives midnight at the start of that
		// day. Any later moment counts as expired, so a deadline of today is already rejected.
		boolean overDeadLineFlag = false;
		try {
			Date cardExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(accountInfo.getDeadLine());
			if (cardExpireDate.before(new Date())) {
				overDeadLineFlag = true;
			}
		} catch (ParseException e) {
			// If parsing fails, the trace is printed and the flag stays false, so this check does
			// not block the sale.
			e.printStackTrace();
		}
		if (overDeadLineFlag) {
			MsgDialog.openInformation(null, "卡消费", "卡账户已超过有效期!");
			return;
		}
		
		// Compares the account's point balance with the total. For example, a balance of 120
		// against a total of 150 is rejected.
		if (accountInfo.getRewards() < Integer.valueOf(rewards)) {
			MsgDialog.openInformation(null, "积分消费", "卡账户积分不足!");
			return;
		}
		
		String password = passwordText.getText();
		if (StringUtils.isEmpty(password)) {
			MsgDialog.openInformation(null, "积分消费", "输入卡密码!");
			return;
		}
		
		// The typed password is passed through MD5Util.sign and must equal the card's stored
		// password string exactly.
		if (!MD5Util.sign(password).equals(card.getCardPwd())) {
			MsgDialog.openInformation(null, "积分消费", "卡密码输入不正确!");
			return;
		}
		
		// The inner message carries the account record together with the sale message for the
		// rewards-sale service.
		CftInnerMessage innerMessage = new CftInnerMessage();
		CftMessage message = new CftMessage();
		message.setType(CftMessageType.REWARDS_SALE);
		message.setCardNo(cardNo);
		// The points come from the validated total text; the buy count is the spinner text, passed
		// as a string.
		message.setTranCostRewards(Integer.parseInt(rewards));
		message.setAccountNo(accountInfo.getAccountNo());
		message.setBuyCommId(commNameCombo.getComboItem().getValue());
		message.setBuyCommCount(buyNum);
		
		// Records the operator currently held by the Global singleton.
		message.setOperator(Global.getInstance().getCurrentOperator());
		
		innerMessage.setAccountInfo(accountInfo);
		innerMessage.setMessage(message);
		
		// The success message and close follow this call directly; an exception thrown by execute
		// would propagate before either runs.
		serviceFactory.getRewardsSaleService().execute(innerMessage);
		
		MsgDialog.openInformation(null, "积分消费", "积分消费成功!");
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed size of 300 by 400 pixels, also used to center the dialog below.
		return new Point(300, 400);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Centers the dialog over the active workbench window. For example, a window at x=100 and
		// 1000 wide gives x = 100 + (1000 - 300) / 2 = 450. A window at y=50 and 800 high gives y
		// = 50 + (800 - 400) / 2 = 250.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
	
}
