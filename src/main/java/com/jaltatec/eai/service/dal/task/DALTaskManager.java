/*
 * Task manager subclass that adds only a no-argument constructor; every behaviour comes from
 * TaskManager.
 */
package com.jaltatec.eai.service.dal.task;

import com.jaltatec.service.task.TaskManager;

/**
 *
 * <p>Title: DALTaskManager.java</p>
 *
 * <p>Description: 基于DAL层的任务管理器</p>
 *
 *
 */
public class DALTaskManager extends TaskManager {
	public DALTaskManager() {
	}
}
