/*
 * Reads a sign-in XML response in one forward pass with an XML pull parser and builds a
 * StudentSignInfoList holding one Course and a list of SignInfo records. parse keeps three pending
 * objects, for the result, the course and the current student. Each is created on its start tag,
 * filled by the child tags that follow it, and attached to the list only when its end tag closes
 * it. The Result is attached only when the root element named by NODE_ROOT closes, so a response
 * without that end tag returns a list with no result set by parse.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 返回当前老师的当前课程的班级所有学生的签到情况
 * @ClassName: StudentSignInfoList
 * 
 */
public class StudentSignInfoList extends BaseListBean {
    /**
     * Stays null until a closing courseInfo element is seen; a later courseInfo block replaces the
     * earlier one.
     */
    private Course course = null;

    /** 签到的数据 实际有用的数据 **/
    private ArrayList<SignInfo> signInfos = new ArrayList<SignInfo>();

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public ArrayList<SignInfo> getSignInfos() {
        return signInfos;
    }

    public void setSignInfos(ArrayList<SignInfo> signInfos) {
        this.signInfos = signInfos;
    }

    public static final String COURSE_RECORD_NODE_START = "courseRecordList";
    public static final String COST_RECORDNODE_START = "courseRecordList";
    public static final String NODE_ROOT = "dalrotia";

    public static StudentSignInfoList parse(InputStream inputStream)
            throws IOException, AppException {
        StudentSignInfoList studentSignInfoList = new StudentSignInfoList();
        // Pending objects: each is non-null only between its opening tag and its closing tag, and
        // the branches below test them to decide where a child value goes.
        SignInfo signInfo = null;
        Course courseInfo = null;
        Result res = null;

        // 开始pull解析xml
        XmlPullParser xmlParser = Xml.newPullParser();

        try {
            // 初始化 XML Pull 解析器
            xmlParser.setInput(inputStream, "UTF-8");
            // 返回节点
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // getName is only dereferenced in the START_TAG and END_TAG cases, where the
                // parser supplies a tag name.
                String tag = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("result")) {
                            res = new Result();
                        } else if (tag.equalsIgnoreCase("errorCode")) {
                            // Empty or unparseable code text is stored as -1, the fallback passed
                            // to StringUtils.toInt.
                            res.setErrorCode(StringUtils.toInt(
                                    xmlParser.nextText(), -1));
                        } else if (tag.equalsIgnoreCase("errorMessage")) {
                            res.setErrorMessage(xmlParser.nextText().trim());
                        } else if (tag.equalsIgnoreCase("pageSize")) {
                            studentSignInfoList.setPageSize(StringUtils.toInt(
                                    xmlParser.nextText(), 0));
                        } else if (tag.equalsIgnoreCase("courseInfo")) {
                            // 开始解析课程信息
                            courseInfo = new Course();
                        } else if (courseInfo != null) {
                            // The course branch is tested before the student branch, so while a
                            // courseInfo element is open its cId and cStatus take the values; a
                            // student's cId or cStatus is read only after the course has closed
                            // and courseInfo is null again.
                            if (tag.equalsIgnoreCase("cId")) {
                                courseInfo.setcId(StringUtils.toInt(
                                        xmlParser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("cStartTime")) {
                                courseInfo.setStartTime(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cEndTime")) {
                                courseInfo.setEndTime(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cStatus")) {
                                courseInfo.setStatus(xmlParser.nextText());
                            }
                        } else if (tag.equalsIgnoreCase("student")) {
                            // 开始解析签到信息
                            signInfo = new SignInfo();
                        } else if (signInfo != null) {
                            if (tag.equalsIgnoreCase("cId")) {
                                signInfo.setcId(StringUtils.toInt(
                                        xmlParser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("cName")) {
                                signInfo.setName(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cIfCost")) {
                                signInfo.setIfCost(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cAttendance")) {
                                signInfo.setAttendance(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cAbsentCause")) {
                                signInfo.setCause(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase("cAbsentCauseID")) {
                                // The absence reason ID falls back to -1 when the text does not
                                // parse, unlike cId, which falls back to 0.
                                signInfo.setCauseID(StringUtils.toInt(
                                        xmlParser.nextText(), -1));
                            } else if (tag.equalsIgnoreCase("cStatus")) {
                                signInfo.setStatus(xmlParser.nextText());
                            }
                        } else if (tag.equalsIgnoreCase("item")) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing courseInfo stores the course and clears the pending reference so
                        // the student fields that follow are not routed into it.
                        if (tag.equalsIgnoreCase("courseInfo")
                                && courseInfo != null) {
                            studentSignInfoList.setCourse(courseInfo);
                            courseInfo = null;
                        } else if (tag.equalsIgnoreCase("student") && signInfo != null) {
                            // Each closed student element appends one entry in document order, so
                            // three student blocks give a list of size three.
                            studentSignInfoList.getSignInfos().add(signInfo);
                            signInfo = null;
                        } else if (tag.equalsIgnoreCase(NODE_ROOT) && res != null) {
                            // The result is attached only when the root element closes and a
                            // result element was seen before it.
                            studentSignInfoList.setResult(res);
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException ex) {
            // Malformed XML surfaces as AppException; an IOException from the stream still
            // propagates to the caller.
            ex.printStackTrace();
            throw AppException.xml(ex);
        }
        // The stream is not closed here, so the caller keeps ownership of it.
        return studentSignInfoList;
    }
}
