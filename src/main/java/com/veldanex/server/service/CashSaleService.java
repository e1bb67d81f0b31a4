/*
 * Cash sale: a null amount leaves the balance alone, so the card only gains rewards.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;

/**
 * 现金消费：有卡号时给卡账户增加获得积分，商品出库
 */
public class CashSaleService extends BaseTransactionService {

	@Override
	protected void doExecute(CftInnerMessage innerMessage) {
		record(innerMessage, null, innerMessage.getMessage().getRewards());
	}
}
