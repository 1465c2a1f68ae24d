/*
 * Turns an XML response into a paged list of sign records in one pull-parser pass. Paging fields,
 * date range and the error block go onto the list or a Result. Each signRecord element becomes a
 * SignRecord built from its child tags and is appended to the inherited bean list when its closing
 * tag arrives. The Result is attached to the list only when the closing signRecordList tag is
 * reached.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignRecordList extends BaseListBean
{
	/**
	 * Root element name of this response; the parser below matches the same name as a literal when
	 * attaching the result.
	 */
	public static final String NODE_START = "signRecordList";

	/**
	 * 解析返回signRecord数据
	 * @param inputStream
	 * @throws java.io.IOException
	 * @throws com.dalrotia.jiaxt.app.AppException
	 */
	public SignRecordList parse(InputStream inputStream) throws IOException, AppException {
		// Fills a fresh instance and returns it, so the object parse is called on is left
		// unchanged.
		SignRecordList signRecordList = new SignRecordList();

		// Starts non-null so child tags are captured even before any signRecord start tag. After
		// each record is added it becomes null, and record child tags outside a record are then
		// ignored until the next signRecord start tag.
		SignRecord signRecord = new SignRecord();
		// errorCode and errorMessage write into this object, so those tags must follow a result
		// start tag in the stream.
		Result result = null;

		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int eventType = pullParser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				// getName is null for text events, but the name is only read under START_TAG and
				// END_TAG, where it is set.
				String tagName = pullParser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:			            	
	                if (tagName.equalsIgnoreCase("result")) {
	                	result =  new Result();
	                } else if (tagName.equalsIgnoreCase("errorCode")) {
	                	// nextText consumes the element's text and its end tag, so the END_TAG
	                	// case never sees leaf elements such as this one.
	                	result.setErrorCode(StringUtils.toInt(pullParser.nextText(), -1));
	                } else if (tagName.equalsIgnoreCase("errorMessage")) {
	                	result.setErrorMessage(pullParser.nextText().trim());
	                } else if (tagName.equalsIgnoreCase("pageSize")) {
	                	signRecordList.setPageSize(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("pageIndex")) {
	                	signRecordList.setPageIndex(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("totalCount")) {
	                	signRecordList.setTotalCount(StringUtils.toInt(pullParser.nextText(), 0));
	                } else if (tagName.equalsIgnoreCase("pageCount")) {
	                	signRecordList.setPageCount(StringUtils.toInt(pullParser.nextText(), 0));
	               } else if (tagName.equalsIgnoreCase("startDate")) {
	                	signRecordList.setStartDate(pullParser.nextText());              
	                } else if (tagName.equalsIgnoreCase("endDate")) {
	                	signRecordList.setEndDate(pullParser.nextText());
	                } else if (tagName.equalsIgnoreCase("signRecord")) {
	                	// 新建对象
	                	signRecord =  new SignRecord();
	                } else if (signRecord != null) {
	                	if (tagName.equalsIgnoreCase("cId")) {
		                	signRecord.setcId(StringUtils.toInt(pullParser.nextText(), 0));
		                } else if (tagName.equalsIgnoreCase("cTime")) {
		                	signRecord.setcTime(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("cFlag")) {
		                	signRecord.setcFlag(pullParser.nextText());
		                } else if (tagName.equalsIgnoreCase("cMode")) {
		                	signRecord.setcMode(pullParser.nextText());
		                }
	                }
	                break;
	            case XmlPullParser.END_TAG:
	            	//  内容解析完成
	                if (tagName.equalsIgnoreCase("signRecord") 
	                		&& signRecord != null){
	                	// The record is added only on its closing tag, so a record cut off by the
	                	// end of the document is dropped.
	                	signRecordList.getBeanList().add(signRecord);
	                	signRecord = null;
	                } else if (tagName.equalsIgnoreCase("signRecordList") 
	                			&& signRecordList != null){
	                	// Without a closing signRecordList tag the list is returned with no Result
	                	// set.
	                	signRecordList.setResult(result);
	                } 
	                break;
	            }	                     
	            eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Only pull-parser errors are wrapped here; an IOException from the stream propagates
			// unchanged.
			throw AppException.xml(e);
		} finally {
			// Runs on success and on failure, so the caller's stream is always closed by the time
			// parse returns or throws.
			inputStream.close();
		}
		return signRecordList;
	}
}
