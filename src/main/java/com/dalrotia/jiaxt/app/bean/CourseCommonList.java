/*
 * Reads an XML comment-list response from a stream into a paged list bean in a single pull-parser
 * pass. Paging tags are stored whatever the result code. Course details and comment blocks are
 * read only after a result block whose OK() is true. Course details are written onto the list
 * object itself, and each commonInfo block becomes a CourseCommonInfo entry in the bean list. The
 * Result is attached when the commonList end tag is reached, and the stream is closed on every
 * exit.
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
 * <!--
 * 学生课后评论列表
 * <commonList>
 * <result>
 * <errorCode>1</errorCode>
 * <errorMessage>返回成功</errorMessage>
 * </result>
 * <pageSize>1</pageSize>
 * <pageIndex>0</pageIndex>
 * <totalCount>2</totalCount>
 * <pageCount>2</pageCount>
 * <startDate></startDate>
 * <endDate></endDate>
 * <courseEvalution >
 * --课程详情
 * <classDateTime>19日(周日) 6:00 PM-7:30 PM(GMT+08:00)</classDateTime>
 * <className>6周带眼罩淋浴</className>
 * <teacherName></teacherName>
 * <classStatus>1</classStatus>--上课状态
 * <classDate>20150118</classDate>-- 上课日期
 * <studentName></studentName>-- 学生名字
 * <classRoom></classRoom>-- 教室
 * <classContent>上课内容</classContent>
 * <commentContent>评论内容</commentContent>
 * <commentTime>评论时间</commentTime>
 * <commentScore>评论分数</commentScore>
 * <teacherId>1</teacherId>
 * <classMasterId>1</classMasterId>
 * -- 点评
 * <commonInfo>
 * <cId>1</cId>
 * <commonContent>评论内容</commonContent>
 * <commonCreateTime>评论创建时间</commonCreateTime>
 * <commonTeacherName>老师名字</commonTeacherName>
 * <commonType>学生、老师、系统</commonType>
 * <contentPreview>内容简单描述</contentPreview>
 * <contentType>值，-1额外信息，
 * 0 希望添加机构，1点评开课资质，2 合格,3点评欠佳</contentType>
 * <contentLength>点评等级内容</contentLength>
 * </commonInfo>
 * </courseEvalution>
 * </commonList>
 * -->
 *
 */
public class CourseCommonList extends BaseListBean {
	private int cId;
	private int courseStudentId;
	private String isEvaluate;
	private String classDateTime;
	private String className;
	private String teacherName;
	private String commentContent;
	private String commentTime;
	private int teacherId;
	private int classMasterId;
	private String classStatus;
	/**
	 * Holds the raw tag text, for example 20150118 in the sample response; no date parsing happens
	 * here.
	 */
	private String classDate;
	private String classContent;
	private String classRoom;

	/**
	 * Filled from the commentScore tag; there is no tag named commentGrade.
	 */
	private String commentGrade;

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getCourseStudentId() {
		return courseStudentId;
	}

	public void setCourseStudentId(int courseStudentId) {
		this.courseStudentId = courseStudentId;
	}

	public String getIsEvaluate() {
		return isEvaluate;
	}

