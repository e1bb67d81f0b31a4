/*
 * Drives CardChargeDialog through its private fields. The card number is typed into the swipe
 * module and its DefaultSelection fired as a reader would do; fields are filled, and okPressed is
 * called after TestUtil.answer has been set up for each expected message box. Results are read
 * back from the database through the DialogTestUtil helpers. The reloaded data gives card 10001 a
 * balance of 500.00 and 200 points, and card 10002 300 points.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static com.veldanex.transaction.dialog.DialogTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CardChargeDialogTest {
	private CardChargeDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestData.load();
	}

	@After
	public void tearDown() {
		// dialog is null when a test fails before opening one.
		if (dialog != null) {
			dialog.close();
		}
	}

	/** 充值：刷卡10001显示持卡人和余额；金额超出账户所能记 → 充值出错、账户不变；充100元送10分 → 余额600、积分210，记一条充值流水 */
	@Test
	public void chargeRaisesAccountAndRecordsLine() throws Exception {
		dialog = open(new CardChargeDialog(shell(), ""));
		SwipeCardModule scm = get(dialog, "scm");
		scm.setText("10001");
		// Child 0 of the swipe module is its Text; firing DefaultSelection there runs the
		// callbacks as a Return from the reader would.
		scm.getChildren()[0].notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("张三", ((Text) get(dialog, "userNameText")).getText());
		assertEquals("500.00", ((Text) get(dialog, "moneyBalText")).getText());
		set(dialog, "transAmountText", "99999999999");
		// The oversized amount set above fails in the service, so the dialog reports an error and
		// the balance stays at 500.00.
		refuse("充值出错!");
		assertEquals(new BigDecimal("500.00"), account("10001").getAmount());
		set(dialog, "transAmountText", "100");
		set(dialog, "rewardsText", "10");
		// Set up before okPressed, because the success box blocks inside okPressed.
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("充值成功!", TestUtil.message);
		// 500.00 + 100 = 600.00 and 200 + 10 = 210 points; exactly one line with transaction code
		// 04 holds the amount and the points.
		assertEquals(new BigDecimal("600.00"), account("10001").getAmount());
		assertEquals(210, account("10001").getRewards());
		List<TransLine> lines = lines("04");
		assertEquals(1, lines.size());
		assertEquals(new BigDecimal("100.00"), lines.get(0).getTransAmt());
		assertEquals(10, lines.get(0).getAcquireRewards());
	}

	/** 充值被拒：积分卡（金额锁为0）不送积分、积分"00"、金额超两位小数、空卡号、非本地系统、卡非正常状态 → 提示，账户和流水不变 */
	@Test
	public void chargeRefusals() throws Exception {
		// Card 10002 is given up front; its amount field starts at 0 and is disabled, so only
		// points can be granted.
		dialog = open(new CardChargeDialog(shell(), "10002"));
		Text amount = get(dialog, "transAmountText");
		assertEquals("0", amount.getText());
		assertFalse(amount.isEnabled());
		// With amount 0 and no points entered, the first check fires.
		refuse("充值金额和赠送积分至少有一个大于0");
		set(dialog, "rewardsText", "00");
		// The points text 00 parses to zero, which a points card refuses.
		refuse("积分卡赠送积分必须大于0");
		set(dialog, "rewardsText", "5");
		amount.setText("1.234");
		// 1.234 has three decimals and is refused.
		refuse("充值金额应是最多包含两位小数的数值");
		amount.setText("0");
		SwipeCardModule scm = get(dialog, "scm");
		scm.setText("");
		// Clearing the swipe text brings up the missing-card message.
		refuse("请输入卡号");
		scm.setText("10002");
		// The system type is global state, so finally restores LOCAL even if the assertion fails,
		// and later tests are not affected.
		Global.getInstance().getSystemParam().setSystemType("REMOTE");
		try {
			refuse("非本地系统，不能充值!");
		} finally {
			Global.getInstance().getSystemParam().setSystemType("LOCAL");
		}
		TestUtil.sql("update Card set cardStatus = '1' where cardNum = '10002'");
		// After this status change the card no longer counts as normal.
		refuse("卡非正常状态!");
		// 300 points and no 04 lines show that none of the refused attempts reached the database.
		assertEquals(300, account("10002").getRewards());
		assertTrue(lines("04").isEmpty());
	}

	/** 充值调整（持卡人卡10001的流水100元/10分）：改为80元/5分并同步账户 → 流水和账户都变；不勾选同步 → 只改流水；同步后余额会为负 → 拒绝 */
	@Test
	public void adjustChargeLine() throws Exception {
		// Line x1 of 100.00 and 10 points is inserted directly, without touching the account,
		// which stays at 500.00 and 200 points.
		TestUtil.sql("insert into TransLine (id, cardNum, accountNo, transCode, transAmt, acquireRewards, transTime, status)"
				+ " values ('x1', '10001', 'A10001', '04', 100.00, 10, now(), '0')");
		// Passing a TransLine opens the dialog in adjustment mode, filled from that line.
		dialog = open(new CardChargeDialog(shell(), line()));
		assertEquals("张三", ((Text) get(dialog, "userNameText")).getText());
		assertEquals("100.00", ((Text) get(dialog, "transAmountText")).getText());
		set(dialog, "transAmountText", "80");
		set(dialog, "rewardsText", "5");
		TestUtil.answer("OK");
		// Two OK answers are set up for the two boxes this adjustment shows; message ends up with
		// the text of the last one.
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("充值成功!", TestUtil.message);
		assertEquals(new BigDecimal("80.00"), line().getTransAmt());
		assertEquals(5, line().getAcquireRewards());
		// With sync: 500.00 − 100 + 80 = 480.00 and 200 − 10 + 5 = 195 points.
		assertEquals(new BigDecimal("480.00"), account("10001").getAmount());
		assertEquals(195, account("10001").getRewards());

		dialog = open(new CardChargeDialog(shell(), line()));
		((Button) get(dialog, "updateAccountValueCheck")).setSelection(false);
		set(dialog, "transAmountText", "90");
		TestUtil.answer("OK");
		TestUtil.answer("OK");
		dialog.okPressed();
		// Without sync only the line changes, to 90.00; the account keeps 480.00.
		assertEquals(new BigDecimal("90.00"), line().getTransAmt());
		assertEquals(new BigDecimal("480.00"), account("10001").getAmount());

		// 余额37并同步：升到150 → 余额97；再降到10（少140，超过余额）→ 拒绝，流水和账户不变
		TestUtil.sql("update AccountInfo set amount = 37 where cardNum = '10001'");
		dialog = open(new CardChargeDialog(shell(), line()));
		set(dialog, "transAmountText", "150");
		TestUtil.answer("OK");
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals(new BigDecimal("150.00"), line().getTransAmt());
		// 37 + (150 − 90) = 97.00.
		assertEquals(new BigDecimal("97.00"), account("10001").getAmount());
		dialog = open(new CardChargeDialog(shell(), line()));
		set(dialog, "transAmountText", "10");
		TestUtil.answer("OK");
		dialog.okPressed();
		// Only the end of the text is compared; a single box appears, so a single answer is set
		// up.
		assertTrue(TestUtil.message.endsWith("充值调整并同步账户金额操作会造成账户金额值为负，不能进行操作"));
		assertEquals(new BigDecimal("150.00"), line().getTransAmt());
		assertEquals(new BigDecimal("97.00"), account("10001").getAmount());
	}

	/**
	 * Looks up line x1 through the service each time it is called.
	 */
	private TransLine line() {
		return ServiceFactory.getInstance().getCftTransLineService().find(TransLine.class, "x1");
	}

	/**
	 * Sets up one OK answer, submits and checks the box text; the following calls reuse the same
	 * dialog.
	 */
	private void refuse(String message) {
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals(message, TestUtil.message);
	}
}
