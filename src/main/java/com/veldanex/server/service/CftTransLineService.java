/*
 * Saves trans lines and pages them with optional filters, newest first by default.
 */
package com.veldanex.server.service;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.TransLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 交易流水服务
 */
public class CftTransLineService extends BaseService {

	/**
	 * Delegates to save, so the line passed in is written as it stands.
	 */
	public void updateTransLine(TransLine transLine) {
		save(transLine);
	}

	/**
	 * 交易流水分页：交易类型transCode、卡号cardNum（模糊）、交易金额区间tranAmtStart、tranAmtEnd
	 */
	@Override
	public void findPagerResult(PageObject po, Object query) {
		@SuppressWarnings("unchecked")
		Map<String, String> queryMap = (Map<String, String>) query;
		StringBuilder from = new StringBuilder("from TransLine t where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(queryMap.get("transCode"))) {
			from.append(" and t.transCode = ?");
			params.add(queryMap.get("transCode"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("cardNum"))) {
			// The card number may match anywhere: "123" finds "0012345".
			from.append(" and t.cardNum like ?");
			params.add("%" + queryMap.get("cardNum") + "%");
		}
		if (StringUtils.isNotEmpty(queryMap.get("tranAmtStart"))) {
			// Both amount bounds are inclusive, and either one may be given alone.
			from.append(" and t.transAmt >= ?");
			params.add(queryMap.get("tranAmtStart"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("tranAmtEnd"))) {
			from.append(" and t.transAmt <= ?");
			params.add(queryMap.get("tranAmtEnd"));
		}
		// With no sort chosen, lines are ordered by transTime descending; a sort set by the caller
		// keeps its own direction.
		if (po.getSortField() == null) {
			po.setSortField("t.transTime");
			po.setAsc(false);
		}
		po.setResult(page(po, TransLine.class, from.toString(), params));
	}
}
