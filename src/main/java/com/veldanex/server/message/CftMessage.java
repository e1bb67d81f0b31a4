/*
 * Mutable request for one card transaction. Money is typed as BigDecimal, but goods id, goods
 * count, costCardPrice and cashFill are strings, so readers must parse them themselves. Fields
 * start null, false or zero, and nothing here checks that the fields a given type needs are set.
 */
package com.veldanex.server.message;

import com.veldanex.server.po.Operator;

import java.math.BigDecimal;

/**
 * 交易消息
 */
public class CftMessage {
	/**
	 * Its typeCode is the value a transaction record keeps in transCode.
	 */
	private CftMessageType type;
	private Operator operator;
	private String cardNo;
	private String cardUseType;
	private String accountNo;
	/**
	 * Goods id and count travel as strings, matching the TransLine fields of the same names.
	 */
	private String buyCommId;
	private String buyCommCount;
	private boolean orderedSale;
	/**
	 * Id of an earlier TransLine, kept as a string like TransLine.id.
	 */
	private String orgTransLineId;
	/**
	 * tranAmt, havePayAmt and orgPrice mirror the BigDecimal amounts on TransLine, so money is
	 * never held in binary floating point.
	 */
	private BigDecimal tranAmt;
	private BigDecimal havePayAmt;
	private BigDecimal orgPrice;
	private String inOrOut;
	/**
	 * Points are plain ints, like AccountInfo.rewards, and default to 0.
	 */
	private int rewards;
	private BigDecimal discount;
	private int tranCostRewards;
	private String costCardPrice;
	private String cashFill;
	private String desc;
	private String verifyCode;

	public CftMessageType getType() {
		return type;
	}

	public void setType(CftMessageType type) {
		this.type = type;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardUseType() {
		return cardUseType;
	}

	public void setCardUseType(String cardUseType) {
		this.cardUseType = cardUseType;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getBuyCommId() {
		return buyCommId;
	}

	public void setBuyCommId(String buyCommId) {
		this.buyCommId = buyCommId;
	}

	public String getBuyCommCount() {
		return buyCommCount;
	}

	public void setBuyCommCount(String buyCommCount) {
		this.buyCommCount = buyCommCount;
	}

	public boolean isOrderedSale() {
		return orderedSale;
	}

	public void setOrderedSale(boolean orderedSale) {
		this.orderedSale = orderedSale;
	}

	public String getOrgTransLineId() {
		return orgTransLineId;
	}

	public void setOrgTransLineId(String orgTransLineId) {
		this.orgTransLineId = orgTransLineId;
	}

	public BigDecimal getTranAmt() {
		return tranAmt;
	}

	public void setTranAmt(BigDecimal tranAmt) {
		this.tranAmt = tranAmt;
	}

	public BigDecimal getHavePayAmt() {
		return havePayAmt;
	}

	public void setHavePayAmt(BigDecimal havePayAmt) {
		this.havePayAmt = havePayAmt;
	}

	public BigDecimal getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(BigDecimal orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getInOrOut() {
		return inOrOut;
	}

	public void setInOrOut(String inOrOut) {
		this.inOrOut = inOrOut;
	}

	public int getRewards() {
		return rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public int getTranCostRewards() {
		return tranCostRewards;
	}

	public void setTranCostRewards(int tranCostRewards) {
		this.tranCostRewards = tranCostRewards;
	}

	public String getCostCardPrice() {
		return costCardPrice;
	}

	public void setCostCardPrice(String costCardPrice) {
		this.costCardPrice = costCardPrice;
	}

	public String getCashFill() {
		return cashFill;
	}

	public void setCashFill(String cashFill) {
		this.cashFill = cashFill;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
