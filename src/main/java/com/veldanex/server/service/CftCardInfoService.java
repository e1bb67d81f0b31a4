/*
 * Looks up a Card by card number and returns the first match, or null when no row matches.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Card;

import java.util.List;

/**
 * 会员卡服务
 */
public class CftCardInfoService extends BaseService {

	/**
	 * 按卡号查找，查找不到返回null
	 */
	public Card getCardByNum(String cardNo) {
		List<Card> list = query(Card.class, "select * from Card where cardNum = ?", cardNo);
		return list.isEmpty() ? null : list.get(0);
	}
}
