/*
 * Defines integer codes for business model kinds: the low bits give the base kind and higher
 * shifted bits give a sub-kind, while the base class always reports the unknown kind.
 */
package com.jaltatec.service.meta.mdl;

import com.jaltatec.service.meta.base.MetaObject;

public class BizModel extends MetaObject{
    
    public static final int UNKNOW_MODEL=0 ;
    public static final int DATA_DICT_MODEL=1 ; 
    public static final int INIT_DATA_MODEL=2 ; 
    
    public static final int BILL_DATA_MODEL=4 ; //单据模型
    /**
     * Shift binds tighter than OR, so this is 4 | 4096 = 4100; the sub-kinds below use bit 8 and
     * up, e.g. 4 | 256 = 260 and 8 | 512 = 520.
     */
    public static final int BILL_DATA_MODEL_0=BILL_DATA_MODEL|DATA_DICT_MODEL<<12 ; //单据数据字典模型
    public static final int BILL_DATA_MODEL_1=BILL_DATA_MODEL|1<<8 ;             //单据初始数据模型加载数据到单据表
    public static final int BILL_DATA_MODEL_2=BILL_DATA_MODEL|2<<8 ;             //单据运转模型加载运转过的数据到单据表
    public static final int BILL_DATA_MODEL_3=BILL_DATA_MODEL|4<<8 ;             //单据分析模型加载分析数据到主单据表

    public static final int BALA_DATA_MODEL=8 ; //平衡模型
    public static final int BALA_DATA_MODEL_0=BALA_DATA_MODEL|1<<8 ;          //平衡初始数据模型加载数据到平衡表
    public static final int BALA_DATA_MODEL_1=BALA_DATA_MODEL|2<<8 ;          //平衡运转模型加载运转过的数据到平衡表
    
    protected BizModel(){}
    
    public static BizModel getInstance(){
        return new BizModel();
    }
    
    public int getBizModelType(){return UNKNOW_MODEL;}

}
