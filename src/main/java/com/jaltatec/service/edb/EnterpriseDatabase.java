package com.jaltatec.service.edb;

import com.borland.dx.sql.dataset.Database;

/**
 * 企业数据库 服务
 * 
 */
public class EnterpriseDatabase extends Database {

}
