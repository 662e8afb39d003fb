/*
 * Registers its own manager in a static block. getDefault creates one buffer per application key
 * on the first request and returns that same buffer afterwards. Items go into the inherited memory
 * map under a key combined from type and key.
 */
package com.jaltatec.buffer;

import com.jaltatec.eai.data.JParamObject;

/**
 * The dictionaries of one application database (the PO's DataBaseName and DBNO), held in memory
 * by type and key.
 */
public class DictDataBuffer extends DataBuffer {

	public static final String DCTDATASET = "DCTDATASET";

	private static final DataBufferManager manager = DataBufferManager.createDataBufferManager(DictDataBuffer.class);

	static {
		DataBufferManager.putDataBufferManager(DictDataBuffer.class, manager);
	}

	protected DictDataBuffer(Object key) {
		this.dataBufferKey = key;
	}

	/**
	 * Synchronized so that concurrent first calls for one key create a single buffer.
	 */
	public static synchronized DictDataBuffer getDefault(JParamObject PO) {
		String key = PO.getAppUniqueID();
		DictDataBuffer buffer = (DictDataBuffer) manager.getDataBuffer(key);
		if (buffer == null) {
			buffer = new DictDataBuffer(key);
			manager.putDataBuffer(key, buffer);
		}
		return buffer;
	}

	public Object getDataItem(String type, String key) {
		// For example, type DEPT and key 01 give the stored key DEPT_01.
		return getData(type + "_" + key);
	}

	public void addDataItem(String type, String key, Object item) {
		addData(type + "_" + key, item);
	}

	public void clearAll() {
		if (bufferMap != null) bufferMap.clear();
	}
}
