/*
 * Parses a paged list reply of video files into a list bean that holds VideoFileInfo items, paging
 * counts and one shared server address. A single pass over start tags fills the Result, the
 * counters and the server. Each XVideoFile start tag opens a pending item whose Id, FileName and
 * Time are read until its end tag appends it to the bean list. After the stream is closed, the
 * Result is attached and, if a Server tag was present, that address is copied onto every item.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 视频文件记录列表
 */
public class VideoFileList extends BaseListBean
{
	public static final String NODE_START = "VideoList";
	public static final String UTF8 = "UTF-8";
	/**
	 * Set from VideoCount, which also seeds the total count.
	 */
	public int videoCount;
	
	public String server;
	
	public int getVideoCount()
	{
		return videoCount;
	}

	public void setVideoCount(int videoCount)
	{
		this.videoCount = videoCount;
	}
	
	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}
	
	/**
	 * Unlike VideoFileInfo.parse, the Result exists before reading begins, so error tags may come
	 * in any order and the returned container is never null.
	 */
	public static VideoFileList parse(InputStream inStream) throws IOException,AppException
	{
		VideoFileList container = new VideoFileList();
    	XmlPullParser xmlParser = Xml.newPullParser();
    	VideoFileInfo item = null;
		Result res = new Result();
    	try {
			xmlParser.setInput(inStream, UTF8);
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT) { 
				String tag = xmlParser.getName();
				 switch (evtType){ 
				 	case XmlPullParser.START_TAG:
								if (tag.equalsIgnoreCase("Result"))
								{ 
									// 服务端 Result 值映射为错误码：0 对应 1，其余对应 2
									int result=StringUtils.toInt(xmlParser.nextText(), -1);
									// The -1 fallback given to StringUtils.toInt for unreadable
									// text is not 0 either, so it also lands in the error branch.
									if(result==0) res.setErrorCode(Result.SUCCESS);
									else
									res.setErrorCode(2);
								}
								else if (tag.equalsIgnoreCase("errorCode"))
								{
									res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
								}
								else if (tag.equalsIgnoreCase("Message"))
								{
									res.setErrorMessage(xmlParser.nextText().trim());
								}
								else if (tag.equalsIgnoreCase("VideoCount"))
								{
									container.setVideoCount(StringUtils.toInt(xmlParser.nextText(), 0));
									// The total is set even when no TotalCount tag is sent. A
									// later TotalCount overwrites it: VideoCount 5 followed by
									// TotalCount 40 leaves the total at 40.
									container.setTotalCount(container.getVideoCount());
								}
								else if (tag.equalsIgnoreCase("TotalCount"))
								{
									container.setTotalCount(StringUtils.toInt(xmlParser.nextText(), 0));
								}
								else if (tag.equalsIgnoreCase("PageSize"))
								{
									container.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
								}
								else if (tag.equalsIgnoreCase("PageIndex"))
								{
									container.setPageIndex(StringUtils.toInt(xmlParser.nextText(), 0));
								}
								else if (tag.equalsIgnoreCase("PageCount"))
								{
									container.setPageCount(StringUtils.toInt(xmlParser.nextText(), 0));
								}
								else if (tag.equalsIgnoreCase("Server"))
								{
									container.setServer(xmlParser.nextText().trim());
								}
								else if (tag.equalsIgnoreCase(VideoFileInfo.NODE_START))
								{ 
									item = new VideoFileInfo(); 
								}
								else if (null != item)
								{
									if (tag.equalsIgnoreCase("Id"))
									{
										item.setId(xmlParser.nextText());
									}
									else if (tag.equalsIgnoreCase("FileName"))
									{
										item.setFileName(xmlParser.nextText());
									}
									else if (tag.equalsIgnoreCase("Time"))
									{
										item.setTime(xmlParser.nextText());
									}
								}
							break;
					case XmlPullParser.END_TAG:
								if (tag.equalsIgnoreCase(VideoFileInfo.NODE_START)
										&& null != item)
								{
									container.getBeanList().add(item); 
									// Resetting to null closes the item, so tags after its end tag
									// cannot change an object already in the list.
									item = null;
								}
							break;
				 	}
				 	evtType = xmlParser.next();
		 	}
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    		throw AppException.xml(e);
		} finally {
			inStream.close();
		}
    	if(res != null && container != null)
			container.setResult(res);
    	
    	// The server text applies to all items: Server "s" with two items gives both a getServer()
    	// of "s". Without a Server tag, items keep a null server.
    	if(container.getServer() != null){
    		List<VideoFileInfo> list = initFileList(container.getBeanList(), container.getServer());
    		container.getBeanList().clear();
    		container.getBeanList().addAll(list);
    	}
    	return container;
	}

	/**
	 * Sets server on each object in place and returns a new list of the same objects in the same
	 * order, which parse then copies back into the cleared bean list.
	 */
	private static List<VideoFileInfo> initFileList(List<VideoFileInfo> fileList, String server){
		List<VideoFileInfo> tempList = new ArrayList<VideoFileInfo>();
		for(VideoFileInfo file: fileList){
			file.setServer(server);
			tempList.add(file);
		}
		return tempList;
	}
}
