package com.evrario.lib.support.websdk.network.anno;

/**
 * 声明用于标注的执行类型，是否单一的ServerDef配置等
 */
public enum ExecuteMode {
    /** 
通用配置执行模式，指定配置会按ServerDefs逐个尝试
     */
    Normal,
    /** 
单一请求执行模式，当注解了Host后以单例的方式进行请求，不依赖配详细置
     */
    SingleInstance
}
