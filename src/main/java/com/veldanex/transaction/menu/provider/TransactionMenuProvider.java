/*
 * Publishes three Eclipse source variables that say whether card charge, card sale and card void
 * sale are available to the logged-in operator. getCurrentState fetches the current operator from
 * Global and loads that operator's functions from ServiceFactory as a map keyed by function id.
 * buileEnableOrNotMap then turns the presence of each index constant into the string ENABLED or
 * DISENABLED.
 */
package com.veldanex.transaction.menu.provider;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

@SuppressWarnings("restriction")
public class TransactionMenuProvider extends AbstractSourceProvider {
	/** 刷卡充值 */
	private static final int CARD_CHARGE_INDEX = 13;
	private static final String CARD_CHARGE_STATE = "cardCharge.visible";

	/** 刷卡交易 */
	private static final int CARD_SALE_INDEX = 14;
	private static final String CARD_SALE_STATE = "cardSale.visible";
	
	/** 刷卡撤销 */
	private static final int CARD_VOID_SALE_INDEX = 16;
	private static final String CARD_VOID_SALE_STATE = "cardVoidSale.visible";
	
	/** 可用状态 */
	private static final String ENABLED = "ENABLED";
	/** 不可用状态 */
	private static final String DISENABLED = "DISENABLED";

	@Override
	public void dispose() {
	}

	@Override
	public String[] getProvidedSourceNames() {
		// These names must match the keys buileEnableOrNotMap writes, or a source name would have
		// no value in the state map.
		return new String[] { CARD_CHARGE_STATE, CARD_SALE_STATE, CARD_VOID_SALE_STATE };
	}

	@Override
	public Map<String, String> getCurrentState() {
		Operator operator = Global.getInstance().getCurrentOperator();
		// getId is called directly, so a null current operator throws NullPointerException here.
		Map<Integer, Function> functionMap = ServiceFactory.findFunctionsMapByOperId(operator.getId());
		return buileEnableOrNotMap(functionMap);
	}
	
	private Map<String, String> buileEnableOrNotMap(final Map<Integer, Function> functionMap){
		Map<String, String> result = new HashMap<String, String>();
		// The int constants autobox to Integer for containsKey. For example, map keys {13, 16}
		// give cardCharge ENABLED, cardSale DISENABLED and cardVoidSale ENABLED.
		result.put(CARD_CHARGE_STATE, functionMap.containsKey(CARD_CHARGE_INDEX) ? ENABLED : DISENABLED);
		result.put(CARD_SALE_STATE, functionMap.containsKey(CARD_SALE_INDEX) ? ENABLED : DISENABLED);
		result.put(CARD_VOID_SALE_STATE, functionMap.containsKey(CARD_VOID_SALE_INDEX) ? ENABLED : DISENABLED);
		return result;
	}
}
