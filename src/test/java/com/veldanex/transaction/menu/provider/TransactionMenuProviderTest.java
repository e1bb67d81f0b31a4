/*
 * Checks that the menu state follows the current operator's function rights. The seeded operator
 * enables all three entries. A temporary operator holding only functions 14 and 16 is inserted and
 * made current, and the state is read again. The finally block restores the seeded operator and
 * deletes the temporary rows so later tests see the seed state.
 */
package com.veldanex.transaction.menu.provider;

import static org.junit.Assert.assertEquals;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.transaction.TestUtil;

import java.util.Map;

import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.Test;

public class TransactionMenuProviderTest {

	/** 菜单权限：操作员有13/14/16时三项菜单都可用；缺少13时“充值”不可用 */
	@Test
	public void menuFollowsOperatorFunctions() throws Exception {
		// The provider is looked up by one of its variable names, and its state covers all three
		// entries.
		ISourceProvider provider = ((ISourceProviderService) PlatformUI.getWorkbench().getService(
				ISourceProviderService.class)).getSourceProvider("cardCharge.visible");
		assertEquals("{cardCharge.visible=ENABLED, cardSale.visible=ENABLED, cardVoidSale.visible=ENABLED}",
				sorted(provider.getCurrentState()));

		// Kept so that the finally block can put it back.
		Operator seeded = Global.getInstance().getCurrentOperator();
		TestUtil.sql("insert into Operator values ('t1op', 'cashier', '收银员')");
		TestUtil.sql("insert into OperatorFunction values ('t1op', '14'), ('t1op', '16')");
		try {
			Operator cashier = new Operator();
			cashier.setId("t1op");
			Global.getInstance().setCurrentOperator(cashier);
			// Without function 13 the charge entry reads DISENABLED, while the other two stay
			// ENABLED.
			assertEquals("{cardCharge.visible=DISENABLED, cardSale.visible=ENABLED, cardVoidSale.visible=ENABLED}",
					sorted(provider.getCurrentState()));
		} finally {
			Global.getInstance().setCurrentOperator(seeded);
			TestUtil.sql("delete from OperatorFunction where operatorId = 't1op'");
			TestUtil.sql("delete from Operator where id = 't1op'");
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String sorted(Map state) {
		// A TreeMap sorts the keys, so toString gives the fixed order the expected strings use.
		return new java.util.TreeMap(state).toString();
	}
}
