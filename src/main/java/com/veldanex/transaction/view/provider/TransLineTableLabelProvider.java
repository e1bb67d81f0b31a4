/*
 * Maps a TransLine to the text of transaction-table columns 1 to 10, using CftMessageType for the
 * transaction name and TransLineUtil for the status label; column 0 and any other index get null.
 */
package com.veldanex.transaction.view.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.TransLineUtil;

import java.math.RoundingMode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TransLineTableLabelProvider extends LabelProvider implements ITableLabelProvider{

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		TransLine p = (TransLine)element;
		
		if(columnIndex == 1) {
			return p.getId().toString();
		} else if(columnIndex == 2) {
			return p.getCardNum();
		} else if(columnIndex == 3) {
			String code = p.getTransCode();
			String result = CftMessageType.getTypeNameByCode(code);
			return result;
		} else if(columnIndex == 4) {
			// Amounts are rounded half-up to two places, so 99.995 gives "100.00", and a missing
			// amount shows as an empty string.
			return p.getTransAmt() == null ? "" : p.getTransAmt().setScale(2, RoundingMode.HALF_UP).toString();
		} else if(columnIndex == 5) {
			return p.getOrgPrice() == null ? "" : p.getOrgPrice().setScale(2, RoundingMode.HALF_UP).toString();
		} else if(columnIndex == 6) {
			return p.getAcquireRewards() + "";
		} else if(columnIndex == 7) {
			return p.getTransTime() + "";
		} else if(columnIndex == 8) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if(columnIndex == 9) {
			return p.getVoidSaleReason();
		} else if(columnIndex == 10) {
			// A line with no operator shows an empty cell instead of calling getUserId on null.
			Operator operator = p.getOperator();
			return operator == null ? "" : operator.getUserId();
		}
		
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
