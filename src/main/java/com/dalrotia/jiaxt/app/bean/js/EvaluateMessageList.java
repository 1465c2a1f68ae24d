/*
 * Parses a paged XML list of message entries into EvaluateMessage objects held in the inherited
 * bean list, along with paging fields, a date range and the server Result. One pull-parser pass
 * keeps a single open item. A message start tag creates the item and the known child tags fill it;
 * the message end tag appends it and clears it. The Result built from the result element is
 * attached only when messageList closes.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 软件评价信息列表实体类
 */
@SuppressWarnings("serial")
public class EvaluateMessageList extends BaseListBean {
	public static final String UTF8 = "UTF-8";
	/**
	 * Used only for its end tag; a document that never closes it yields a list without a result.
	 */
	public static final String NODE_START = "messageList";
	
	/**
	 * The stream is closed in every outcome. Example: a messageList with pageIndex 2 and two
	 * messages whose cIsRead texts are 1 and x ends with pageIndex 2 and two items with read flags
	 * 1 and -1.
	 */
	public static EvaluateMessageList parse(InputStream inputStream) throws IOException, AppException{
		EvaluateMessageList list = new EvaluateMessageList();
    	EvaluateMessage item = null;
        Result res = null;
        
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try
        {
        	xmlPullParser.setInput(inputStream, EvaluateMessageList.UTF8);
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
                			// Writes into the Result made by the latest result tag, so errorCode
                			// must follow it; a non-numeric code becomes -1.
                			res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(),
                        				-1));
                        } 
                        else if (tag.equalsIgnoreCase("errorMessage"))
                        {
                        	res.setErrorMessage(xmlPullParser.nextText().trim());
                        } 
                		else if (tag.equalsIgnoreCase("pageSize"))
                		{
                			// Paging and date tags are checked before the item branch, so they
                			// update the list even when they appear inside a message; unparsable
                			// numbers become 0.
                			list.setPageSize(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}
                		else if (tag.equalsIgnoreCase("pageIndex"))
                		{
                			list.setPageIndex(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("totalCount"))
                		{
            				list.setTotalCount(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("pageCount"))
                		{
            				list.setPageCount(StringUtils.toInt(xmlPullParser.nextText(),0));
                		}	
            			else if (tag.equalsIgnoreCase("startDate"))
                		{
            				list.setStartDate(xmlPullParser.nextText());
                		}
            			else if (tag.equalsIgnoreCase("endDate"))
                		{
            				list.setEndDate(xmlPullParser.nextText());
                		}
                		else if (tag.equalsIgnoreCase("message"))
                        {
                        	// A second message start tag before the current one closes replaces
                        	// the open item, and the replaced item is never added.
                        	item = new EvaluateMessage();
                        }		
                        else if (item != null)
                        {
                        	// Child tags with other names are skipped, and tags outside a message
                        	// that are not paging or result tags are ignored.
                        	if (tag.equalsIgnoreCase("cContent"))
                            {
                                item.setcContent(xmlPullParser.nextText());
                            } 
                            else if (tag.equalsIgnoreCase("cCreateTime"))
                            {
                            	item.setcCreateTime(xmlPullParser.nextText());
                            } 
                            else if(tag.equalsIgnoreCase("cUserName"))
                            {
                            	item.setcUserName(xmlPullParser.nextText());
                            }
                            else if(tag.equalsIgnoreCase("cIsSelf"))
                            {
                            	// The integer item fields fall back to -1 on unparsable text,
                            	// while paging fields fall back to 0.
                            	item.setcIsSelf(StringUtils.toInt(xmlPullParser.nextText(),-1));
                            }
                            else if(tag.equalsIgnoreCase("cIsRead"))
                            {
                            	item.setcIsRead(StringUtils.toInt(xmlPullParser.nextText(),-1));
                            }	
                            else if(tag.equalsIgnoreCase("contentPreview"))
                            {
                            	item.setContentPreview(xmlPullParser.nextText());
                            }	
                            else if(tag.equalsIgnoreCase("contentType"))
                            {
                            	item.setContentType(StringUtils.toInt(xmlPullParser.nextText(),-1));
                            }	
                            else if(tag.equalsIgnoreCase("contentLength"))
                            {
                            	item.setContentLength(StringUtils.toInt(xmlPullParser.nextText(),-1));
                            }	
                        }
                		
                        break;
                	case XmlPullParser.END_TAG:
                		if (tag.equalsIgnoreCase("message") && item != null)
                        {
                			list.getBeanList().add(item);
                			// Clearing item stops field routing, so tags between messages cannot
                			// overwrite the appended entry.
                			item = null;
                        }
                        else if (tag.equalsIgnoreCase(NODE_START) && list != null)
                        {
                        	// res is null here if no result element was seen.
                        	list.setResult(res);
                        }
                        
                        break;
                }
                // nextText already moved to each leaf's end tag and this steps past it, so only
                // message and messageList end tags reach the END_TAG case.
                eventType = xmlPullParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
        	// XML errors are rewrapped as AppException; an IOException from the stream propagates
        	// unchanged.
        	throw AppException.xml(e);
        }
        finally
        {
            inputStream.close();
        }
        return list;
    }
}
