package com.elmelix.feature.bean;

/**
 * One entry of EncryptBean.notEncryptConfig.
 */
public class NotEncryptConfigBean {
}
