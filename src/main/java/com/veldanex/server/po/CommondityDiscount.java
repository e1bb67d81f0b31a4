/*
 * Discount plan row whose two rates are strings, so callers must parse them before multiplying;
 * with cardPlan "0.9" a unit price of 50 becomes 45 on a card sale.
 */
package com.veldanex.server.po;

/**
 * 商品优惠方案：cardPlan、cashPlan为卡消费、现金消费时的单价折扣率，如0.9
 */
public class CommondityDiscount {
	private String id;
	private String name;
	private String cardPlan;
	private String cashPlan;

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

	public String getCardPlan() {
		return cardPlan;
	}

	public void setCardPlan(String cardPlan) {
		this.cardPlan = cardPlan;
	}

	public String getCashPlan() {
		return cashPlan;
	}

	public void setCashPlan(String cashPlan) {
		this.cashPlan = cashPlan;
	}
}
