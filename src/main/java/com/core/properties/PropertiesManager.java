/*
 * Loads a properties file from the classpath through this class's own loader, logs a missing or
 * unreadable file to standard output, and closes the stream in every case.
 */
package com.core.properties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * Properties管理类，自定义路径加载办法
 * @类名称：PropertiesManager
 * 
 */
public final class PropertiesManager {
	
	/**
	 * 
	 * 加载Properties文件
	 * @param file Properties文件路径
	 * @return 加载到的内存中的Properties属性
	 */
	public static Properties loadProperties(String file) {
		// A null or blank path gives null, while a path that fails to load gives an empty
		// Properties, so callers must handle both results.
		if(null == file || 0 == file.trim().length()) return null;
		Properties retProp = new Properties();
		InputStream in = null;
		try
		    {
		    	in = PropertiesManager.class.getClassLoader().getResourceAsStream(file);
		    	// 类路径中没有该资源
		    	if(null == in) throw new FileNotFoundException(file);
		    	retProp.load(in);
		    }
		catch( FileNotFoundException e )
		    {
			    System.out.println("没有找到要加载的properties文件[" + file + "]");
		        e.printStackTrace();
		    }
		catch( IOException e )
			{
				System.out.println("读取properties文件[" + file + "]失败");
			    e.printStackTrace();
			}
		finally
		    {
		    	// The close has its own try, so a close failure is only logged and the loaded
		    	// result is still returned.
		    	try
		    	    {
					    if(null != in)
					    	{
						        in.close();
						    }
		    	    }
		    	catch(IOException e)
		    	    {
					    e.printStackTrace();
					}
		    }
		return retProp;
	}
	
}
