/*
 * Top-up: record adds the message's trans amount and rewards to the card account in one
 * transaction.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;

/**
 * 卡充值：增加充值金额（积分卡没有金额）和赠送积分
 */
public class CardChargeService extends BaseTransactionService {

	@Override
	protected void doExecute(CftInnerMessage innerMessage) {
		record(innerMessage, innerMessage.getMessage().getTranAmt(), innerMessage.getMessage().getRewards());
	}
}
