/*
 * Calculates and shows the price totals, card discount and reward points of the current sale, then
 * copies them into the transaction message. fillOrderInfo first clears the fields. It then totals
 * SaleView's product rows and looks up the card, account and plan by card number. It applies the
 * plan's discount and reward rules depending on the purchase type, and for online orders shows the
 * amount already paid. The "优惠后计" field is the only editable one. On focus loss a valid edit is
 * pushed to the pay-info section. setInfoToTransMessage later reads the shown texts, not the
 * computed numbers, so a manual edit reaches the message.
 */
package com.veldanex.transaction.view.salecomposition;

import com.veldanex.server.common.OrderSource;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftDiscountPlanService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftRewardService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PurchaseType;
import com.veldanex.transaction.view.SaleView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * 订单信息选择class
 * 根据交易方式填充该页面内容
 */
public class OrderInfoGroup {

	/**
	 * Source of the product rows totalled in fillOrderInfo and of the pay-info section that price
	 * edits and purchase-type checks use.
	 */
	private SaleView saleView;

	private Group parent;
	// 原价总和
	private Text orgPriceText;
	// 商品优惠金额
	private Text commDiscountValueText;
	// 卡优惠金额
	private Text cardDiscountValueText;
	// 订单价
	private Text resultPriceText;
	// 商品兑换所需积分总和
	private Text commSumRewardText;
	// 可获得积分
	private Text rewardsText;
	
	// 已支付金额
	private Text havePayText;

	/**
	 * All services are resolved once in the constructor from the ServiceFactory singleton.
	 */
	private ServiceFactory serviceFactory;
	private CftCardInfoService cardInfoService;
	private CftProductService productService;
	private CftDiscountPlanService discountPlanService;
	private CftRewardService rewardService;
	private CftAccountService accountService;
	private CftTransLineService transLineService;
	
	/**
	 * Builds no widgets; createControl must run before fillOrderInfo, clearData or
	 * setInfoToTransMessage, which all write or read the Text fields.
	 */
	public OrderInfoGroup(Group parent, SaleView saleView) {
		this.parent = parent;
		this.saleView = saleView;
		serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		productService = serviceFactory.getCftProductService();
		discountPlanService = serviceFactory.getCftDiscountPlanService();
		rewardService = serviceFactory.getCftRewardService();
		accountService = serviceFactory.getCftAccountService();
		transLineService = serviceFactory.getCftTransLineService();
	}

