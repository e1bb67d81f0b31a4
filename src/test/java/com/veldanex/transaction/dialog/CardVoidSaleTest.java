/*
 * Drives a void of a card sale through the void-sale view from start to finish. A sale is first
 * recorded straight through the service layer, and the view is opened by its workbench command.
 * The void button is then pressed four times, once each for: a blank reason, a remote system, a
 * valid void and a repeat void. After each press the test checks the message, the account and the
 * row text. voidWith arms a UI-thread timer that finds the void dialog, fills in its reason and
 * confirms it, then presses the button. pressVoid presses the button alone and reads the view that
 * the test stored in the view field.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static com.veldanex.transaction.dialog.DialogTestUtil.*;
import static org.junit.Assert.assertEquals;

import com.veldanex.server.common.Global;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;
import com.veldanex.transaction.view.CardVoidSaleView;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class CardVoidSaleTest {
	/**
	 * Set by the test once the command has opened the view; pressVoid reads the void button from
	 * it by reflection, so it must be set before either helper runs.
	 */
	private CardVoidSaleView view;

	/** 消费撤销：卡10001买咖啡30元后，在撤销视图勾选该行：空原因被拒；非本地系统被拒；填原因撤销 → 余额积分库存复原，行显示已撤销和原因；再撤销被拒 */
	@Test
	public void voidSaleFromView() throws Exception {
		// Reloads the seed data so the balances below hold. The 30.00 sale leaves 470.00, so a
		// successful void must bring it back to 500.00.
		TestData.load();
		CftMessage message = new CftMessage();
		message.setType(CftMessageType.SALE);
		message.setCardNo("10001");
		message.setAccountNo("A10001");
		message.setTranAmt(new BigDecimal("30.00"));
		message.setRewards(3);
		message.setBuyCommId("g1");
		message.setBuyCommCount("1");
		CftInnerMessage innerMessage = new CftInnerMessage();
		innerMessage.setMessage(message);
		// The sale runs through the service and not the UI, so the void table has exactly one row
		// to act on.
		ServiceFactory.getInstance().getCardSaleService().execute(innerMessage);
		assertEquals(new BigDecimal("470.00"), account("10001").getAmount());

		((IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class))
				.executeCommand("cftcard.transaction.cardVoidSale", null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = (CardVoidSaleView) page.findView(CardVoidSaleView.class.getName());
		try {
			// Reloads the table so that the sale recorded above is listed.
			view.initData();
			Table table = get(view, "table");
			assertEquals(1, table.getItemCount());
			table.getItem(0).setChecked(true);
			// A reason of a single space counts as blank. It is refused, and both the balance and
			// the status text in column 8 stay unchanged.
			voidWith(" ");
			assertEquals("请输入撤销原因", TestUtil.message);
			assertEquals(new BigDecimal("470.00"), account("10001").getAmount());
			assertEquals("正常", table.getItem(0).getText(8));

			// The row is checked again before each attempt, so every press has a checked row
			// whatever the previous attempt did to it.
			table.getItem(0).setChecked(true);
			// Switching to REMOTE hits the refusal for non-local systems. The finally block puts
			// LOCAL back so the next step and later tests run as local.
			Global.getInstance().getSystemParam().setSystemType("REMOTE");
			try {
				voidWith("顾客退货");
			} finally {
				Global.getInstance().getSystemParam().setSystemType("LOCAL");
			}
			assertEquals("非本地系统，不能撤销消费!", TestUtil.message);
			assertEquals(new BigDecimal("470.00"), account("10001").getAmount());
			assertEquals("正常", table.getItem(0).getText(8));

			table.getItem(0).setChecked(true);
			// A valid void restores 470.00 + 30.00 = 500.00. It also puts the rewards back to 200
			// and the g1 stock back to 100, and marks the transCode "01" line with status "1". The
			// row then shows the status in column 8 and the reason in column 9.
			voidWith("顾客退货");
			assertEquals("撤销消费成功!", TestUtil.message);
			assertEquals(new BigDecimal("500.00"), account("10001").getAmount());
			assertEquals(200, account("10001").getRewards());
			// compareTo is used because BigDecimal.equals would also compare scale.
			assertEquals(0, new BigDecimal("100").compareTo(stock("g1")));
			assertEquals("1", lines("01").get(0).getStatus());
			assertEquals("已撤销", table.getItem(0).getText(8));
			assertEquals("顾客退货", table.getItem(0).getText(9));

			// A repeat void is refused before any dialog opens, so only the message box reply is
			// queued and the button is pressed directly.
			table.getItem(0).setChecked(true);
			TestUtil.answer("OK");
			pressVoid();
			assertEquals("该消费记录已执行过撤消操作!", TestUtil.message);
			assertEquals(new BigDecimal("500.00"), account("10001").getAmount());
		} finally {
			// Hiding the view in finally keeps it from staying open for other tests, even when an
			// assertion fails.
			page.hideView(view);
		}
	}

	/** 按“撤销消费”，在弹出的撤销对话框中填原因并确认（空原因时关闭对话框） */
	private void voidWith(final String reason) throws Exception {
		// Display.getCurrent only returns a display on the UI thread, so this helper must be
		// called there.
		final Display display = Display.getCurrent();
		// The timer is armed before pressVoid so that it runs while the dialog opened by the press
		// is up. It first fires after 200 ms, then every 100 ms for up to 50 tries, and stops at
		// the first dialog found.
		display.timerExec(200, new Runnable() {
			int tries = 50;

			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace Window stores itself as its shell's data, which is how the dialog
					// instance is found among all shells.
					if (shell.getData() instanceof CardVoidSaleDialog) {
						CardVoidSaleDialog dialog = (CardVoidSaleDialog) shell.getData();
						try {
							set(dialog, "reasonText", reason);
						} catch (Exception e) {
							// Runnable.run cannot throw checked exceptions, so the reflection
							// failure is wrapped.
							throw new RuntimeException(e);
						}
						// The reply is queued before okPressed so any message box it raises, such
						// as the blank-reason prompt, is answered.
						TestUtil.answer("OK");
						dialog.okPressed();
						// close is called as well because okPressed may leave the dialog open when
						// it refuses the reason.
						dialog.close();
						return;
					}
				}
				// Re-arms itself only while tries remain, which gives up after about five seconds
				// if no dialog appears.
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
		pressVoid();
	}

	/**
	 * Fires a left-button MouseDown instead of a Selection event, because this is the event the
	 * test relies on to reach the void handler.
	 */
	private void pressVoid() throws Exception {
		Event event = new Event();
		event.button = 1;
		((Button) get(view, "voidSaleBtn")).notifyListeners(SWT.MouseDown, event);
	}
}
