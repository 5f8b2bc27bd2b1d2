package com.melvelin.az.model;

import java.io.Serializable;

/**
 * 模型的基类
 * 请确保继承的子类可以被序列化
 */
public class BaseModel implements Serializable {

}
