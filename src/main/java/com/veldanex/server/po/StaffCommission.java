/*
 * Commission row linking a staff member and a plan, as references saved as staffInfoId and
 * commissionPlanId, with a transaction and a goods item held as bare ids. transTime is a
 * java.util.Date, which save writes as a SQL Timestamp.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 员工提成
 */
public class StaffCommission {
	private String id;
	private StaffInfo staffInfo;
	private String transLineId;
	private CommissionPlan commissionPlan;
	/**
	 * BigDecimal amount; a null column loads as null rather than zero.
	 */
	private BigDecimal commission;
	private String commondityId;
	private Date transTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public StaffInfo getStaffInfo() {
		return staffInfo;
	}

	public void setStaffInfo(StaffInfo staffInfo) {
		this.staffInfo = staffInfo;
	}

	public String getTransLineId() {
		return transLineId;
	}

	public void setTransLineId(String transLineId) {
		this.transLineId = transLineId;
	}

	public CommissionPlan getCommissionPlan() {
		return commissionPlan;
	}

	public void setCommissionPlan(CommissionPlan commissionPlan) {
		this.commissionPlan = commissionPlan;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public void setCommission(BigDecimal commission) {
		this.commission = commission;
	}

	public String getCommondityId() {
		return commondityId;
	}

	public void setCommondityId(String commondityId) {
		this.commondityId = commondityId;
	}

	public Date getTransTime() {
		return transTime;
	}

	public void setTransTime(Date transTime) {
		this.transTime = transTime;
	}
}
