/*
 * One transaction record as saved and reloaded by BaseService. transCode holds a CftMessageType
 * code, which getTypeNameByCode turns back into a display name. The operator is the only PO
 * reference, saved as operatorId.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 交易流水：status "0"正常，"1"已撤销
 */
public class TransLine {
	/**
	 * Left null on a new record so that save generates a 32-character hex id.
	 */
	private String id;
	private String cardNum;
	private String accountNo;
	/**
	 * An unknown code shows as an empty type name.
	 */
	private String transCode;
	private BigDecimal transAmt;
	private BigDecimal orgPrice;
	private BigDecimal havePayAmt;
	/**
	 * Points earned and points spent are separate ints, both 0 when their column is null.
	 */
	private int acquireRewards;
	private int costRewards;
	private String buyCommId;
	private String buyCommCount;
	/**
	 * Written as a SQL Timestamp by save, so the time of day is kept.
	 */
	private Date transTime;
	private String status;
	private String voidSaleReason;
	private String description;
	private Operator operator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public BigDecimal getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(BigDecimal transAmt) {
		this.transAmt = transAmt;
	}

	public BigDecimal getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(BigDecimal orgPrice) {
		this.orgPrice = orgPrice;
	}

	public BigDecimal getHavePayAmt() {
		return havePayAmt;
	}

	public void setHavePayAmt(BigDecimal havePayAmt) {
		this.havePayAmt = havePayAmt;
	}

	public int getAcquireRewards() {
		return acquireRewards;
	}

	public void setAcquireRewards(int acquireRewards) {
		this.acquireRewards = acquireRewards;
	}

	public int getCostRewards() {
		return costRewards;
	}

	public void setCostRewards(int costRewards) {
		this.costRewards = costRewards;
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

	public Date getTransTime() {
		return transTime;
	}

	public void setTransTime(Date transTime) {
		this.transTime = transTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVoidSaleReason() {
		return voidSaleReason;
	}

	public void setVoidSaleReason(String voidSaleReason) {
		this.voidSaleReason = voidSaleReason;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
