/*
 * Ties one discount rule and one reward rule into a card plan. Both are stored as discountRuleId
 * and rewardRuleId and loaded by nested finds, so reading a card pulls in its product, its plan
 * and both rules.
 */
package com.veldanex.server.po;

/**
 * 卡方案：折扣规则与积分规则
 */
public class Plan {
	private String id;
	private String name;
	private DiscountRule discountRule;
	private RewardRule rewardRule;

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

	public DiscountRule getDiscountRule() {
		return discountRule;
	}

	public void setDiscountRule(DiscountRule discountRule) {
		this.discountRule = discountRule;
	}

	public RewardRule getRewardRule() {
		return rewardRule;
	}

	public void setRewardRule(RewardRule rewardRule) {
		this.rewardRule = rewardRule;
	}
}
