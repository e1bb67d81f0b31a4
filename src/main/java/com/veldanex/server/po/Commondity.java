/*
 * Row for a goods item or service, with its price, point score and flags. Four PO references
 * (type, unit, commission plan and discount plan) are saved by BaseService as id columns. Each one
 * that is not null is resolved with its own nested find when the row loads, so a page of goods
 * issues extra queries for every row.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 商品/服务
 */
public class Commondity {
	private String id;
	private String no;
	private String name;
	private String commDesc;
	/**
	 * The unit price that CommondityDiscount's rates scale; at rate 0.9 a price of 100 becomes 90.
	 */
	private BigDecimal price;
	private int score;
	private BigDecimal num;
	/**
	 * "0" marks goods that can be bought with points; getCommondityByReward filters on it.
	 */
	private String canByReward;
	/**
	 * "0" marks goods that take the card discount, per the codes in getCommByCardDiscount.
	 */
	private String canCardDiscount;
	private CommondityType commondityType;
	private CommondityUnit commondityUnit;
	/**
	 * A null plan is saved as a null commissionPlanId and read back as null.
	 */
	private CommissionPlan commissionPlan;
	private CommondityDiscount commondityDiscount;
	private String image;
	private String createTime;
	/**
	 * "1" on sale and "0" off sale, as in getCommidityStatus.
	 */
	private String status;
	private String commProp;
	private String unitCanUsePoint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommDesc() {
		return commDesc;
	}

	public void setCommDesc(String commDesc) {
		this.commDesc = commDesc;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public BigDecimal getNum() {
		return num;
	}

	public void setNum(BigDecimal num) {
		this.num = num;
	}

	public String getCanByReward() {
		return canByReward;
	}

	public void setCanByReward(String canByReward) {
		this.canByReward = canByReward;
	}

	public String getCanCardDiscount() {
		return canCardDiscount;
	}

	public void setCanCardDiscount(String canCardDiscount) {
		this.canCardDiscount = canCardDiscount;
	}

	public CommondityType getCommondityType() {
		return commondityType;
	}

	public void setCommondityType(CommondityType commondityType) {
		this.commondityType = commondityType;
	}

	public CommondityUnit getCommondityUnit() {
		return commondityUnit;
	}

	public void setCommondityUnit(CommondityUnit commondityUnit) {
		this.commondityUnit = commondityUnit;
	}

	public CommissionPlan getCommissionPlan() {
		return commissionPlan;
	}

	public void setCommissionPlan(CommissionPlan commissionPlan) {
		this.commissionPlan = commissionPlan;
	}

	public CommondityDiscount getCommondityDiscount() {
		return commondityDiscount;
	}

	public void setCommondityDiscount(CommondityDiscount commondityDiscount) {
		this.commondityDiscount = commondityDiscount;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCommProp() {
		return commProp;
	}

	public void setCommProp(String commProp) {
		this.commProp = commProp;
	}

	public String getUnitCanUsePoint() {
		return unitCanUsePoint;
	}

	public void setUnitCanUsePoint(String unitCanUsePoint) {
		this.unitCanUsePoint = unitCanUsePoint;
	}
}
