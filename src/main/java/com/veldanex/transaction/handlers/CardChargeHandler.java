package com.veldanex.transaction.handlers;

import com.veldanex.transaction.dialog.CardChargeDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**   
 * @Description: 会员充值处理类
 */
public class CardChargeHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Opens the charge dialog on the workbench window's shell, which it is also centred on.
			// The second argument is passed as an empty string.
			CardChargeDialog cardChargeDialog = new CardChargeDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),"");
			cardChargeDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
