package com.veldanex.transaction.handlers;

import com.veldanex.transaction.dialog.CardChargeDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

/**   
 * @Description: 会员充值处理类
 */
public class CardChargeHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Opens the charge dialog on a fresh top-level Shell rather than the workbench shell.
			// The second argument is passed as an empty string.
			CardChargeDialog cardChargeDialog = new CardChargeDialog(new Shell(),"");
			cardChargeDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
