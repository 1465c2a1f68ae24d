/*
 * Turns an XML course-list response into a CourseList by walking pull-parser events over the
 * stream. Paging fields and the start and end dates are written straight onto the list. A Course
 * is built between the start and end tags of each "course" or "courseInfo" element and appended
 * when that element closes. The Result built from result, errorCode and errorMessage is attached
 * when "courseList" closes. The stream is closed on every path, and an XmlPullParserException is
 * rethrown as AppException.xml.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 课程列表实体类
 *
 */
public class CourseList extends BaseListBean{
	
	/**
	 * Name of the root element. parse matches the same literal text at its end tag to attach the
	 * Result.
	 */
	public final static String NODE_START = "courseList";
	
	/**
	 * The list is created before parsing starts. So a response with no course elements still
	 * returns a non-null CourseList, and only an exception ends without a return value.
	 */
	public static CourseList parse(InputStream inputStream) throws IOException, AppException
	{				
		CourseList courseList = new CourseList();
		//Result
		Result res = null;
		//Course
		Course course = null;
		//Pull
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			//使用UTF-8编码来解析
			xmlParser.setInput(inputStream, "UTF-8");
			//获得解析到的事件类别 
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){
				// Read before the switch for every event, but used only in the START_TAG and
				// END_TAG cases, because getName gives null for text events.
				String tag = xmlParser.getName(); 
				switch (evtType){
					case XmlPullParser.START_TAG:
						// errorCode and errorMessage write into the Result created here, so the
						// result element has to open before either of them.
						if(tag.equalsIgnoreCase("result")){
							res = new Result();
						}else if(tag.equalsIgnoreCase("errorCode")){
							res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),-1));
						}else if(tag.equalsIgnoreCase("errorMessage")){
							res.setErrorMessage(xmlParser.nextText().trim());
						}else if(tag.equalsIgnoreCase("pageSize")){
							// Paging and date names are tested before course field names, so a
							// pageSize tag met inside a course still sets the list's value.
							courseList.setPageSize(StringUtils.toInt(xmlParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("pageIndex")){
							courseList.setPageIndex(StringUtils.toInt(xmlParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("totalCount")){
							courseList.setTotalCount(StringUtils.toInt(xmlParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("pageCount")){
							courseList.setPageCount(StringUtils.toInt(xmlParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("startDate")){
							courseList.setStartDate(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("endDate")){
							courseList.setEndDate(xmlParser.nextText());
						} else if(tag.equalsIgnoreCase("course")||tag.equalsIgnoreCase("courseInfo")){
							course = new Course();
						}else if(course != null){
			        		if(tag.equalsIgnoreCase("cId")){
			        			course.setcId(StringUtils.toInt(xmlParser.nextText(),0));
			        		}else if(tag.equalsIgnoreCase("courseStudentId")){
			        			course.setCourseStudentId(StringUtils.toInt(xmlParser.nextText(),0));
			        		}else if(tag.equalsIgnoreCase("isEvaluate")){
			        			course.setIsEvaluate(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("classDateTime") || tag.equalsIgnoreCase("cClassTime")){
			        			course.setClassDateTime(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("className")){
			        			course.setClassName(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("classContent")){
			        			course.setClassContent(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("teacherName")){
			        			course.setTeacherName(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("classStatus")){
			        			course.setClassStatus(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("classDate")){
			        			course.setClassDate(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cStartTime")){
			        			course.setStartTime(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cEndTime")){
			        			course.setEndTime(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cStatus")){
			        			course.setStatus(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cClassroom")){
			        			course.setClassRoom(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cStudentCount")){
			        			course.setStudentCount(StringUtils.toInt(xmlParser.nextText(),0));
			        		}else if(tag.equalsIgnoreCase("cAttendance")){
			        			course.setAttendance(StringUtils.toInt(xmlParser.nextText(),0));
			        		}else if(tag.equalsIgnoreCase("cShiftName")){
			        			course.setcShiftName(xmlParser.nextText());
			        		}else if(tag.equalsIgnoreCase("cEvaluateCount")){
			        			course.setcEvaluateCount(StringUtils.toInt(xmlParser.nextText(),0));
			        		}else if(tag.equalsIgnoreCase("cNewReply")){
			        			course.setcNewReply(StringUtils.toInt(xmlParser.nextText(),0));
			        		}
			              }
			              break;				
					case XmlPullParser.END_TAG:
						// Appending and then clearing keeps document order: two course elements
						// give two entries, first one first.
						if((tag.equalsIgnoreCase("course") || tag.equalsIgnoreCase("courseInfo")) && course != null){
							courseList.getBeanList().add(course);
							course = null;
						}else if(tag.equalsIgnoreCase("courseList") && courseList!=null){
							// If no result element appeared, the list gets a null Result here.
							courseList.setResult(res);
						}
						break;							
				}				
				//如果xml没有结束，则导航到下一个节点
				evtType=xmlParser.next();
			}		
		} catch (XmlPullParserException e) {
			// The stack trace is logged before the error is wrapped, so callers see only
			// AppException.
			e.printStackTrace();
			throw AppException.xml(e);
		} 
		finally{
			// The caller's stream is closed whether parsing succeeds or fails, so it cannot be
			// read again afterwards.
			inputStream.close();
		}
		return courseList;
	}
}
