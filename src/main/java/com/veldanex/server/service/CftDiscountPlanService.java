/*
 * Turns a discount rule into a percent and a money-off figure for one transaction amount.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.DiscountRule;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 卡方案折扣服务
 */
public class CftDiscountPlanService extends BaseService {

	/**
	 * 交易金额达到minAmount或积分达到minRewards（为0的门槛不算条件，都为0时总是适用）时，
	 * 返回{折扣百分比0-100, 优惠额 = 金额×(100-百分比)/100 + amountOff}；没有规则或未达到时返回{"100", "0"}
	 */
	public String[] getDiscountValueByTransAmountOrRewards(DiscountRule rule, String amount, int rewards) {
		if (rule == null) {
			return new String[] { "100", "0" };
		}
		BigDecimal value = new BigDecimal(amount);
		BigDecimal minAmount = rule.getMinAmount() == null ? BigDecimal.ZERO : rule.getMinAmount();
		boolean byAmount = minAmount.signum() > 0;
		boolean byRewards = rule.getMinRewards() > 0;
		// Reaching either threshold is enough: minAmount 100 and minRewards 500 still apply to
		// amount 80 with rewards 600.
		boolean reached = (!byAmount && !byRewards) || (byAmount && value.compareTo(minAmount) >= 0)
				|| (byRewards && rewards >= rule.getMinRewards());
		if (!reached) {
			return new String[] { "100", "0" };
		}
		// Worked example: amount 200 at percent 90 gives 200 × 10 = 2000, moved two places to
		// 20.00; an amountOff of 5 then makes it 25.00.
		BigDecimal off = value.multiply(new BigDecimal(100 - rule.getPercent())).movePointLeft(2);
		if (rule.getAmountOff() != null) {
			off = off.add(rule.getAmountOff());
		}
		return new String[] { String.valueOf(rule.getPercent()), off.setScale(2, RoundingMode.HALF_UP).toString() };
	}
}
