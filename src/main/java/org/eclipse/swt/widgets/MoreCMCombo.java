/*
 * Holds one read-only CMCombo that lists the commodity types from ComboItemList behind a leading
 * all entry, and reports the value of the chosen type.
 */
package org.eclipse.swt.widgets;

import com.veldanex.server.common.ComboItemList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

/**
 * 商品分类选择：第一项“全部”的值为""
 */
public class MoreCMCombo extends Composite {

	private CMCombo combo;

	public MoreCMCombo(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		ComboItem[] types = ComboItemList.getCommidtyType();
		// The array is one slot longer than types, so index 0 holds the all entry and each type
		// moves up by one; 3 types give 4 items.
		ComboItem[] items = new ComboItem[types.length + 1];
		items[0] = new ComboItem("", "全部");
		System.arraycopy(types, 0, items, 1, types.length);
		combo = new CMCombo(this, SWT.READ_ONLY, items, true);
	}

	/**
	 * 选中的商品分类id，全部时为""
	 */
	public String getValue() {
		ComboItem item = combo.getComboItem();
		// The item is null only when nothing is selected; that case returns the same value the all
		// entry carries.
		return item == null ? "" : item.getValue();
	}
}
