/*
 * Two dialog tests that open their dialogs without blocking: the product chooser passes only the
 * checked rows to its callback, and the password dialog refuses a blank entry but writes the
 * trimmed password into the caller's StringBuffer.
 */
package com.veldanex.transaction.dialog;

import static com.veldanex.transaction.TestUtil.get;
import static com.veldanex.transaction.dialog.DialogTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.po.Commondity;
import com.veldanex.transaction.TestData;
import com.veldanex.transaction.TestUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class ChooserAndPasswordTest {

	/** 选择商品：列出两种商品，只有勾选的咖啡以类型0交给回调，对话框关闭 */
	@Test
	public void chooserHandsCheckedProductsToCallback() throws Exception {
		TestData.load();
		// The callback appends the type first and then the products, so index 0 holds the type and
		// index 1 the first product.
		final List<Object> got = new ArrayList<Object>();
		CommonChooseProductDialog dialog = open(new CommonChooseProductDialog(shell(), new BuildDataCallback() {
			public void buildDataCallback(int type, List<Commondity> commList) {
				got.add(type);
				got.addAll(commList);
			}
		}));
		Table table = get(dialog, "table");
		assertEquals(2, table.getItemCount());
		for (TableItem item : table.getItems()) {
			// Column 2 holds the product name; only the coffee row ends up checked.
			item.setChecked("咖啡".equals(item.getText(2)));
		}
		dialog.okPressed();
		assertEquals(2, got.size());
		assertEquals(0, got.get(0));
		assertEquals("g1", ((Commondity) got.get(1)).getId());
		// A null shell after okPressed shows that the dialog closed itself.
		assertNull(dialog.getShell());
	}

	/** 输入密码：空白密码被拒（提示，对话框不关、缓冲不变）；输入的密码去空白后填入调用方的缓冲 */
	@Test
	public void passwordFillsCallersBuffer() throws Exception {
		StringBuffer buffer = new StringBuffer();
		PasswordDialog dialog = open(new PasswordDialog(shell(), buffer));
		Text text = get(dialog, "passwordText");
		text.setText("  ");
		// The reply is queued before okPressed because a blank password raises a prompt.
		TestUtil.answer("OK");
		dialog.okPressed();
		assertEquals("请输入密码", TestUtil.message);
		assertEquals("", buffer.toString());
		// The shell is still there, so the dialog stayed open for another try.
		assertNotNull(dialog.getShell());
		text.setText(" 123456 ");
		// No reply is queued here because a valid password raises no prompt.
		dialog.okPressed();
		assertEquals("123456", buffer.toString());
		assertEquals(Window.OK, dialog.getReturnCode());
	}
}
