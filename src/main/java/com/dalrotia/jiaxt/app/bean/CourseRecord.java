/*
 * Holds one course-consumption record, with its five values kept as raw strings, and builds it
 * from an XML response through a pull parser. The record fields are read only after a result
 * element has been parsed and reports OK. The record gets that Result when its "courseRecord"
 * element closes. The stream is always closed, and XML errors surface as AppException.xml.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 课程消耗记录实体类
 */
public class CourseRecord extends Base implements Serializable{
	
	/**
	 * Element name that opens and closes the record. parse matches the same literal text.
	 */
	public final static String NODE_START = "courseRecord";
	
	public final static String UTF8 = "UTF-8";
	/**
	 * 课程名
	 */
	private String className;
	/**
	 * 累计课时数
	 */
	private String totalAmount;
	/**
	 * 课程单位
	 */
	private String unit;
	/**
	 * 距离日期最近的课时数
	 */
	private String disTimes;
	/**
	 * 剩余课时总数
	 */
	private String remainTimes;
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDisTimes() {
		return disTimes;
	}

	public void setDisTimes(String disTimes) {
		this.disTimes = disTimes;
	}

	public String getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(String remainTimes) {
		this.remainTimes = remainTimes;
	}
	
	/**
	 * 这里按照常规的XML解析
	 */
	public static CourseRecord parse(InputStream inputStream) throws IOException, AppException{
		// Stays null unless a courseRecord element opens after an OK result, so callers must
		// handle a null return.
		CourseRecord courseRecord = null;
		//Result
		Result res = null;
		//Pull
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			//使用UTF-8编码来解析
			xmlParser.setInput(inputStream, UTF8);
			//获得解析到的事件类别 
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName(); 
				switch (evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("result")){
							res = new Result();
						}else if(tag.equalsIgnoreCase("errorCode")){
							res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),-1));
						}else if(tag.equalsIgnoreCase("errorMessage")){
							res.setErrorMessage(xmlParser.nextText().trim());
						}else if(res != null && res.OK()){
							if(tag.equalsIgnoreCase("courseRecord")){
								// A second courseRecord element replaces the first, so only the
								// last one is returned.
								courseRecord = new CourseRecord();
							}else if(courseRecord != null){
								// Values are stored as text with no numeric conversion, even for
								// counts such as totalAmount.
								if(tag.equalsIgnoreCase("className")){
									courseRecord.setClassName(xmlParser.nextText());
								}else if(tag.equalsIgnoreCase("totalAmount")){
									courseRecord.setTotalAmount(xmlParser.nextText());
								}else if(tag.equalsIgnoreCase("unit")){
									courseRecord.setUnit(xmlParser.nextText());
								}else if(tag.equalsIgnoreCase("disTimes")){
									courseRecord.setDisTimes(xmlParser.nextText());
								}else if(tag.equalsIgnoreCase("remainTimes")){
									courseRecord.setRemainTimes(xmlParser.nextText());
								}
							}
						}
						break;			
					case XmlPullParser.END_TAG:
						// Requires both the Result and the record. A record that closes without
						// any result element keeps no Result.
						if(tag.equalsIgnoreCase("courseRecord") && res != null && courseRecord != null){
							courseRecord.setResult(res);
						}
						break;							
					}				
					//如果xml没有结束，则导航到下一个节点
					evtType=xmlParser.next();
			}
		
		} catch (XmlPullParserException e) {
			// Unlike CourseList, the error is wrapped without being logged first.
			throw AppException.xml(e);
		} 
		finally{
			// Closed on success and on failure alike.
			inputStream.close();
		}
		return courseRecord;
	}
}
