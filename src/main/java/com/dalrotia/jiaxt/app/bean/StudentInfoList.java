/*
 * Parses one student's profile response into a single object. The object holds scalar student
 * fields, a list of course records in the inherited bean list and a separate list of cost records.
 * A single pull-parser pass routes each start tag by name. The routing goes first to paging and
 * error fields, then to student fields, then to whichever record object is currently open. Records
 * are appended when their closing tag arrives, and the Result is attached on the closing
 * courseRecordList tag.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StudentInfoList extends BaseListBean{
	/**
	 * Both constants hold the same root name; the parser compares against the literal string
	 * rather than either constant.
	 */
	public static final String COURSE_RECORD_NODE_START = "courseRecordList";
	public static final String COST_RECORDNODE_START = "courseRecordList";
	private int  studentId;
	private String name;
	private String school;	
	private String classname;
	private String smstel;
	private String livePlace;
	/**
	 * Kept as the raw text from the costTotal element, with no numeric parsing.
	 */
	private String costTotal;
	/**
	 * Holds CostRecord entries, separate from the inherited bean list, which receives the
	 * CourseRecord entries.
	 */
	private List<CostRecord> costRecordList;
	
	/**
	 * Creating the list here lets parse append cost records without a null check.
	 */
	public StudentInfoList(){
		costRecordList = new ArrayList<CostRecord>();
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSmstel() {
		return smstel;
	}

	public void setSmstel(String smstel) {
		this.smstel = smstel;
	}

	public String getLivePlace() {
		return livePlace;
	}

	public void setLivePlace(String livePlace) {
		this.livePlace = livePlace;
	}

	public String getCostTotal() {
		return costTotal;
	}

	public void setCostTotal(String costTotal) {
		this.costTotal = costTotal;
	}

	public List<CostRecord> getCostRecordList() {
		return costRecordList;
	}

	public void setCostRecordList(List<CostRecord> costRecordList) {
		this.costRecordList = costRecordList;
	}
	
	/**
	 * 解析返回courseRecord数据
	 * @param inputStream
	 * @throws java.io.IOException
	 * @throws com.dalrotia.jiaxt.app.AppException
	 */
	public static StudentInfoList parse(InputStream inputStream) throws IOException, AppException {
		// Unlike SignRecordList, parse is static and builds its result from scratch.
		StudentInfoList studentInfoList = new StudentInfoList();

		// Both record holders start non-null, so leaf tags are captured even without a preceding
		// record start tag; each becomes null once its record is added.
		CourseRecord courseRecord = new CourseRecord();
		// A cost-record child is only routed here while courseRecord is null. Because courseRecord
		// starts non-null, the courseRecord branch below takes every unmatched start tag until a
		// closing courseRecord tag sets it to null. For example, a costRecord element that comes
		// before any courseRecord has its children offered to the courseRecord setters instead.
		CostRecord costRecord = new CostRecord();
		Result result = null;

		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int eventType = pullParser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				// Only read for START_TAG and END_TAG, where the parser supplies a name.
				String tagName = pullParser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if (tagName.equalsIgnoreCase("result")) {
	                	result =  new Result();
	                } else if (tagName.equalsIgnoreCase("errorCode")) {
	                	// Requires a preceding result start tag, since result is still null until
	                	// then.
	                	result.setErrorCode(StringUtils.toInt(pullParser.nextText(), -1));
	                } else if (tagName.equalsIgnoreCase("errorMessage")) {
	                	result.setErrorMessage(pullParser.nextText().trim());
	                } else if (tagName.equalsIgnoreCase("pageSize")) {
	                	studentInfoList.setPageSize(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("pageIndex")) {
	                	studentInfoList.setPageIndex(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("totalCount")) {
	                	studentInfoList.setTotalCount(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("pageCount")) {
	                	studentInfoList.setPageCount(StringUtils.toInt(pullParser.nextText(), 0));
	               } else if (tagName.equalsIgnoreCase("startDate")) {
	                	studentInfoList.setStartDate(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("endDate")) {
	                	studentInfoList.setEndDate(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("studentId")) {
	                	// Falls back to 0 when the text does not convert, the same fallback used
	                	// for the paging counts.
	                	studentInfoList.setStudentId(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("endDate")) {
	                	studentInfoList.setEndDate(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("name")) {
	                	studentInfoList.setName(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("school")) {
	                	studentInfoList.setSchool(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("studentGradeName")) {
	                	// The studentGradeName element feeds the classname field.
	                	studentInfoList.setClassname(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("smstel")) {
	                	studentInfoList.setSmstel(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("livePlace")) {
	                	studentInfoList.setLivePlace(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("costTotal")) {
	                	studentInfoList.setCostTotal(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("courseRecord")) {
	                	// 新建对象
	                	courseRecord =  new CourseRecord();
	                } else if (courseRecord != null) {
	                	if (tagName.equalsIgnoreCase("className")) {
		                	courseRecord.setClassName(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("totalAmount")) {
		                	courseRecord.setTotalAmount(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("unit")) {
		                	courseRecord.setUnit(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("disTimes")) {
		                	courseRecord.setDisTimes(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("remainTimes")) {
		                	courseRecord.setRemainTimes(pullParser.nextText());
		                } 
	                } else if (tagName.equalsIgnoreCase("costRecord")) {
	                	// 新建对象
	                	costRecord =  new CostRecord();
	                } else if (costRecord != null) {
	                	if (tagName.equalsIgnoreCase("costDate")) {
		                	costRecord.setCostDate(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("receiptNo")) {
		                	costRecord.setReceiptNo(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("payFact")) {
		                	costRecord.setPayFact(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("shiftName")) {
		                	costRecord.setShiftName(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("amount")) {
		                	costRecord.setAmount(pullParser.nextText());
		                }
	                }
	                break;
	            case XmlPullParser.END_TAG:
	            	//  内容解析完成
	                if (tagName.equalsIgnoreCase("courseRecord") 
	                		&& courseRecord != null){
	                	// Course records go into the inherited bean list, which getBeanList
	                	// callers read as the primary list.
	                	studentInfoList.getBeanList().add(courseRecord);
	                	courseRecord = null;
	                } else if (tagName.equalsIgnoreCase("costRecord") 
                				&& costRecord != null){
	                	// Cost records go into the separate costRecordList rather than the bean
	                	// list.
	                	studentInfoList.getCostRecordList().add(costRecord);
	                	costRecord = null;
	                } else if (tagName.equalsIgnoreCase("courseRecordList") 
	                			&& studentInfoList != null){
	                	// The Result is attached only on this closing tag; otherwise the object is
	                	// returned with no Result.
	                	studentInfoList.setResult(result);
	                } 
	                break;
	            }
	            // Advancing after each event keeps the loop going until END_DOCUMENT. Leaf
	            // elements read with nextText have already consumed their end tags.
	            eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Wraps parser errors into AppException; an IOException from the stream is not caught
			// here.
			throw AppException.xml(e);
		} finally {
			// Closes the caller's stream whether parsing succeeds or fails.
			inputStream.close();
		}
		return studentInfoList;
	}

}
