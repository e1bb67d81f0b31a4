/*
 * Drives the card sale view through its getters and through private widgets fetched by reflection,
 * and checks both the screen fields and the database rows a sale writes. Before each test the seed
 * data is reloaded and the view is opened by its workbench command; it is hidden again afterwards.
 * Message boxes are answered by queueing TestUtil.answer before the action that raises them.
 * Dialogs the view opens are handled by OnShell, which polls on the UI thread for a visible shell
 * with a given title. query flattens a result set to one string, so a single assertion checks
 * several columns and rows.
 */
package com.veldanex.transaction.view;

import static com.veldanex.transaction.TestUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.common.OrderSource;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;
import com.veldanex.transaction.print.standard_usb.SalePrint;
import com.veldanex.transaction.view.salecomposition.CardInfoGroup;
import com.veldanex.transaction.view.salecomposition.PayInfoGroup;
import com.veldanex.transaction.view.salecomposition.ProductInfoGroup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.print.PrintServiceLookup;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SaleViewTest {
	private SaleView view;
	/**
	 * The product group that the typing, add, delete and print helpers reach into by field name.
	 */
	private Object productInfo;
	private CftProductService productService = ServiceFactory.getInstance().getCftProductService();

	@Before
	public void open() throws Exception {
		// Data is reloaded before the view opens, so the view reads fresh rows.
		TestData.load();
		((IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class)).executeCommand(
				"cftcard.transaction.cardSale", null);
		view = (SaleView) page().findView(SaleView.class.getName());
		productInfo = get(view, "productInfo");
	}

	@After
	public void close() {
		page().hideView(view);
	}

	/** 卡消费：刷卡、输入商品编号、指定服务提供者、输入密码后消费；扣余额加积分、记流水、出库、员工提成与月业绩；之后再刷同一张卡仍显示卡信息 */
	@Test
	public void cardSale() throws Exception {
		swipe("10001");
		type("P001");
		// P001 added g1; g2 is fed in as if from another plugin, and fillViewData(false) refreshes
		// the view.
		view.sendValueByCommList(productService.getCommById("g2"));
		view.fillViewData(false);
		// 商品属性之间才有逗号
		assertTrue(((Text) get(productInfo, "commInfoText")).getText().contains("商品属性：[温度:热,杯型:大]；"));
		TableViewer viewer = (TableViewer) get(view, "tableViewer");
		// Assigns provider index 0 to row 1, which is g2. This is what produces the s1 commission
		// on g2 below.
		viewer.getCellModifier().modify(table().getItem(1), "服务提供者", Integer.valueOf(0));
		assertEquals("97.65", view.getOrderInfo().getResultPriceText().getText());
		view.getPayInfo().getCardPwText().setText("123456");
		submit();
		assertEquals("卡消费成功!", TestUtil.message);
		// The balance goes from 500.00 to 500.00 − 97.65 = 402.35, and the rewards from 200 to 200
		// + 9 = 209.
		assertEquals("402.35,209", query("select amount, rewards from AccountInfo where cardNum = '10001'"));
		// The bought ids and counts are stored as lists, each entry ending in ";". 110.00 is the
		// list price total of 30 + 80.
		assertEquals("01,97.65,110.00,9,g1;g2;,1;1;,0", query("select transCode, transAmt, orgPrice, acquireRewards,"
				+ " buyCommId, buyCommCount, status from TransLine"));
		// One unit each is taken from stock: g1 goes from 100 to 99 and g2 from 999 to 998.
		assertEquals("99.00;998.00", query("select num from Commondity order by id"));
		assertEquals("s1,5.00,g2,1", query("select c.staffInfoId, c.commission, c.commondityId, count(t.id)"
				+ " from StaffCommission c join TransLine t on t.id = c.transLineId group by c.id"));
		// The month total is 80.00, the list price of g2, which is the row assigned to s1.
		assertEquals("s1," + new SimpleDateFormat("yyyy-MM").format(new Date()) + ",80.00",
				query("select * from StaffSaleMonth"));
		// 消费后界面清空，再刷同一张卡重新显示卡信息
		CardInfoGroup card = view.getCardInfo();
		// After a sale the view is cleared, yet swiping the same card again must refill its info.
		assertEquals("", card.getCardAmountText().getText());
		swipe("10001");
		assertEquals("402.35", card.getCardAmountText().getText());
		assertEquals("209", card.getCardRewardText().getText());
	}

	/** 现金消费（显示找零，积分记入所刷的卡）与积分消费（扣积分）；两次都记流水、出库 */
	@Test
	public void cashAndRewardSales() throws Exception {
		PayInfoGroup pay = view.getPayInfo();
		// The cash radio is chosen before swiping card 10002.
		choose(view.getUseCashRadio());
		swipe("10002");
		type("P001");
		assertEquals("30.00", pay.getTotalConsumeText().getText());
		pay.getTotalChargeText().setText("100");
		// FocusOut triggers the change calculation: 100 − 30.00 = 70.00.
		pay.getTotalChargeText().notifyListeners(SWT.FocusOut, new Event());
		assertEquals("70.00", pay.getGiveChargeText().getText());
		submit();
		assertEquals("现金消费成功!", TestUtil.message);
		// A cash sale leaves the card balance at 0.00 and credits 3 rewards, so 300 becomes 303.
		assertEquals("0.00,303", query("select amount, rewards from AccountInfo where cardNum = '10002'"));

		choose(view.getUseRewardRadio());
		swipe("10002");
		type("P001");
		// A reward sale of the same product costs 50, so 303 − 50 leaves 253.
		assertEquals("50", pay.getDeductRewardText().getText());
		assertEquals("253", pay.getNewRewardText().getText());
		pay.getCardPwText().setText("0");
		submit();
		assertEquals("积分消费成功!", TestUtil.message);
		assertEquals("0.00,253", query("select amount, rewards from AccountInfo where cardNum = '10002'"));
		// Ordered by transCode: 02 is the cash sale with 30.00 that earns 3, and 03 is the reward
		// sale with no amount that costs 50. getString returns null for the empty amount, which
		// prints as "null".
		assertEquals("02,30.00,3,0;03,null,0,50", query("select transCode, transAmt, acquireRewards, costRewards"
				+ " from TransLine order by transCode"));
		// Two sales of g1 take its stock from 100 to 98.
		assertEquals("98.00", query("select num from Commondity where id = 'g1'"));
	}

	/** 添加消费项目（选择商品对话框勾选后确定）、修改购买数量、双击查看商品、删除勾选的消费项目 */
	@Test
	public void chooseEditViewAndDeleteProducts() throws Exception {
		// A one-element array lets the anonymous handlers pass results back.
		final String[] seen = new String[1];
		// Created before the button press so its timer is already polling when the chooser opens.
		new OnShell("选择要进行消费的产品/服务") {
			void handle(Shell shell) {
				Table table = (Table) find(shell, Table.class);
				seen[0] = String.valueOf(table.getItemCount());
				for (TableItem item : table.getItems()) {
					item.setChecked(true);
				}
				press(shell, "确定");
			}
		};
		press(productInfo, "addProBtn");
		assertEquals("2", seen[0]);
		assertEquals(2, table().getItemCount());
		// Finds which row holds g1, since the test does not fix the order of the two added rows.
		int g1 = "g1".equals(view.getProductList().get(0)[0]) ? 0 : 1;

		// 购买数量：3件按卡方案9.5折；超过库存的数量不接受
		TableViewer viewer = (TableViewer) get(view, "tableViewer");
		// Quantity 3 is accepted. 101 is more than the 100 in stock, so it is refused and the row
		// keeps 3.
		viewer.getCellModifier().modify(table().getItem(g1), "购买数量", "3");
		viewer.getCellModifier().modify(table().getItem(g1), "购买数量", "101");
		String[] row = view.getProductList().get(g1);
		// 3 × 30.00 × 0.95 = 85.50 for the row; the list price total is 3 × 30 + 80 = 170.00.
		assertEquals("3,85.50", row[4] + "," + row[8]);
		assertEquals("170.00", view.getOrderInfo().getOrgPriceText().getText());

		// 双击查看商品：分类、状态、提成方案（无）、打折方案
		new OnShell("咖啡 -- 商品详细信息") {
			void handle(Shell shell) {
				seen[0] = "";
				collect(shell);
				shell.close();
			}

			void collect(Composite parent) {
				for (Control control : parent.getChildren()) {
					if (control instanceof Combo) {
						seen[0] += ((Combo) control).getText() + ";";
					} else if (control instanceof Composite) {
						collect((Composite) control);
					}
				}
			}
		};
		table().setSelection(g1);
		Event click = new Event();
		click.button = 1;
		// The row must be selected for the double click to open its detail shell.
		table().notifyListeners(SWT.MouseDoubleClick, click);
		assertTrue(seen[0], seen[0].startsWith("饮品;可积分购买;在售;"));
		assertTrue(seen[0], seen[0].endsWith(";无;九五折;"));

		// 删除勾选的行
		table().getItem(g1).setChecked(true);
		// The reply is queued for the delete confirmation. Only g2 remains, at 80.00.
		TestUtil.answer("OK");
		press(productInfo, "delProBtn");
		assertEquals(1, table().getItemCount());
		assertEquals("g2", view.getProductList().get(0)[0]);
		assertEquals("80.00", view.getOrderInfo().getOrgPriceText().getText());
	}

	/** 其他插件传入会员卡与商品（列表与数量；单个商品已在表中时不重复）；打印小票：有默认打印服务（CUPS）时作业送到该服务，没有时什么也不做、不报错 */
	@Test
	public void feedsAndReceipt() throws Exception {
		view.sendValueByAccountList(ServiceFactory.getInstance().getCftCardInfoService().getCardByNum("10001"));
		assertEquals("张三", view.getCardInfo().getCardCustomerText().getText());
		assertEquals("500.00", view.getCardInfo().getCardAmountText().getText());
		// g1 × 2 and g2 × 1 are added from lists. Feeding g1 again alone does not add a row, so
		// the list price total is 2 × 30 + 80 = 140.00.
		view.sendValueByCommList(Arrays.asList(productService.getCommById("g1"), productService.getCommById("g2")),
				Arrays.asList("2", "1"));
		view.sendValueByCommList(productService.getCommById("g1"));
		view.fillViewData(false);
		assertEquals(2, table().getItemCount());
		assertEquals("g1:2,g2:1", view.getProductList().get(0)[0] + ":" + view.getProductList().get(0)[4] + ","
				+ view.getProductList().get(1)[0] + ":" + view.getProductList().get(1)[4]);
		assertEquals("140.00", view.getOrderInfo().getOrgPriceText().getText());

		boolean printer = PrintServiceLookup.lookupDefaultPrintService() != null;
		// Jobs are counted before printing only when a default print service exists.
		int jobs = printer ? cupsJobs() : 0;
		press(productInfo, "printBtn");
		// Processes every pending event so that work queued by the print press runs before the
		// checks.
		while (Display.getCurrent().readAndDispatch()) {
		}
		if (printer) {
			assertTrue(cupsJobs() > jobs);
		}
		assertEquals(2, view.getProductList().size());
		// No shell other than the workbench window may be left visible after printing.
		for (Shell shell : Display.getCurrent().getShells()) {
			assertTrue(shell.getText(), !shell.isVisible() || shell == view.getSite().getShell());
		}
	}

	/** 停售商品按编号不提示、不加入；卡消费被拒：密码错、卡状态非正常、账户过期、余额不足，各自提示且不改动数据 */
	@Test
	public void refusedCardSales() throws Exception {
		swipe("10001");
		// With g1 out of sale it drops from the product number lookup, so typing P001 adds nothing
		// and only P002 adds a row.
		TestUtil.sql("update Commondity set status = '0' where id = 'g1'");
		assertEquals(Arrays.asList("P002"), productService.getLikeCommNoList("P00", 10));
		type("P001");
		type("P002");
		assertEquals(1, table().getItemCount());
		view.getPayInfo().getCardPwText().setText("000000");
		submit();
		assertEquals("卡密码输入不正确!", TestUtil.message);
		view.getPayInfo().getCardPwText().setText("123456");
		// Each refusal is set up in turn and then undone, so the next submit reaches the following
		// check.
		TestUtil.sql("update Card set cardStatus = '2' where cardNum = '10001'");
		submit();
		assertEquals("卡已冻结!", TestUtil.message);
		TestUtil.sql("update Card set cardStatus = '0' where cardNum = '10001'");
		TestUtil.sql("update AccountInfo set deadLine = '2000-01-01' where cardNum = '10001'");
		submit();
		assertEquals("卡账户已超过有效期!", TestUtil.message);
		TestUtil.sql("update AccountInfo set deadLine = '2099-12-31', amount = 50 where cardNum = '10001'");
		submit();
		assertEquals("卡当前余额不足!", TestUtil.message);
		// None of the refused sales changed the balance, the rewards, the transaction lines or the
		// g2 stock.
		assertEquals("50.00,200", query("select amount, rewards from AccountInfo where cardNum = '10001'"));
		assertEquals("0", query("select count(*) from TransLine"));
		assertEquals("999.00", query("select num from Commondity where id = 'g2'"));
	}

	/** 卡消费方式下刷积分卡再加商品：提示后转为现金消费，按现金价算出合计 */
	@Test
	public void rewardsCardTurnsToCash() throws Exception {
		swipe("10002");
		// Queued after the swipe and before typing, because the prompt appears when the product is
		// added.
		TestUtil.answer("OK");
		type("P001");
		assertEquals("积分卡只能使用'现金消费'或'积分消费'!", TestUtil.message);
		assertEquals("30.00", view.getPayInfo().getTotalConsumeText().getText());
	}

	/** 网上订单已付20：卡只扣其余8.50（余额10够其余、不够全价），可用余额1.50；之后的直单不再减去这20 */
	@Test
	public void partlyPaidOnlineOrder() throws Exception {
		// Order o1 has already paid 20 and the card holds 10.
		TestUtil.sql("insert into TransLine (id, havePayAmt) values ('o1', 20)");
		TestUtil.sql("update AccountInfo set amount = 10 where cardNum = '10001'");
		ProductInfoGroup products = (ProductInfoGroup) productInfo;
		products.setOrderSource(OrderSource.online);
		// A combo listing o1 is built and injected as the order chooser, with o1 selected.
		CMCombo orders = new CMCombo(table().getParent(), SWT.READ_ONLY,
				new ComboItem[] { new ComboItem("", "请选择订单"), new ComboItem("o1", "o1") }, false);
		orders.select(1);
		products.setOrderedTransLineCombo(orders);
		swipe("10001");
		view.sendValueByCommList(productService.getCommById("g1"));
		PayInfoGroup pay = view.getPayInfo();
		TestUtil.answer("OK");// 只应出现消费成功的提示
		view.fillViewData(false);
		// g1 costs 28.50 on this card. The card pays 28.50 − 20 = 8.50, leaving 10 − 8.50 = 1.50,
		// and nothing is filled with cash.
		assertEquals("8.50,1.50,", pay.getDeductText().getText() + "," + pay.getNewBalanceText().getText() + ","
				+ pay.getCashFillText().getText());
		pay.getCardPwText().setText("123456");
		pay.getOkBtn().notifyListeners(SWT.Selection, new Event());
		assertEquals("卡消费成功!", TestUtil.message);
		assertEquals("1.50", query("select amount from AccountInfo where cardNum = '10001'"));

		TestUtil.sql("update AccountInfo set amount = 500 where cardNum = '10001'");
		((TabFolder) get(productInfo, "tabFolder")).notifyListeners(SWT.Selection, new Event());// 新交易
		swipe("10001");
		type("P001");
		assertEquals("28.50", pay.getDeductText().getText());
	}

	/** 装了webapp插件、还没有注册orderSynch服务时消费界面照常打开 */
	@Test
	public void webappWithoutSynchService() throws Exception {
		// Builds an in-memory jar that holds only a manifest, giving a bundle named cftcard.webapp
		// with no content.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "cftcard.webapp");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, manifest).close();
		Bundle webapp = FrameworkUtil.getBundle(SaleView.class).getBundleContext()
				.installBundle("cftcard.webapp", new ByteArrayInputStream(jar.toByteArray()));
		try {
			webapp.start();
			page().hideView(view);
			// The view is reopened while that bundle is active, and it must still fill in the
			// cashier.
			view = (SaleView) page().showView(SaleView.class.getName());
			assertEquals("admin", view.getPayInfo().getCashierText().getText());
		} finally {
			// Uninstalled in finally so the extra bundle does not affect other tests.
			webapp.uninstall();
		}
	}

	/** SalePrint打印（打印到文件）后不留下打印机 */
	@Test
	public void salePrintReleasesPrinter() throws Exception {
		PrinterData toFile = null;
		// Keeps the last printer whose driver is the GTK file backend, so the print goes to a
		// file.
		for (PrinterData data : Printer.getPrinterList()) {
			toFile = "GtkPrintBackendFile".equals(data.driver) ? data : toFile;
		}
		File file = File.createTempFile("receipt", ".pdf");
		file.deleteOnExit();
		toFile.printToFile = true;
		toFile.fileName = file.getPath();
		// Counts the live Printer devices. An equal count after printing means SalePrint disposed
		// the printer it created.
		int printers = printers();
		SalePrint print = new SalePrint(toFile);
		print.openPrint("现金消费", "*", new String[] { "谢谢惠顾" });
		print.printString(new Object[] { "咖啡 1 30.00" });
		assertEquals(printers, printers());
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private Table table() {
		// The product table behind the view's TableViewer.
		return ((TableViewer) get(view, "tableViewer")).getTable();
	}

	/** 刷卡：卡号填入刷卡框后回车 */
	private void swipe(String cardNo) {
		view.getCardInfo().getScm().setText(cardNo);
		// Fires DefaultSelection on the swipe module's first child, which stands in for pressing
		// Enter after the card number.
		view.getCardInfo().getScm().getChildren()[0].notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** 在商品编号框输入编号（候选替换整个文本） */
	private void type(String no) {
		Text prodNo = (Text) get(productInfo, "prodNoText");
		// Clearing first makes the next setText a real change, even when the same number is typed
		// twice in a row.
		prodNo.setText("");
		prodNo.setText(no);
	}

	/** 选择消费方式（单选框） */
	private void choose(Button radio) {
		// setSelection raises no event, so each sibling is set by hand and then Selection is fired
		// on the chosen radio. Every sibling is cast to Button.
		for (Control sibling : radio.getParent().getChildren()) {
			((Button) sibling).setSelection(sibling == radio);
		}
		radio.notifyListeners(SWT.Selection, new Event());
	}

	private void submit() {
		// The reply is queued before OK so the result message box is answered and its text
		// recorded.
		TestUtil.answer("OK");
		view.getPayInfo().getOkBtn().notifyListeners(SWT.Selection, new Event());
	}

	private static void press(Object owner, String field) {
		((Button) get(owner, field)).notifyListeners(SWT.Selection, new Event());
	}


	/** 查询结果：列以","、行以";"连接 */
	private static String query(String sql) throws Exception {
		// Uses the service factory's connection directly, and closes the statement in finally.
		Statement statement = ServiceFactory.getInstance().getConnection().createStatement();
		try {
			ResultSet rs = statement.executeQuery(sql);
			StringBuilder result = new StringBuilder();
			while (rs.next()) {
				result.append(result.length() > 0 ? ";" : "");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					result.append(i > 1 ? "," : "").append(rs.getString(i));
				}
			}
			return result.toString();
		} finally {
			statement.close();
		}
	}

	/** 未释放的打印机数 */
	private static int printers() throws Exception {
		int count = 0;
		// Reads SWT's static Device.Devices array and counts the Printer entries in it.
		for (Object device : (Object[]) TestUtil.field(Device.class, "Devices").get(null)) {
			count += device instanceof Printer ? 1 : 0;
		}
		return count;
	}

	/** CUPS中的作业数（含已完成的） */
	private static int cupsJobs() throws Exception {
		// "lpstat -W all -o" lists both completed and pending jobs; each output line is counted as
		// one job.
		Process lpstat = new ProcessBuilder("lpstat", "-W", "all", "-o").start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(lpstat.getInputStream()));
		int count = 0;
		while (reader.readLine() != null) {
			count++;
		}
		// Waits for lpstat to exit after all of its output has been read.
		lpstat.waitFor();
		return count;
	}

	/** 10秒内标题为title的窗口出现时对其调用handle */
	private abstract static class OnShell implements Runnable {
		private String title;
		/**
		 * 100 tries at 100 ms each gives about 10 seconds.
		 */
		private int tries = 100;

		OnShell(String title) {
			this.title = title;
			// The constructor arms the timer itself, so creating the object is enough to start
			// polling.
			Display.getCurrent().timerExec(100, this);
		}

		public void run() {
			for (Shell shell : Display.getCurrent().getShells()) {
				// Only visible shells count, and handle runs once, on the first match.
				if (shell.isVisible() && title.equals(shell.getText())) {
					handle(shell);
					return;
				}
			}
			if (--tries > 0) {
				Display.getCurrent().timerExec(100, this);
			}
		}

		abstract void handle(Shell shell);

		/**
		 * Depth-first search that returns the first control of the given type, or null.
		 */
		static Control find(Composite parent, Class<?> type) {
			for (Control control : parent.getChildren()) {
				Control found = type.isInstance(control) ? control
						: control instanceof Composite ? find((Composite) control, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		static void press(Shell shell, String label) {
			findButton(shell, label).notifyListeners(SWT.Selection, new Event());
		}

		/**
		 * Depth-first search that returns the first Button whose text equals label, or null.
		 */
		static Button findButton(Composite parent, String label) {
			for (Control control : parent.getChildren()) {
				if (control instanceof Button && label.equals(((Button) control).getText())) {
					return (Button) control;
				}
				Button found = control instanceof Composite ? findButton((Composite) control, label) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}
}
