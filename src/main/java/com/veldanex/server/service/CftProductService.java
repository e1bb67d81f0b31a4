/*
 * Queries Commondity rows for lookup by id or number, autocomplete and paging, and splits property
 * strings into table rows. findPagerResult builds a where clause only from non-empty filter
 * values, binds each value as a parameter, and passes the clause to page along with the
 * PageObject's sort settings.
 */
package com.veldanex.server.service;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Commondity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 商品服务
 */
public class CftProductService extends BaseService {

	public Commondity getCommById(String id) {
		return find(Commondity.class, id);
	}

	/**
	 * 按商品编号查找在售商品，查找不到返回null
	 */
	public Commondity getCommByNo(String no) {
		// Only rows with status '1' are searched; if several rows share the number, the first is
		// returned.
		List<Commondity> list = query(Commondity.class, "select * from Commondity where no = ? and status = '1'", no);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Commondity> getCommByIdArray(String[] ids) {
		List<Commondity> list = new ArrayList<Commondity>();
		for (String id : ids) {
			// There is one lookup per id, in array order, so the list has the same length as ids
			// and holds whatever find returns for each.
			list.add(find(Commondity.class, id));
		}
		return list;
	}

	/**
	 * 商品属性“名称:值;名称:值”拆为[序号（从0开始）, 名称, 值]
	 */
	public List<String[]> getListByString(String commProp) {
		List<String[]> list = new ArrayList<String[]>();
		// Pairs are split on ';' and then at the first ':', so "color:red;size:L" gives
		// [0,color,red] and [1,size,L]. A pair without ':' becomes the name, with an empty value.
		for (String prop : StringUtils.split(commProp, ';')) {
			list.add(new String[] { String.valueOf(list.size()), StringUtils.substringBefore(prop, ":"),
					StringUtils.substringAfter(prop, ":") });
		}
		return list;
	}

	/**
	 * 包含输入内容的在售商品编号，最多max个
	 */
	public List<String> getLikeCommNoList(String text, int max) {
		List<String> list = new ArrayList<String>();
		for (Commondity comm : query(Commondity.class,
				"select * from Commondity where no like ? and status = '1' order by no limit ?", "%" + text + "%", max)) {
			list.add(comm.getNo());
		}
		return list;
	}

	/**
	 * 商品分页：库存大于commNum、状态staus、名称name（模糊）、积分购买canByReward、卡打折byCardDiscount、分类commondityType；
	 * 每行为Object[]，第一个为商品
	 */
	@Override
	public void findPagerResult(PageObject po, Object query) {
		@SuppressWarnings("unchecked")
		Map<String, String> queryMap = (Map<String, String>) query;
		// "1 = 1" lets every filter be appended with "and", whichever filters are present.
		StringBuilder from = new StringBuilder("from Commondity t where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		// commNum is an exclusive lower bound: "0" keeps only items still in stock.
		if (StringUtils.isNotEmpty(queryMap.get("commNum"))) {
			from.append(" and t.num > ?");
			params.add(queryMap.get("commNum"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("staus"))) {
			from.append(" and t.status = ?");
			params.add(queryMap.get("staus"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("name"))) {
			from.append(" and t.name like ?");
			params.add("%" + queryMap.get("name") + "%");
		}
		if (StringUtils.isNotEmpty(queryMap.get("canByReward"))) {
			from.append(" and t.canByReward = ?");
			params.add(queryMap.get("canByReward"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("byCardDiscount"))) {
			// The byCardDiscount key filters the canCardDiscount column.
			from.append(" and t.canCardDiscount = ?");
			params.add(queryMap.get("byCardDiscount"));
		}
		if (StringUtils.isNotEmpty(queryMap.get("commondityType"))) {
			from.append(" and t.commondityTypeId = ?");
			params.add(queryMap.get("commondityType"));
		}
		// When the caller has set no sort, rows are sorted by name.
		if (po.getSortField() == null) {
			po.setSortField("t.name");
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Commondity comm : page(po, Commondity.class, from.toString(), params)) {
			rows.add(new Object[] { comm });
		}
		po.setResult(rows);
	}
}
