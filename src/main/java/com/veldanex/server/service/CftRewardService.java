/*
 * Converts a transaction amount into reward points, counted in whole units.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.RewardRule;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 积分规则服务
 */
public class CftRewardService extends BaseService {

	/**
	 * 每满unitAmount元得unitRewards积分（整数）；没有规则时为"0"
	 */
	public String getRewardValueByTransAmount(RewardRule rule, String amount) {
		// A zero or negative unit counts as no rule, so the division below never divides by zero.
		if (rule == null || rule.getUnitAmount() == null || rule.getUnitAmount().signum() <= 0) {
			return "0";
		}
		// The division rounds down: amount 250 with unitAmount 100 gives 2 units, and 2 ×
		// unitRewards 5 is 10; an amount of 99 earns nothing.
		int units = new BigDecimal(amount).divide(rule.getUnitAmount(), 0, RoundingMode.FLOOR).intValue();
		return String.valueOf(units * rule.getUnitRewards());
	}
}
