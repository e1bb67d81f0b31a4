/*
 * Builds and runs a payment panel inside an SWT group with three payment modes: stored-value card,
 * cash and reward points. createControl must run first, because it creates every widget that the
 * other methods read and write. changePurchaseType records the mode and, through setVisiable,
 * shows only that mode's controls and updates the matching radio buttons on the SaleView.
 * fillPayInfo reads the card number and order totals from the SaleView, looks up the card and
 * account through the services, and writes the computed amounts into the panel.
 * setInfoToTransMessage then copies those displayed values into a CftMessage, so the purchaseType
 * field and the text fields are the state these steps share.
 */
package com.veldanex.transaction.view.salecomposition;

import com.veldanex.server.common.Global;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * 封装支付信息,展示支付类型等
 */
public class PayInfoGroup {
    /*支付视图信息*/
    private Group parent;
    private Text cardBalanceText;//卡内余额
    private Text deductText;//即将扣除
    private Text newBalanceText;//可用余额
    private Text cashFillText;//现金补足
    private Text totalConsumeText;//消费合计
    private Text totalChargeText;//总计共收
    private Text giveChargeText;//应该找零
    private Text deductRewardText;//扣除积分
    private Text newRewardText;//消费后积分
    private Text cardPwText;//卡密码    
    private Text cashierText;//收银员
    private Button okBtn; //消费按钮   

    /**
     * Current payment mode. It stays null until changePurchaseType or setPurchaseType runs, and
     * while it is null no mode branch in fillPayInfo or setInfoToTransMessage runs.
     */
    private PurchaseType purchaseType;
    /**支付中的标签**/
    private CLabel cardBalanceLabel;
    private CLabel deductLabel;
    private CLabel totalConsumeLabel;
    private CLabel newBalanceLabel;
    private CLabel cashFillLabel;
    private CLabel cardPwLabel;
    private CLabel cashierLabel;
    private CLabel totalChargeLabel;
    private CLabel giveChargeLabel;
    private CLabel deductRewardLabel;
    private CLabel newRewardLabel;
    
    /**
     * Both services are fetched once from the ServiceFactory singleton in the constructor and
     * reused for every lookup.
     */
    private CftCardInfoService cardInfoService;
	private CftAccountService cftAccountService;
	private SaleView saleView;
    
    /**
     * Only stores references and services; no widget exists until createControl runs, so any
     * earlier call that touches a text field meets a null field.
     */
    public PayInfoGroup(Group parent,SaleView saleView){
   		this.parent = parent;
   		this.saleView=saleView;
    	ServiceFactory serviceFactory=ServiceFactory.getInstance();
    	cardInfoService=serviceFactory.getCftCardInfoService();
    	cftAccountService=serviceFactory.getCftAccountService();
    }
    
