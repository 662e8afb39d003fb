/*
 * Serializes a dataset to an XML string with a DS root and one RS child per row. Each listed
 * attribute name becomes an RS attribute holding that row's trimmed string value. The metadata
 * variant only supplies its column names and delegates to toxmlByString.
 */
package com.jaltatec.builder.base.xml;

import com.core.xml.JXMLBaseObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.meta.domodel.DOMetaData;

import java.util.List;

import org.jdom.Element;

public class JDatasetToXml {
	/**
	 * 通过metadata 将数据集转换为xml格式
	 * @param metaData 映射文件
	 */
	public static String toXmlByDoMetadata(EFDataSet efDataset,DOMetaData metaData){
		/** 所有属性名*/
		String[] columns = metaData.getColumns();
		return toxmlByString(efDataset,columns);
	}
	
	public static String toxmlByString(EFDataSet efDataSet,String[] list)
	{
		JXMLBaseObject xmlBase = new JXMLBaseObject();
		xmlBase.CreateXmlEmpty("DS");
		Element root = xmlBase.GetElementByName("DS");
		/** 获取Rowset集合*/
		List<EFRowSet> rowSetList = efDataSet.getRowSetArray();
		//判断是否为空
		if (null == rowSetList) {
			// The XML skeleton is already built at this point, but a null row list still yields
			// null rather than an empty DS document.
			return null;
		}
		for (EFRowSet rowSet : rowSetList) {
			Element efRowSet = xmlBase.AddChildElement(root, "RS");
			for (String attr : list) {
				// Missing values become "", so every RS element carries every listed attribute, in
				// list order.
				efRowSet.setAttribute(attr, getValueByAttrName(rowSet, attr));
			}
		}
		return xmlBase.GetRootXMLString();
	}
	/**
	 * 根据属性名获取值
	 */
	public static String getValueByAttrName(EFRowSet rowSet,String attr){
		return rowSet.getStringByTrim(attr, "");
	}
	
}
