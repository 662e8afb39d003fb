/*
 * Keeps one configuration block of an XML file in step with a master-data model. It reads every
 * item element of the block into an EFDataSet keyed by id and stores that set in the model so the
 * client can display it. If the model carries _DELETE, _UPDATE or _INSERT sets for the block, it
 * applies them in that order. It then rebuilds the block's items from the result and writes the
 * whole document back to the same file. Finally, it places the model and a fixed message on the
 * context's response object.
 */
package com.jaltatec.datamodel.server.service.plugin;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServicePluginAdapter;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.mdm.EFMDMDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 主数据模型对xml的增删改查
 */
public class MDMDataModelToXmlPlugin extends ServicePluginAdapter {
	
	public Object executeProcessService(ESPServerContext espContext,Object responseObject) throws Exception{
		Object obj = espContext.getDataObject();
		// Any data object other than an EFMDMDataModel ends the service with no response change.
		if (obj == null ||!(obj instanceof EFMDMDataModel)) {
			return null;
		}
		EFMDMDataModel mdmDataModel = (EFMDMDataModel)obj;
		
		JParamObject PO = espContext.getParamObject();
		String defPath = EAI.LocalUserHome +"WEB-INF/classes/Package/server";
		String defFilename = "package.xml";
		String defConfig = "com.jaltatec.eai.EAIServer";
		// PATH, FILENAME and CONFIG_ID fall back to the defaults above. With all three defaults,
		// the file is package.xml under the default directory, and the block element is named
		// com.jaltatec.eai.EAIServer.
		String path = PO.GetValueByParamName("PATH",defPath);
		String filename = PO.GetValueByParamName("FILENAME",defFilename);
		String config = PO.GetValueByParamName("CONFIG_ID",defConfig);
		
		EFDataSet ds = EFDataSet.getInstance(config,2);
		String[] pk = {"id"};
		// Declaring id as the primary key lets getPrimeKeyRowSetMap find rows by id in the delete
		// and update steps.
		ds.setPrimeKey(pk);
		
		File ConfigFile = new File(path,filename).getCanonicalFile();
		// The canonical path must exist and lie under the canonical default directory; otherwise
		// the method returns null before reading or writing anything.
		if(!ConfigFile.exists() || !ConfigFile.toPath().startsWith(new File(defPath).getCanonicalFile().toPath())){
			return null;
		}
		
		DocumentBuilderFactory builderFactory =DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(ConfigFile);
		
		doc.getDocumentElement().normalize();
		//获取配置块
		NodeList configList = doc.getElementsByTagName(config);
		// Only the first element named by the config id is used. If none exists, node is null and
		// getNodeType throws NullPointerException.
		Node node = configList.item(0);
		Element ele = (Element)node;
		//获取item
		if(node.getNodeType() == Node.ELEMENT_NODE){
			// 获取配置中的item
			NodeList items = ele.getElementsByTagName("item");
			for(int j=0;j<items.getLength();j++){
				Element item = (Element)items.item(j);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					EFRowSet rs =new EFRowSet();//把item中的每一个属性封装成一个数据行，以属性名和属性值来存储，用来储存到数据集里
					NamedNodeMap names = item.getAttributes(); //item中每一个属性
					for(int z=0;z<names.getLength();z++){
						String key = names.item(z).getNodeName();
						String value = names.item(z).getNodeValue();
						// Each attribute becomes a column of the row.
						rs.put(key, value);
						if(key.equals("id")){
							// The id is also written with putObjectBak, the store that delete and
							// update rows are read from through getDataMapBak.
							rs.putObjectBak(key, value);
						}
					}   
					ds.insertRowSet(rs);
				}
			}
		}
		
		mdmDataModel.setDCT_ID(config);
		mdmDataModel.setDataSet(config, ds);//放入主数据对象，以便客户端显示
		
		EFDataSet deleteDS = mdmDataModel.getDataSet(config+"_DELETE");
		EFDataSet updateDS = mdmDataModel.getDataSet(config+"_UPDATE");
		EFDataSet addDS = mdmDataModel.getDataSet(config+"_INSERT");
		// With none of the three change sets present, the file is left as it was.
		if(deleteDS!=null||updateDS!=null||addDS!=null){
			
			List<ESPRowSet> deleteRSList = deleteDS == null ? null : deleteDS.getRowSetList();
			for(int i=0;deleteRSList!=null&&i<deleteRSList.size();i++){
				// Each deleted row is found in ds through the primary-key map, using the id in the
				// deleted row's backup data.
				ds.removeRowSet((ESPRowSet)ds.getPrimeKeyRowSetMap().get(deleteDS.getRowSet(i).getDataMapBak().get("id")));
			}
			
			List<ESPRowSet> updateRSList = updateDS == null ? null : updateDS.getRowSetList();
			for(int i=0;updateRSList!=null&&i<updateRSList.size();i++){
				// An update removes the row under its backup id and then inserts the new row, so
				// the new row may carry a different id.
				ds.removeRowSet((ESPRowSet)ds.getPrimeKeyRowSetMap().get(updateDS.getRowSet(i).getDataMapBak().get("id")));
				ds.insertRowSet(updateDS.getRowSet(i));
			}
			List<ESPRowSet> addRSList = addDS == null ? null : addDS.getRowSetList();
			for(int i=0;addRSList!=null&&i<addRSList.size();i++){
				ds.insertRowSet(addDS.getRowSet(i));
			}
			
			Element root =(Element)doc.getElementsByTagName(config).item(0);
			NodeList items = root.getElementsByTagName("item");//获取根节点下面所有的item子节点
			// getElementsByTagName returns a live NodeList, so each removal shifts the next item
			// to index 0; the loop stops when none is left.
			while(items.item(0) != null){
				root.removeChild(items.item(0));//循环删除子节点
			}
			for(int i=0;i<ds.getRowSetList().size();i++){
				EFRowSet rowSet = ds.getRowSet(i);
				Element theElem = doc.createElement("item");
				Map<String,String> attr = rowSet.getAttriMap();
				for (String key : attr.keySet()) {
					// These two internal keys are left out so that they are not written as XML
					// attributes.
					if(!key.equals("_Self_RowSet")&&!key.equals("rowSetKey")){
						String value = attr.get(key);
						theElem.setAttribute(key, value);
					}
				}
				root.appendChild(theElem);
			}
			TransformerFactory transformerFactory =TransformerFactory.newInstance();
			Transformer transformer =transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// This overwrites the same canonical file that was parsed above.
			FileOutputStream outstream = new FileOutputStream(ConfigFile);
			StreamResult result = new StreamResult(outstream);
			transformer.transform(source,result);
			outstream.close();
		}
		// This step also runs when no change set was given, so the client still receives the data
		// set read from the file.
		espContext.getResponseObject().setResponseObject(mdmDataModel);
		espContext.getResponseObject().setErrorString("\u4fdd\u5b58\u6210\u529f");
		
		return null;
	}
}
