/*
 * Serializable reply type with no fields or methods of its own.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class SendMessageRsBean implements Serializable {
}
