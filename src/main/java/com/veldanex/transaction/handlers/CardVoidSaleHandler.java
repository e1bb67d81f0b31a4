/*
 * Runs when the void-sale command fires. It opens or activates the void-sale view on the active
 * page, then calls initOperateGroup and show on that view in that order.
 */
package com.veldanex.transaction.handlers;

import com.veldanex.transaction.view.CardVoidSaleView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**   
 * @Description: 作废销售处理类
 */
public class CardVoidSaleHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// showView creates the view if needed and returns the instance, so the two calls below
			// always act on a live part.
			CardVoidSaleView cardVoidSaleView = (CardVoidSaleView)workbenchPage.showView(CardVoidSaleView.class.getName());
			cardVoidSaleView.initOperateGroup();
			cardVoidSaleView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
