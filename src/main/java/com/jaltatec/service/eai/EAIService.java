package com.jaltatec.service.eai;

import com.core.xml.StubObject;

/**
 * EAI服务接口
 */
public interface EAIService
{
	/**
	 * EAI服务初始化
	 * @param Context
	 *            Object StubObject
	 */
	public void initEAIService(Object Context);

	/**
	 * EAI 服务开始执行
	 * 
	 * @param Context
	 *            StubObject，配置文件
	 * @param serviceName
	 *            String，服务名称
	 * @param MethodName
	 *            String，方法名称
	 * @param Input
	 *            Object，输入对象
	 * @param Output
	 *            Object，输出对象
	 * @param Param1
	 *            Object，参数对象
	 * @param Param2
	 *            Object，参数对象
	 * @return Object Object，返回值
	 * @throws Exception
	 */
	public Object startEAIService(StubObject Context,
			String serviceName, String MethodName, Object Input, Object Output,
			Object Param1, Object Param2) throws Exception;

	/**
	 * EAI 服务执行结束
	 * 
	 * @param Context
	 *            StubObject,配置文件
	 * @param serviceName
	 *            String，服务名称
	 * @param MethodName
	 *            String，方法名称
	 * @param Input
	 *            Object，输入对象
	 * @param Output
	 *            Object，输出对象
	 * @param Param1
	 *            Object，参数对象
	 * @param Param2
	 *            Object，参数对象
	 * @return Object
	 * @throws Exception
	 */
	public Object endEAIService(StubObject Context,
			String serviceName, String MethodName, Object Input, Object Output,
			Object Param1, Object Param2) throws Exception;

	/**
	 * EAI 服务执行出错
	 * 
	 * @param Context
	 *            StubObject,配置文件
	 * @param serviceName
	 *            String，服务名称
	 * @param MethodName
	 *            String，方法名称
	 * @param Input
	 *            Object，输入对象
	 * @param Output
	 *            Object，输出对象
	 * @param Param1
	 *            Object，参数对象
	 * @param Param2
	 *            Object，参数对象
	 * @return Object
	 * @throws Exception
	 */
	public Object errorEAIService(StubObject Context,
			String serviceName, String MethodName, Object Input, Object Output,
			Object Param1, Object Param2) throws Exception;

} // interface EAIService
