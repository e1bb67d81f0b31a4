/*
 * Card sale: takes the card-paid part from the card balance and adds the earned rewards through
 * record.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * 卡消费：扣除卡金额（余额不足时其余为现金补足），增加获得积分，商品出库
 */
public class CardSaleService extends BaseTransactionService {

	@Override
	protected void doExecute(CftInnerMessage innerMessage) {
		CftMessage message = innerMessage.getMessage();
		// When costCardPrice is set, it is the part paid by card: a 100 sale with costCardPrice
		// "60" takes 60 from the card. Otherwise the full trans amount is taken.
		BigDecimal cardAmount = StringUtils.isNotEmpty(message.getCostCardPrice())
				? new BigDecimal(message.getCostCardPrice()) : message.getTranAmt();
		record(innerMessage, cardAmount.negate(), message.getRewards());
	}
}
