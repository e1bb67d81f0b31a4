/*
 * Runs each transaction inside one JDBC transaction: execute turns off auto-commit, lets the
 * subclass's doExecute do the work, then commits, or rolls back and rethrows on any exception.
 * Subclasses build their work from record, saveTransLine, updateAccount and updateStock, which
 * write the trans line, change the card account's amount and rewards, and move stock. record ties
 * these steps together and stores the new line and the O2O flag back on the inner message for
 * later steps.
 */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.po.TransLine;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 交易服务基类：每次交易在一个数据库事务内记录交易流水、更新账户和商品库存
 */
public abstract class BaseTransactionService extends BaseService implements ITransactionService {

	/**
	 * For commit and rollback to cover doExecute's writes, save and update must run on this same
	 * connection.
	 */
	public void execute(CftInnerMessage innerMessage) {
		Connection connection = getConnection();
		try {
			connection.setAutoCommit(false);
			doExecute(innerMessage);
			connection.commit();
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			// Runtime exceptions pass through unchanged and checked ones are wrapped, so after the
			// rollback callers always get a RuntimeException.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		} finally {
			try {
				// Auto-commit is restored in every outcome, so later plain writes on this
				// connection commit on their own again.
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void doExecute(CftInnerMessage innerMessage);

	/**
	 * 记录交易流水，账户金额加amount、积分加rewards，售出的商品出库；新建的流水放入originalTransLine
	 */
	protected void record(CftInnerMessage innerMessage, BigDecimal amount, int rewards) {
		CftMessage message = innerMessage.getMessage();
		// The line is saved first and kept on the inner message as its original trans line, so
		// later steps can reach the record just written.
		innerMessage.setOriginalTransLine(saveTransLine(message));
		updateAccount(message.getCardNo(), amount, rewards);
		// Sign -1 takes sold quantities out of stock; for example, counts "2;1" lower the two
		// listed items by 2 and 1.
		updateStock(message.getBuyCommId(), message.getBuyCommCount(), BigDecimal.ONE.negate());
		// 网上订单需同步O2O
		innerMessage.setNotifyO2O(message.isOrderedSale());
	}

	/**
	 * 按交易消息记录一条交易流水（状态"0"正常）
	 */
	protected TransLine saveTransLine(CftMessage message) {
		TransLine transLine = new TransLine();
		transLine.setTransCode(message.getType().getTypeCode());
		transLine.setCardNum(message.getCardNo());
		transLine.setAccountNo(message.getAccountNo());
		transLine.setTransAmt(message.getTranAmt());
		transLine.setOrgPrice(message.getOrgPrice());
		transLine.setHavePayAmt(message.getHavePayAmt());
		transLine.setAcquireRewards(message.getRewards());
		transLine.setCostRewards(message.getTranCostRewards());
		transLine.setBuyCommId(message.getBuyCommId());
		transLine.setBuyCommCount(message.getBuyCommCount());
		transLine.setOperator(message.getOperator());
		// The time comes from the server clock when the line is saved, not from the message.
		transLine.setTransTime(new Date());
		transLine.setStatus("0");
		transLine.setDescription(message.getDesc());
		save(transLine);
		return transLine;
	}

	/**
	 * 按卡号更新账户：金额加amount（null不变），积分加rewards；没有卡号时不更新
	 */
	protected void updateAccount(String cardNo, BigDecimal amount, int rewards) {
		if (StringUtils.isEmpty(cardNo)) {
			return;
		}
		// A null amount becomes zero so that a rewards-only change still runs; if no cardNum row
		// matches, nothing changes.
		update("update AccountInfo set amount = amount + ?, rewards = rewards + ? where cardNum = ?",
				amount == null ? BigDecimal.ZERO : amount, rewards, cardNo);
	}

	/**
	 * 商品库存：ids与数量以";"分隔、顺序一致，库存加 数量×sign（售出-1，退回1）
	 */
	protected void updateStock(String buyCommId, String buyCommCount, BigDecimal sign) {
		// defaultString turns null into an empty string, so a missing list gives no ids and no
		// updates.
		String[] ids = StringUtils.split(StringUtils.defaultString(buyCommId), ";");
		String[] counts = StringUtils.split(StringUtils.defaultString(buyCommCount), ";");
		// Only pairs present in both lists are used: ids "a;b;c" with counts "1;2" update just a
		// and b. A count that is not a number throws NumberFormatException, and execute then rolls
		// back the whole transaction.
		for (int i = 0; i < ids.length && i < counts.length; i++) {
			update("update Commondity set num = num + ? where id = ?",
					new BigDecimal(counts[i].trim()).multiply(sign), ids[i].trim());
		}
	}
}
