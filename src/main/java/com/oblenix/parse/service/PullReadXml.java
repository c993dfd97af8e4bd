/*
 * Turns an XML stream of Person elements into a list of Information objects with a pull parser. A
 * Person start tag creates a new object and sets inPerson. While that flag is set, a start tag
 * matching one of twelve field names has its text read and passed to the matching setter. The
 * Person end tag adds the object to the list. The list, current object and flag are fields that
 * carry state between parse events, so one instance must not parse two streams at the same time.
 */
package com.oblenix.parse.service;

import android.content.Context;

import com.oblenix.domain.Information;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullReadXml {

	private  String InformationElement = "Person";				//人员信息
	private  String CardNoElement = "CardNo";					//cardNO
	private  String NumElement = "No";							//工号
	private  String NameElement = "Name";						//人员
	private  String DepatElement = "Depat";						//部门
	private  String HeadImgElement = "HeadImg";					//头像图片
	private  String fNameElement = "FName";
	private  String fHeadImgElement = "FHeadImg";
	private  String TypeElement = "Type";						//类型
	private  String BirthdayElement = "Birthday";				//生日
	private  String guid = "guid";								//guid
	private  String PersonType = "PersonType";					//PersonType
	private  String Aliases = "Aliases";						//昵称
	
	
	private ArrayList<Information> infolist = null;		//personlist
	private Information info;							//person
	
	
	private Context context;
	private boolean inPerson = false;
	public PullReadXml(Context c) {						//初始化信息
		super();
		context = c;
	}
	
	public ArrayList<Information> parse(InputStream input) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			// The stream is decoded as UTF-8.
			xmlPullParser.setInput(input, "UTF-8");
			
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName;
				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The first event is START_DOCUMENT, so the list exists even for a document
					// with no Person, which then gives an empty list.
					infolist = new ArrayList<Information>();
					break;
				case XmlPullParser.START_TAG:
					
					tagName = xmlPullParser.getName();
					// The break skips the field checks for the Person tag itself; tag names are
					// compared case-sensitively.
					if (tagName.equals(InformationElement)) {
						info = new Information();
						inPerson = true;
						break;
					}
					
					// Field tags outside a Person, and unknown tags inside one, are passed over.
					if (inPerson) {
						String str;
						if (tagName.equals(CardNoElement)) {
							// nextText leaves the parser on the field's end tag, so the next call
							// moves past it; a field that holds child elements makes nextText
							// throw, and the whole parse then returns null.
							str = xmlPullParser.nextText();		//获取CardNo的值
							info.setCardNo(str);

						}else if(tagName.equals(NumElement)){
							str = xmlPullParser.nextText();		//获取工号的值
							info.setNum(str);
						}else if (tagName.equals(NameElement)) {
							str = xmlPullParser.nextText();
							info.setName(str);
						}else if (tagName.equals(DepatElement)) {
							str = xmlPullParser.nextText();
							info.setDepat(str);

						}else if (tagName.equals(HeadImgElement)) {
							str = xmlPullParser.nextText();
							info.setHeadImg(str);
						}else if (tagName.equals(fNameElement)) {
							str = xmlPullParser.nextText();
							info.setFName(str);

						}else if (tagName.equals(fHeadImgElement)) {
							str = xmlPullParser.nextText();
							info.setFHeadImg(str);
						}else if (tagName.equals(TypeElement)) {
							str = xmlPullParser.nextText();
							info.setType(str);
						}else if (tagName.equals(BirthdayElement)) {
							str = xmlPullParser.nextText();
							info.setBirthday(str);

						}else if (tagName.equals(guid)) {
							str = xmlPullParser.nextText();
							info.setGuid(str);
						}else if (tagName.equals(PersonType)) {
							str = xmlPullParser.nextText();
							info.setPersonType(str);
						}else if (tagName.equals(Aliases)) {
							str = xmlPullParser.nextText();
							info.setAliases(str);
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					// The flag check stops a stray Person end tag from adding an object; a Person
					// nested in another replaces the open object, so only the inner one is kept.
					if (tagName.equals(InformationElement) && inPerson) {
						infolist.add(info);
						info = null;
						inPerson = false;
					}
					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// A broken stream gives null, not the people read before the fault.
			infolist = null;
			e.printStackTrace();
		}
		return infolist;
	}

}
