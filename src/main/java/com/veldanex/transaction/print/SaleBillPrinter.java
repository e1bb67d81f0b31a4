/*
 * Builds the text of a sale receipt from the rows held by a SaleView and passes it to
 * PrintUtil.printSaleBill as a map of named parts. print picks the column header and row format by
 * purchase type. Card and cash list name, quantity and unit price, then three totals read from the
 * view's order info. Rewards lists only goods redeemable by points, with their score. In each row,
 * element 0 is the product id looked up through CftProductService, and element 4 is the quantity
 * text placed under the header's quantity column.
 */
package com.veldanex.transaction.print;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PrintUtil;
import com.veldanex.server.util.PurchaseType;
import com.veldanex.transaction.view.SaleView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintServiceLookup;

import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class SaleBillPrinter {
	/** view对象 */
	private SaleView saleView;

	/** 数据列表 */
	private List<String> dataList=new ArrayList<String>();
	/** 信息头 */
	private String listHead="";
	/** 总计信息 */
	private List<String> totalInfo=new ArrayList<String>();
	private CftProductService productService;
	
	public SaleBillPrinter(SaleView saleView) {
		this.saleView = saleView;
		productService = ServiceFactory.getInstance().getCftProductService();
	}

	/**
	 * 按购买方式打印销售小票
	 * @param purchaseType 购买方式
	 */
	public void print(PurchaseType purchaseType) {
		PrintServiceLookup.lookupDefaultPrintService();
		WorkbenchPlugin.getDefault().getPreferenceStore();

		// totalInfo is replaced on each call so totals from an earlier receipt do not carry over.
		// listHead changes only inside the two branches below.
		totalInfo = new ArrayList<String>();
		List<String> bodyList = new ArrayList<String>();
		List<String[]> saleList=saleView.getSaleProductList();
		if(PurchaseType.card.equals(purchaseType)||PurchaseType.cash.equals(purchaseType)){
			listHead = "商品名称         数量 单价";
			for (int i = 0; i < saleList.size(); i++) {
				String[] saleProduct = saleList.get(i);
				Commondity comm = productService.find(Commondity.class, saleProduct[0]);
				// rightPad pads to a total length of 17 minus the name length. A 5-character name
				// therefore gets 7 spaces (total 12), and names of 9 or more characters get none.
				// The quantity is padded to 5 and the price is rounded half-up to 2 decimals, e.g.
				// 3.456 becomes 3.46.
				bodyList.add(StringUtils.rightPad(comm.getName(), 17-comm.getName().length(), ' ')
						+ StringUtils.rightPad(saleProduct[4], 5, ' ') + comm.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
			}
			totalInfo.add("原价总和:  "+saleView.getOrderInfo().getOrgPriceText().getText());
			totalInfo.add("优惠后总和:"+saleView.getOrderInfo().getResultPriceText().getText());
			totalInfo.add("获得积分:  " + saleView.getOrderInfo().getRewardsText().getText());
		}else if(PurchaseType.rewards.equals(purchaseType)){
			listHead = "商品名称      数量 换购积分";
			for (int i = 0; i < saleList.size(); i++) {
				String[] saleProduct = saleList.get(i);
				Commondity comm = productService.find(Commondity.class, saleProduct[0]);
				// Goods whose canByReward is not "0" are left off the list. The quantity is padded
				// to 6 here, to suit the wider points header.
				if("0".equals(comm.getCanByReward())){
					bodyList.add(StringUtils.rightPad(comm.getName(), 17-comm.getName().length(), ' ')
							+ StringUtils.rightPad(saleProduct[4], 6, ' ') + comm.getScore());
				}
			}
			totalInfo.add("兑换所需积分:" + saleView.getOrderInfo().getCommSumRewardText().getText());
		}

		// saleType, tableHead, body and total are the keys under which the receipt parts reach
		// PrintUtil.printSaleBill.
		Map<String, Object> printParam = new HashMap<String, Object>();
		printParam.put("saleType", purchaseType.getName());
		printParam.put("tableHead", listHead);
		printParam.put("body", bodyList);
		printParam.put("total", totalInfo);
		PrintUtil.printSaleBill(printParam);
	}
}
