/*
 * Applies a product discount factor to a unit price.
 */
package com.veldanex.server.service;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

/**
 * 商品优惠服务
 */
public class CftProductDiscountService extends BaseService {

	/**
	 * 优惠后单价 = 原单价 × 方案折扣率（如"0.9"），保留两位小数；没有方案时为原单价
	 */
	public String getDiscountValueByCommDiscount(String plan, String price) {
		if (StringUtils.isBlank(plan)) {
			return price;
		}
		// The plan is a factor, not a percent: price "25" with plan "0.9" gives 22.50 after
		// HALF_UP rounding.
		return new BigDecimal(price).multiply(new BigDecimal(plan.trim())).setScale(2, RoundingMode.HALF_UP).toString();
	}
}
