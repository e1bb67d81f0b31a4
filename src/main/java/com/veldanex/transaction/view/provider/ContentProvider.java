/*
 * Turns a viewer's input into rows for a structured viewer.
 */
package com.veldanex.transaction.view.provider;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 表格内容：输入为List或数组时其元素为表格行，null时没有行
 */
public class ContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		// A List is copied to an array and an array is passed through as is; any other input,
		// including null, gives no rows.
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return new Object[0];
	}

	/**
	 * There is nothing to release, since no state is kept.
	 */
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
