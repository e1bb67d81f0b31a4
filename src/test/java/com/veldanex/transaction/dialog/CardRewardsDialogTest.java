/*
 * Tests points redemption for card 10001 and product g1 in a dialog opened before each test and
 * closed after it. The success path checks points, balance, stock and the 03 transaction line. The
 * refusal path goes through a wrong password, empty points and a quantity whose cost exceeds the
 * card's points, and checks that nothing was written.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static com.veldanex.transaction.dialog.DialogTestUtil.*;
import static org.junit.Assert.assertEquals;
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

public class CardRewardsDialogTest {
	private CardRewardsDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestData.load();
		dialog = open(new CardRewardsDialog(shell(), "10001", "g1"));
	}

	@After
	public void tearDown() {
		dialog.close();
	}

	/** 积分换购：卡10001用50分换咖啡 → 积分150、余额不变、库存99，记积分消费流水 */
	@Test
	public void redeemProduct() throws Exception {
		// The points field starts at 50, the cost of one unit; 5 units later cost 250.
		assertEquals("50", ((Text) get(dialog, "countRewardText")).getText());
		set(dialog, "passwordText", "123456");
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("积分消费成功!", TestUtil.message);
		// 200 − 50 = 150 points with the balance untouched; stock goes from 100 to 99.
		assertEquals(150, account("10001").getRewards());
		assertEquals(new BigDecimal("500.00"), account("10001").getAmount());
		// compareTo ignores scale, so 99 matches whatever scale the stock comes back with.
		assertEquals(0, new BigDecimal("99").compareTo(stock("g1")));
		List<TransLine> lines = lines("03");
		assertEquals(1, lines.size());
		assertEquals(50, lines.get(0).getCostRewards());
	}

	/** 积分换购被拒：密码错；总积分为空；换5杯（再选一次商品仍按5杯）需250分而只有200分 → 提示，积分和流水不变 */
	@Test
	public void redeemRefusals() throws Exception {
		set(dialog, "passwordText", "000000");
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("卡密码输入不正确!", TestUtil.message);
		set(dialog, "countRewardText", "");
		answerNative();
		dialog.okPressed();
		assertEquals("请输入积分,积分为正整数!", TestUtil.message);
		((Spinner) get(dialog, "buyNumSpinner")).setSelection(5);
		((Button) get(dialog, "numAndRewardButton")).notifyListeners(SWT.Selection, new Event());
		assertEquals("250", ((Text) get(dialog, "countRewardText")).getText());
		((Combo) get(dialog, "commNameCombo")).notifyListeners(SWT.Selection, new Event());
		// Reselecting the product keeps quantity 5, so the total stays 250.
		assertEquals("250", ((Text) get(dialog, "countRewardText")).getText());
		set(dialog, "passwordText", "123456");
		TestUtil.answer("OK");
		dialog.okPressed();
		// 250 needed against 200 held; the points stay at 200 and no 03 line exists.
		assertEquals("卡账户积分不足!", TestUtil.message);
		assertEquals(200, account("10001").getRewards());
		assertTrue(lines("03").isEmpty());
	}
}
