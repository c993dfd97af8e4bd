package com.oblenix.parse.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a list of beans from an XML file. Every element named like the bean's class starts a new
 * bean; each of its child elements &lt;Xxx&gt;text&lt;/Xxx&gt; is passed to the bean's setXxx(String)
 * (first letter of the tag upper-cased); child tags without such a setter are skipped.
 * The root element's name is not checked.
 *
 * voice.xml (dir_path + "ConfigFile/voice.xml"), read into com.oblenix.domain.Voice:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;Voices&gt;
 *     &lt;Voice&gt;
 *         &lt;Type&gt;学生&lt;/Type&gt;              学生 = pupils (PersonType 0), any other text = staff
 *         &lt;Begin&gt;06:00:00&lt;/Begin&gt;        HH:mm:ss, window inclusive at both ends
 *         &lt;End&gt;09:00:00&lt;/End&gt;
 *         &lt;Temp&gt;%NAME%同学早上好&lt;/Temp&gt;   %NAME% name (or nickname), %CLASS% class
 *     &lt;/Voice&gt;
 *     &lt;Voice&gt;&lt;Type&gt;type1&lt;/Type&gt;&lt;Temp&gt;非接管语音&lt;/Temp&gt;&lt;/Voice&gt;      no Begin/End
 *     &lt;Voice&gt;&lt;Type&gt;type2&lt;/Type&gt;&lt;Temp&gt;%NAME%生日快乐&lt;/Temp&gt;&lt;/Voice&gt;  birthday text
 * &lt;/Voices&gt;
 * </pre>
 */
public class ReadXml<T> {

	/**
	 * @param path the XML file
	 * @param t    an instance of the bean class; only its class is used
	 * @return the beans in file order; empty when the file is missing or unreadable
	 */
	@SuppressWarnings("unchecked")
	public List<T> readXML(String path, T t) {
		List<T> list = new ArrayList<T>();
		// getClass gives the runtime class, so a subclass instance reads elements named after the
		// subclass.
		Class<T> beanClass = (Class<T>) t.getClass();
		String beanElement = beanClass.getSimpleName();
		T bean = null;
		InputStream input = null;
		try {
			input = new FileInputStream(path);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// The file is always decoded as UTF-8.
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals(beanElement)) {
						// The bean needs a public no-argument constructor. Otherwise the exception
						// ends the read and only the beans already finished are returned.
						bean = beanClass.getDeclaredConstructor().newInstance();
					} else if (bean != null) {
						// Only a public setter taking a single String is found; any other
						// signature skips the tag.
						Method setter = findSetter(beanClass, tagName);
						if (setter != null) {
							// nextText moves to the END_TAG of this child
							setter.invoke(bean, parser.nextText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// A bean is added only at its closing tag, so one still open at a parse error
					// is dropped.
					if (parser.getName().equals(beanElement) && bean != null) {
						list.add(bean);
						bean = null;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private Method findSetter(Class<T> beanClass, String tagName) {
		// Only the first letter is upper-cased: both "Begin" and "begin" give setBegin, but
		// "BEGIN" gives setBEGIN.
		String name = "set" + tagName.substring(0, 1).toUpperCase() + tagName.substring(1);
		try {
			return beanClass.getMethod(name, String.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
