/*
 * Stores one StaffCommission record per call through the inherited save.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.StaffCommission;

/**
 * 员工提成服务
 */
public class CftStaffCommissionService extends BaseService {

	public void saveStaffCommission(StaffCommission staffCommission) {
		save(staffCommission);
	}
}