	/**
	 * 生成控件
	 */
	public void createControl() {
		if (parent == null) {
			return;
		}

		CLabel orgPriceLabel = new CLabel(parent, SWT.NONE);
		orgPriceLabel.setText("原价总和");
		orgPriceText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		orgPriceText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		CLabel commDiscountValueLabel = new CLabel(parent, SWT.NONE);
		commDiscountValueLabel.setText("商品优惠金额");
		commDiscountValueText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		commDiscountValueText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				true, false));

		CLabel cardDiscountValueLabel = new CLabel(parent, SWT.NONE);
		cardDiscountValueLabel.setText("卡优惠金额");
		cardDiscountValueText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardDiscountValueText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				true, false));

		CLabel resultPriceLabel = new CLabel(parent, SWT.NONE);
		resultPriceLabel.setText("优惠后计");
		// Created without READ_ONLY, unlike the other fields, so the operator can override the
		// computed order price.
		resultPriceText = new Text(parent, SWT.BORDER);
		resultPriceText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		// 手工修改优惠后价格时校验格式并同步到支付信息
		resultPriceText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// An empty field is left alone, so clearing it shows no dialog and changes nothing
				// in pay info.
				if (StringUtils.isNotEmpty(resultPriceText.getText())) {
					// Accepts plain non-negative decimals such as "12" or "12.50"; rejects "-1",
					// ".5", "12." and "1,000".
					if(!resultPriceText.getText().matches("^\\d+(\\.\\d+)?$")){
						MsgDialog.openInformation(null, "消费", "“优惠后计”格式不正确，请重新输入!");
						resultPriceText.setFocus();
						resultPriceText.setText("");
					}else{
						// A valid price becomes the pay section's total consumption, and
						// fillPayInfo is re-run so the payment figures follow the edit.
						saleView.getPayInfo().getTotalConsumeText()
								.setText(resultPriceText.getText());
						saleView.getPayInfo().fillPayInfo();	
					}
					
				}

			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		CLabel commSumRewardLabel = new CLabel(parent, SWT.NONE);
		commSumRewardLabel.setText("兑换所需积分");
		commSumRewardText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		commSumRewardText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel rewardsLabel = new CLabel(parent, SWT.NONE);
		rewardsLabel.setText("获得积分");
		rewardsText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		rewardsText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		// 已支付金额
		CLabel havePayLabel = new CLabel(parent, SWT.NONE);
		havePayLabel.setText("已支付金额");
		havePayText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		havePayText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// Hidden, but it keeps "0.00" so setInfoToTransMessage subtracts zero unless an online
		// order filled in a paid amount.
		havePayText.setText("0.00");
		havePayLabel.setVisible(false);
		havePayText.setVisible(false);

	}

	/**
	 * 填充消费订单相关信息
	 * 
	 * @param orderSource
	 * @param purchaseType
	 */
	public void fillOrderInfo(String cardNo, PurchaseType purchaseType,
			OrderSource orderSource, String onlineOrderTransLineId) {

		// clearData also resets havePayText to 0.00, so only an online order found below shows a
		// paid amount.
		clearData();

		// Running totals; cardDiscount stays "0" unless the card purchase branch below replaces
		// it.
		BigDecimal orgPrice = new BigDecimal(0);
		BigDecimal commDiscountValue = new BigDecimal(0);
		BigDecimal canByCardDiscountValue = new BigDecimal(0); // 可以按照卡优惠政策打折的商品价格
		String cardDiscount = "0"; // 可优惠价格
		BigDecimal commSumRewardValue = new BigDecimal(0); // 用于储存按照积分购买需兑换积分总值
		BigDecimal resultPrice = new BigDecimal(0);

		// Per row, by the code's own arithmetic: [0] product id, [4] quantity, [5] unit price, [6]
		// unit discount, [13] unit reward cost.
		for (int i = 0; i < saleView.getProductList().size(); i++) {
			String[] saleProduct = saleView.getProductList().get(i);
			orgPrice = orgPrice.add(new BigDecimal(saleProduct[5])
					.multiply(new BigDecimal(saleProduct[4])));
			commDiscountValue = commDiscountValue.add(new BigDecimal(
					saleProduct[6]).multiply(new BigDecimal(saleProduct[4])));
			Commondity comm = productService.find(
					Commondity.class, saleProduct[0]);
			// Only products flagged "0" count toward the base for the card discount; e.g. price
			// 10.00, quantity 3 and unit discount 1.50 add 30.00 - 4.50 = 25.50.
			if ("0".equals(comm.getCanCardDiscount())) {
				//商品价格乘以数量减去商品优惠金额（单件乘以数量）
				canByCardDiscountValue = canByCardDiscountValue.add(new BigDecimal(
						saleProduct[5]).multiply((new BigDecimal(saleProduct[4]))))
						.subtract(new BigDecimal(saleProduct[6]).multiply(new BigDecimal(saleProduct[4]))).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			// Only products flagged "0" add their reward cost times quantity to the points needed
			// for a rewards purchase.
			if ("0".equals(comm.getCanByReward())) {
				commSumRewardValue = commSumRewardValue.add(new BigDecimal(
						saleProduct[13]).multiply(new BigDecimal(
						saleProduct[4])));
			}
		}

		try {
			orgPriceText.setText(orgPrice.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toString());
			commDiscountValueText.setText(commDiscountValue.setScale(2,
					BigDecimal.ROUND_HALF_UP).toString());
		} catch (Exception e) {
			orgPriceText.setText("0.00");
			commDiscountValueText.setText("0.00");
		}

		// Stays null when the card or account is missing, which later skips both the card discount
		// and the reward points.
		Plan cardPlan = null;
		Card card = cardInfoService.getCardByNum(cardNo);
		AccountInfo accountInfo = accountService.getAccountInfo(cardNo);
		if (card != null && accountInfo != null) {
			CardProduction cardProduct = card.getCardProduction();
			cardPlan = cardProduct.getPlan();
			// For other purchase types cardDiscount remains "0" and the card discount field stays
			// blank from clearData.
			if (PurchaseType.card.equals(purchaseType)) {
				DiscountRule discountRule = cardPlan.getDiscountRule();
				String[] discount = discountPlanService
						.getDiscountValueByTransAmountOrRewards(discountRule,
								canByCardDiscountValue.toString(),
								accountInfo.getRewards());
				// The second element of the service result is the discount amount; null (no rule
				// matches) counts as 0.
				cardDiscount = discount[1] == null ? "0" : discount[1];

				cardDiscountValueText
						.setText(cardDiscount == null ? "0.00"
								: new BigDecimal(cardDiscount).setScale(2,
										RoundingMode.HALF_UP).toString());
			}
		}

		// Points needed are shown only for a rewards purchase, without rounding.
		if (PurchaseType.rewards.equals(purchaseType)) {
			commSumRewardText.setText(commSumRewardValue.toString());
		}
		// e.g. original 30.00, product discount 4.50 and card discount 2.55 give 30.00 - 4.50 -
		// 2.55 = 22.95, rounded half-up to two decimals.
		resultPrice = orgPrice.subtract(commDiscountValue)
				.subtract(new BigDecimal(cardDiscount))
				.setScale(2, BigDecimal.ROUND_HALF_UP);

		resultPriceText.setText(resultPrice.toString());

		// Points are earned only on card or cash purchases with a found card and plan, and are
		// based on the discounted price.
		if (cardPlan != null
				&& StringUtils.isNotEmpty(cardNo)
				&& (PurchaseType.card.equals(purchaseType) || PurchaseType.cash
						.equals(purchaseType))) {
			RewardRule rewardRule = cardPlan.getRewardRule();
			String rewards = rewardService.getRewardValueByTransAmount(
					rewardRule, resultPrice.toString());
			rewardsText.setText(rewards);
		} else {
			rewardsText.setText("");
		}

		// The paid amount comes from the referenced transaction line; an empty id or an unknown
		// line leaves "0.00".
		if (OrderSource.online.equals(orderSource)) {
			TransLine transLine = StringUtils
					.isEmpty(onlineOrderTransLineId) ? null
					: transLineService.find(TransLine.class,
							onlineOrderTransLineId);
			if (transLine != null) {
				havePayText.setText(transLine.getHavePayAmt()
						.setScale(2, RoundingMode.HALF_UP).toString());
			}
		}

	}

	/**
	 * 信息转到交易信息中
	 * 
	 * @param message
	 */
	public void setInfoToTransMessage(CftMessage message) {

		// For a rewards purchase the message is left unchanged by this group.
		if (!PurchaseType.rewards.equals(saleView.getPayInfo()
				.getPurchaseType())) {

			String resultPrice = resultPriceText.getText();
			String havePay = havePayText.getText();

			String orgCountPrice = orgPriceText.getText();
			String rewards = rewardsText.getText();

			// Amount still due is the shown order price minus what was already paid, e.g. 22.95 -
			// 10.00 = 12.95. The text must parse as a number, so fillOrderInfo or a valid manual
			// edit must come first.
			message.setTranAmt(new BigDecimal(resultPrice)
					.subtract(new BigDecimal(havePay)));
			// The paid amount recorded equals the amount due just calculated.
			message.setHavePayAmt(message.getTranAmt());
			message.setOrgPrice(new BigDecimal(orgCountPrice));
			message.setInOrOut("0");
			// An empty rewards field means 0 points; a non-empty one must be whole-number text or
			// parseInt throws.
			message.setRewards(StringUtils.isEmpty(rewards) ? 0 : Integer
					.parseInt(rewards));
		}

	}

	/**
	 * 校验数据
	 */
	public boolean validate() {
		// Always reports the order section as valid.
		return true;
	}

	/**
	 * 清除数据
	 */
	public void clearData() {

		orgPriceText.setText("");
		commDiscountValueText.setText("");
		cardDiscountValueText.setText("");
		resultPriceText.setText("");
		commSumRewardText.setText("");
		rewardsText.setText("");
		// Reset to "0.00" rather than empty so the BigDecimal parse in setInfoToTransMessage still
		// succeeds when no paid amount applies.
		havePayText.setText("0.00");
	}

	public Group getParent() {
		return parent;
	}

	public Text getOrgPriceText() {
		return orgPriceText;
	}

	public Text getCommDiscountValueText() {
		return commDiscountValueText;
	}

	public Text getCardDiscountValueText() {
		return cardDiscountValueText;
	}

	public Text getResultPriceText() {
		return resultPriceText;
	}

	public Text getCommSumRewardText() {
		return commSumRewardText;
	}

	public Text getRewardsText() {
		return rewardsText;
	}

	public Text getHavePayText() {
		return havePayText;
	}

}
