/*
 * Renders sale-list rows held as String arrays. For columns 1 to 12, column n maps to array index
 * n-1, except column 10. Columns 13 to 15 turn flag fields into readable text. The staff name for
 * column 10 comes from the ProductInfoGroup passed in at construction, and its staff name array is
 * read again on every call.
 */
package com.veldanex.transaction.view.provider;

import com.veldanex.transaction.view.salecomposition.ProductInfoGroup;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

//销售商品显示列表
public class SaleProductTableLabelProvider extends LabelProvider implements ITableLabelProvider{

	private ProductInfoGroup productInfo;
		
	public SaleProductTableLabelProvider(ProductInfoGroup productInfo) {
		this.productInfo = productInfo;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		String[] commArray = (String[])element;
		
		if(columnIndex == 1) {
			return commArray[0];
		} else if(columnIndex == 2) {
			return commArray[1];
		} else if(columnIndex == 3) {
			return commArray[2];
		} else if(columnIndex == 4) {
			return commArray[3];
		} else if(columnIndex == 5) {
			return commArray[4];
		} else if(columnIndex == 6) {
			return commArray[5];
		} else if(columnIndex == 7) {
			return commArray[6];
		} else if(columnIndex == 8) {
			return commArray[7];
		} else if(columnIndex == 9) {
			return commArray[8];
		} else if(columnIndex == 10) {
			// commArray[9] holds a position in the staff name array, so "2" shows the third name;
			// with no array or an empty index the cell is blank.
			if(productInfo.getStaffNameArray() == null || StringUtils.isEmpty(commArray[9])) {
				return "";
			}
			return productInfo.getStaffNameArray()[Integer.parseInt(commArray[9])];
		} else if(columnIndex == 11) {
			return commArray[10];
		} else if(columnIndex == 12) {
			return commArray[11];
		}else if(columnIndex == 13) {
			String canByReward = commArray[12];
			if("0".equals(canByReward)) {
				return "可以";
			}
			return "不可以";
		}else if(columnIndex == 14) {
			String canByReward = commArray[12];
			// Column 14 shows the score from index 13 only when index 12 is "0"; otherwise it
			// drops out of the chain and returns null.
			if("0".equals(canByReward)) {
				return commArray[13];
			}
		}else if(columnIndex == 15) {
			String canCardDiscount = commArray[14];
			if("0".equals(canCardDiscount)) {
				return "享受";
			}
			return "不享受";
			
		}
		
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
