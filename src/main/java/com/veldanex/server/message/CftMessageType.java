/*
 * Fixed set of transaction kinds, each with a two-digit code and a display name.
 */
package com.veldanex.server.message;

/**
 * 交易类型：类型码存为交易流水的transCode
 */
public enum CftMessageType {
	SALE("01", "消费"), CASHSALE("02", "现金消费"), REWARDS_SALE("03", "积分消费"), CHARGE("04", "充值"), VOID_SALE("05", "消费撤销");

	private String typeCode;
	private String typeName;

	private CftMessageType(String typeCode, String typeName) {
		this.typeCode = typeCode;
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Linear scan over values(); an unknown or null code gives an empty string.
	 */
	public static String getTypeNameByCode(String typeCode) {
		for (CftMessageType type : values()) {
			if (type.typeCode.equals(typeCode)) {
				return type.typeName;
			}
		}
		return "";
	}
}
