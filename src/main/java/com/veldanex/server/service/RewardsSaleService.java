/*
 * Rewards sale: the card's rewards drop by the cost rewards while its amount stays unchanged.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;

/**
 * 积分消费：扣除消费积分，商品出库
 */
public class RewardsSaleService extends BaseTransactionService {

	@Override
	protected void doExecute(CftInnerMessage innerMessage) {
		record(innerMessage, null, -innerMessage.getMessage().getTranCostRewards());
	}
}
