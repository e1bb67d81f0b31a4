/*
 * Receives the card number each time the swipe reader finishes a read.
 */
package com.veldanex.server.provider;

/**
 * 刷卡回调：刷卡模块读到卡号（回车）时调用
 */
public interface SwipCardCallBack {

	public void doBusiness(String cardNo);
}
