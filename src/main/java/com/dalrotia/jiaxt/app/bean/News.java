/*
 * Holds one public announcement (id, title, content, creation date, source name, read flag, url)
 * and builds it from an XML response. parse creates a Result from result, errorCode and
 * errorMessage. Only when that Result reports OK does it build a News from a "news" element's
 * child tags. The Result is attached at that element's end tag. The stream is closed in every
 * case, and XML errors are rethrown as AppException.xml.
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
 * 公共资讯公告的dto
 */
public class News extends Base implements Serializable{
	public final static String UTF8 = "UTF-8";
	/**
	 * Element names offered as constants. parse itself matches the literal "news" element.
	 */
	public final static String NODE_START = "publicInfo";
	public final static String NODE_ROOT = "dalrotia";
	/**
	 * 标识id
	 */
    private int cId;
    /**
     * 标题
     */
    private String cTitle;
    /**
     * 创建时间
     */
    private String cCreateDate;
    /**
     * 公告来源
     */
    private String cFullName;
    /**
     * 是否已读
     */
    private String isRead;
    /**
     * 公告内容
     */
    private String cContent;
    /**
     * 公告请求地址
     */
    private String url;
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

	public String getcCreateDate() {
		return cCreateDate;
	}

	public void setcCreateDate(String cCreateDate) {
		this.cCreateDate = cCreateDate;
	}

	public String getcFullName() {
		return cFullName;
	}

	public void setcFullName(String cFullName) {
		this.cFullName = cFullName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getcContent() {
		return cContent;
	}

	public void setcContent(String cContent) {
		this.cContent = cContent;
	}
	
	/**
	 * 这里按照常规的XML解析
	 */
	public static News parse(InputStream inputStream) throws IOException, AppException
	{				
		// Returned as null when no news element follows an OK result.
		News news = null;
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
				// getName is null for text events, but tag is only dereferenced inside the tag
				// cases.
				String tag = xmlParser.getName(); 
				switch (evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("result")){
							res = new Result();
						}else if(tag.equalsIgnoreCase("errorCode")){
							res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),-1));
						}else if(tag.equalsIgnoreCase("errorMessage")){
							res.setErrorMessage(xmlParser.nextText().trim());
						}else if(res!=null && res.OK()){
							if(tag.equalsIgnoreCase("news")){
								// Each news start tag makes a fresh object, so with several news
								// elements only the last is returned.
								news = new News();
							}else if(news != null){
								if(tag.equalsIgnoreCase("cId")){
			        				// A missing or non-numeric id is stored as the default 0
			        				// passed here.
			        				news.setcId(StringUtils.toInt(xmlParser.nextText(),0));
			        			}else if(tag.equalsIgnoreCase("cTitle")){
			        				news.setcTitle(xmlParser.nextText());
			        			}else if(tag.equalsIgnoreCase("cContent")){
			        				news.setcContent(xmlParser.nextText());
			        			}else if(tag.equalsIgnoreCase("cCreateDate")){
			        				news.setcCreateDate(xmlParser.nextText());
			        			}else if(tag.equalsIgnoreCase("cFullName")){
			        				news.setcFullName(xmlParser.nextText());
			        			}else if(tag.equalsIgnoreCase("isRead")){
			        				news.setIsRead(xmlParser.nextText());
			        			}else if(tag.equalsIgnoreCase("url")){
			        				// url is stored as plain text, with no checks on it.
			        				news.setUrl(xmlParser.nextText());
			        			}
							}
						}
						break;				
					case XmlPullParser.END_TAG:
						// The result is attached at the news end tag.
						if(tag.equalsIgnoreCase("news")&&res!=null && news!=null){
							news.setResult(res);							
						}
						break;							
					}				
					//如果xml没有结束，则导航到下一个节点
					evtType=xmlParser.next();
			}
		
		} catch (XmlPullParserException e) {
			// Any other exception from the stream passes up unchanged as IOException.
			throw AppException.xml(e);
		} 
		finally{
			// The stream is closed before the result is returned, including on failure.
			inputStream.close();
		}
		return news;
	}
}
