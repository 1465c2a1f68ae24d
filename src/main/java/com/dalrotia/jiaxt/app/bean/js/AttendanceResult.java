/*
 * Holds three attendance counts plus the server Result, filled from a response stream by either of
 * two parsers. parse walks the XML with a pull parser and attaches the Result when the result
 * element closes. parse2 reads the whole stream into a string and looks up each value by tag name
 * through StringUtils. A count that cannot be read becomes -1 in parse but 0 in parse2, and parse2
 * also turns an unreadable errorCode into 0.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Base;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("serial")
public class AttendanceResult  extends Base  implements Serializable {
	public static final String NODE_ROOT = "dalrotia";
    public static final String UTF8 = "UTF-8";
    private int attendance;  // 出席
    private int cost;  // 扣费
    private int absent;  // 缺席
	public int getAttendance() {
		return attendance;
	}
	public void setAttendance(int attendance) {
		this.attendance = attendance;
	}
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public int getAbsent() {
		return absent;
	}
	public void setAbsent(int absent) {
		this.absent = absent;
	}
	/**
	 * The count tags are matched wherever they appear, not only under a particular parent; the
	 * finally block closes the stream whether parsing succeeds or fails.
	 */
	public static AttendanceResult parse(InputStream inputStream )
            throws IOException, AppException{
		AttendanceResult attendanceResult = new AttendanceResult();
        Result res = null;
		
        XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, AttendanceResult.UTF8);
	        int eventType = xmlPullParser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	            String tag = xmlPullParser.getName();                
	            switch (eventType)
	            {
	            	case XmlPullParser.START_TAG:
	            		if (tag.equalsIgnoreCase("result"))
	                    {
	            			res = new Result();
	                    }
	            		else if (tag.equalsIgnoreCase("errorCode"))
	                    {
	            			// Relies on an earlier result element having created res.
	            			res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(),
	                    				-1));
	                    } 
	                    else if (tag.equalsIgnoreCase("errorMessage"))
	                    {
	                    	res.setErrorMessage(xmlPullParser.nextText().trim());
	                    } 
	                    else if (tag.equalsIgnoreCase("attendance"))
	                    {
	                    	attendanceResult.setAttendance(StringUtils.toInt(xmlPullParser.nextText(),-1));
	                    } 
	                    else if (tag.equalsIgnoreCase("cost"))
	                    {
	                    	attendanceResult.setCost(StringUtils.toInt(xmlPullParser.nextText(),-1));
	                    } 
	                    else if (tag.equalsIgnoreCase("absent"))
	                    {
	                    	attendanceResult.setAbsent(StringUtils.toInt(xmlPullParser.nextText(),-1));
	                    } 
		            	break;
	            	case XmlPullParser.END_TAG:
	            		// Unlike the list parsers, the Result is attached when result itself
	            		// closes, so it is set as soon as the error block ends even if counts
	            		// follow.
	            		if (tag.equalsIgnoreCase("result") && res!=null && attendanceResult!=null)
	                    {
	            			attendanceResult.setResult(res);
	                    }
	            		break;
	            }
	            // Leaf end tags are already consumed by nextText, so this step moves past them.
	            eventType = xmlPullParser.next();
	        }
		} catch (XmlPullParserException e) {
			 throw AppException.xml(e);
		}finally {
			inputStream.close();
		}
		return attendanceResult;
	}
	
	 /**
	  * When the text read from the stream is null, the returned object keeps zero counts and
	  * setResult is never called. Any exception, including IO failures, is rewrapped as an XML
	  * AppException.
	  */
	 public static AttendanceResult parse2(InputStream inputStream ) throws IOException, AppException
	    {
	    	 try {
	    		 String  inputStr = StringUtils.inputStreamToStr(inputStream);
	    		 AttendanceResult attendanceResult = new AttendanceResult();
	    		 if (inputStr!=null)
	             {
	             	Result res = new Result();
	        		// 错误代码
	             	res.setErrorCode(StringUtils.toInt(StringUtils.getItem(inputStr,"errorCode"),0));
	        		// 错误信息
	             	res.setErrorMessage(StringUtils.getItem(inputStr,"errorMessage"));
	        		// 出席
	             	attendanceResult.setAttendance(StringUtils.toInt(StringUtils.getItem(inputStr,"attendance"),0));
	        		// 扣费
	             	attendanceResult.setCost(StringUtils.toInt(StringUtils.getItem(inputStr,"cost"),0));
	        		// 缺席
	             	attendanceResult.setAbsent(StringUtils.toInt(StringUtils.getItem(inputStr,"absent"),0));
	             	attendanceResult.setResult(res);
	             }
	    		 return attendanceResult;
	         } catch (Exception e) {
	             throw AppException.xml(e);
	         }
	         
	    }

}
