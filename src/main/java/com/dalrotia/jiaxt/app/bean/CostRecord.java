/*
 * One payment record, with every value (amount included) held as a String, so no numeric parsing
 * or formatting happens here; the Result comes from Base.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 缴费记录
 */
public class CostRecord extends Base {

	private String costDate;
	private String receiptNo;
	private String payFact;
	private String shiftName;
	/**
	 * Kept as text; callers that need arithmetic must convert it themselves.
	 */
	private String amount;

	public String getCostDate() {
		return costDate;
	}

	public void setCostDate(String costDate) {
		this.costDate = costDate;
	}

	public String getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public String getPayFact() {
		return payFact;
	}

	public void setPayFact(String payFact) {
		this.payFact = payFact;
	}

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
