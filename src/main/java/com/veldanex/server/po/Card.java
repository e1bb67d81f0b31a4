/*
 * Card row as mapped by BaseService. Plain columns become strings, while cardProduction and
 * cardType are PO references stored as cardProductionId and cardTypeId and loaded by a nested find
 * whenever a card is read.
 */
package com.veldanex.server.po;

/**
 * 会员卡
 */
public class Card {
	private String id;
	private String cardNum;
	/**
	 * "0" or "1", which getCardUseById shows as a points card or a stored-value card.
	 */
	private String useTypeId;
	/**
	 * Card combos list only cards with status "0".
	 */
	private String cardStatus;
	private String cardPwd;
	/**
	 * Through this product a card reaches its plan, with the discount and reward rules.
	 */
	private CardProduction cardProduction;
	private CardType cardType;
	/**
	 * The holder is kept as a bare id, so loading a card does not load a Customer.
	 */
	private String customerId;
	private String expireDate;
	private String signFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getUseTypeId() {
		return useTypeId;
	}

	public void setUseTypeId(String useTypeId) {
		this.useTypeId = useTypeId;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public CardProduction getCardProduction() {
		return cardProduction;
	}

	public void setCardProduction(CardProduction cardProduction) {
		this.cardProduction = cardProduction;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}
}
