/*
 * Void of a sale: undoes the original line's account and stock changes in one transaction and
 * marks the original line voided.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.po.TransLine;

import java.math.BigDecimal;

/**
 * 消费撤销：退回原交易金额，扣回原获得积分，商品退回库存，原流水置为已撤销（状态"1"）并记录撤销原因
 */
public class CardVoidSaleService extends BaseTransactionService {

	@Override
	protected void doExecute(CftInnerMessage innerMessage) {
		CftMessage message = innerMessage.getMessage();
		TransLine original = innerMessage.getOriginalTransLine();
		// The new void line takes the original line's account number, which replaces the value the
		// message carried.
		message.setAccountNo(original.getAccountNo());
		saveTransLine(message);
		// The original trans amount goes back onto the card, and the rewards it earned are taken
		// off again.
		updateAccount(original.getCardNum(), original.getTransAmt(), -original.getAcquireRewards());
		// Sign 1 returns the sold counts to stock.
		updateStock(original.getBuyCommId(), original.getBuyCommCount(), BigDecimal.ONE);
		update("update TransLine set status = ?, voidSaleReason = ? where id = ?", "1", message.getDesc(), original.getId());
	}
}
