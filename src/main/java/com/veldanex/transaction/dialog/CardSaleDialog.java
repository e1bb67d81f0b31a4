/*
 * Builds a modal sale dialog in which an operator picks a card, then either buys a listed
 * commodity or enters a direct amount, and records the sale against the card's account. Choosing a
 * card or a commodity fills read-only fields through buildCardNoInfo and buildCommInfo. Any change
 * to the original-price field or the direct amount then runs buildData, which asks the card plan's
 * discount and reward rules for a discount, a total and reward points. The two arrow buttons
 * convert between a discount rate and a discount amount locally. okPressed rechecks card, account,
 * expiry, balance, formats and password, then wraps the values in a SALE message for the card sale
 * service and closes.
 */
package com.veldanex.transaction.dialog;

import java.math.BigDecimal;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.Customer;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.CftDiscountPlanService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftRewardService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.MD5Util;

/**
 * Widgets are created in createDialogArea and read back in buildData and okPressed. The discount
 * spinner stores hundredths, so a selection of 85 means a rate of 0.85.
 */
public class CardSaleDialog extends CMDialog{

	private CMCombo cardNoCombo;  //卡号下拉框
	private Text cardUseTypeText;//卡用途文本框
	private Text cardProductText;//卡产品文本框
	private Text cardRewardText; //卡积分文本框
	private Text cardAmountText; //卡余额文本框
	private Text cardCustomerText; //持卡人文本框
	private Text cardDeadLineText;//卡有效期文本框

	private Button buyCommRadio; //购买商品单选按钮
	private Button cardConsumeRadio;//直接消费单选按钮
	
	private CMCombo commNameCombo;//商品名称组合框
	private Text commTypeText;//商品类别文本框
	private Text commPriceText;//商品价格文本框
	private Text commRewardText; //换购积分文本框
	private Text commNumText;//商品数量文本框
	private Text rewardsText;//获得积分文本框
	private Spinner buyNumSpinner;//购买数量spinner
	private Button numAndPriceButton;//数量
	private Text orgCountPriceText;//原价文本框
	private Text resultPriceText;//总价格文本框
	private Text passwordText;//卡密码
	
	private Group commInfoGroup; //购买商品Group
	private Group directSaleGroup; //直接消费Group
	
	private Label msgLabel;//显示消费信息
	private Text transAmountText; //直接消费金额
	private Text discountValueText;//优惠数值
	private Button discountAndValueButton;
	private Button valueAndDiscountButton;
	private Spinner discountSpinner; // 折扣spinner
	
	/**
	 * Card number and commodity id passed to the constructor. When not empty, createDialogArea
	 * uses them to preselect the card and the commodity.
	 */
	private String cardNo;
	private String commId;
	
	/**
	 * Service handles are fetched once in the constructor. accountService and cftAccountService
	 * both come from getCftAccountService. buildCardNoInfo reads through the second, while
	 * buildData and okPressed read through the first.
	 */
	private ServiceFactory serviceFactory;
	private CftCardInfoService cardInfoService;
	private CftAccountService accountService;
	private CftDiscountPlanService discountPlanService;
	private CftRewardService rewardService;
	
	private CftAccountService cftAccountService;
	private CftCustomerService cftCustomerService;
	private CftProductService cftProductService;
	
	public CardSaleDialog(Shell parentShell,String cardNo,String commId) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited shell style so the operator can resize the dialog.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		
		serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		accountService = serviceFactory.getCftAccountService();
		discountPlanService = serviceFactory.getCftDiscountPlanService();
		rewardService = serviceFactory.getCftRewardService();
		
		cftAccountService = serviceFactory.getCftAccountService();
		cftCustomerService = serviceFactory.getCftCustomerService();
		cftProductService = serviceFactory.getCftProductService();
		
		this.cardNo = cardNo;
		this.commId = commId;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The container is a two-column grid. Every group below spans both columns, while the two
		// radio buttons share one row, one column each.
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("消费");
		
		//设置窗体布局
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginRight=6;
		container.setLayout(gridLayout);
		
		//提示信息
		msgLabel = new Label(container, SWT.NONE);
		msgLabel.setText("刷卡消费！");
		GridData msgGridData = new GridData(GridData.FILL_HORIZONTAL);
		msgGridData.horizontalSpan=2;
		msgLabel.setLayoutData(msgGridData);
		
