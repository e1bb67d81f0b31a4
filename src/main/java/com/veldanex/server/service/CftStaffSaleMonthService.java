/*
 * Keeps one running sales total per staff member and month.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.StaffInfo;

import java.math.BigDecimal;

/**
 * 员工月业绩服务
 */
public class CftStaffSaleMonthService extends BaseService {

	/**
	 * 累加员工当月（yyyy-MM）业绩，当月没有记录时新增
	 */
	public void updateMonthSale(StaffInfo staffInfo, String month, String amount) {
		BigDecimal value = new BigDecimal(amount);
		// The update runs first; only when it changes zero rows is a new row inserted, with this
		// amount as the starting total.
		if (update("update StaffSaleMonth set amount = amount + ? where staffId = ? and saleMonth = ?",
				value, staffInfo.getId(), month) == 0) {
			update("insert into StaffSaleMonth (staffId, saleMonth, amount) values (?, ?, ?)", staffInfo.getId(), month, value);
		}
	}
}
