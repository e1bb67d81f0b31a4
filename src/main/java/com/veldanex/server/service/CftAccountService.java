/*
 * Reads and saves AccountInfo rows keyed by card number.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡账户服务
 */
public class CftAccountService extends BaseService {

	/**
	 * 按卡号查找账户，查找不到返回null
	 */
	public AccountInfo getAccountInfo(String cardNo) {
		List<AccountInfo> list = query(AccountInfo.class, "select * from AccountInfo where cardNum = ?", cardNo);
		// If several rows share a card number, the first one returned is used.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 起止卡号之间的卡号
	 */
	public List<String> getCardNoByStartEndNum(String start, String end) {
		// Both ends of the range are included, and numbers come back sorted by cardNum; if none
		// match, the list is empty rather than null.
		List<String> cardNos = new ArrayList<String>();
		for (AccountInfo account : query(AccountInfo.class,
				"select * from AccountInfo where cardNum between ? and ? order by cardNum", start, end)) {
			cardNos.add(account.getCardNum());
		}
		return cardNos;
	}

	public void saveAccountInfo(AccountInfo accountInfo) {
		save(accountInfo);
	}
}
