package com.weldato.shanshice.entity;

/**
 * <p>
 *
 * 日历消息实体
 *
 */
public class EntityCalandar
{
    /**
     * Not annotated, so Gson fills these only from the keys "day" and "score".
     */
    public String day;
    public String score; // 分数
}
