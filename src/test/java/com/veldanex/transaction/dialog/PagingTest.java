/*
 * Checks paging and filtering in the two product chooser dialogs, and querying, sorting and
 * checking in the void-sale list. Rows are added with TestUtil.sql on top of the seed data that is
 * reloaded before each test. Widgets are driven by firing events at private controls fetched by
 * reflection. The pager is reached by position among the children of the page label's parent:
 * index 3 moves forward a page, index 1 moved from page 2 back to page 1, and index 2 is the Text
 * showing the current page.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;
import com.veldanex.transaction.view.CardVoidSaleView;


import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Before;
import org.junit.Test;

public class PagingTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from reloaded seed data.
		TestData.load();
	}

	/** 选择商品（两种选择对话框）：先列出全部在售有库存商品，每页20行，箭头翻页，查询重载当前页；名称、积分购买、卡打折、分类筛选（同时设置时取交集） */
	@Test
	public void chooserPagesAndFilters() throws Exception {
		// x1-x25可见（x1-x3可积分购买，x1-x5不享受卡打折，x1-x2美发）；x26无库存、x27停售
		for (int i = 1; i <= 27; i++) {
			// Of the 27 inserted rows, x26 has stock 0 and x27 has status "0". The 25 that remain
			// plus the two seed products make the 27 listed below.
			TestUtil.sql("insert into Commondity (id, name, price, score, num, canByReward, canCardDiscount, commondityTypeId, status)"
					+ " values (?, ?, 1, 0, ?, ?, ?, ?, ?)", "x" + i, String.format("商品%02d", i), i == 26 ? 0 : 5,
					i <= 3 ? "0" : "1", i <= 5 ? "1" : "0", i <= 2 ? "ct2" : "ct1", i == 27 ? "0" : "1");
		}
		ChooseProductDialog dialog = new ChooseProductDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Table table = (Table) get(dialog, "table");
			Label pageLabel = (Label) get(dialog, "pageLabel");
			Control[] pager = pageLabel.getParent().getChildren();
			// 27 rows at 20 per page give 2 pages: 20 rows on page 1 and 7 on page 2.
			assertEquals(20, table.getItemCount());
			assertTrue(pageLabel.getText(), pageLabel.getText().startsWith("共27条记录    2页"));
			// A seed product is listed first.
			assertEquals("剪发", table.getItem(0).getText(2));
			mouseDown(pager[3]);
			assertEquals(7, table.getItemCount());
			assertEquals("商品25", table.getItem(6).getText(2));
			// Moving forward from the last page stays on page 2 with the same 7 rows.
			mouseDown(pager[3]);
			assertEquals("2", ((Text) pager[2]).getText());
			assertEquals(7, table.getItemCount());
			((Widget) get(dialog, "queryBtn")).notifyListeners(SWT.Selection, new Event());
			assertEquals("2", ((Text) pager[2]).getText());
			assertEquals(7, table.getItemCount());
			mouseDown(pager[1]);
			assertEquals("1", ((Text) pager[2]).getText());
			assertEquals(20, table.getItemCount());

			// "商品2" matches 商品20 to 商品25. 商品26 and 商品27 are hidden and 商品02 does not contain it,
			// which gives 6.
			assertEquals(6, filter(dialog, "商品2", 0, 0, "全部"));
			// Index 1 of the reward combo leaves x1 to x3 plus one seed product, so 4.
			assertEquals(4, filter(dialog, "", 1, 0, "全部"));
			// Index 2 of the card discount combo leaves x1 to x5, so 5.
			assertEquals(5, filter(dialog, "", 0, 2, "全部"));
			// The 美发 category leaves x1, x2 and one seed product, so 3.
			assertEquals(3, filter(dialog, "", 0, 0, "美发"));
			// With both set, only x1 and x2 pass every filter, which shows the filters are
			// combined as an intersection.
			assertEquals(2, filter(dialog, "", 1, 2, "美发"));
			assertTrue(pageLabel.getText().startsWith("共2条记录    1页"));
		} finally {
			dialog.close();
		}
		// The second chooser must also keep page 2 after a query.
		CommonChooseProductDialog common = DialogTestUtil.open(new CommonChooseProductDialog(DialogTestUtil.shell(), null));
		try {
			Control[] pager = ((Label) get(common, "pageLabel")).getParent().getChildren();
			mouseDown(pager[3]);
			((Widget) get(common, "queryBtn")).notifyListeners(SWT.Selection, new Event());
			assertEquals("2", ((Text) pager[2]).getText());
			assertEquals(7, ((Table) get(common, "table")).getItemCount());
		} finally {
			common.close();
		}
	}

	/** 撤销消费列表：只列消费，默认按时间倒序；按卡号、金额区间查询；表头排序及再点反向；全选列；单击行勾选 */
	@Test
	public void voidListQuerySortAndCheck() throws Exception {
		// Three sales and one charge are inserted; the charge v4 must not be listed.
		String sale = CftMessageType.SALE.getTypeCode();
		String sql = "insert into TransLine (id, cardNum, transCode, transAmt, acquireRewards, transTime, status) values (?, ?, ?, ?, 0, ?, '0')";
		TestUtil.sql(sql, "v1", "10001", sale, "30.00", "2026-01-03 10:00:00");
		TestUtil.sql(sql, "v2", "10002", sale, "80.00", "2026-01-01 10:00:00");
		TestUtil.sql(sql, "v3", "10001", sale, "150.00", "2026-01-02 10:00:00");
		TestUtil.sql(sql, "v4", "10001", CftMessageType.CHARGE.getTypeCode(), "50.00", "2026-01-04 10:00:00");
		((IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class)).executeCommand("cftcard.transaction.cardVoidSale", null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CardVoidSaleView view = (CardVoidSaleView) page.findView(CardVoidSaleView.class.getName());
		try {
			Table table = (Table) get(view, "table");
			Widget queryBtn = (Widget) get(view, "queryBtn");
			// Newest first: v1 (Jan 3), v3 (Jan 2), v2 (Jan 1).
			assertEquals("v1 v3 v2 ", ids(table));

			((SwipeCardModule) get(view, "scm")).setText("10001");
			queryBtn.notifyListeners(SWT.Selection, new Event());
			assertEquals("v1 v3 ", ids(table));
			((SwipeCardModule) get(view, "scm")).setText("");
			((Text) get(view, "queryTranAmtStartText")).setText("30");
			((Text) get(view, "queryTranAmtEndText")).setText("80");
			queryBtn.notifyListeners(SWT.Selection, new Event());
			assertEquals("v1 v2 ", ids(table));
			((Text) get(view, "queryTranAmtEndText")).setText("");

			// Only the start bound of 30 remains, so all three sales are listed again. The order
			// 30, 80, 150 shows that column 4 sorts by amount ascending, and a second click
			// reverses it.
			table.getColumn(4).notifyListeners(SWT.Selection, new Event());
			assertEquals("v1 v2 v3 ", ids(table));
			table.getColumn(4).notifyListeners(SWT.Selection, new Event());
			assertEquals("v3 v2 v1 ", ids(table));

			// Clicking the column 0 header checks every row, and clicking again clears them.
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			assertEquals("3 checked", checked(table));
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			assertEquals("0 checked", checked(table));

			// Replays a left click on row 1 as MouseDown, Selection with the item, then MouseUp.
			// This checks only that row.
			Event click = new Event();
			click.button = 1;
			table.notifyListeners(SWT.MouseDown, click);
			click.item = table.getItem(1);
			table.notifyListeners(SWT.Selection, click);
			table.notifyListeners(SWT.MouseUp, click);
			assertEquals("1 checked", checked(table));
			assertTrue(table.getItem(1).getChecked());
		} finally {
			page.hideView(view);
		}
	}

	/**
	 * Sets the name, the two combos by index and the category by its visible text through the
	 * inner combo of moreCombo, then runs a query and returns the resulting row count.
	 */
	private int filter(ChooseProductDialog dialog, String name, int byReward, int byCardDiscount, String type) throws Exception {
		((Text) get(dialog, "nameText")).setText(name);
		((Combo) get(dialog, "buyByRewardCombo")).select(byReward);
		((Combo) get(dialog, "byCardDiscountCombo")).select(byCardDiscount);
		Combo types = (Combo) get(get(dialog, "moreCombo"), "combo");
		types.select(types.indexOf(type));
		((Widget) get(dialog, "queryBtn")).notifyListeners(SWT.Selection, new Event());
		return ((Table) get(dialog, "table")).getItemCount();
	}

	/**
	 * Joins column 1 of each row, each followed by a space, so the expected strings end with a
	 * space.
	 */
	private static String ids(Table table) {
		String ids = "";
		for (int i = 0; i < table.getItemCount(); i++) {
			ids += table.getItem(i).getText(1) + " ";
		}
		return ids;
	}

	/**
	 * Counts the checked rows.
	 */
	private static String checked(Table table) {
		int n = 0;
		for (int i = 0; i < table.getItemCount(); i++) {
			n += table.getItem(i).getChecked() ? 1 : 0;
		}
		return n + " checked";
	}

	/**
	 * The pager controls are driven with a left-button MouseDown.
	 */
	private static void mouseDown(Control control) {
		Event e = new Event();
		e.button = 1;
		control.notifyListeners(SWT.MouseDown, e);
	}

}
