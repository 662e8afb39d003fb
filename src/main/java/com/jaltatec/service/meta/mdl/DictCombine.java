/*
 * Holds an untyped dictionary list, created through getInstance; the list stays null until
 * subclass or package code sets it.
 */
package com.jaltatec.service.meta.mdl;

import com.jaltatec.service.meta.base.MetaObject;

import java.util.List;

public class DictCombine extends  MetaObject{
    protected DictCombine(){}
    
    public static DictCombine  getInstance(){
        return new DictCombine();
    }
    
    protected List dictList=null;
    public List getDictList() {
        return dictList;
    }

}
