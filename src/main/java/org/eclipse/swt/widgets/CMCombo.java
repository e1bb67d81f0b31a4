/*
 * Combo that keeps an array of ComboItem in step with its displayed texts, so a selection index
 * maps back to the item and its value.
 */
package org.eclipse.swt.widgets;

/**
 * 显示ComboItem文字的下拉框，创建时选中第一项；第四个参数这里不使用
 */
public class CMCombo extends Combo {

	private ComboItem[] items;

	public CMCombo(Composite parent, int style, ComboItem[] items, boolean flag) {
		super(parent, style);
		changeItems(items);
	}

	/**
	 * 替换选项，并选中第一项
	 */
	public void changeItems(ComboItem[] items) {
		// A null array becomes an empty one, so the items field is never null and the bounds check
		// in getComboItem keeps working.
		this.items = items == null ? new ComboItem[0] : items;
		String[] texts = new String[this.items.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = this.items[i].getText();
		}
		setItems(texts);
		if (texts.length > 0) {
			select(0);
		}
	}

	/**
	 * 当前选中的选项，没有选中时返回null
	 */
	public ComboItem getComboItem() {
		int index = getSelectionIndex();
		// getSelectionIndex gives -1 when nothing is selected, which the range check turns into
		// null.
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	protected void checkSubclass() {
	}
}
