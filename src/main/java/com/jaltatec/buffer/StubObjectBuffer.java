/*
 * A DataBuffer whose entries live in the map returned by getBufferMap. clearAll empties that map
 * in place and does nothing when there is no map.
 */
package com.jaltatec.buffer;

import java.util.Map;

/**
 * 缓存StubObject的缓冲器。
 */
public class StubObjectBuffer extends DataBuffer
{
	protected StubObjectBuffer(Object key)
	{
		this.dataBufferKey = key;
	}

	protected static DataBuffer getInstance(Object key)
	{
        return new StubObjectBuffer(key);
    }

    @Override
    public void clearAll()
	{
		Map<Object, Object> dataMap = this.getBufferMap();
		if (dataMap == null)
		{
			return;
		}
		dataMap.clear();
	}
}
