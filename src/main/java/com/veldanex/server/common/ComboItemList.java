/*
 * Builds the item arrays for the SWT combo boxes. Cards, goods, goods types, commission plans and
 * discount plans are queried through the customer service on every call, and each query is ordered
 * so the combo lists its rows sorted. Yes/no and status choices are fixed arrays. Filter lists
 * lead with an "all" item and plan lists with a "none" item, both with an empty value, so an empty
 * selection means no filter or no plan.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.Card;
import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ComboItem;

/**
 * 下拉框选项：卡、商品、分类、方案从数据库读取，固定代码为常量
 */
public class ComboItemList {

	/** 查询时“全部”，值为空 */
	private static final ComboItem ALL = new ComboItem("", "全部");

	/** 方案“无”，值为空：商品没有方案时停在此项 */
	private static final ComboItem NONE = new ComboItem("", "无");

	/**
	 * Fetches the service from the factory singleton on each call; this class holds no service
	 * reference of its own.
	 */
	private static CftCustomerService service() {
		return ServiceFactory.getInstance().getCftCustomerService();
	}

	/**
	 * 可消费的正常卡（卡号以cardNo开头）
	 */
	public static ComboItem[] getConsumeNormolCardNo(String cardNo) {
		// Prefix match: the typed number plus "%" is bound as the parameter, so "6225" lists cards
		// starting with 6225 whose card status and account status are both "0".
		return cardItems(service().query(Card.class,
				"select c.* from Card c join AccountInfo a on a.cardNum = c.cardNum where c.cardStatus = '0' and a.status = '0' and c.cardNum like ? order by c.cardNum",
				cardNo + "%"));
	}

	/**
	 * 可积分消费的正常卡
	 */
	public static ComboItem[] getCanRewardSaleCardNo() {
		// Same join, but the account must also hold more than zero reward points.
		return cardItems(service().query(Card.class,
				"select c.* from Card c join AccountInfo a on a.cardNum = c.cardNum where c.cardStatus = '0' and a.status = '0' and a.rewards > 0 order by c.cardNum"));
	}

	/**
	 * The card number serves as both value and label; no cards gives an empty array, not null.
	 */
	private static ComboItem[] cardItems(List<Card> cards) {
		List<ComboItem> items = new ArrayList<ComboItem>();
		for (Card card : cards) {
			items.add(new ComboItem(card.getCardNum(), card.getCardNum()));
		}
		return items.toArray(new ComboItem[items.size()]);
	}

	/**
	 * 可积分购买的在售商品
	 */
	public static ComboItem[] getCommondityByReward() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		// Keeps canByReward "0" and status "1", the codes the fixed lists below label as buyable
		// with points and on sale.
		for (Commondity comm : service().query(Commondity.class,
				"select * from Commondity where canByReward = '0' and status = '1' order by name")) {
			items.add(new ComboItem(comm.getId(), comm.getName()));
		}
		return items.toArray(new ComboItem[items.size()]);
	}

	/**
	 * 卡用途："0" 积分卡，"1" 储值卡
	 */
	public static String getCardUseById(String useTypeId) {
		// Any other code, null included, gives an empty string; calling equals on the literal
		// keeps null from throwing.
		if ("0".equals(useTypeId)) {
			return "积分卡";
		}
		if ("1".equals(useTypeId)) {
			return "储值卡";
		}
		return "";
	}

	public static ComboItem[] getBuyByReward() {
		return new ComboItem[] { ALL, new ComboItem("0", "可积分购买"), new ComboItem("1", "不可积分购买") };
	}

	public static ComboItem[] getCommByCardDiscount() {
		return new ComboItem[] { ALL, new ComboItem("0", "享受卡打折"), new ComboItem("1", "不享受卡打折") };
	}

	public static ComboItem[] getCommidityStatus() {
		// No "all" item here, and "1" comes first.
		return new ComboItem[] { new ComboItem("1", "在售"), new ComboItem("0", "停售") };
	}

	public static ComboItem[] getCommidtyType() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		for (CommondityType type : service().query(CommondityType.class, "select * from CommondityType order by name")) {
			items.add(new ComboItem(type.getId(), type.getName()));
		}
		return items.toArray(new ComboItem[items.size()]);
	}

	public static ComboItem[] getCommissionPlan() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		// NONE sits at index 0, so its empty value stands for goods with no plan.
		items.add(NONE);
		for (CommissionPlan plan : service().query(CommissionPlan.class, "select * from CommissionPlan order by planName")) {
			items.add(new ComboItem(plan.getId(), plan.getPlanName()));
		}
		return items.toArray(new ComboItem[items.size()]);
	}

	public static ComboItem[] getCommDiscountPlan() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		items.add(NONE);
		for (CommondityDiscount discount : service().query(CommondityDiscount.class, "select * from CommondityDiscount order by name")) {
			items.add(new ComboItem(discount.getId(), discount.getName()));
		}
		return items.toArray(new ComboItem[items.size()]);
	}

	/**
	 * 网上订单：第一项为“未选择”；订单由网上商城插件录入，本模块不创建
	 */
	public static ComboItem[] getOrderedTransLine() {
		return new ComboItem[] { new ComboItem("", "请选择订单") };
	}
}
