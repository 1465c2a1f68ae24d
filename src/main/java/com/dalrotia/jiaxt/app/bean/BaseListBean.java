/*
 * Abstract page of results: subclasses put one page of entries in beanList, alongside the paging
 * numbers and a start and end date held as plain strings.
 */
package com.dalrotia.jiaxt.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表实体基类：一页数据及分页信息、日期区间
 */
public abstract class BaseListBean extends Base {

	private int pageSize;
	private int pageIndex;
	private int totalCount;
	private int pageCount;
	private String startDate;
	private String endDate;
	/**
	 * Starts as an empty ArrayList and has no setter, so entries are added through getBeanList();
	 * it is a raw List, so element types are not checked.
	 */
	private List beanList = new ArrayList();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public List getBeanList() {
		return beanList;
	}
}
