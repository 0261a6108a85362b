package com.pelsanor.entity;

import java.io.Serializable;

/** 
 * 定义通用数据结构.
 * */
public class MsgEntity<T>  implements Serializable {

	/** 数据对象 */
    public T data;
    
    /** 处理对象 */
    public String op;
}
