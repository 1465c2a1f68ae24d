/*
 * Holds one recorded video file's Id, file name, time, access server and camera name, and builds
 * one from an XML reply by pull parsing. The parse walks start tags: a result tag creates the
 * Result, and errorCode and errorMessage fill it. Only once that Result reports OK does an
 * XVideoFile tag start a new object, whose Id, FileName and Time children are then read. The
 * Result is attached to the object when XVideoFile closes.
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
 * 视频文件信息实体类
 */
public class VideoFileInfo extends Base implements Serializable
{
	/**
	 * VideoFileList matches this tag name, ignoring case, to split a list reply into items.
	 */
	public static final String NODE_START = "XVideoFile";
    public static final String UTF8 = "UTF-8";
    private String Id;//文件Id号
    
    private String Time;//文件时间
    
    private String server;//访问Url
    
    private String fileName;//文件名

    private String cameraName;//摄像头名称
    
    public String getId()
    {
        return Id;
    }

    public void setId(String Id)
    {
        this.Id = Id;
    }
    
    public String getTime()
    {
        return Time;
    }

    public void setTime(String value)
    {
        this.Time = value;
    }
    
    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }
    
    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public String getCameraName()
    {
        return cameraName;
    }

    public void setCameraName(String cameraName)
    {
        this.cameraName = cameraName;
    }
    
    /**
     * Returns the last XVideoFile read, or null when none appeared or the Result was not OK.
     * Server and cameraName are never filled here. The stream is closed in every case, and parser
     * errors are rethrown wrapped by AppException.xml.
     */
    public static VideoFileInfo parse(InputStream inStream) throws IOException, AppException
    {
    	XmlPullParser xmlParser = Xml.newPullParser();
		VideoFileInfo info = null;
		Result res = null;
		try
		{
			xmlParser.setInput(inStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT)
			{
				String tag = xmlParser.getName();
				switch (evtType)
				{
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result"))
					{
						res = new Result();
					}
					else if (tag.equalsIgnoreCase("errorCode"))
					{
						// res is only created by a result tag, so errorCode and errorMessage are
						// expected after it.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					}
					else if (tag.equalsIgnoreCase("errorMessage"))
					{
						res.setErrorMessage(xmlParser.nextText().trim());
					}
					else if (null != res && res.OK())
					{
						if (tag.equalsIgnoreCase("XVideoFile"))
						{
							 info=new VideoFileInfo();
						}
						else if (null !=  info)
						{
							if (tag.equalsIgnoreCase("Id"))
							{
								// nextText moves the parser to the child's end tag, so the END_TAG
								// branch only sees tags whose text was not read, such as
								// XVideoFile.
								info.setId(xmlParser.nextText());
							}
							else if (tag.equalsIgnoreCase("FileName"))
							{
								info.setFileName(xmlParser.nextText());
							}
							else if (tag.equalsIgnoreCase("Time"))
							{
								info.setTime(xmlParser.nextText());
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("XVideoFile"))
					{
						if(null!=res && null!=info)
							info.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}catch (XmlPullParserException e)
		{
			throw AppException.xml(e);
		}finally
		{
			inStream.close();
		}
		return info;
	}
}
