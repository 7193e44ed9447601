/*
 * Maps an int value to a String label through a single method.
 */
package com.evrario.extmse.driver.usercenter.history;

public interface IntLabelResolver {
    String getLabel(int value);
}
