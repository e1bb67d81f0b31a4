/*
 * One call runs the whole transaction described by the inner message.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;

/**
 * 交易服务：消费、现金消费、积分消费、充值、撤销
 */
public interface ITransactionService {
	void execute(CftInnerMessage innerMessage);
}