		//卡信息Group
		//cardNo cardUseType,cardProduct,cardReward,cardAmount
		Group cardInfoGroup = new Group(container, SWT.NONE);
		cardInfoGroup.setText("卡信息");
		GridLayout cardInfoGridLayout = new GridLayout();
		cardInfoGridLayout.numColumns = 4;
		cardInfoGroup.setLayout(cardInfoGridLayout);
		GridData cardInfoGirdData = new GridData(GridData.FILL_HORIZONTAL);
		cardInfoGirdData.horizontalSpan=2;
		cardInfoGroup.setLayoutData(cardInfoGirdData);
		
		CLabel cardNumLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardNumLabel.setText("卡号");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan=3;
		// Card choices come from ComboItemList. buildCardNoInfo repeats the same call to find the
		// index of a given card number and selects that index in this combo, so both lists must
		// keep the same order.
		ComboItem[] cardNoItems = ComboItemList.getConsumeNormolCardNo("");
		cardNoCombo = new CMCombo(cardInfoGroup, SWT.NONE,cardNoItems,true);
		cardNoCombo.setLayoutData(gridData);
		// Picking a card refreshes the card fields and, through buildCardNoInfo, the selected
		// commodity. An empty combo text is ignored.
		cardNoCombo.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 String cardNo = cardNoCombo.getText();
				 if(StringUtils.isNotEmpty(cardNo)){
					 buildCardNoInfo(cardNo);
				 }
				 
			 }
		});
		
		CLabel cardUseTypeLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardUseTypeLabel.setText("卡用途");
		cardUseTypeText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardUseTypeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel cardProductLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardProductLabel.setText("卡产品");
		
		cardProductText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardProductText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel cardRewardLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardRewardLabel.setText("卡积分");
		
		cardRewardText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardRewardText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel cardAmountLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardAmountLabel.setText("卡余额");
		
		cardAmountText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardAmountText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel cardCustomerLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardCustomerLabel.setText("持卡人");
		
		cardCustomerText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardCustomerText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel cardDeadLineLabel = new CLabel(cardInfoGroup, SWT.NONE);
		cardDeadLineLabel.setText("有效期");
		
		cardDeadLineText = new Text(cardInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		cardDeadLineText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		//消费方式单选按钮
		buyCommRadio = new Button(container, SWT.RADIO);
		buyCommRadio.setText("购买商品");
		// Each radio handler enables one consumption group, disables the other and resets the
		// discount fields through buildCardSaleType.
		buyCommRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buildCardSaleType(true,false); //购买商品可选
			}
		});
		
		cardConsumeRadio = new Button(container, SWT.RADIO);
		cardConsumeRadio.setText("卡直接消费");
		cardConsumeRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buildCardSaleType(false,true); //卡直接消费可选
			}
		});
		
		//购买商品方式 commNameCombo commType commPrice commReward commNum
		commInfoGroup = new Group(container, SWT.NONE);
		commInfoGroup.setText("消费方式1 -- 购买商品");
		GridLayout commInfoGridLayout = new GridLayout();
		commInfoGridLayout.numColumns = 5;
		commInfoGroup.setLayout(commInfoGridLayout);
		GridData commInfoGirdData = new GridData(GridData.FILL_HORIZONTAL);
		commInfoGirdData.horizontalSpan=2;
		commInfoGroup.setLayoutData(commInfoGirdData);
		
		CLabel commNameLabel = new CLabel(commInfoGroup, SWT.NONE);
		commNameLabel.setText("商品名称");
		
		ComboItem[] commItems = ComboItemList.getCommondityByReward();
		commNameCombo = new CMCombo(commInfoGroup, SWT.BORDER | SWT.READ_ONLY,commItems,true);
		// The first commodity entry is preselected, so buildCardNoInfo finds a current item whose
		// value it can reload.
		commNameCombo.select(0);
		GridData gd1 = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd1.horizontalSpan=4;
		commNameCombo.setLayoutData(gd1);
		// Selecting a commodity reloads its details and, through buildCommInfo, switches the
		// dialog to the buy-commodity mode.
		commNameCombo.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 String commId = commNameCombo.getComboItem().getValue();
				 buildCommInfo(commId);
			 }
		});
		
		CLabel commTypeLabel = new CLabel(commInfoGroup, SWT.NONE);
		commTypeLabel.setText("商品类别");
		
		commTypeText = new Text(commInfoGroup,SWT.BORDER | SWT.READ_ONLY);
		commTypeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel commPriceLabel = new CLabel(commInfoGroup, SWT.NONE);
		commPriceLabel.setText("商品价格");
		GridData gd2 = new GridData(SWT.FILL, GridData.CENTER,true,false);
		gd2.horizontalSpan=2;
		commPriceLabel.setLayoutData(gd2);
		
		commPriceText = new Text(commInfoGroup,SWT.BORDER | SWT.READ_ONLY);
		commPriceText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel commRewardLabel = new CLabel(commInfoGroup, SWT.NONE);
		commRewardLabel.setText("换购积分");
		
		commRewardText = new Text(commInfoGroup,SWT.BORDER | SWT.READ_ONLY);
		commRewardText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel commNumLabel = new CLabel(commInfoGroup, SWT.NONE);
		commNumLabel.setText("商品数量");
		commNumLabel.setLayoutData(gd2);
		
		commNumText = new Text(commInfoGroup,SWT.BORDER | SWT.READ_ONLY);
		commNumText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		CLabel buyNumLabel = new CLabel(commInfoGroup, SWT.NONE);
		buyNumLabel.setText("购买数量");
		
		// Quantity ranges from 1 to 100. Its value times the unit price gives the original price.
		buyNumSpinner = new Spinner(commInfoGroup, SWT.V_SCROLL | SWT.BORDER);
		buyNumSpinner.setMaximum(100);
		buyNumSpinner.setMinimum(1);
		buyNumSpinner.setIncrement(1);
		buyNumSpinner.setPageIncrement(20);
		buyNumSpinner.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		// Recomputes the original price when the quantity loses focus, e.g. 3 × 12.50 gives 37.50.
		// Writing that text fires orgCountPriceText's modify listener, which reruns buildData.
		buyNumSpinner.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				String buyNum = buyNumSpinner.getText();
				String everyPrice = commPriceText.getText();
				if(StringUtils.isNotEmpty(buyNum) && StringUtils.isNotEmpty(everyPrice)){
					BigDecimal countPrice = new BigDecimal(buyNum).multiply(new BigDecimal(everyPrice));
					orgCountPriceText.setText(countPrice.toString());
				}
				
			}

			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		//按钮释放时释放其图片
		DisposeListener disposeImage = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				((Button) e.widget).getImage().dispose();
			}
		};
		numAndPriceButton = new Button(commInfoGroup, SWT.PUSH);
		numAndPriceButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.system", "icons/forward_nav.gif").createImage());
		numAndPriceButton.addDisposeListener(disposeImage);
		// Same computation as the quantity focus handler, for an explicit click after changing the
		// quantity.
		numAndPriceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String buyNum = buyNumSpinner.getText();
				String everyPrice = commPriceText.getText();
				if(StringUtils.isNotEmpty(buyNum) && StringUtils.isNotEmpty(everyPrice)){
					BigDecimal countPrice = new BigDecimal(buyNum).multiply(new BigDecimal(everyPrice));
					orgCountPriceText.setText(countPrice.toString());
				}
			}
		});
		
		CLabel orgCountPriceLabel = new CLabel(commInfoGroup, SWT.NONE);
		orgCountPriceLabel.setText("原价");
		
		orgCountPriceText = new Text(commInfoGroup,SWT.BORDER | SWT.READ_ONLY);
		orgCountPriceText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		// The field is read-only, so only code sets it: buildCommInfo or the quantity handlers.
		// Any non-empty value triggers a full recalculation of discount, total and rewards.
		orgCountPriceText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if(StringUtils.isNotEmpty(orgCountPriceText.getText())){
					buildData();
				}
			}
		});
		
		//直接消费 transAmount
		directSaleGroup = new Group(container, SWT.NONE);
		directSaleGroup.setText("消费方式2 -- 卡直接消费");
		GridLayout directSaleGridLayout = new GridLayout();
		directSaleGridLayout.numColumns = 2;
		directSaleGroup.setLayout(directSaleGridLayout);
		GridData directSaleGridData = new GridData(GridData.FILL_HORIZONTAL);
		directSaleGridData.horizontalSpan=2;
		directSaleGroup.setLayoutData(directSaleGridData);
		
		CLabel transAmountLabel = new CLabel(directSaleGroup, SWT.NONE);
		transAmountLabel.setText("消费金额");
		
		transAmountText = new Text(directSaleGroup,SWT.BORDER);
		transAmountText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each keystroke in the direct amount reruns buildData. Partial input such as 12. fails
		// buildData's number pattern, so the previous results stay on screen.
		transAmountText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if(StringUtils.isNotEmpty(transAmountText.getText())){
					buildData();
				}
			}
		});
		
		//折扣Group
		//discount discountValue  resultPrice  rewards
		Group discountGroup = new Group(container, SWT.NONE);
		discountGroup.setText("折扣计算");
		GridLayout discountGridLayout = new GridLayout();
		discountGridLayout.numColumns = 5;
		discountGroup.setLayout(discountGridLayout);
		GridData discountGridData = new GridData(GridData.FILL_HORIZONTAL);
		discountGridData.horizontalSpan=2;
		discountGroup.setLayoutData(discountGridData);
		
		CLabel discountLabel = new CLabel(discountGroup, SWT.NONE);
		discountLabel.setText("折扣");
		GridData gd = new GridData(SWT.FILL, GridData.CENTER,true,false);
		gd.verticalSpan=2;
		discountLabel.setLayoutData(gd);
		
		// The rate is held in hundredths. Values 0 to 100 with two display digits show 0.00 to
		// 1.00, where 1.00 gives a zero discount amount.
		discountSpinner = new Spinner(discountGroup, SWT.V_SCROLL | SWT.BORDER);
		discountSpinner.setMaximum(100);
		discountSpinner.setMinimum(0);
		discountSpinner.setIncrement(1);
		discountSpinner.setPageIncrement(20);
		discountSpinner.setDigits(2);
		discountSpinner.setLayoutData(gd);
		
		discountAndValueButton = new Button(discountGroup, SWT.PUSH);
		discountAndValueButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.system", "icons/forward_nav.gif").createImage());
		discountAndValueButton.addDisposeListener(disposeImage);
		// Converts the rate into a discount amount. Nothing happens until an original price
		// exists.
		discountAndValueButton.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 String orgCountPrice = orgCountPriceText.getText();
				 if(StringUtils.isEmpty(orgCountPrice)){
					 return;
				 }
				 //优惠额 = 原价 - 原价 * 折扣
				 int discount = discountSpinner.getSelection();
				 // Discount amount = price − price × rate. With price 200 and selection 85 the
				 // rate is 0.85, giving 200 − 170.00 = 30.00.
				 String discountValue = new BigDecimal(orgCountPrice).subtract(new BigDecimal(orgCountPrice).multiply(new BigDecimal(discount).movePointLeft(2))).toString();
				 discountValueText.setText(discountValue);
			 }
		});
		
		CLabel discountValueLabel = new CLabel(discountGroup, SWT.NONE);
		discountValueLabel.setText("优惠额");
		gd = new GridData(SWT.FILL, GridData.CENTER,true,false);
		gd.verticalSpan=2;
		discountValueLabel.setLayoutData(gd);
		
		discountValueText = new Text(discountGroup,SWT.BORDER);
		discountValueText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		// The second setLayoutData replaces the first, so the field takes the two-row GridData
		// built for its label.
		discountValueText.setLayoutData(gd);
		
		valueAndDiscountButton = new Button(discountGroup, SWT.PUSH);
		valueAndDiscountButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.system", "icons/backward_nav.gif").createImage());
		valueAndDiscountButton.addDisposeListener(disposeImage);
		// Converts a typed discount amount back into a spinner rate. Nothing happens until an
		// original price exists.
		valueAndDiscountButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				 String orgCountPrice = orgCountPriceText.getText();
				 if(StringUtils.isEmpty(orgCountPrice)){
					 return;
				 }
				 String discountValue = discountValueText.getText();
				 // Only a plain non-negative decimal amount is converted. A zero price is skipped
				 // because it is the divisor below.
				 if(!discountValue.matches("^\\d+(\\.\\d+)?$") || new BigDecimal(orgCountPrice).signum() == 0){
					 return;
				 }
				 // Rate = (price − amount) / price, cut down to two decimals and shifted to an
				 // integer. Price 200 and amount 30 give 170/200 = 0.85, then 85 for the spinner.
				 // Price 7 and amount 1 give 0.857…, which ROUND_DOWN cuts to 0.85.
				 String discount = new BigDecimal(orgCountPrice).subtract(new BigDecimal(discountValue)).divide(new BigDecimal(orgCountPrice),2,BigDecimal.ROUND_DOWN).movePointRight(2).toString();
				 discountSpinner.setSelection(Integer.parseInt(discount));
			}
		});
		
		CLabel resultPriceLabel = new CLabel(discountGroup, SWT.NONE);
		resultPriceLabel.setText("总价");
		
		// Total and earned rewards are filled by buildData but stay editable. okPressed validates
		// whatever they hold before sending.
		resultPriceText = new Text(discountGroup,SWT.BORDER);
		CLabel rewardsLabel = new CLabel(discountGroup, SWT.NONE);
		rewardsLabel.setText("获得积分");
		rewardsLabel.setLayoutData(gd2);
		
		rewardsText = new Text(discountGroup,SWT.BORDER);
		
		Group passwordGroup = new Group(container, SWT.NONE);
		passwordGroup.setText("卡密码");
		GridLayout passwordGridLayout = new GridLayout();
		passwordGridLayout.numColumns = 5;
		passwordGroup.setLayout(passwordGridLayout);
		GridData passwordGd = new GridData(GridData.FILL_HORIZONTAL);
		passwordGd.horizontalSpan=2;
		passwordGroup.setLayoutData(passwordGd);
		
		CLabel passwordLabel = new CLabel(passwordGroup, SWT.NONE);
		passwordLabel.setText("卡密码");
		passwordText = new Text(passwordGroup,SWT.BORDER);
		// Masks the typed password. okPressed compares its MD5Util.sign result with the card's
		// stored password.
		passwordText.setEchoChar('*');
		
		// Card info is loaded first, which also reloads the commodity currently in the combo. A
		// commId given to the constructor is applied last, so it wins.
		if(StringUtils.isNotEmpty(cardNo)){
			 buildCardNoInfo(cardNo);
		}
		if(StringUtils.isNotEmpty(commId)){
			buildCommInfo(commId);
		}
		return container;
	}
	
	//cardNo,commNameCombo
	private void buildCardNoInfo(String cardNo) {
		// Fills the read-only card fields only when the card and its account both exist and both
		// have status "0"; otherwise they are blanked. Either way, the selected commodity is
		// reloaded at the end.
		Card card = cardInfoService.getCardByNum(cardNo);
		AccountInfo accountInfo = cftAccountService.getAccountInfo(cardNo);
		if(card!=null && accountInfo!=null &&  card.getCardStatus().equals("0") && accountInfo.getStatus().equals("0")){
			//初始化卡信息
			ComboItem[] cardNoItems = ComboItemList.getConsumeNormolCardNo("");
			// Selects the matching entry from a freshly fetched list. With no match the combo
			// keeps its current selection; with duplicates the last match wins.
			for(int i = 0; i < cardNoItems.length; i++){
				ComboItem item = cardNoItems[i];
				if(item.getValue().equals(cardNo)){
					cardNoCombo.select(i);
				}
			}
			
			cardUseTypeText.setText(ComboItemList.getCardUseById(card.getUseTypeId()));
			cardProductText.setText(card.getCardProduction().getName());
			cardRewardText.setText(accountInfo.getRewards()+"");
			cardAmountText.setText(accountInfo.getAmount().toString());
			//附属卡无持卡人信息
			cardCustomerText.setText("");
			// The holder name is shown only when the sign flag parses to 0 and a customer id
			// exists; other cards keep the blank set just above. signFlag must be an integer
			// string or parseInt throws.
			if(Integer.parseInt(card.getSignFlag()) == 0 && StringUtils.isNotEmpty(card.getCustomerId())){
				cardCustomerText.setText(cftCustomerService.find(Customer.class, card.getCustomerId()).getName());
			}
			cardDeadLineText.setText(card.getExpireDate());
			
		}
		else{//初始化卡信息为空
			cardUseTypeText.setText("");
			cardProductText.setText("");
			cardRewardText.setText("");
			cardAmountText.setText("");
			cardCustomerText.setText("");
			cardDeadLineText.setText("");
		}
		// Reloading the commodity reruns buildCommInfo, which rewrites the original price. Through
		// its modify listener, buildData then runs for the newly chosen card.
		if(StringUtils.isNotEmpty(commNameCombo.getComboItem().getValue())){
			buildCommInfo(commNameCombo.getComboItem().getValue());
		}
	}

	//name type price reward num
	private void buildCommInfo(String commId) {
		// Any commodity load forces the buy-commodity mode: its radio is checked and the
		// direct-sale group and amount field are disabled. buildCardSaleType is not called, so the
		// discount fields are not cleared here.
		buyCommRadio.setSelection(true);
		cardConsumeRadio.setSelection(false);
		directSaleGroup.setEnabled(false);
		transAmountText.setEnabled(false);
		
		// An unknown id blanks the detail fields but leaves the combo selection and the original
		// price as they were.
		Commondity comm = cftProductService.find(Commondity.class, commId);
		if(comm != null){
			ComboItem[] commItems = ComboItemList.getCommondityByReward();
			for(int i = 0; i < commItems.length; i++){
				ComboItem item = commItems[i];
				if(item.getValue().equals(commId)){
					commNameCombo.select(i);
				}
			}
			commTypeText.setText(comm.getCommondityType().getName());
			commPriceText.setText(comm.getPrice().toString());
			commRewardText.setText(comm.getScore()+"");
			commNumText.setText(comm.getNum()+"");
			// The original price is set to one unit's price, independent of the quantity spinner.
			// setText fires the modify listener, so buildData runs with that price.
			orgCountPriceText.setText(comm.getPrice().toString());
		}
		else{//初始化商品信息为空
			commTypeText.setText("");
			commPriceText.setText("");
			commRewardText.setText("");
			commNumText.setText("");
		}
	}
	
	//切换消费方式并清空折扣计算
	private void buildCardSaleType(boolean buyCommFlag,boolean directSaleFlag){
		// Enables one group with all its children and disables the other. It then resets the rate
		// to 100 (1.00, zero discount) and clears the discount amount, total and rewards. The
		// original price and direct amount are kept.
		commInfoGroup.setEnabled(buyCommFlag);
		for(Control c : commInfoGroup.getChildren()){
			c.setEnabled(buyCommFlag);
		}
		
		directSaleGroup.setEnabled(directSaleFlag);
		for(Control c : directSaleGroup.getChildren()){
			c.setEnabled(directSaleFlag);
		}
		
		discountSpinner.setSelection(100);
		discountValueText.setText("");
		resultPriceText.setText("");
		rewardsText.setText("");
	}

	//计算折扣、优惠额、总价和获得积分
	protected void buildData() {
		// Recomputes discount, total and rewards from the card's plan. It stops at the first
		// failing check and leaves earlier results in place. The checks are: unknown card, card
		// status not "0" (popup), missing account, or account status not "0" (both shown in
		// msgLabel).
		msgLabel.setText("刷卡消费！");
			//cardNoCombo  num
			String cardNum = cardNoCombo.getComboItem()!=null ? cardNoCombo.getComboItem().getValue() : "";
			Card card = cardInfoService.getCardByNum(cardNum);
			if(card ==null){
				msgLabel.setText("卡号不存在!");
				cardNoCombo.setFocus();
				return ;
			}
			if(!card.getCardStatus().equals("0")){
				MsgDialog.openInformation(null, "卡消费", CardUtil.getCardStatusByStatusId(card.getCardStatus())+"!");
				return ;
			}
			//获取金额
			AccountInfo accountInfo = accountService.getAccountInfo(cardNum);
			if(accountInfo == null){
				msgLabel.setText("该卡号账户不存在!");
				cardNoCombo.setFocus();
				return ;
			}
			if(!accountInfo.getStatus().equals("0")){
				msgLabel.setText("该卡号账户状态异常!");
				cardNoCombo.setFocus();
				return ;
			}
			//获取商品总价 commPriceText buyNum  或者获取消费金额  transAmountText
			String orgCountPrice = "";
			// The price source follows the radio buttons. With neither selected, the price stays
			// empty and nothing is computed.
			if(buyCommRadio.getSelection()){
				orgCountPrice = orgCountPriceText.getText();
			}
			if(cardConsumeRadio.getSelection()){
				orgCountPrice = transAmountText.getText();
			}
			if(StringUtils.isEmpty(orgCountPrice)){
				return ;
			}
			// Only plain non-negative decimals such as 12 or 12.50 pass. Signs, exponents or a
			// trailing dot end the calculation silently.
			if(!orgCountPrice.matches("^\\d+(\\.\\d+)?$")){
				return ;
			}
			
			CardProduction cardProduct = card.getCardProduction();
			//设置卡产品信息
			cardProductText.setText(cardProduct.getName());
			
			Plan cardPlan = cardProduct.getPlan();
			DiscountRule discountRule = cardPlan.getDiscountRule();
			// The discount service receives the price and the account's current rewards and
			// returns two strings. Index 0 is parsed as the spinner's rate in hundredths; index 1
			// is the discount amount.
			String[] discount = discountPlanService.getDiscountValueByTransAmountOrRewards(discountRule, orgCountPrice,accountInfo.getRewards());
			
			//设置折扣slider 和优惠额
			discountSpinner.setSelection(Integer.parseInt(discount[0]));
			discountValueText.setText(discount[1]);
			
			// Total = price − discount amount, e.g. 200 − 30.00 = 170.00.
			resultPriceText.setText(new BigDecimal(orgCountPrice).subtract(new BigDecimal(discount[1])).toString());
			
			//获取获得积分
			RewardRule rewardRule = cardPlan.getRewardRule();
			// Earned rewards come from the reward rule and the original price, not the discounted
			// total.
			String rewards = rewardService.getRewardValueByTransAmount(rewardRule, orgCountPrice);
			//设置获得积分
			rewardsText.setText(rewards);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is relabelled as the sale button and is the default button. Cancel keeps the
		// inherited close behaviour.
		createButton(parent, IDialogConstants.OK_ID,
				"消费", true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"取消", false);
	}
	
	@Override
	protected void okPressed() {
		// Validates in a fixed order and stops at the first failure with a message, leaving the
		// dialog open. The order is: card number, card status, account, expiry, mode-specific
		// inputs, total, balance, discount, rewards, password. Only when all checks pass is the
		// sale message sent and the dialog closed.
		String cardNo = cardNoCombo.getComboItem()!=null ?cardNoCombo.getComboItem().getValue() : "";
		String resultPrice = resultPriceText.getText();
		String orgCountPrice = "";
		
		// Spinner hundredths become the decimal rate: 85 gives 0.85, 100 gives 1.00 and 0 gives
		// 0.00. All of these satisfy the discount pattern checked later.
		String discount = new BigDecimal(discountSpinner.getSelection()).movePointLeft(2).toString();
		String rewards = rewardsText.getText();
		
		if(cardNo==null || cardNo.trim().length()==0){
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setText("卡消费");
			mb.setMessage("请输入卡号!");
			mb.open();
			cardNoCombo.setFocus();
			return;
		}
		
		Card card = cardInfoService.getCardByNum(cardNo);
		if(!card.getCardStatus().equals("0")){
			MsgDialog.openInformation(null, "卡消费", CardUtil.getCardStatusByStatusId(card.getCardStatus())+"!");
			return ;
		}
		
		//获取账户
		AccountInfo accountInfo = accountService.getAccountInfo(cardNo);
		if(accountInfo == null){
			MsgDialog.openInformation(null, "卡消费", "该卡号账户不存在!");
			return;
		}
		if(!accountInfo.getStatus().equals("0")){
			MsgDialog.openInformation(null, "卡消费", "卡账户状态异常!");
			return ;
		}
		boolean overDeadLineFlag = false;
		try {
			// The account's deadline is parsed as yyyy-MM-dd at midnight, so a deadline equal to
			// today's date already counts as before now. An unparsable deadline is only printed
			// and leaves the flag false, so the sale continues.
			Date cardExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(accountInfo.getDeadLine());
			Date curDate = new Date();
			if(cardExpireDate.before(curDate)){
				overDeadLineFlag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(overDeadLineFlag){
			MsgDialog.openInformation(null, "卡消费", "卡账户已超过有效期!");
			return ;
		}
		
		//购买商品
		if(buyCommRadio.getSelection()){
			String commId = commNameCombo.getComboItem().getValue();
			if(StringUtils.isEmpty(commId)){
				MsgDialog.openInformation(null, "卡消费", "请选择购买的商品");
				return;
			}
			// commNumText holds the commodity's num value written by buildCommInfo. The bought
			// quantity sent later comes from buyNumSpinner instead.
			String commNum = commNumText.getText();
			if(StringUtils.isEmpty(commNum)){
				MsgDialog.openInformation(null, "卡消费", "请选择商品的购买数量");
				return ;
			}
			
			orgCountPrice = orgCountPriceText.getText();
			if(StringUtils.isEmpty(orgCountPrice)){
				MsgDialog.openInformation(null, "卡消费", "商品原价不能为空");
				return ;
			}
		}
		
		//直接消费
		if(cardConsumeRadio.getSelection()){
			String transAmount = transAmountText.getText();
			if(StringUtils.isEmpty(transAmount)){
				MsgDialog.openInformation(null, "卡消费", "请输入直接消费金额");
				return ;
			}
			// Rejects anything but a plain non-negative decimal, e.g. -5 or 1,000.
			if(transAmount==null || transAmount.trim().length()==0 || !transAmount.matches("^\\d+(\\.\\d+)?$")){
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
				mb.setText("卡消费");
				mb.setMessage("请输入正确的消费金额!");
				mb.open();
				transAmountText.setFocus();
				return;
			}
			orgCountPrice = transAmount;
		}
		
		// The total is read from resultPriceText, which the operator may have edited after
		// buildData filled it.
		if(!resultPrice.matches("^\\d+(\\.\\d+)?$")){
			MsgDialog.openInformation(null, "卡消费", "请输入正确的总价!");
			resultPriceText.setFocus();
			return ;
		}
		//消费时判断余额 
		if("1".equals(card.getUseTypeId())){
			if(accountInfo.getAmount().compareTo(new BigDecimal(resultPrice)) < 0){
				MsgDialog.openInformation(null, "卡消费", "用户余额不足");
				return ;
			}
		}
		
		
		// Accepts zero with up to two decimals (such as 0.85) or 1, 1.0 and 1.00. Any rate below
		// one must start with 0.
		if(discount==null || discount.trim().length()==0 || !discount.matches("(^[0]+(\\.\\d{1,2})?$)|1(\\.0{1,2})?")){
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("卡消费");
			mb.setMessage("请输入折扣,折扣为0-1之间的小数(最多两位)!");
			mb.open();
			discountSpinner.setFocus();
			return;
		}
		// Rewards must be all digits. The blank case is caught first, so parseInt below receives
		// at least one digit.
		if(rewards==null || rewards.trim().length()==0 || !rewards.matches("^\\d*$")){
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("卡消费");
			mb.setMessage("请输入获得积分，积分必须为整数!");
			mb.open();
			rewardsText.setFocus();
			return;
		}
		//校验卡密码
		String password = passwordText.getText();
		if(StringUtils.isEmpty(password)){
			MsgDialog.openInformation(null, "积分消费", "输入卡密码!");
			return;
		}
		// The typed password is signed with MD5Util.sign and compared with the card's stored
		// value, so the card must hold the same signed form.
		if(!MD5Util.sign(password).equals(card.getCardPwd())){
			MsgDialog.openInformation(null, "积分消费", "卡密码输入不正确!");
			return;
		}
		
		CftInnerMessage innerMessage = new CftInnerMessage();
		CftMessage message = new CftMessage();
		message.setType(CftMessageType.SALE);
		// The amount charged is the discounted total, while orgPrice keeps the undiscounted price.
		message.setTranAmt(new BigDecimal(resultPrice));//交易金额 = 总价
		message.setOrgPrice(new BigDecimal(orgCountPrice));
		message.setInOrOut("0");
		message.setCardNo(cardNo);
		message.setCardUseType(card.getUseTypeId());
		message.setDiscount(new BigDecimal(discount));
		message.setRewards(Integer.parseInt(rewards));
		message.setAccountNo(accountInfo.getAccountNo());
		//购买商品信息
		if(buyCommRadio.getSelection()){
			String commId = commNameCombo.getComboItem().getValue();
			Commondity comm = cftProductService.find(Commondity.class, commId);
			message.setBuyCommId(comm.getId());
			message.setBuyCommCount(buyNumSpinner.getText());
		}
		
		innerMessage.setAccountInfo(accountInfo);
		innerMessage.setMessage(message);
		// The sale service receives the account and the message together. The success popup and
		// super.okPressed, which closes the dialog with OK, follow only after execute returns.
		serviceFactory.getCardSaleService().execute(innerMessage);
		
		MsgDialog.openInformation(null, "卡消费", "卡消费成功!");
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 300 by 600 pixels. getInitialLocation also reads it to centre the
		// dialog.
		return new Point(300, 600);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centres the dialog on the active workbench window. A window at x=100 that is 1000 wide
		// gives 100 + (1000 − 300) / 2 = 450.
		int x = shell.getLocation().x+(shell.getBounds().width - this.getInitialSize().x)/2;
		int y = shell.getLocation().y+(shell.getBounds().height - this.getInitialSize().y)/2;
		
		Point location = new Point(x, y);
		return location;
	}
}
