/*
 * Loads a two-level category tree from category.xml in a given folder. loadCategoryList checks
 * that the file exists, and ParseXml then streams it with a pull parser. Each "main" element
 * becomes a group and each "sub" element becomes an item. An item is attached to the current group
 * when its own tag closes, and a group joins the result list when its tag closes.
 */
package com.fenvalio.engine.PoiSearch;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PoiCategory {
	public static final String CATEGORY_FILE_NAME = "category.xml";

	public class CategoryGroup {
		public String mStrName = null;
		public String mStrCode = null;
		public ArrayList<CategoryItem> mChildList = new ArrayList<PoiCategory.CategoryItem>();
	}

	public class CategoryItem {
		public String mStrName = null;
		public String mStrCode = null;
	}

	/**
	 * Attributes are read by position, not by name: the first is taken as the name and the second
	 * as the code, so the XML must keep that order. The group and item types are inner classes, so
	 * this PoiCategory instance creates them.
	 */
	private void ParseXml(String strFile, ArrayList<CategoryGroup> lResult)
			throws XmlPullParserException, IOException {

		File categoryFile = new File(strFile);
		InputStream is = new FileInputStream(categoryFile);
		try {

		CategoryGroup groupElement = null;
		CategoryItem itemElement = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equals("main")) {
					groupElement = new CategoryGroup();
					groupElement.mStrName = parser.getAttributeValue(0); 
					groupElement.mStrCode = parser.getAttributeValue(1); 
				} else if (name.equals("sub")) {
					itemElement = new CategoryItem();
					itemElement.mStrName = parser.getAttributeValue(0); 
					itemElement.mStrCode = parser.getAttributeValue(1); 
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equals("sub")) {
					if (itemElement != null && groupElement != null) {
						groupElement.mChildList.add(itemElement);
					}
					// Clearing the item means a second closing "sub" tag without a new opening one
					// adds nothing.
					itemElement = null;
				} else if (name.equals("main")) {
					if (groupElement != null) {
						lResult.add(groupElement);
					}
				}
				break;
			}
			eventType = parser.next();
		}
		} finally {
			// Closing in finally releases the file even when parsing throws.
			is.close();
		}
	}

	/**
	 * 加载分类XML文件
	 * 
	 * @param strFolder
	 *            分类文件所在目录
	 * @return 分类列表，文件不存在返回null
	 */
	public ArrayList<CategoryGroup> loadCategoryList(String strFolder) {
		// The folder is joined without adding a separator, so it must end with one; for example,
		// "/data/cat/" gives "/data/cat/category.xml".
		String strPath = strFolder + CATEGORY_FILE_NAME;
		File requestXml = new File(strPath);
		if (!requestXml.exists()) {
			Log.i("Category", "PoiCategory requestXml is not exist"
					+ strPath);
			return null;
		}

		ArrayList<CategoryGroup> lGroup = new ArrayList<CategoryGroup>();
		// Parse errors are only printed, and the list is still returned, possibly holding the
		// groups read before the error. Callers get null only when the file is missing.
		try {

			ParseXml(strPath, lGroup);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return lGroup;
	}
}
