/*
 * Shows the card chosen for a sale and the details read from the card, account and customer
 * services. createControl must run first: it builds the swipe field and the read-only detail
 * fields and adds a callback. On each swipe whose number differs from selectedCardNo, the callback
 * stores that number and asks SaleView to refresh via fillViewData(true). fillCardInfo looks up
 * the card and its account by the swiped number and fills the fields when both have status "0".
 * Otherwise it blanks them. clearData also resets the swipe field and selectedCardNo.
 */
package com.veldanex.transaction.view.salecomposition;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.Customer;
import com.veldanex.server.provider.SwipCardCallBack;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.view.SaleView;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;

/**
 * 卡信息选择class
 */
public class CardInfoGroup {

	/**
	 * Owning sale screen; the swipe callback calls its fillViewData(true) to refresh every section
	 * after a new card number.
	 */
	private SaleView saleView;
	
	/**
	 * Filled in the constructor with three fixed entries (status, expire, cardType); within this
	 * class it is only read or replaced through getQueryMap and setQueryMap.
	 */
	private Map<String, String> queryMap;

	private Group parent;
	/**
	 * 刷卡模块
	 */
	private SwipeCardModule scm;
	// 卡用途
	private Text cardUseTypeText;
	// 卡产品
	private Text cardProductText;
	// 卡积分
	private Text cardRewardText;
	// 卡余额
	private Text cardAmountText;
	// 持卡人
	private Text cardCustomerText;
	// 有效期
	private Text cardDeadLineText;
	/**
	 * Looked up once from the ServiceFactory singleton in the constructor and reused for every
	 * fillCardInfo call.
	 */
	private CftCardInfoService cardInfoService;
	private CftAccountService cftAccountService;
	private CftCustomerService cftCustomerService;
	
	/**
	 * Card number of the last swipe that triggered a refresh; null before the first swipe and ""
	 * after clearData, so in both cases the next non-empty swipe counts as a change.
	 */
	private String selectedCardNo;
	
	/**
	 * Builds no widgets; createControl must be called before fillCardInfo or clearData, since
	 * until then scm and every Text field are null.
	 */
	public CardInfoGroup(Group parent, SaleView saleView) {
		this.parent = parent;
		this.saleView = saleView;
		ServiceFactory serviceFactory = ServiceFactory.getInstance();
		cardInfoService = serviceFactory.getCftCardInfoService();
		cftAccountService = serviceFactory.getCftAccountService();
		cftCustomerService = serviceFactory.getCftCustomerService();
		queryMap = new HashMap<String,String>();
		queryMap.put("status", "0");
		queryMap.put("expire", "expire");
		queryMap.put("cardType", "虚拟卡");
	}

