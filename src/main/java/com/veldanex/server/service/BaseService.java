/*
 * Maps PO classes to tables by reflection over the connection from ServiceFactory. Reads copy each
 * column into the setter whose name matches it, ignoring case, and load PO-typed properties by a
 * nested find. Writes gather every getter into one merge keyed on id. Subclasses add business
 * queries on top of query, scalar, update and page.
 */
package com.veldanex.server.service;

import com.veldanex.server.common.PageObject;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 服务基类：按JDBC读写PO。表名为PO类名，列名为属性名；PO类型的属性存为“属性名Id”列
 */
public class BaseService {

	protected Connection getConnection() {
		return ServiceFactory.getInstance().getConnection();
	}

	/**
	 * 按主键查找，查找不到记录，返回null
	 */
	public <T> T find(Class<T> clazz, String id) {
		// The first matching row, or null if none matches.
		List<T> list = query(clazz, "select * from " + clazz.getSimpleName() + " where id = ?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 分页查询，由有分页列表的服务实现
	 */
	public void findPagerResult(PageObject po, Object query) {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * 分页：from为“from 表 t where ...”，填入po的总条数、总页数，按po的排序字段返回当前页
	 */
	protected <T> List<T> page(PageObject po, Class<T> clazz, String from, List<Object> params) {
		int total = ((Number) scalar("select count(*) " + from, params.toArray())).intValue();
		// A page size of zero or less falls back to 20.
		int pageSize = po.getPageSize() > 0 ? po.getPageSize() : 20;
		// Ceiling division: 45 rows at size 20 gives (45+19)/20 = 3 pages; 0 rows gives 0.
		int pageCount = (total + pageSize - 1) / pageSize;
		// Clamps to 1..pageCount: page 5 of 3 becomes 3, and with no rows min gives 0, which max
		// lifts to 1, so the offset stays 0.
		int pageIndex = Math.max(1, Math.min(po.getPageIndex(), pageCount));
		po.setTotalSize(total);
		po.setPageCount(pageCount);
		po.setPageIndex(pageIndex);
		String order = po.getSortField() == null ? "" : " order by " + po.getSortField() + (po.isAsc() ? " asc" : " desc");
		List<Object> pageParams = new ArrayList<Object>(params);
		pageParams.add(pageSize);
		// Limit and offset come after the caller's parameters; page 2 at size 20 binds 20, 20.
		pageParams.add((pageIndex - 1) * pageSize);
		// The from clause must alias its table as t, because the select is t.*.
		return query(clazz, "select t.* " + from + order + " limit ? offset ?", pageParams.toArray());
	}

	public <T> List<T> query(Class<T> clazz, String sql, Object... params) {
		List<T> list = new ArrayList<T>();
		try {
			PreparedStatement ps = prepare(sql, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				T bean = clazz.newInstance();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Matching uses the column label, and columns with no matching setter are
					// ignored.
					setProperty(bean, md.getColumnLabel(i), rs.getObject(i));
				}
				list.add(bean);
			}
			ps.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	protected Object scalar(String sql, Object... params) {
		try {
			PreparedStatement ps = prepare(sql, params);
			ResultSet rs = ps.executeQuery();
			Object value = rs.next() ? rs.getObject(1) : null;
			ps.close();
			return value;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	protected int update(String sql, Object... params) {
		try {
			PreparedStatement ps = prepare(sql, params);
			int count = ps.executeUpdate();
			ps.close();
			return count;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 保存PO：没有id时生成新id并插入，否则按id覆盖
	 */
	protected void save(Object bean) {
		try {
			// A null id gets a random UUID without dashes, so the merge inserts a row; an id that
			// is already set makes it overwrite that row.
			if (bean.getClass().getMethod("getId").invoke(bean) == null) {
				bean.getClass().getMethod("setId", String.class).invoke(bean, UUID.randomUUID().toString().replace("-", ""));
			}
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			for (Method m : bean.getClass().getMethods()) {
				if (!m.getName().startsWith("get") || m.getParameterTypes().length > 0 || m.getDeclaringClass() == Object.class) {
					continue;
				}
				Object value = m.invoke(bean);
				String column = m.getName().substring(3);
				if (isPo(m.getReturnType())) {
					// A PO property becomes its id under name plus "Id"; getCardType writes
					// CardTypeId.
					column += "Id";
					value = value == null ? null : value.getClass().getMethod("getId").invoke(value);
				} else if (value instanceof Date) {
					value = new Timestamp(((Date) value).getTime());
				}
				columns.append(columns.length() == 0 ? "" : ",").append(column);
				marks.append(marks.length() == 0 ? "?" : ",?");
				values.add(value);
			}
			// Columns and values are built in the same loop, so they line up whatever order
			// getMethods returns.
			update("merge into " + bean.getClass().getSimpleName() + " (" + columns + ") key (id) values (" + marks + ")", values.toArray());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private boolean isPo(Class<?> type) {
		return type.getPackage() != null && type.getPackage().getName().equals("com.veldanex.server.po");
	}

	private void setProperty(Object bean, String column, Object value) throws Exception {
		for (Method m : bean.getClass().getMethods()) {
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) {
				continue;
			}
			String property = m.getName().substring(3);
			Class<?> type = m.getParameterTypes()[0];
			// A column named propertyId loads that PO with another query; a missing row sets null.
			if (isPo(type) && (property + "Id").equalsIgnoreCase(column)) {
				m.invoke(bean, value == null ? null : find(type, value.toString()));
				return;
			}
			if (property.equalsIgnoreCase(column)) {
				if (type == int.class) {
					// A null column becomes 0, so after loading it cannot be told apart from zero.
					value = value == null ? 0 : ((Number) value).intValue();
				} else if (type == String.class && value != null) {
					value = value.toString();
				} else if (type == BigDecimal.class && value != null) {
					// Goes through text, so a Double 12.5 becomes BigDecimal 12.5.
					value = new BigDecimal(value.toString());
				}
				m.invoke(bean, value);
				return;
			}
		}
	}
}
