/*
 * Provides a workbench view for recording a sale paid from a card balance, in cash or with reward
 * points. The view builds four sub-groups (products, card, order summary, payment), each given
 * this view, plus three radio buttons whose choice is held by the payment group as the purchase
 * type. fillViewData pushes card, product, order and payment values into the groups, working from
 * the product list the product group holds. submit runs validate and builds a CftMessage inside a
 * CftInnerMessage, which it hands to the card, cash or rewards sale service; it then records staff
 * sales and commissions, optionally prints and clears the view. Other lists feed the view through
 * sendValueByAccountList and sendValueByCommList.
 */
package com.veldanex.transaction.view;

import com.veldanex.server.common.Global;
import com.veldanex.server.common.OrderSource;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.StaffCommission;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCommissionPlanRuleService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftStaffCommissionService;
import com.veldanex.server.service.CftStaffInfoService;
import com.veldanex.server.service.CftStaffSaleMonthService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.MD5Util;
import com.veldanex.server.util.PurchaseType;
import com.veldanex.transaction.print.SaleBillPrinter;
import com.veldanex.transaction.view.salecomposition.CardInfoGroup;
import com.veldanex.transaction.view.salecomposition.OrderInfoGroup;
import com.veldanex.transaction.view.salecomposition.PayInfoGroup;
import com.veldanex.transaction.view.salecomposition.ProductInfoGroup;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.CMViewPart;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class SaleView extends CMViewPart {
	/**
	 * Created in the constructor with this view; print asks it to print for the current purchase
	 * type.
	 */
	private SaleBillPrinter saleBillPrinter;

	private Composite container;

	private Button useCardRadio;// 使用卡消费
	private Button useCashRadio;// 使用现金消费
	private Button useRewardRadio;// 使用积分消费

	private ProductInfoGroup productInfo;// 商品组合
	private CardInfoGroup cardInfo;// 卡信息组合
	private OrderInfoGroup orderInfo; // 订单信息汇总组合
	private PayInfoGroup payInfo; // 付款信息组合

	// service
	private ServiceFactory serviceFactory;
	/**
	 * Service handles are taken once from the ServiceFactory singleton in the constructor and
	 * reused for every lookup and save in this view.
	 */
	private CftCardInfoService cardInfoService;
	private CftStaffInfoService staffInfoService;
	private CftProductService productService;
	private CftAccountService accountService;
	private CftCommissionPlanRuleService commissionPlanRuleService;
	private CftStaffSaleMonthService staffSaleMonthService;
	private CftStaffCommissionService staffCommissionService;
	/**
	 * Stays null unless the cftcard.webapp bundle is present and registers an ISynchService under
	 * the name orderSynch.
	 */
	private ISynchService synchService;// O2O 接口

	// preference
	IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
	Map<String, String> queryMap;

	/**
	 * Set once in the constructor; submit checks it together with the message's notify flag before
	 * calling synchService.
	 */
	private boolean haveWebappPlugin;// 是否安装webapp插件
	/**
	 * Create the view.
	 */
	public SaleView() {
		serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		accountService = serviceFactory.getCftAccountService();
		staffInfoService = serviceFactory.getCftStaffInfoService();
		productService = serviceFactory.getCftProductService();
		commissionPlanRuleService = serviceFactory
				.getCommissionPlanRuleService();
		staffSaleMonthService = serviceFactory.getStaffSaleMonthService();
		staffCommissionService = serviceFactory.getStaffCommissionService();
		saleBillPrinter = new SaleBillPrinter(this);

		// Bundle lookup by symbolic name; when it is absent the whole synch setup is skipped and
		// synchService stays null.
		haveWebappPlugin = Platform.getBundle("cftcard.webapp") != null;
		if (haveWebappPlugin) {
			Collection<ServiceReference<ISynchService>> serviceCollection;
			try {
				// The OSGi filter (name=orderSynch) selects the service by its name property; only
				// the first matching reference is used.
				serviceCollection = Platform.getBundle("cftcard.webapp")
						.getBundleContext()
						.getServiceReferences(ISynchService.class,
								"(name=orderSynch)");
				if (!serviceCollection.isEmpty()) {
					synchService = Platform.getBundle("cftcard.webapp")
							.getBundleContext()
							.getService(serviceCollection.iterator().next());
				}
			} catch (InvalidSyntaxException e) {
				// A malformed filter is only printed; construction continues without a synch
				// service.
				e.printStackTrace();
			}
		}
	}

	public void createPartControl(Composite parent) {
		/* 上级组合 */
		this.container = new CMComposite(parent, SWT.BORDER | SWT.EMBEDDED, true);
		// Two columns: the sale type, card, order and payment groups stack in the left column
		// while the product group spans four rows on the right.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		/* 消费方式 */
		Group saleTypeGroup = new Group(container, SWT.NONE);
		saleTypeGroup.setText("消费方式");
		GridLayout saleTypeGridLayout = new GridLayout();
		saleTypeGridLayout.numColumns = 3;
		saleTypeGridLayout.marginTop = 10;
		saleTypeGridLayout.marginLeft = 10;
		saleTypeGridLayout.horizontalSpacing = 20;
		saleTypeGroup.setLayout(saleTypeGridLayout);
		GridData saleTypeGirdData = new GridData(SWT.FILL, GridData.CENTER, false,
				false);
		// Heights are percentages of the display's client area, e.g. 8 on a 1080-pixel screen
		// gives 1080 * 8 / 100 = 86 pixels.
		saleTypeGirdData.heightHint = calcGroupHeight(8);
		saleTypeGroup.setLayoutData(saleTypeGirdData);

		// 使用卡消费
		useCardRadio = new Button(saleTypeGroup, SWT.RADIO);
		useCardRadio.setText("卡消费");
		// 使用现金消费
		useCashRadio = new Button(saleTypeGroup, SWT.RADIO);
		useCashRadio.setText("现金消费");
		// 使用积分消费
		useRewardRadio = new Button(saleTypeGroup, SWT.RADIO);
		useRewardRadio.setText("积分消费");

		/* 商品信息组合 */
		Group productInfoGroup = new Group(container, SWT.NONE);
		productInfoGroup.setText("消费商品");
		GridLayout saleGridLayout = new GridLayout();
		saleGridLayout.numColumns = 5;
		productInfoGroup.setLayout(saleGridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Spanning four rows lets the product table sit beside all four left-hand groups.
		gridData.verticalSpan = 4;
		productInfoGroup.setLayoutData(gridData);
		productInfo = new ProductInfoGroup(productInfoGroup, this);
		productInfo.createControl();

		/* 卡信息组合 */
		GridLayout gridLayout = new GridLayout(4, false);
		Group cardInfoGroup = new Group(container, SWT.NONE);
		cardInfoGroup.setText("卡信息");
		cardInfoGroup.setLayout(gridLayout);
		GridData cardInfoGirdData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		cardInfoGirdData.heightHint = calcGroupHeight(20);
		cardInfoGroup.setLayoutData(cardInfoGirdData);
		cardInfo = new CardInfoGroup(cardInfoGroup, this);
		cardInfo.createControl();

		/* 订单信息汇总组合 */
		Group orderInfoGroup = new Group(container, SWT.NONE);
		orderInfoGroup.setText("订单信息汇总");
		orderInfoGroup.setLayout(gridLayout);
		GridData orderInfoGirdData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		orderInfoGirdData.heightHint = calcGroupHeight(16);
		orderInfoGroup.setLayoutData(orderInfoGirdData);
		orderInfo = new OrderInfoGroup(orderInfoGroup, this);
		orderInfo.createControl();

		/* 付款信息组合 */
		Group payInfoGroup = new Group(container, SWT.NONE);
		payInfoGroup.setText("付款信息");
		payInfoGroup.setLayout(gridLayout);
		GridData payInfoGirdData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		payInfoGroup.setLayoutData(payInfoGirdData);
		payInfo = new PayInfoGroup(payInfoGroup, this);
		payInfo.createControl();

		// Listeners are attached only after payInfo exists, because the OK button belongs to the
		// payment group.
		addListeners();

		useCardRadio.setSelection(true);// 初始选择使用卡消费
		cardInfo.getScm().setFocus();
		// Programmatic setSelection does not fire SWT selection events, so the payment group is
		// switched to card mode directly here.
		payInfo.changePurchaseType(PurchaseType.card);
	}
	
	/**
	 * Entry point for a known card number: it puts the number into the card field, then does a
	 * full refresh including card details.
	 */
	public void fillViewData(String cardNo){
		cardInfo.getScm().setText(cardNo);
		fillViewData(true);
	}	
	
	/**
	 * With forceCardInfo false the card details stay as they are and only product, order and
	 * payment values are recalculated; an empty product list clears those three groups instead.
	 */
	public void fillViewData(boolean forceCardInfo) {
		if (forceCardInfo) {
			cardInfo.fillCardInfo();
		}
		if (getProductList().size() > 0) {
			productInfo.fillProductInfo();
			// The card number is passed as typed in the field, not a looked-up card, along with
			// purchase type, order source and the online transaction line.
			orderInfo.fillOrderInfo(cardInfo.getScm().getText(),
					getPurchaseType(), getOrderSource(),
					getOnlineTransLineId());
			payInfo.fillPayInfo();
		} else {
			productInfo.clearData();
			orderInfo.clearData();
			payInfo.clearData();
		}
	}

	private void addListeners() {
		// 使用卡，现金，积分哪种消费方式监听器
		SelectionListener purchaseChangeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends selection events to both the newly selected and the deselected radio,
				// so this guard returns when the selected radio already matches the payment
				// group's type, and each switch is applied once.
				if ((useCardRadio.getSelection() && PurchaseType.card
						.equals(getPurchaseType()))
						|| (useCashRadio.getSelection() && PurchaseType.cash
								.equals(getPurchaseType()))
						|| (useRewardRadio.getSelection() && PurchaseType.rewards
								.equals(getPurchaseType()))) {
					return;
				}
				if (useCardRadio.getSelection()) {
					payInfo.changePurchaseType(PurchaseType.card);
				} else if (useCashRadio.getSelection()) {
					payInfo.changePurchaseType(PurchaseType.cash);
				} else if (useRewardRadio.getSelection()) {
					payInfo.changePurchaseType(PurchaseType.rewards);
				}
				// Card details are not reloaded here; only the values for the new purchase type
				// are refreshed.
				fillViewData(false);
				// Cash sales put focus on the total-received field; card and reward sales both
				// start from the card number.
				if (useCardRadio.getSelection()) {
					cardInfo.getScm().setFocus();
				} else if (useCashRadio.getSelection()) {
					payInfo.getTotalChargeText().setFocus();
				} else if (useRewardRadio.getSelection()) {
					cardInfo.getScm().setFocus();
				}
			}
		};
		useCardRadio.addSelectionListener(purchaseChangeListener);
		useCashRadio.addSelectionListener(purchaseChangeListener);
		useRewardRadio.addSelectionListener(purchaseChangeListener);

		// 提交按钮监听器
		payInfo.getOkBtn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				submit();
			}
		});
	}

	/**
	 * Runs only after validate passes; the staff commission step reads
	 * innerMessage.getOriginalTransLine(), so it must stay after the sale service has executed.
	 */
	private void submit() {
		if (!validate()) {
			return;
		}
		StringBuffer proId = new StringBuffer();
		StringBuffer proCount = new StringBuffer();
		// Product ids (column 0) and counts (column 4) become semicolon-terminated lists, e.g.
		// rows A with count 2 and B with count 1 give "A;B;" and "2;1;".
		for (String[] product : getProductList()) {
			proId.append(product[0]).append(";");
			proCount.append(product[4]).append(";");
		}

		CftInnerMessage innerMessage = new CftInnerMessage();
		CftMessage message = new CftMessage();
		innerMessage.setMessage(message);
		message.setOperator(Global.getInstance().getCurrentOperator());
		message.setCardNo(cardInfo.getScm().getText());
		// For a cash sale with no matching card, the card use type is simply left unset.
		Card card = cardInfoService.getCardByNum(message.getCardNo());
		if (card != null) {
			message.setCardUseType(card.getUseTypeId());
		}

		// 设置AccountInfo
		AccountInfo accountInfo = accountService.getAccountInfo(message
				.getCardNo());
		// Account info is attached only when the card number resolves to an account.
		if (accountInfo != null) {
			innerMessage.setAccountInfo(accountInfo);
			message.setAccountNo(accountInfo.getAccountNo());
		}

		message.setBuyCommId(proId.toString());
		message.setBuyCommCount(proCount.toString());

		// 处理订单信息
		if (OrderSource.online.equals(getOrderSource())) {
			message.setOrderedSale(true);
			message.setOrgTransLineId(getOnlineTransLineId());
		}
		orderInfo.setInfoToTransMessage(message);

		// 设置付款信息
		payInfo.setInfoToTransMessage(message);

		// 提交
		if (PurchaseType.card.equals(payInfo.getPurchaseType())) {
			// Card sales on a card whose type name is 虚拟卡 skip doCardPurchase; any other card must
			// get true from it before the card sale service runs.
			if (!card.getCardType().getName().equals("虚拟卡")) {
				if (!doCardPurchase()) {
					return;
				}
			}
			// Each of the three purchase types pairs its own message type with its own sale
			// service.
			message.setType(CftMessageType.SALE);
			serviceFactory.getCardSaleService().execute(innerMessage);
		} else if (PurchaseType.cash.equals(payInfo.getPurchaseType())) {
			message.setType(CftMessageType.CASHSALE);
			serviceFactory.getCashSaleService().execute(innerMessage);
		} else if (PurchaseType.rewards.equals(payInfo.getPurchaseType())) {
			message.setType(CftMessageType.REWARDS_SALE);
			serviceFactory.getRewardsSaleService().execute(innerMessage);
		}

		// 显示结果
		String transName = payInfo.getPurchaseType().getName();
		// The dialog title and text use the purchase type's display name.
		MsgDialog.openInformation(null, transName, transName + "成功!");

		// 同步O2O 将手机端订单匹配修该状态
		if (innerMessage.isNotifyO2O() && haveWebappPlugin) {
			// Notifies the webapp bundle with the message's verify code and "1"; any exception
			// from the call is printed and the rest of submit still runs.
			try {
				synchService.synch4BundleOSGI(new Object[] {
						innerMessage.getMessage().getVerifyCode(), "1" });
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		// 为员工算出本次业绩额，累加当月业绩，分配提成(以具体消费商品为单位)
		for (String[] saleProduct : getProductList()) {
			Commondity comm = productService.find(Commondity.class,
					saleProduct[0]);
			String totalPrice = saleProduct[8];
			String staffName = saleProduct[9];
			StaffInfo staffInfo = null;
			CommissionPlan commissionPlan = null;
			String commissionValue = "";
			if (StringUtils.isNotEmpty(staffName)) {
				// get(0) takes the first staff record returned for that name.
				staffInfo = staffInfoService.getStaffByName(
						productInfo.getStaffNameArray()[Integer
								.parseInt(staffName)]).get(0);// 该处取得的值不是name,而是index
				commissionPlan = comm.getCommissionPlan();
				if (commissionPlan != null) {
					String commissionRuleType = commissionPlan.getRuleType();
					// Rule type "1" uses the by-level lookup with staff and plan, "2" the by-price
					// lookup that also takes the row total; any other type leaves commissionValue
					// empty, so no commission is saved although the monthly sale is still added.
					if ("1".equals(commissionRuleType)) {
						commissionValue = commissionPlanRuleService
								.getCommissionValeByLevel(staffInfo,
										commissionPlan);
					} else if ("2".equals(commissionRuleType)) {
						commissionValue = commissionPlanRuleService
								.getCommissionValeByPrice(staffInfo,
										commissionPlan, totalPrice);
					}
				}

				// 累加当月业绩
				staffSaleMonthService.updateMonthSale(staffInfo,
						new SimpleDateFormat("yyyy-MM").format(new Date()),
						totalPrice);
				// 员工提成分配
				if (commissionPlan != null
						&& StringUtils.isNotEmpty(commissionValue)) {
					StaffCommission staffCommission = new StaffCommission();
					staffCommission.setStaffInfo(staffInfo);
					// Transaction line id and time come from innerMessage after the sale service
					// ran, tying each commission to that sale.
					staffCommission.setTransLineId(innerMessage
							.getOriginalTransLine().getId());
					staffCommission.setCommissionPlan(commissionPlan);
					staffCommission.setCommission(new BigDecimal(
							commissionValue));
					staffCommission.setCommondityId(saleProduct[0]);
					staffCommission.setTransTime(innerMessage
							.getOriginalTransLine().getTransTime());
					staffCommissionService.saveStaffCommission(staffCommission);
				}
			}
		}

		// 打印销售单
		if (store.getBoolean("salePrint")) {
			// The salePrint preference turns printing on; it happens before clearViewData, while
			// the groups still hold this sale.
			print();
		}

		// 清空数据
		clearViewData();
	}

	@Override
	public void partActivated() {
		// Each activation reloads the card details and recalculates everything else from the
		// current card field.
		fillViewData(true);
		super.partActivated();
	}

	/**
	 * Checks run in order and stop at the first failure, showing a dialog and often moving focus
	 * to the field at fault; for an online order, combo index 0 counts as no choice, the same as
	 * -1.
	 */
	private boolean validate() {
		// 校验当前消费是否选择了已下单交易
		if (OrderSource.online.equals(getOrderSource())
				&& (getOrderedTransLineCombo().getSelectionIndex() == 0 || getOrderedTransLineCombo()
						.getSelectionIndex() == -1)) {
			MsgDialog.openInformation(null, "已下单交易消费", "请选择要进行消费的已下单交易");
			return false;
		}

		// 校验商品信息
		CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
		// Every row is checked first, so the checked elements are the whole table and all rows get
		// validated.
		ctv.setAllChecked(true);
		Object[] selectedRows = ctv.getCheckedElements();
		if (selectedRows == null || selectedRows.length == 0) {
			MsgDialog.openInformation(null, "消费", "请选择要消费的产品/服务");
			return false;
		}
		for (int i = 0; i < selectedRows.length; i++) {
			String[] productArray = (String[]) selectedRows[i];
			// A cell fails when it is empty and the required flag at the same index is set; the
			// message names the product from column 1 and the column label at index j + 1.
			for (int j = 0; j < productArray.length; j++) {
				// 校验各个必须填写的列是否有数据
				if (StringUtils.isEmpty(productArray[j])
						&& productInfo.getRequiredColumnArray()[j]) {
					MsgDialog.openInformation(null, "消费", "请填写消费商品“"
							+ productArray[1] + "”的“"
							+ productInfo.getColumnArray()[j + 1] + "”信息!");
					return false;
				}
			}
		}

		// 使用非卡非积分消费，检验现金信息
		if (!useCardRadio.getSelection() && !useRewardRadio.getSelection()) {
			// Only cash sales reach these checks; card and reward sales go to the card checks
			// below.
			if (useCashRadio.getSelection()) {
				// The total must be digits with an optional fraction, e.g. 12 or 12.50, while a
				// sign, a leading dot or commas fail; it must also cover the consumption total, so
				// 50 against 52.30 is rejected.
				String totalCharge = payInfo.getTotalChargeText().getText();
				// 校验总计共收是否正确
				if (StringUtils.isEmpty(totalCharge)
						|| !totalCharge.matches("^\\d+(\\.\\d+)?$")) {
					MsgDialog.openInformation(null, "现金消费", "“总计共收”为空，或格式不正确，请重新输入!");
					payInfo.getTotalChargeText().setFocus();
					return false;
				}
				// 校验总计共收的金额是否小于消费合计金额
				if (new BigDecimal(totalCharge)
						.compareTo(new BigDecimal(payInfo
								.getTotalConsumeText().getText())) < 0) {
					MsgDialog.openInformation(null, "现金消费",
							"“总计共收”金额不能小于“消费合计”金额，请重新输入!");
					payInfo.getTotalChargeText().setFocus();
					return false;
				}
			}
		} else {// 使用卡或积分消费

			// 检验卡号码
			String cardNo = cardInfo.getScm().getText();
			if (StringUtils.isEmpty(cardNo)) {
				MsgDialog.openInformation(null, "卡消费", "请输入卡号!");
				cardInfo.getScm().setFocus();
				return false;
			}
			Card card = cardInfoService.getCardByNum(cardNo);
			if (card == null) {
				MsgDialog.openInformation(null, "卡消费", "该卡号不存在!");
				cardInfo.getScm().setFocus();
				return false;
			}
			// Card status "0" is the only state allowed to buy; otherwise the dialog shows
			// CardUtil's text for that status.
			if (!card.getCardStatus().equals("0")) {
				MsgDialog
						.openInformation(null, "卡消费",
								CardUtil.getCardStatusByStatusId(card
										.getCardStatus()) + "!");
				return false;
			}

			// 校验密码
			// 获取卡密码
			String password = payInfo.getCardPwText().getText();
			if (StringUtils.isEmpty(password)) {
				MsgDialog.openInformation(null, "卡消费", "输入卡密码!");
				payInfo.getCardPwText().setFocus();
				return false;
			}
			// The typed password passed through MD5Util.sign is compared with the stored value; a
			// card with an empty stored password accepts any non-empty entry.
			if (StringUtils.isNotEmpty(card.getCardPwd())
					&& !card.getCardPwd().equals(MD5Util.sign(password))) {
				MsgDialog.openInformation(null, "卡消费", "卡密码输入不正确!");
				payInfo.getCardPwText().setFocus();
				return false;
			}

			// 校验是否是积分卡
			if ("0".equals(card.getUseTypeId())
					&& PurchaseType.card.equals(payInfo.getPurchaseType())) {
				// Use type "0" cards are refused for card purchases, but this check lets them
				// through for reward sales.
				MsgDialog.openInformation(null, "卡消费",
						"积分卡只能进行‘现金消费’，不能进行‘卡消费’!");
				return false;
			}

			// 查询账户信息
			AccountInfo accountInfo = accountService.getAccountInfo(cardNo);
			if (accountInfo == null) {
				MsgDialog.openInformation(null, "卡消费", "该卡号账户不存在!");
				return false;
			}

			// 校验卡账户状态
			if (!accountInfo.getStatus().equals("0")) {
				MsgDialog.openInformation(null, "卡消费", "卡账户状态异常!");
				return false;
			}

			// 校验卡是否过期(一直是正常状态，但设置的时间在有效期之前)
			boolean overDeadLineFlag = false;
			try {
				Date cardExpireDate = new SimpleDateFormat("yyyy-MM-dd")
						.parse(accountInfo.getDeadLine());
				if (cardExpireDate.before(new Date())) {
					overDeadLineFlag = true;
				}
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
			if (overDeadLineFlag) {
				MsgDialog.openInformation(null, "卡消费", "卡账户已超过有效期!");
				return false;
			}

			// 使用卡消费则进行后续的账户余额及现金补足校验
			if (useCardRadio.getSelection()) {
				String cardBalance = accountInfo.getAmount().toString(); // 卡当前余额
				String deduct = new BigDecimal(orderInfo.getResultPriceText().getText())
						.subtract(new BigDecimal(orderInfo.getHavePayText().getText())).toString(); // 应扣金额（减去已支付金额）
				// 校验卡余额是否足够
				String cashFill = payInfo.getCashFillText().getText(); // 现金补足
				BigDecimal bd = new BigDecimal(cardBalance);
				if (!"".equals(cashFill.trim())) {
					// 校验现金补足输入是否正确
					if (!cashFill.matches("^\\d+(\\.\\d{1,2})?$")) {
						MsgDialog.openInformation(null, "卡消费", "金额格式有误!");
						return false;
					}
					// 确认是否现金补足
					if (MsgDialog
							.openConfirm(payInfo.getDeductText().getShell(),
									"现金补足提示", "是否现金补足 " + cashFill + " 元?")) {
						// 卡实际余额＝卡当前余额+现金补足金额
						bd = bd.add(new BigDecimal(cashFill)); 
					} else {
						// 卡当前余额不足提示
						MsgDialog.openInformation(null, "卡消费", "卡当前余额不足!");
						// Declining the cash-fill confirmation fails validation as insufficient
						// balance rather than ignoring the fill.
						return false;
					}
				}
				// Worked case: balance 80, result price 120 and already paid 20 give deduct 100; a
				// confirmed cash fill of 30 raises the usable amount to 110, which passes.
				if (bd.compareTo(new BigDecimal(deduct)) < 0) {
					// 卡当前余额不足提示
					MsgDialog.openInformation(null, "卡消费", "卡当前余额不足!");
					return false;
				}
			} else if (useRewardRadio.getSelection()) {
				// Reward sales compare the order's total reward points, parsed as an integer, with
				// the account's rewards.
				String commSumReward = orderInfo.getCommSumRewardText().getText();
				if (Integer.parseInt(commSumReward) > accountInfo.getRewards()) {
					MsgDialog.openInformation(null, "积分消费", "卡当前积分不足!");
					return false;
				}
			}
		}
		return true;
	}

	private Combo getOrderedTransLineCombo() {
		return productInfo.getOrderedTransLineCombo();
	}

	/* 清空视图数据 */
	private void clearViewData() {
		// Resets all four groups and reloads the online order list so the next sale starts empty.
		productInfo.clearData();
		productInfo.refreshOnlineOrders();
		cardInfo.clearData();
		orderInfo.clearData();
		payInfo.clearData();
	}

	private boolean doCardPurchase() {
		return true;
	}

	public void print() {
		saleBillPrinter.print(getPurchaseType());
	}

	/**
	 * 从会员列表传递过来的消费会员卡
	 * 
	 * @param card
	 *            会员卡
	 */
	public void sendValueByAccountList(Card card) {
		fillViewData(card.getCardNum());
	}

	/**
	 * 从商品列表传递过来的商品/服务
	 * 
	 * @param commondity
	 *            选择的商品
	 */
	public void sendValueByCommList(Commondity commondity) {
		// A null or empty list is replaced with a new one before the duplicate check and the
		// append.
		if (getProductList() == null || getProductList().size() == 0) {
			setSaleProductList(new ArrayList<String[]>());
		}

		// 已存在于表中则不再添加
		for (int i = 0; i < getProductList().size(); i++) {
			if (commondity.getId().equals(getProductList().get(i)[0])) {
				return;
			}
		}

		// 不存在则添加到表
		String[] productArray = {
				commondity.getId(),
				commondity.getName(),
				(commondity.getCommondityUnit() == null ? "个" : commondity
						.getCommondityUnit()).toString(),
				String.valueOf(commondity.getNum()), "1",
				commondity.getPrice().toString(), "", "", "", "", "", "",
				commondity.getCanByReward(), commondity.getScore() + "",
				commondity.getCanCardDiscount() };
		// Row columns used across the view: 0 id, 1 name, 2 unit (default 个), 3 getNum, 4 count, 5
		// unit price, 6 to 11 start blank (submit later reads 8 as row total and 9 as staff
		// index), 12 getCanByReward, 13 score, 14 getCanCardDiscount.
		getProductList().add(productArray);
		tableViewer.setInput(getProductList());
		tableViewer.refresh();
	}

	/**
	 * 从商品列表传递过来的商品/服务
	 * 
	 * @param commList
	 *            选择的商品列表
	 * @param commCountList
	 *            每一种商品的数量
	 */
	public void sendValueByCommList(List<Commondity> commList,
			List<String> commCountList) {
		// Replaces the whole list rather than merging; commCountList is read by the same index, so
		// it needs at least as many entries as commList.
		setSaleProductList(new ArrayList<String[]>());
		for (int i = 0; i < commList.size(); i++) {
			Commondity commondity = commList.get(i);
			String count = commCountList.get(i);
			String[] productArray = {
					commondity.getId(),
					commondity.getName(),
					(commondity.getCommondityUnit() == null ? "个" : commondity
							.getCommondityUnit()).toString(),
					String.valueOf(commondity.getNum()), count,
					commondity.getPrice().toString(), "", "", "", "", "", "",
					commondity.getCanByReward(), commondity.getScore() + "",
					commondity.getCanCardDiscount() };
			getProductList().add(productArray);
		}
		// Table input is set once after all rows are built.
		tableViewer.setInput(getProductList());
		tableViewer.refresh();
	}

	@Override
	public void show() {
		if (container != null && !container.isDisposed()) {
			container.setVisible(true);
		}
		// In read-only mode the view stays visible but the submit button is disabled.
		if (readOnlyFlag) {
			payInfo.getOkBtn().setEnabled(false);
		}
	}

	/**
	 * Integer arithmetic truncates, so any fractional pixel is dropped.
	 */
	private int calcGroupHeight(int ratio) {
		int clientAreaHeight = Display.getDefault().getClientArea().height;
		return clientAreaHeight * ratio / 100;
	}

	/**
	 * Delegates to the product group, which holds the online order combo and the order source.
	 */
	private String getOnlineTransLineId() {
		return productInfo.getOnlineTransLineId();
	}

	public CardInfoGroup getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfoGroup cardInfo) {
		this.cardInfo = cardInfo;
	}

	public OrderInfoGroup getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfoGroup orderInfo) {
		this.orderInfo = orderInfo;
	}

	public PayInfoGroup getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfoGroup payInfo) {
		this.payInfo = payInfo;
	}

	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	public Button getUseCardRadio() {
		return useCardRadio;
	}

	public Button getUseCashRadio() {
		return useCashRadio;
	}

	public Button getUseRewardRadio() {
		return useRewardRadio;
	}

	/**
	 * The payment group alone holds the purchase type; the radios change it only through the
	 * selection listener.
	 */
	public PurchaseType getPurchaseType() {
		return payInfo.getPurchaseType();
	}

	public OrderSource getOrderSource() {
		return productInfo.getOrderSource();
	}

	/**
	 * Both list accessors delegate to the product group; submit, validate and fillViewData all
	 * work on getProductList.
	 */
	public List<String[]> getSaleProductList() {
		return productInfo.getSaleProductList();
	}

	public void setSaleProductList(List<String[]> saleCommList) {
		productInfo.setSaleProductList(saleCommList);
	}

	public List<String[]> getProductList() {
		return productInfo.getProductList();
	}
}