	/**
	 * 生成控件
	 */
	public void createControl() {
		// With no parent nothing is created, and later calls that touch the widgets would throw
		// NullPointerException.
		if (parent == null) {
			return;
		}
		CLabel cardNumLabel = new CLabel(parent, SWT.NONE);
		cardNumLabel.setText("卡号");
		scm = new SwipeCardModule(parent);
		GridData scmGd = new GridData(GridData.FILL_HORIZONTAL);
		// The swipe field takes three grid columns beside its label instead of one.
		scmGd.horizontalSpan = 3;
		scm.setLayoutData(scmGd);
		// The check uses the field text, not the cardNo argument, so swiping the same number again
		// does not refresh the sale view.
		scm.addCallBack(new SwipCardCallBack() {

			@Override
			public void doBusiness(String cardNo) {
				// 卡号变化时重新填充页面
				if(!scm.getText().equals(getSelectedCardNo())){
					setSelectedCardNo(scm.getText());
					saleView.fillViewData(true);
				}
			}
		});

		CLabel cardUseTypeLabel = new CLabel(parent, SWT.NONE);
		cardUseTypeLabel.setText("卡用途");
		// Read-only, so it changes only through fillCardInfo and the clear methods.
		cardUseTypeText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardUseTypeText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel cardProductLabel = new CLabel(parent, SWT.NONE);
		cardProductLabel.setText("卡产品");
		// Begin-aligned, and its column takes a share of the spare width; the labels below use the
		// same layout.
		GridData gdCardProductLabel = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		cardProductLabel.setLayoutData(gdCardProductLabel);

		cardProductText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardProductText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel cardRewardLabel = new CLabel(parent, SWT.NONE);
		cardRewardLabel.setText("卡积分");
		GridData gdCardRewardLabel = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		cardRewardLabel.setLayoutData(gdCardRewardLabel);

		cardRewardText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardRewardText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel cardAmountLabel = new CLabel(parent, SWT.NONE);
		cardAmountLabel.setText("卡余额");
		GridData gdCardAmountLabel = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		cardAmountLabel.setLayoutData(gdCardAmountLabel);

		cardAmountText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardAmountText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel cardCustomerLabel = new CLabel(parent, SWT.NONE);
		cardCustomerLabel.setText("持卡人");
		GridData gdCardCustomerLabel = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		cardCustomerLabel.setLayoutData(gdCardCustomerLabel);

		cardCustomerText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardCustomerText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		CLabel cardDeadLineLabel = new CLabel(parent, SWT.NONE);
		cardDeadLineLabel.setText("有效期");
		GridData gdCardDeadLineLabel = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		cardDeadLineLabel.setLayoutData(gdCardDeadLineLabel);

		cardDeadLineText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		cardDeadLineText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false));

		addListeners();
	}

	/**
	 * 对于卡信息页面监听处理
	 */
	private void addListeners() {

	}

	/**
	 * 填充卡信息
	 */
	public void fillCardInfo() {

		// Reads the number from the swipe field itself, not from selectedCardNo.
		String cardNo = scm.getText();
		
		Card card = cardInfoService.getCardByNum(cardNo);
		AccountInfo accountInfo = cftAccountService.getAccountInfo(cardNo);
		
		// Both records must exist and both statuses must be "0"; otherwise only the detail fields
		// are blanked, and the swiped number stays visible.
		if(card == null || accountInfo == null || !card.getCardStatus().equals("0") || !accountInfo.getStatus().equals("0")){
			clearDataExceptCardNo();
		}else {
			cardUseTypeText.setText(ComboItemList.getCardUseById(card.getUseTypeId()));
			cardProductText.setText(card.getCardProduction().getName());
			cardRewardText.setText("" + accountInfo.getRewards());
			// Balance shown with two decimals, half-up: 12.345 becomes "12.35" and 5 becomes
			// "5.00".
			cardAmountText.setText(accountInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
			// Blanked first so that a card with no customer id, or an id that finds no customer,
			// shows no holder rather than the previous card's.
			cardCustomerText.setText("");
			if(StringUtils.isNotEmpty(card.getCustomerId())){
				Customer customer = cftCustomerService.find(Customer.class, card.getCustomerId());
				if(customer != null){
					cardCustomerText.setText(customer.getName());
				}
			}
			cardDeadLineText.setText(card.getExpireDate());
		}
			
	}

	/**
	 * 校验数据
	 */
	public boolean validate() {
		// Always reports the card section as valid.
		return true;
	}

	
	/**
	 * 清除数据
	 */
	public void clearData() {
		// Unlike the fail path in fillCardInfo, this also empties the swipe field and selectedCardNo.
		clearDataExceptCardNo();
		scm.setText("");
		// After this reset any non-empty swipe, even the previous number, differs from
		// selectedCardNo and triggers a refresh.
		selectedCardNo = "";
	}
	
	/**
	 * Blanks only the six detail fields, leaving the swipe field and selectedCardNo as they are.
	 */
	private void clearDataExceptCardNo(){
		cardUseTypeText.setText("");
		cardProductText.setText("");
		cardRewardText.setText("");
		cardAmountText.setText("");
		cardCustomerText.setText("");
		cardDeadLineText.setText("");
	}

	public Map<String, String> getQueryMap() {
		return queryMap;
	}

	public void setQueryMap(Map<String, String> queryMap) {
		this.queryMap = queryMap;
	}

	public Group getParent() {
		return parent;
	}

	public SwipeCardModule getScm() {
		return scm;
	}

	public Text getCardUseTypeText() {
		return cardUseTypeText;
	}

	public Text getCardProductText() {
		return cardProductText;
	}

	public Text getCardRewardText() {
		return cardRewardText;
	}

	public Text getCardAmountText() {
		return cardAmountText;
	}

	public Text getCardCustomerText() {
		return cardCustomerText;
	}

	public Text getCardDeadLineText() {
		return cardDeadLineText;
	}

	public String getSelectedCardNo() {
		return selectedCardNo;
	}

	public void setSelectedCardNo(String selectedCardNo) {
		this.selectedCardNo = selectedCardNo;
	}

	
}
