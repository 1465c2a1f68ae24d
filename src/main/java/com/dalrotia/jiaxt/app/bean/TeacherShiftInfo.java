/*
 * Holds one teacher and class a parent can message: teacherId for requests and shiftName, which
 * toString returns so a spinner's ArrayAdapter lists the entry by its name.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 家长可留言的老师及班级
 */
public class TeacherShiftInfo extends Base {

	private int teacherId;
	private String shiftName;

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	/** 下拉框(ArrayAdapter)显示的文字 */
	@Override
	public String toString() {
		return shiftName;
	}
}
