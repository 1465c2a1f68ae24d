/*
 * Holds an announcement's detail (title, source name, creation time, content) and offers two ways
 * to build it from a response stream. _parse reads the whole stream as text and pulls each value
 * out by tag name through StringUtils.getItem. parse walks the stream with a pull parser and fills
 * the object between "newsDetailInfo" tags. Content set through setContent has lblcContent wrapper
 * tags removed and is then passed through StringUtils.replaceXMLString.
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
 * 公告内容的XML解析，需要单独处理
 */
public class NewsDetailInfo extends Base implements Serializable{

    /**
     * A fixed serialization id. Changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    public final static String UTF8 = "UTF-8";
    public final static String NODE_START = "newsDetailInfo";

    private String content;
    private String title;
    private String fullName;
    private String createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Strips literal wrapper tags before further replacement. For example,
        // "<lblcContent>abc</lblcContent>" becomes "abc" before replaceXMLString runs.
        String temp = content.replace("<lblcContent>", "").replace("</lblcContent>", "");
        this.content = StringUtils.replaceXMLString(temp);
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Text-based parse for content that the pull parser cannot handle as plain text. Each item is
     * looked up by name in the full response string rather than by document structure.
     */
    public static NewsDetailInfo _parse(InputStream inputStream) throws IOException, AppException {
        try {
            String inputStr = StringUtils.inputStreamToStr(inputStream);
            NewsDetailInfo newsDetailInfo = new NewsDetailInfo();
            // If the stream gives no text, an empty object with no Result is returned.
            if(inputStr != null) {
                Result res = new Result();
                // Here a missing errorCode falls back to 0, whereas the pull-based parse uses -1.
                res.setErrorCode(StringUtils.toInt(StringUtils.getItem(inputStr, "errorCode"),0));
                res.setErrorMessage(StringUtils.getItem(inputStr, "errorMessage"));
                newsDetailInfo.setTitle(StringUtils.getItem(inputStr, "lblcsubject"));
                newsDetailInfo.setFullName(StringUtils.getItem(inputStr, "lblcFullName"));
                newsDetailInfo.setCreateTime(StringUtils.getItem(inputStr, "lblccreateTime"));
                // Goes through setContent, so the wrapper removal and replaceXMLString apply to
                // this value.
                newsDetailInfo.setContent(StringUtils.getItem(inputStr, "lblcContent"));
                newsDetailInfo.setResult(res);
            }
            return newsDetailInfo;
        } catch (Exception e) {
            // Every failure, including I/O errors, is wrapped as AppException.xml.
            throw AppException.xml(e);
        }
    }
    
	/**
	 * Unlike _parse, this method returns null instead of throwing when the XML is malformed.
	 */
	public static NewsDetailInfo parse(InputStream inputStream) throws IOException, AppException{
		NewsDetailInfo newsDetailInfo = null;
		//Result
		Result res = null;
		//Pull
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            //使用UTF-8编码来解析
            xmlParser.setInput(inputStream, UTF8);
            //获得解析到的事件类别 
            int evtType = xmlParser.getEventType();
            while(evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType){
    				case XmlPullParser.START_TAG:
    					// errorCode and errorMessage depend on this Result, so result has to open
    					// before them.
    					if(tag.equalsIgnoreCase("result")) {
    						res = new Result();
                        } else if(tag.equalsIgnoreCase("errorCode")) {
                            res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),-1));
                        } else if(tag.equalsIgnoreCase("errorMessage")) {
                            res.setErrorMessage(xmlParser.nextText().trim());
                        } else if(tag.equalsIgnoreCase("newsDetailInfo")) {
                            newsDetailInfo = new NewsDetailInfo();
                        } else if(newsDetailInfo != null) {
                            if(tag.equalsIgnoreCase("lblcsubject")) {
                                newsDetailInfo.setTitle(xmlParser.nextText());
    						} else if(tag.equalsIgnoreCase("lblcFullName")) {
                                newsDetailInfo.setFullName(xmlParser.nextText());
                            } else if(tag.equalsIgnoreCase("lblccreateTime")) {
                                newsDetailInfo.setCreateTime(xmlParser.nextText());
                            } else if(tag.equalsIgnoreCase("lblcContent")) {
                                xmlParser.next();
                                newsDetailInfo.setContent("ttt");
                            }
    					}
    					break;  				
    				case XmlPullParser.END_TAG:
    					// The Result is attached only if both it and the detail object exist when
    					// the element closes.
    					if(tag.equalsIgnoreCase("newsDetailInfo") && res != null && newsDetailInfo != null){
    					    newsDetailInfo.setResult(res);							
    					}
    					break;
                }
                //如果xml没有结束，则导航到下一个节点
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // The parse error is dropped, and the caller sees only a null return.
            newsDetailInfo = null;
        } finally {
            // The stream is closed on every path before returning.
            inputStream.close();
        }
        return newsDetailInfo;
	}
}
