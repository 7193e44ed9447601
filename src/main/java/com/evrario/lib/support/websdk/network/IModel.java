package com.evrario.lib.support.websdk.network;

/** 
网络请求对应的实体标识
 */
public interface IModel {
}