	public void setIsEvaluate(String isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

	public String getClassDateTime() {
		return classDateTime;
	}

	public void setClassDateTime(String classDateTime) {
		this.classDateTime = classDateTime;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public int getClassMasterId() {
		return classMasterId;
	}

	public void setClassMasterId(int classMasterId) {
		this.classMasterId = classMasterId;
	}

	public String getClassDate() {
		return classDate;
	}

	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}

	public String getClassStatus() {
		return classStatus;
	}

	public void setClassStatus(String classStatus) {
		this.classStatus = classStatus;
	}

	public String getClassContent() {
		return classContent;
	}

	public void setClassContent(String classContent) {
		this.classContent = classContent;
	}

	public String getCommentGrade() {
		return commentGrade;
	}

	public void setCommentGrade(String commentGrade) {
		this.commentGrade = commentGrade;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	/**
	 * Encoding handed to setInput; CourseEvaluateList also reuses the UTF8 constant of
	 * CourseEvaluate rather than this one.
	 */
	public static final String UTF8 = "UTF-8";
	/**
	 * parse compares against the literal "commonList" and does not read this constant.
	 */
	public static final String NODE_START = "commonList";

	/**
	 * The returned list is never null. Without an OK result before the course tags, it carries
	 * only paging values and, at most, the Result, and no entries are added.
	 */
	public static CourseCommonList parse(InputStream inputStream)
			throws IOException, AppException {
		CourseCommonList commonList = new CourseCommonList();
		// Non-null only between a commonInfo start tag and its end tag; child tags reach an entry
		// only while it is set.
		CourseCommonInfo commonInfo = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		// Created at the result start tag and then filled by the errorCode and errorMessage tags
		// that follow it.
		Result res = null;

		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName gives null for text events, but tag is only used in the START_TAG and
				// END_TAG cases, where the parser reports a name.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// -1 is passed as the toInt default here, while the paging counts below
						// pass 0.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),
								-1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the loop bottom steps past it and leaf end tags never
						// reach the END_TAG case.
						res.setErrorMessage(xmlParser.nextText().trim());
					}

					else if (tag.equalsIgnoreCase("pageSize")) {
						// The paging tags are tested before the result check, so they are stored
						// even when the result is absent or reports an error.
						commonList.setPageSize(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageIndex")) {
						commonList.setPageIndex(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("totalCount")) {
						commonList.setTotalCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageCount")) {
						commonList.setPageCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("startDate")) {
						commonList.setStartDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("endDate")) {
						commonList.setEndDate(xmlParser.nextText());
					} else if (res != null) {
						if (res.OK()) {
							// Course fields live on the list object itself. If the response has
							// several courseEvalution blocks, each later value overwrites the
							// earlier one.
							if (tag.equalsIgnoreCase("classDateTime")) {
								commonList.setClassDateTime(xmlParser
										.nextText());
							} else if (tag.equalsIgnoreCase("className")) {
								commonList.setClassName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("teacherName")) {
								commonList
										.setTeacherName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classStatus")) {
								commonList
										.setClassStatus(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classDate")) {
								commonList.setClassDate(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classRoom")) {
								commonList.setClassRoom(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classContent")) {
								commonList
										.setClassContent(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("commentContent")) {
								commonList.setCommentContent(xmlParser
										.nextText());
							} else if (tag.equalsIgnoreCase("commentTime")) {
								commonList
										.setCommentTime(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("commentScore")) {
								commonList
										.setCommentGrade(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("teacherId")) {
								commonList.setTeacherId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("classMasterId")) {
								commonList
										.setClassMasterId(StringUtils.toInt(
												xmlParser.nextText(), 0));
							}

							// ---点评信息
							// <commonInfo>
							// <cId>1</cId>
							// <commonContent>评论内容</commonContent>
							// <commonCreateTime>评论创建时间</commonCreateTime>
							// <commonTeacherName>老师名字</commonTeacherName>
							// <commonType>学生、老师、系统</commonType>
							// <contentPreview>内容简单描述</contentPreview>
							// <contentType>值，-1额外信息，
							// 0
							// 希望添加机构，1点评开课资质，2合格，3点评欠佳</contentType>
							// <contentLength>点评等级内容</contentLength>
							// </commonInfo>

							else if (tag.equalsIgnoreCase("commonInfo")) {
								// Course-level names are tested first, so a commonInfo child named
								// like teacherId would go to the list. Only the eight names below
								// reach the entry.
								commonInfo = new CourseCommonInfo();
							} else if (commonInfo != null) {
								// cId is matched only inside this branch, so a cId outside any
								// commonInfo block is ignored.
								if (tag.equalsIgnoreCase("cId")) {
									commonInfo.setcId(StringUtils.toInt(
											xmlParser.nextText(), 0));
								} else if (tag.equalsIgnoreCase("commonContent")) {
									commonInfo
											.setCommonContent(xmlParser
													.nextText());
								} else if (tag.equalsIgnoreCase("commonCreateTime")) {
									commonInfo.setCommonCreateTime(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("commonTeacherName")) {
									commonInfo.setCommonTeacherName(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("commonType")) {
									commonInfo.setCommonType(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("contentPreview")) {
									commonInfo.setContentPreview(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("contentType")) {
									// contentType and contentLength pass -1 as the default, unlike
									// cId, which passes 0.
									commonInfo.setContentType(StringUtils
											.toInt(xmlParser.nextText(), -1));
								}

								else if (tag.equalsIgnoreCase("contentLength")) {
									commonInfo.setContentLength(StringUtils
											.toInt(xmlParser.nextText(), -1));
								}
							}
						}
					}

					break;

				case XmlPullParser.END_TAG:
					// The entry is added at its end tag and the reference is then cleared, so
					// stray tags after the block cannot write into an entry already in the list.
					if (tag.equalsIgnoreCase("commonInfo")
							&& commonInfo != null) {
						commonList.getBeanList().add(commonInfo);
						commonInfo = null;
					} else if (tag.equalsIgnoreCase("commonList")
							&& commonList != null) {
						// res is still null here if no result block was read. If the stream ends
						// before this tag, setResult never runs at all.
						commonList.setResult(res);
					}

					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Only XML parse errors are wrapped; an IOException from reading passes through
			// unchanged.
			throw AppException.xml(e);
		} finally {
			// Closing in finally releases the stream on success and on failure, so callers must
			// not reuse it afterwards.
			inputStream.close();
		}
		return commonList;
	}
}
