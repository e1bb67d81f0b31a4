/*
 * Discount rule reached from a card Plan. minAmount and amountOff are BigDecimal and stay null for
 * a null column, while minRewards and percent are ints that load as 0 when their column is null.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 折扣规则：交易金额达到minAmount或积分达到minRewards时，打percent折（0-100）并减amountOff
 */
public class DiscountRule {
	private String id;
	private String name;
	private BigDecimal minAmount;
	private int minRewards;
	private int percent;
	private BigDecimal amountOff;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(BigDecimal minAmount) {
		this.minAmount = minAmount;
	}

	public int getMinRewards() {
		return minRewards;
	}

	public void setMinRewards(int minRewards) {
		this.minRewards = minRewards;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public BigDecimal getAmountOff() {
		return amountOff;
	}

	public void setAmountOff(BigDecimal amountOff) {
		this.amountOff = amountOff;
	}
}
