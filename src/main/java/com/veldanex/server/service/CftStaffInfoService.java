/*
 * Reads staff by name, either as a sorted list of names or as exact matches.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.StaffInfo;

import java.util.List;

/**
 * 员工服务
 */
public class CftStaffInfoService extends BaseService {

	/**
	 * 按姓名排序的员工姓名，下标即销售行中保存的服务提供者序号
	 */
	public String[] getStaffNameArray() {
		List<StaffInfo> staffList = query(StaffInfo.class, "select * from StaffInfo order by name");
		String[] names = new String[staffList.size()];
		// Index i follows the name order, so adding or renaming staff shifts the indexes that
		// sales lines refer to.
		for (int i = 0; i < names.length; i++) {
			names[i] = staffList.get(i).getName();
		}
		return names;
	}

	public List<StaffInfo> getStaffByName(String name) {
		return query(StaffInfo.class, "select * from StaffInfo where name = ?", name);
	}
}
