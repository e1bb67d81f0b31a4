/*
 * Card account row loaded and saved by BaseService. It links to its card by cardNum rather than by
 * a Card reference, and keeps the balance as BigDecimal and the points as an int.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 卡账户
 */
public class AccountInfo {
	private String id;
	private String accountNo;
	private String cardNum;
	private BigDecimal amount;
	/**
	 * Reward-sale card lists only offer accounts whose rewards are above zero.
	 */
	private int rewards;
	/**
	 * Card combo queries require "0" here as well as on the card itself.
	 */
	private String status;
	private String deadLine;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getRewards() {
		return rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}
}
