/*
 * Holds one sign record, with an id and time, flag and mode strings, and reads it from an XML
 * response. parse reads the stream once with a pull parser. Result fields fill a Result, and
 * record elements are read only once that Result exists and reports OK, so the result element must
 * come before the record in the document. The Result is attached to the record when the signRecord
 * end tag is read.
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

public class SignRecord extends Base implements Serializable{
	public static final String UTF8 = "UTF-8";
	public final static String NODE_START = "signRecord";
	private int cId;
	private String cTime;
	private String cFlag;
	private String cMode;
	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public String getcTime() {
		return cTime;
	}
	public void setcTime(String cTime) {
		this.cTime = cTime;
	}
	public String getcFlag() {
		return cFlag;
	}
	public void setcFlag(String cFlag) {
		this.cFlag = cFlag;
	}
	public String getcMode() {
		return cMode;
	}
	public void setcMode(String cMode) {
		this.cMode = cMode;
	}
	
	public static SignRecord parse(InputStream inStream) throws IOException, AppException
	{
		// Stays null, and is returned as null, when no signRecord element is read or the Result is
		// absent or not OK at that point.
		SignRecord sr=null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Result res = null;
		try {
			xmlPullParser.setInput(inStream, UTF8);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("result")) {
							res = new Result();
						} else if (tag.equalsIgnoreCase("errorCode")) {
							res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(), -1));
						} else if (tag.equalsIgnoreCase("errorMessage")) {
							res.setErrorMessage(xmlPullParser.nextText().trim());
						} else if (res!=null&&res.OK()) {
							if(tag.equalsIgnoreCase("signRecord")){
								sr=new SignRecord();
							}else if(sr!=null){
								if(tag.equalsIgnoreCase("cId")){
									// cId passes 0 as its fallback to toInt, and the three string
									// fields are stored as the parser returns them.
									sr.setcId(StringUtils.toInt(xmlPullParser.nextText(), 0));
								}else if(tag.equalsIgnoreCase("cTime")){
									sr.setcTime(xmlPullParser.nextText());
								}else if(tag.equalsIgnoreCase("cFlag")){
									sr.setcFlag(xmlPullParser.nextText());
								}else if(tag.equalsIgnoreCase("cMode")){
									sr.setcMode(xmlPullParser.nextText());
								}
								
							}
						} 
						break;
					case XmlPullParser.END_TAG:
						// Only a record that was actually created gets the Result, so an error
						// response returns null rather than a record carrying the error.
						if (tag.equalsIgnoreCase("signRecord") && res!=null&&sr!=null) {
							sr.setResult(res);
						}
						break;
					default:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// The parse error is wrapped without printing a stack trace, and the finally block
			// still closes the stream.
			throw AppException.xml(e);
		} finally {
			inStream.close();
		}
		return sr;
	}
}
