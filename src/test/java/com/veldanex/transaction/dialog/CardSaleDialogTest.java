/*
 * Tests card sales for card 10001 buying g1 in a dialog reopened for each test: a full-price sale,
 * switching between buying goods and direct spending, and the refusals for password, balance,
 * expiry, frozen card and missing card. Each check sets up a box answer before okPressed, then
 * reads the account, stock and 01 transaction lines from the database.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static com.veldanex.transaction.dialog.DialogTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.po.TransLine;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CardSaleDialogTest {
	private CardSaleDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestData.load();
		dialog = open(new CardSaleDialog(shell(), "10001", "g1"));
	}

	@After
	public void tearDown() {
		dialog.close();
	}

	/** 卡消费对话框：卡10001买咖啡30元，未达折扣（折扣100即"1.00"），MD5密码正确 → 余额470、积分+3、库存99，记消费流水 */
	@Test
	public void fullPriceSaleWithPassword() throws Exception {
		// Discount 100 means no discount, so the result price equals the 30.00 list price.
		assertEquals(100, ((Spinner) get(dialog, "discountSpinner")).getSelection());
		assertEquals("30.00", ((Text) get(dialog, "resultPriceText")).getText());
		set(dialog, "passwordText", "123456");
		answerNative();
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("卡消费成功!", TestUtil.message);
		// 500.00 − 30.00 = 470.00, 200 + 3 = 203 points at one per full 10, and stock 100 − 1 =
		// 99.
		assertEquals(new BigDecimal("470.00"), account("10001").getAmount());
		assertEquals(203, account("10001").getRewards());
		assertEquals(0, new BigDecimal("99").compareTo(stock("g1")));
		List<TransLine> lines = lines("01");
		assertEquals(1, lines.size());
		assertEquals(new BigDecimal("30.00"), lines.get(0).getTransAmt());
		assertEquals("g1", lines.get(0).getBuyCommId());
	}

	/** 切换消费方式：切回购买商品清空了总价 → 提示；改为直接消费10元后再选卡 → 回到购买商品，按咖啡原价30元消费 */
	@Test
	public void saleModeSwitches() throws Exception {
		((Button) get(dialog, "buyCommRadio")).notifyListeners(SWT.Selection, new Event());
		// Firing Selection on the buy-goods radio cleared the total, so okPressed refuses.
		refuse("请输入正确的总价!");
		Button direct = get(dialog, "cardConsumeRadio");
		// notifyListeners does not change a radio's selection, so both radios are set by hand
		// before the event is sent.
		direct.setSelection(true);
		((Button) get(dialog, "buyCommRadio")).setSelection(false);
		direct.notifyListeners(SWT.Selection, new Event());
		set(dialog, "transAmountText", "10");
		// In direct mode the entered amount becomes the result price unchanged.
		assertEquals("10", ((Text) get(dialog, "resultPriceText")).getText());
		((Combo) get(dialog, "cardNoCombo")).notifyListeners(SWT.Selection, new Event());
		// Selecting the card again switched back to buying goods and cleared the direct radio.
		assertFalse(direct.getSelection());
		set(dialog, "passwordText", "123456");
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("卡消费成功!", TestUtil.message);
		// The sale is charged at g1's 30.00 price, not the 10 typed earlier.
		assertEquals(new BigDecimal("30.00"), lines("01").get(0).getTransAmt());
		assertEquals(new BigDecimal("470.00"), account("10001").getAmount());
	}

	/** 卡消费被拒：密码错、余额不足、账户过期、卡冻结、卡号为空 → 提示，账户、库存和流水不变 */
	@Test
	public void saleRefusals() throws Exception {
		set(dialog, "passwordText", "654321");
		refuse("卡密码输入不正确!");
		// The password stays wrong throughout, so each new message shows that its check runs
		// before the ones already failing: frozen before expiry, expiry before balance, balance
		// before password.
		TestUtil.sql("update AccountInfo set amount = 10 where cardNum = '10001'");
		refuse("用户余额不足");
		TestUtil.sql("update AccountInfo set deadLine = '2000-01-01' where cardNum = '10001'");
		refuse("卡账户已超过有效期!");
		TestUtil.sql("update Card set cardStatus = '2' where cardNum = '10001'");
		refuse("卡已冻结!");
		((Combo) get(dialog, "cardNoCombo")).deselectAll();
		answerNative();
		dialog.okPressed();
		assertEquals("请输入卡号!", TestUtil.message);
		// 200 points, stock 100 and no 01 lines: none of the refusals wrote anything.
		assertEquals(200, account("10001").getRewards());
		assertEquals(0, new BigDecimal("100").compareTo(stock("g1")));
		assertTrue(lines("01").isEmpty());
	}

	/**
	 * Sets up one OK answer, submits and checks the box text while the dialog stays open for the
	 * next step.
	 */
	private void refuse(String message) {
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals(message, TestUtil.message);
	}
}
