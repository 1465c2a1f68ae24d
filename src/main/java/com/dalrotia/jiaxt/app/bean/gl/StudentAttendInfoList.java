/*
 * Reads an XML response with a pull parser and builds one page of a student's attendance data on a
 * single object. Abnormal attendance records go into the inherited bean list, and leave entries go
 * into a separate list. parse keeps at most one open record and one open leave entry in local
 * variables, and appends each one when its end tag arrives. Paging fields and error details are
 * written as soon as their tags appear, but the error details are attached to the container only
 * when abnormalList closes.
 */
package com.dalrotia.jiaxt.app.bean.gl;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 学生所有考勤信息列表实体类
 */
@SuppressWarnings("serial")
public class StudentAttendInfoList extends BaseListBean {
	/**
	 * Name of the closing element at which parse attaches the collected Result; if the document
	 * never closes this element, the container is returned without one.
	 */
	public static final String NODE_START = "abnormalList";
	
	/**
	 * Starts empty rather than null so parse can append through the getter without setup; the
	 * setter stores the given list reference itself.
	 */
	private List<LevalItemInfo> leaveItemInfos = new ArrayList<LevalItemInfo>();

	public List<LevalItemInfo> getLeaveItemInfos() {
		return leaveItemInfos;
	}

	public void setLeaveItemInfos(List<LevalItemInfo> leaveItemInfos) {
		this.leaveItemInfos = leaveItemInfos;
	}
	
    /**
     * The stream is closed whether parsing succeeds or fails. Example: abnormalList holding
     * result/errorCode 0, pageSize 10, an abnormalItem with id 5 and type 1, then a levalItem with
     * id 7 yields pageSize 10, one record (id 5, type 1), one leave entry (id 7) and a Result with
     * code 0.
     */
    public static StudentAttendInfoList parse(InputStream inputStream) throws IOException, AppException
    {
        StudentAttendInfoList listContainer = new StudentAttendInfoList();
        AttendanceRecordInfo attendanceRecordInfo = null;
        LevalItemInfo leaveItemInfo = null;
        Result res = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try
        {
            xmlPullParser.setInput(inputStream, "UTF-8");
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
                			// Writes into the Result created by the latest result element, so
                			// errorCode and errorMessage must come after it; a non-numeric code
                			// becomes -1.
                			res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(),
                        				-1));
                        } 
                        else if (tag.equalsIgnoreCase("errorMessage"))
                        {
                        	res.setErrorMessage(xmlPullParser.nextText().trim());
                        } 
                		else if (tag.equalsIgnoreCase("pageSize"))
                		{
                			// Paging and date tags are tested before the item branches, so they
                			// reach the container even inside an item; unparsable numbers become
                			// 0.
                			listContainer.setPageSize(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}
                		else if (tag.equalsIgnoreCase("pageIndex"))
                		{
                			listContainer.setPageIndex(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("totalCount"))
                		{
            				listContainer.setTotalCount(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("pageCount"))
                		{
            				listContainer.setPageCount(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("startDate"))
                		{
            				listContainer.setStartDate(xmlPullParser.nextText());
                		}
            			else if (tag.equalsIgnoreCase("endDate"))
                		{
            				listContainer.setEndDate(xmlPullParser.nextText());
                		}    
                		else if (tag.equalsIgnoreCase("abnormalItem"))
                        {
                			attendanceRecordInfo = new AttendanceRecordInfo();
                        }
                		else if(attendanceRecordInfo!=null)
                		{
                			// While a record is open, every remaining tag lands here, so levalItem
                			// is recognised only after the current abnormalItem closes, and id or
                			// type go to the record.
                			if (tag.equalsIgnoreCase("id"))
                            {
                				attendanceRecordInfo.setId(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("date"))
                            {
                				attendanceRecordInfo.setDate(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("inOut"))
                            {
                				attendanceRecordInfo.setInOut(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("oughtTime"))
                            {
                				attendanceRecordInfo.setOughtTime(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("realTime"))
                            {
                				attendanceRecordInfo.setRealTime(xmlPullParser.nextText());
                            } 
                            else if (tag.equalsIgnoreCase("type"))
                            {
                            	attendanceRecordInfo.setType(xmlPullParser.nextText());
                            } 
                		}
                		else if (tag.equalsIgnoreCase("levalItem"))
                        {
                			leaveItemInfo = new LevalItemInfo();
                        }
                		else if(leaveItemInfo!=null)
                		{
                			// Leave fields are read only while a levalItem is open; tags seen with
                			// neither object open match no branch and are skipped.
                			if (tag.equalsIgnoreCase("id"))
                            {
                				leaveItemInfo.setId(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("startTime"))
                            {
                				leaveItemInfo.setStartTime(xmlPullParser.nextText());
                            } 
                			else if (tag.equalsIgnoreCase("endTime"))
                            {
                				leaveItemInfo.setEndTime(xmlPullParser.nextText());
                            } 
                            else if (tag.equalsIgnoreCase("type"))
                            {
                            	leaveItemInfo.setType(xmlPullParser.nextText());
                            } 
                		}
                		break;
                	case XmlPullParser.END_TAG:
                		if (tag.equalsIgnoreCase("abnormalItem") && attendanceRecordInfo != null)
                        {
                			// Clearing the reference after adding stops routing, so later id or
                			// type tags go to an open leave entry or are dropped.
                			listContainer.getBeanList().add(attendanceRecordInfo);
                			attendanceRecordInfo = null;
                        }
                        else if (tag.equalsIgnoreCase("levalItem") && leaveItemInfo != null)
                        {
                        	listContainer.getLeaveItemInfos().add(leaveItemInfo);
                        	leaveItemInfo = null;
                        }
                        else if (tag.equalsIgnoreCase(NODE_START) && listContainer != null)
                        {
                        	// res is still null here if no result element appeared.
                        	listContainer.setResult(res);
                        }
                        break;
                }
                // nextText leaves the parser on a leaf's end tag and this call steps past it, so
                // only container end tags reach the END_TAG case.
                eventType = xmlPullParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
        	e.printStackTrace();
        	// Parser errors are printed and rethrown as an XML AppException; an IOException from
        	// reading propagates unchanged.
        	throw AppException.xml(e);
        }
        finally
        {
            inputStream.close();
        }
        return listContainer;
    }
}
