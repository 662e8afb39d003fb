/*
 * Static helpers for startup configuration. Package files are read as text from a shared directory
 * and then from its product subdirectory, with the shared files listed first. getDatabaseList
 * turns each configured AccountStub from the "AccountSet" WEB-INF config into a StubObject of
 * string fields, adding "dbuser" only when a DataStorageStub is found for that account.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.pub.util.FileUtil;
import com.jaltatec.service.config.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InitEnv {
    protected InitEnv(){
        
    }
    public static List getClientPackage(String product, String typeName) throws Exception {
        return getPackage(product, "client", typeName);
    }
    /**
     * The one-argument overloads pass "utf8" as typeName.
     */
    public static List getClientPackage(String product) throws Exception {
        return getClientPackage(product, "utf8");
    }
    public static List getPublicPackage(String product, String typeName) throws Exception {
        return getPackage(product, "public", typeName);
    }
    public static List getPublicPackage(String product) throws Exception {
        return getPublicPackage(product, "utf8");
    }
    /**
     * For DirName "client" and product "ERP", files from "client" come first, then those from
     * "client/ERP". Returns null when the shared directory is null. When the shared directory
     * yields no list, the product list is returned alone and may itself be null.
     */
    protected static List getPackage(String product, String DirName, String typeName) throws Exception {
        File packageDir = ConfigManager.getDefault().getPackageDir(DirName);
        if(packageDir==null){
            return null;
        }
        List fileCtnList = getFileList(packageDir, typeName, ".xml");

        packageDir = ConfigManager.getDefault().getPackageDir(DirName+"/"+product);
        List fileCtnList1 = getFileList(packageDir, typeName, ".xml");

        if(fileCtnList!=null ){
            if(fileCtnList1!=null){
                fileCtnList.addAll(fileCtnList1);
            }
        }else {
            fileCtnList = fileCtnList1;
        }
        return fileCtnList;
    }
    /**
     * Returns null for a null, empty or unlistable directory. Otherwise it returns the text of
     * each plain file whose name ends in extName, compared case-insensitively. Subdirectories are
     * skipped, and file order is whatever File.listFiles returns, which the platform does not fix.
     */
    private static List getFileList(File packageDir, String typeName,String extName) throws Exception {
        if(packageDir==null){
            return null;
        }
        File[] packFiles = packageDir.listFiles();
        if (packFiles == null || packFiles.length == 0) {
            return null;
        }
        List fileCtnList = new ArrayList();
        for (int i = 0; i < packFiles.length; i++) {
            if (packFiles[i].isDirectory()==true) {
                continue;
            }

            if (extName!=null && packFiles[i].getName().toLowerCase().endsWith(extName.toLowerCase())==false) {
                continue;
            }//end if
            String textCnt =  FileUtil.readTextFromFile(packFiles[i]);

            fileCtnList.add(textCnt);
        } // end for

        return fileCtnList;
    }

    /**
     * Returns null when the "AccountSet" config is absent. Otherwise it returns one StubObject per
     * account in config order, with the account name also set as the caption and DBAttr stored as
     * an object rather than a string.
     */
    public static List getDatabaseList(JParamObject paramObject) throws Exception {
        List accountSetList = (List)ConfigManager.getDefault().loadWebInfCfg("AccountSet");
        if(accountSetList == null){
            return null;
        }
        AccountStub as = null;
        StubObject ds = null;
        List dsList = new ArrayList();
        for(int i=0;i<accountSetList.size();i++){
            as = (AccountStub)accountSetList.get(i);
            ds = new StubObject();
            ds.setString("dataStorageId",as.getDataStorageId());
            ds.setString("accountId",as.getAccountId());
            ds.setString("accountName",as.getAccountName());
            ds.setString("dataSource",as.getDataSource());
            ds.setString("DataStorageType",as.getDataStorageType());
            ds.setString("DataStorageHost",as.getDataStorageHost());
            ds.setString("DataStoragePort",as.getDataStoragePort());
            ds.setString("DataStorageCharset",as.getDataStorageCharset());
            ds.setString("user",as.getUserId());
            ds.setString("password",as.getUserpass());
            ds.setCaption(as.getAccountName());
            ds.setObject("DBAttr",as.getDBAttr());

            DataStorageStub dataStorageStub = JDALDBManagerObject.getDataStorageStub(as);
            if(dataStorageStub!=null) {
              ds.setString("dbuser",dataStorageStub.getDBUser());
            }
            dsList.add(ds);
        }//end for i
        return  dsList;
    }
}
