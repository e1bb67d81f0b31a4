/*
 * Groups what the transaction service needs in one object. All fields start null or false, and
 * nothing here checks or links them, so the service fills only the fields that its transaction
 * type uses.
 */
package com.veldanex.server.message;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.TransLine;

/**
 * 交易服务的信封：交易消息、账户、原交易流水（撤销时为被撤销的交易，消费后为新建的交易）
 */
public class CftInnerMessage {
	private CftMessage message;
	private AccountInfo accountInfo;
	private TransLine originalTransLine;
	private boolean notifyO2O;

	public CftMessage getMessage() {
		return message;
	}

	public void setMessage(CftMessage message) {
		this.message = message;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public TransLine getOriginalTransLine() {
		return originalTransLine;
	}

	public void setOriginalTransLine(TransLine originalTransLine) {
		this.originalTransLine = originalTransLine;
	}

	public boolean isNotifyO2O() {
		return notifyO2O;
	}

	public void setNotifyO2O(boolean notifyO2O) {
		this.notifyO2O = notifyO2O;
	}
}
