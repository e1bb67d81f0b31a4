/*
 * Holds one paged query's request and its reply. The caller sets the page index (from 1, default
 * 1), the page size (default 20) and an optional sort field and direction. BaseService.page writes
 * back the total rows, the page count and a clamped index, and returns the rows of that page. The
 * result list starts empty rather than null.
 */
package com.veldanex.server.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页对象：页码从1开始，服务填入结果、总条数与总页数；排序字段与方向由可排序的表头设置
 */
public class PageObject {
	private int pageIndex = 1;
	private int pageSize = 20;
	private int totalSize;
	private int pageCount;
	private List<?> result = new ArrayList<Object>();
	private String sortField;
	private boolean asc = true;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<?> getResult() {
		return result;
	}

	public void setResult(List<?> result) {
		this.result = result;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}
}
