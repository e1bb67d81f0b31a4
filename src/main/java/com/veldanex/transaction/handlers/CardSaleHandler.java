/*
 * Runs when the sale command fires and opens the sale screen on the active workbench page. If a
 * bundle named "cftcard.dining" is installed, it shows the dining view by id. Otherwise it shows
 * SaleView. In both cases it calls show() on the returned part.
 */
package com.veldanex.transaction.handlers;

import com.veldanex.transaction.view.SaleView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.CMViewPart;

public class CardSaleHandler extends AbstractHandler {

	/**
	 * This is evaluated once, when the handler object is created. A bundle installed later is not
	 * noticed by this instance.
	 */
	private boolean haveDiningPlugin = Platform.getBundle("cftcard.dining") != null;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			if (haveDiningPlugin) {
				((CMViewPart) workbenchPage
						.showView("com.veldanex.dining.view.DiningView")).show();
			} else {
				SaleView saleView = (SaleView) workbenchPage
						.showView(SaleView.class.getName());
				saleView.show();
			}
		} catch (PartInitException e) {
			// If the view fails to open, the stack trace is printed and the command still returns
			// null.
			e.printStackTrace();
		}
		return null;
	}

}
