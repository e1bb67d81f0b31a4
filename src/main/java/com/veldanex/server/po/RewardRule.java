/*
 * Points accrue in whole units of unitAmount: with unitAmount 10 and unitRewards 2, an amount of
 * 35 holds three full units and earns 6 points.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 积分规则：每满unitAmount元得unitRewards积分
 */
public class RewardRule {
	private String id;
	private String name;
	private BigDecimal unitAmount;
	private int unitRewards;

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

	public BigDecimal getUnitAmount() {
		return unitAmount;
	}

	public void setUnitAmount(BigDecimal unitAmount) {
		this.unitAmount = unitAmount;
	}

	public int getUnitRewards() {
		return unitRewards;
	}

	public void setUnitRewards(int unitRewards) {
		this.unitRewards = unitRewards;
	}
}
