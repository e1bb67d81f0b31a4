/*
 * Turns a row element, an Object array whose first entry is a Commondity, into the text of
 * product-selection columns 1 to 9, and returns null for column 0 and any other index.
 */
package com.veldanex.transaction.view.provider;

import com.veldanex.server.po.Commondity;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

//选择商品显示列表
public class ChooseProductTableLabelProvider extends LabelProvider implements ITableLabelProvider{

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		// Only objArray[0] is read; any further entries in the array are ignored here.
		Object[] objArray = (Object[])element;
		Commondity p = (Commondity)objArray[0];
		
		if(columnIndex == 1) {
			return p.getId().toString();
		} else if(columnIndex == 2) {
			return p.getName();
		} else if(columnIndex == 3) {
			return p.getCommondityType().getName();
		} else if(columnIndex == 4) {
			return String.valueOf(p.getNum());
		} else if(columnIndex == 5) {
			return p.getCommondityUnit() == null ? "个" : p.getCommondityUnit().getName();
		} else if(columnIndex == 6) {
			// Price is rounded half-up to two decimals; for example, 12.345 becomes "12.35".
			return p.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} else if(columnIndex == 7) {
			// canByReward "0" means redeemable and "1" means not, and any other value reads as
			// unset; column 8 shows the score only in the "0" case.
			if("0".equals(p.getCanByReward())) {
				return "可以";
			} else if("1".equals(p.getCanByReward())) {
				return "不可以";
			}
			return "未设置";
		} else if(columnIndex == 8) {
			if("0".equals(p.getCanByReward())) {
				return p.getScore() + "";
			}
			return "-";
		} else if(columnIndex == 9) {
			// canCardDiscount uses the same "0"/"1" codes for whether the card discount applies,
			// and shows "-" for any other value.
			if("0".equals(p.getCanCardDiscount())) {
				return "享受";
			} else if("1".equals(p.getCanCardDiscount())) {
				return "不享受";
			}
			return "-";
		}
		
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
