package com.jaltatec.builder.meta.domodel;

/**
 * Supplies field metadata for a table looked up by its business name rather than its physical
 * name.
 */
public interface IDOMetaData {
    /**
     * 根据表的业务名称，获取表中各字段的属性信息
     * @param busiName
     * @return DOMetaData[]
     */
    public DOMetaData[] getDOMetaData(String busiName);
}
