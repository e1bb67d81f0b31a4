/*
 * Reads a plan's commission rules, either as a fixed value per staff level or as a rate chosen by
 * price band.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.StaffInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提成规则服务（CommissionRule表）
 */
public class CftCommissionPlanRuleService extends BaseService {

	/**
	 * 按员工级别：方案中该级别的提成金额，没有规则时为""
	 */
	public String getCommissionValeByLevel(StaffInfo staffInfo, CommissionPlan commissionPlan) {
		Object commission = scalar("select commission from CommissionRule where planId = ? and staffLevel = ?",
				commissionPlan.getId(), staffInfo.getStaffLevel());
		return commission == null ? "" : commission.toString();
	}

	/**
	 * 按总价：方案中minPrice不超过总价的最高一档，提成 = 总价 × rate / 100，没有规则时为""
	 */
	public String getCommissionValeByPrice(StaffInfo staffInfo, CommissionPlan commissionPlan, String totalPrice) {
		// A totalPrice that is not a number throws NumberFormatException before any query runs.
		BigDecimal total = new BigDecimal(totalPrice);
		// The highest band not above the total wins: with bands at 0 and 500, a total of 650 uses
		// the 500 band.
		Object rate = scalar("select rate from CommissionRule where planId = ? and minPrice <= ? order by minPrice desc limit 1",
				commissionPlan.getId(), total);
		if (rate == null) {
			return "";
		}
		// The rate is a percent: 650 × 3 = 1950, moved two places to give 19.50.
		return total.multiply(new BigDecimal(rate.toString())).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toString();
	}
}
