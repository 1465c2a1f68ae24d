/*
 * Parses fixed XML through the beans' static parse methods and checks the rules that list and
 * detail beans share. A result block with errorCode 1 counts as OK and its message is trimmed, the
 * paging and date fields are read, and repeated item elements are collected into getBeanList in
 * document order. It also checks that any other code is not OK, and that beans whose root element
 * comes before the result still parse. Lists with other item tags fill their own collections
 * instead of the bean list. Broken XML must surface as AppException.
 */
package com.dalrotia.jiaxt.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.js.SignInfoList;
import com.dalrotia.jiaxt.app.bean.js.StudentSignInfoList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 列表解析的共同规则：结果、分页字段、条目；错误码；XML 不合法时的异常
 */
@RunWith(RobolectricTestRunner.class)
public class ListParseTest {

	/**
	 * Encodes as UTF-8 to match the declared encoding, so the Chinese text reaches the parser
	 * unchanged.
	 */
	private static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void pageWithResultPagingAndTwoItems() throws Exception {
		CourseList list = CourseList.parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><courseList>"
				+ "<result><errorCode>1</errorCode><errorMessage> 成功 </errorMessage></result>"
				+ "<pageSize>10</pageSize><pageIndex>1</pageIndex><totalCount>12</totalCount><pageCount>2</pageCount>"
				+ "<startDate>2015-01-01</startDate><endDate>2015-01-31</endDate>"
				+ "<course><cId>7</cId><className>美术</className></course>"
				+ "<course><cId>8</cId><className>舞蹈</className></course></courseList>"));
		assertTrue(list.getResult().OK());
		// The message is padded with spaces in the input, so this equality shows that the parser
		// trims text content.
		assertEquals("成功", list.getResult().getErrorMessage());
		assertEquals(10, list.getPageSize());
		assertEquals(1, list.getPageIndex());
		assertEquals(12, list.getTotalCount());
		assertEquals(2, list.getPageCount());
		assertEquals("2015-01-01", list.getStartDate());
		assertEquals("2015-01-31", list.getEndDate());
		assertEquals(2, list.getBeanList().size());
		// Items keep document order: index 0 is the course with cId 7, and index 1 is the one that
		// comes second.
		assertEquals(7, ((Course) list.getBeanList().get(0)).getcId());
		assertEquals("舞蹈", ((Course) list.getBeanList().get(1)).getClassName());
	}

	@Test
	public void errorCodeIsNotOk() throws Exception {
		Result res = Result.parse(xml("<dalrotia><result><errorCode>-100</errorCode>"
				+ "<errorMessage>登录已过期</errorMessage></result></dalrotia>"));
		assertFalse(res.OK());
		assertEquals(Result.LOGIN_EXPIRED, res.getErrorCode());
		assertEquals("登录已过期", res.getErrorMessage());
	}

	@Test
	public void rootBeforeResultAndListsWithoutStudents() throws Exception {
		String ok = "<result><errorCode>1</errorCode><errorMessage>成功</errorMessage></result>";
		CourseEvaluate ce = CourseEvaluate.parse(xml("<courseEvalution>" + ok + "<className>美术</className></courseEvalution>"));
		assertEquals("美术", ce.getClassName());
		assertTrue(ce.getResult().OK());
		News news = News.parse(xml("<dalrotia>" + ok + "<news><cTitle>开学</cTitle></news></dalrotia>"));
		assertEquals("开学", news.getcTitle());
		assertTrue(news.getResult().OK());

		SignInfoList causes = SignInfoList.parse(xml("<dalrotia>" + ok + "<courseInfo><cId>3</cId></courseInfo>"
				+ "<item><cId>1</cId><cName>病假</cName></item></dalrotia>"));
		// The courseInfo and item elements go into SignInfoList's own fields, not the shared bean
		// list, which stays empty; the item's cName comes back through getName.
		assertEquals(0, causes.getBeanList().size());
		assertEquals("病假", causes.getCauseInfos().get(0).getName());
		StudentSignInfoList signs = StudentSignInfoList.parse(xml("<dalrotia>" + ok
				+ "<student><cId>5</cId><cName>王小明</cName></student><student><cId>6</cId></student></dalrotia>"));
		assertTrue(signs.getResult().OK());
		// The second student has no name element, yet both student elements become entries.
		assertEquals(2, signs.getSignInfos().size());
		assertEquals("王小明", signs.getSignInfos().get(0).getName());
	}

	@Test(expected = AppException.class)
	public void malformedXmlGivesAppException() throws Exception {
		// The course element is never closed, so parsing fails, and parse must report that as
		// AppException, as the expected attribute demands.
		CourseList.parse(xml("<courseList><result><errorCode>1</errorCode></result><course></courseList>"));
	}
}