    /**
     * Adds label and text pairs to the parent in a fixed order, and the parent's grid places them
     * in that order. Cash and reward controls start invisible but are not yet excluded from the
     * layout, so they keep their grid cells until the first setVisiable call.
     */
    public void createControl(){
    	cardBalanceLabel = new CLabel(parent, SWT.NONE);
    	cardBalanceLabel.setText("卡内余额");
    	// Each control gets its own GridData because setVisiable casts and changes each control's
    	// layout data separately; one shared instance would toggle exclude for several controls at
    	// once.
    	cardBalanceLabel.setLayoutData(new GridData());
    	
		cardBalanceText = new Text(parent, SWT.BORDER|SWT.READ_ONLY);
		cardBalanceText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
    	
    	deductLabel = new CLabel(parent, SWT.NONE);
    	deductLabel.setText("即将扣除");
    	deductLabel.setLayoutData(new GridData());
    	
		deductText = new Text(parent, SWT.BORDER|SWT.READ_ONLY);
		deductText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

    	newBalanceLabel = new CLabel(parent, SWT.NONE);
    	newBalanceLabel.setText("可用余额");
    	newBalanceLabel.setLayoutData(new GridData());

		newBalanceText = new Text(parent, SWT.BORDER |SWT.READ_ONLY);
		newBalanceText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
    	cashFillLabel = new CLabel(parent, SWT.NONE);
    	cashFillLabel.setText("现金补足");
    	cashFillLabel.setLayoutData(new GridData());

		cashFillText = new Text(parent, SWT.BORDER|SWT.READ_ONLY);
		cashFillText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
    	totalConsumeLabel = new CLabel(parent, SWT.NONE);
    	totalConsumeLabel.setText("消费合计");
    	totalConsumeLabel.setVisible(false);
    	totalConsumeLabel.setLayoutData(new GridData());

		totalConsumeText = new Text(parent, SWT.BORDER |SWT.READ_ONLY);
		totalConsumeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		totalConsumeText.setVisible(false);

    	totalChargeLabel = new CLabel(parent, SWT.NONE);
    	totalChargeLabel.setText("总计共收");
    	totalChargeLabel.setVisible(false);
    	totalChargeLabel.setLayoutData(new GridData());

		// This field has no READ_ONLY style because the cashier types the amount received here. It
		// stays disabled until fillPayInfo runs in cash mode.
		totalChargeText = new Text(parent, SWT.BORDER);
		totalChargeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		totalChargeText.setVisible(false);
		totalChargeText.setEnabled(false);
		
		// When the field loses focus and both totals are present, the change is received minus
		// total consumed, rounded to two places. For example, 100 and 86.5 give 13.50, while 50
		// and 86.5 give -36.50. Text that is not unsigned digits with an optional fraction shows a
		// message, takes focus back and clears the field.
		totalChargeText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				if(StringUtils.isNotEmpty(totalChargeText.getText())&&StringUtils.isNotEmpty(totalConsumeText.getText())){
					if(!totalChargeText.getText().matches("^\\d+(\\.\\d+)?$")){
		    			MsgDialog.openInformation(null, "现金消费","“总计共收”格式不正确，请重新输入!");
		    			totalChargeText.setFocus();
		    			totalChargeText.setText("");
		    			return;
					}
					giveChargeText.setText(new BigDecimal(totalChargeText.getText())
									.subtract(new BigDecimal(totalConsumeText.getText())).setScale(2, RoundingMode.HALF_UP).toString());
				}
			}
			public void focusGained(FocusEvent arg0) {
				
			}
		});
		
    	giveChargeLabel = new CLabel(parent, SWT.NONE);
    	giveChargeLabel.setText("应该找零");
    	giveChargeLabel.setVisible(false);
    	giveChargeLabel.setLayoutData(new GridData());

		giveChargeText = new Text(parent, SWT.BORDER);
		giveChargeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		giveChargeText.setVisible(false);
		// The change value is written only by the two listeners, never typed by the user.
		giveChargeText.setEditable(false);
		
		// Repeats the change calculation when this field gains focus, so the shown change follows
		// the current received amount even when no focus loss on the received field has recomputed
		// it.
		giveChargeText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
			}
			public void focusGained(FocusEvent arg0) {
				if(StringUtils.isNotEmpty(totalChargeText.getText())&&StringUtils.isNotEmpty(totalConsumeText.getText())){
					if(!totalChargeText.getText().matches("^\\d+(\\.\\d+)?$")){
		    			MsgDialog.openInformation(null, "现金消费","“总计共收”格式不正确，请重新输入!");
		    			totalChargeText.setFocus();
		    			totalChargeText.setText("");
		    			return;
					}
					giveChargeText.setText(new BigDecimal(totalChargeText.getText())
									.subtract(new BigDecimal(totalConsumeText.getText())).setScale(2, RoundingMode.HALF_UP).toString());
				}
			}
		});

    	deductRewardLabel = new CLabel(parent, SWT.NONE);
    	deductRewardLabel.setText("扣除积分");
    	deductRewardLabel.setVisible(false);
    	deductRewardLabel.setLayoutData(new GridData());

		deductRewardText = new Text(parent, SWT.BORDER |SWT.READ_ONLY);
		deductRewardText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		deductRewardText.setVisible(false);

    	newRewardLabel = new CLabel(parent, SWT.NONE);
    	newRewardLabel.setText("消费后积分");
    	newRewardLabel.setVisible(false);
    	newRewardLabel.setLayoutData(new GridData());

		newRewardText = new Text(parent, SWT.BORDER |SWT.READ_ONLY);
		newRewardText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		newRewardText.setVisible(false);

    	cardPwLabel = new CLabel(parent, SWT.NONE);
    	cardPwLabel.setText("卡密码");
    	cardPwLabel.setLayoutData(new GridData());
		
		// The PASSWORD style masks input. This class only clears the field; other code reads the
		// entry through getCardPwText.
		cardPwText = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		cardPwText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
    	cashierLabel = new CLabel(parent, SWT.NONE);
    	// No GridData is set here. setVisiable never touches the cashier controls, so no cast of
    	// their layout data occurs.
    	cashierLabel.setText("收银员");

		cashierText = new Text(parent, SWT.BORDER |SWT.READ_ONLY);
		cashierText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		// Filled once at creation from the current operator in Global. clearData leaves it
		// unchanged.
		cashierText.setText(Global.getInstance().getCurrentOperator().getUserId());

    	// The cast below relies on the CMButton constructor having set a GridData on the button.
    	// The span of 4 centres the button across that many grid columns.
    	okBtn = new CMButton(parent, SWT.NONE, "消费", 200, 25);
    	GridData okGd=(GridData)okBtn.getLayoutData();
    	okGd.horizontalAlignment= GridData.CENTER;
    	okGd.verticalAlignment= GridData.VERTICAL_ALIGN_END;
    	okGd.horizontalSpan = 4;
		okBtn.setLayoutData(okGd);
    }
    
    /**
     * Only the card, cash and rewards values change the display. Any other value, including null,
     * is stored but leaves visibility and radios unchanged.
     */
    public void changePurchaseType(PurchaseType purchaseType){
    	this.purchaseType=purchaseType;
    	if(purchaseType==PurchaseType.card){
    		setVisiable(true, false, false);
    	}else if(purchaseType==PurchaseType.cash){
    		setVisiable(false, true, false);
    	}else if(purchaseType==PurchaseType.rewards){
    		setVisiable(false, false, true);
    	}
    }
    
    /**
     * Reads the card number from the SaleView card field and computes the amounts for the current
     * mode. It must run after createControl and after a mode is chosen. Each branch that meets a
     * shortfall shows a message and returns early.
     */
    public void fillPayInfo(){
    	String cardNo=saleView.getCardInfo().getScm().getText();
    	Card card=cardInfoService.getCardByNum(cardNo);
    	// An unknown card clears every field, but execution continues: the cash branch below does
    	// not need a card, and the rewards branch checks only that the number is non-empty.
    	if(card==null){
    		clearData();
    	}
    	if(PurchaseType.card.equals(purchaseType)&&card!=null){
    		// A use type of "0" stops card mode with a message, before any account lookup or field
    		// update.
    		if("0".equals(card.getUseTypeId())){//如果不是储值卡
    			MsgDialog.openInformation(null, "卡消费","积分卡只能进行‘现金消费’，不能进行‘卡消费’!");
    			return;
    		}
    		AccountInfo accountInfo=cftAccountService.getAccountInfo(cardNo);

    		String cardBalance=accountInfo.getAmount().toString();
    		// Price and paid amount are read as display text. new BigDecimal throws
    		// NumberFormatException if either is empty or not numeric.
    		String deduct=saleView.getOrderInfo().getResultPriceText().getText();
    		String havePay=saleView.getOrderInfo().getHavePayText().getText();
    		// Cleared first so that cashFillText is non-empty only after the shortfall branch
    		// below. setInfoToTransMessage relies on this when it decides whether to add the
    		// cash-fill note.
    		cashFillText.setText("");
    		// A negative difference means the card cannot cover the order price less the amount
    		// already paid. For example, balance 80, price 100 and paid 0 give -20, so deduct shows
    		// 80.00, cash fill 20.00 and the new balance 0.00.
    		BigDecimal chaEAmount=new BigDecimal(cardBalance).subtract(new BigDecimal(deduct).subtract(new BigDecimal(havePay)));
    		if(chaEAmount.doubleValue()<0){
    			MsgDialog.openInformation(null, "卡消费", "卡当前余额不足!");
    			newBalanceText.setText("0.00");
    			cardBalanceText.setText(new BigDecimal(cardBalance).setScale(2, RoundingMode.HALF_UP).toString());
    			deductText.setText(new BigDecimal(cardBalance).setScale(2, RoundingMode.HALF_UP).toString());
    			cashFillText.setText(new BigDecimal(Math.abs(chaEAmount.doubleValue())).setScale(2, RoundingMode.HALF_UP).toString());
        		return;
    		}
    		// The deduction is the order price less the amount already paid, and the new balance is
    		// the balance less that deduction. For example, balance 150, price 100 and paid 20 give
    		// a deduction of 80.00 and a new balance of 70.00.
    		newBalanceText.setText(chaEAmount.setScale(2, RoundingMode.HALF_UP).toString());
   			cardBalanceText.setText(new BigDecimal(cardBalance).setScale(2, RoundingMode.HALF_UP).toString());
   			deductText.setText(new BigDecimal(deduct).subtract(new BigDecimal(havePay)).setScale(2, RoundingMode.HALF_UP).toString());
    	}
    	// The total to collect is price minus paid, for example 100 and 20 give 80.00. Enabling
    	// the received-amount field lets the cashier enter money, and that entry feeds the change
    	// listeners.
    	if(PurchaseType.cash.equals(purchaseType)){
    		String deduct=saleView.getOrderInfo().getResultPriceText().getText();
    		String havePay=saleView.getOrderInfo().getHavePayText().getText();
    		totalConsumeText.setText(new BigDecimal(deduct).subtract(new BigDecimal(havePay)).setScale(2, RoundingMode.HALF_UP).toString());
    		totalChargeText.setEnabled(true);
    	}
    	// With 300 points on the order and 500 on the account, deduct shows 300 and the points
    	// after consumption show 200. If the order needs more than the account holds, a message
    	// appears and both reward fields keep their earlier values. Integer.parseInt throws on
    	// empty or non-integer text.
    	if(PurchaseType.rewards.equals(purchaseType)&&StringUtils.isNotEmpty(cardNo)){
    		AccountInfo accountInfo=cftAccountService.getAccountInfo(cardNo);
    		String commSumReward=saleView.getOrderInfo().getCommSumRewardText().getText();
    		if(Integer.parseInt(commSumReward)>accountInfo.getRewards()){
    			MsgDialog.openInformation(null, "积分消费","卡当前积分不足!");
    			return;
    		}
    		deductRewardText.setText(commSumReward);
    		newRewardText.setText(accountInfo.getRewards()-Integer.parseInt(commSumReward)+"");
    	}
    }
    
    /**
     * 验证填写的内容是否正确
     * @return
     */
    public boolean validate(){
    	// Returns true unconditionally; no field is checked.
    	return true;
    }
    
    /*下单界面填写的支付信息-->被服务器挂载的Message*/
    public void setInfoToTransMessage(CftMessage message){
    	// Card mode builds a description such as "卡消费：100元.已支付：20元." and sends the displayed
    	// deduction and cash fill as text. Rewards mode sends the deducted points as an int. Cash
    	// mode and a null mode leave the message untouched.
    	if(PurchaseType.card.equals(purchaseType)){
    		StringBuffer desc = new StringBuffer("");
    		desc.append("卡消费：").append(saleView.getOrderInfo().getResultPriceText().getText()+"元.").append("已支付："+saleView.getOrderInfo().getHavePayText().getText()+"元.");
    		// The cash-fill note is added only when fillPayInfo took the insufficient-balance path
    		// and filled cashFillText.
    		if(StringUtils.isNotEmpty(cashFillText.getText())){
        		desc.append("扣除卡金额："+deductText.getText()+"元,现金补足："+cashFillText.getText()+"元.");
        	}
    		message.setCostCardPrice(deductText.getText());
    		message.setCashFill(cashFillText.getText());
        	message.setDesc(desc.toString());
    	}else if(PurchaseType.rewards.equals(purchaseType)){
    		// Parses the displayed deduction, so empty text, for example after clearData, makes
    		// Integer.parseInt throw NumberFormatException.
    		message.setTranCostRewards(Integer.parseInt(deductRewardText.getText()));
    	}
    }
    
    /**
     * 清空数据
     */
    public void clearData(){
		// Clears computed values and the password but not the cashier name. It does not change
		// visibility or the enabled state of the received-amount field.
		cardBalanceText.setText("");
		deductText.setText("");
		newBalanceText.setText("");
		cashFillText.setText("");
		totalConsumeText.setText("");
		totalChargeText.setText("");
		giveChargeText.setText("");
		deductRewardText.setText("");
		newRewardText.setText("");
		cardPwText.setText("");
    }
    
    /*控制各支付方式控件的显示与隐藏*/
    private void setVisiable(boolean cardFlag,boolean cashFlag,boolean rewardFlag){
    	// Keeps the SaleView radio buttons in step with the shown mode. changePurchaseType always
    	// passes exactly one true flag.
    	saleView.getUseCardRadio().setSelection(cardFlag);
    	saleView.getUseCashRadio().setSelection(cashFlag);
    	saleView.getUseRewardRadio().setSelection(rewardFlag);
    	
    	((GridData) cardBalanceLabel.getLayoutData()).exclude = !cardFlag;
    	cardBalanceLabel.setVisible(cardFlag);
    	((GridData) cardBalanceText.getLayoutData()).exclude = !cardFlag;
    	cardBalanceText.setVisible(cardFlag);
    	((GridData) deductLabel.getLayoutData()).exclude = !cardFlag;
    	deductLabel.setVisible(cardFlag);
    	((GridData) deductText.getLayoutData()).exclude = !cardFlag;
    	deductText.setVisible(cardFlag);
    	((GridData) newBalanceLabel.getLayoutData()).exclude = !cardFlag;
    	newBalanceLabel.setVisible(cardFlag);
    	((GridData) newBalanceText.getLayoutData()).exclude = !cardFlag;
    	newBalanceText.setVisible(cardFlag);
    	((GridData) cashFillLabel.getLayoutData()).exclude = !cardFlag;
    	cashFillLabel.setVisible(cardFlag);
    	((GridData) cashFillText.getLayoutData()).exclude = !cardFlag;
    	cashFillText.setVisible(cardFlag);

    	((GridData) totalConsumeLabel.getLayoutData()).exclude = !cashFlag;
    	totalConsumeLabel.setVisible(cashFlag);
    	((GridData) totalConsumeText.getLayoutData()).exclude = !cashFlag;
    	totalConsumeText.setVisible(cashFlag);
    	((GridData) totalChargeLabel.getLayoutData()).exclude = !cashFlag;
    	totalChargeLabel.setVisible(cashFlag);
    	((GridData) totalChargeText.getLayoutData()).exclude = !cashFlag;
    	totalChargeText.setVisible(cashFlag);
    	((GridData) giveChargeLabel.getLayoutData()).exclude = !cashFlag;
    	giveChargeLabel.setVisible(cashFlag);
    	((GridData) giveChargeText.getLayoutData()).exclude = !cashFlag;
    	giveChargeText.setVisible(cashFlag);

    	((GridData) deductRewardLabel.getLayoutData()).exclude = !rewardFlag;
    	deductRewardLabel.setVisible(rewardFlag);
    	((GridData) deductRewardText.getLayoutData()).exclude = !rewardFlag;
    	deductRewardText.setVisible(rewardFlag);
    	((GridData) newRewardLabel.getLayoutData()).exclude = !rewardFlag;
    	newRewardLabel.setVisible(rewardFlag);
    	((GridData) newRewardText.getLayoutData()).exclude = !rewardFlag;
    	newRewardText.setVisible(rewardFlag);
    	
    	// The card password is shown in card and rewards modes and hidden in cash mode.
    	if(cardFlag||rewardFlag){
        	((GridData) cardPwLabel.getLayoutData()).exclude = false;
        	cardPwLabel.setVisible(true);
        	((GridData) cardPwText.getLayoutData()).exclude = false;
        	cardPwText.setVisible(true);
    	}else{
    		((GridData) cardPwLabel.getLayoutData()).exclude = true;
    		cardPwLabel.setVisible(false);
    		((GridData) cardPwText.getLayoutData()).exclude = true;
    		cardPwText.setVisible(false);
    	}
    	
    	// totalConsumeLabel's parent is the payment group. Calling layout() applies the new
    	// exclude flags, which otherwise take effect only at the next layout pass.
    	totalConsumeLabel.getParent().layout();
    }
    
    /**
     * @return the parent
     */
    public Group getParent() {
    	return parent;
    }

	/**
	 * @return the cardBalanceText
	 */
	public Text getCardBalanceText() {
		return cardBalanceText;
	}

	/**
	 * @return the deductText
	 */
	public Text getDeductText() {
		return deductText;
	}

	/**
	 * @return the newBalanceText
	 */
	public Text getNewBalanceText() {
		return newBalanceText;
	}

	/**
	 * @return the cashFillText
	 */
	public Text getCashFillText() {
		return cashFillText;
	}

	/**
	 * @return the cardPwText
	 */
	public Text getCardPwText() {
		return cardPwText;
	}

	/**
	 * @return the cashierText
	 */
	public Text getCashierText() {
		return cashierText;
	}

	/**
	 * @return the totalConsumeText
	 */
	public Text getTotalConsumeText() {
		return totalConsumeText;
	}

	/**
	 * @return the totalChargeText
	 */
	public Text getTotalChargeText() {
		return totalChargeText;
	}

	/**
	 * @return the giveChargeText
	 */
	public Text getGiveChargeText() {
		return giveChargeText;
	}

	/**
	 * @return the deductRewardText
	 */
	public Text getDeductRewardText() {
		return deductRewardText;
	}

	/**
	 * @return the newRewardText
	 */
	public Text getNewRewardText() {
		return newRewardText;
	}

	/**
	 * @return the okBtn
	 */
	public Button getOkBtn() {
		return okBtn;
	}

	/**
	 * @return the purchaseType
	 */
	public PurchaseType getPurchaseType() {
		return purchaseType;
	}

	/**
	 * @param purchaseType the purchaseType to set
	 */
	public void setPurchaseType(PurchaseType purchaseType) {
		// Unlike changePurchaseType, this sets the mode without updating visibility or the
		// SaleView radio buttons.
		this.purchaseType = purchaseType;
	}
}
