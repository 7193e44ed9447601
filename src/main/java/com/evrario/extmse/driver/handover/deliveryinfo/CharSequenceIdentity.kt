package com.evrario.extmse.driver.handover.deliveryinfo

/**
 * 将 String 原样作为 CharSequence 返回。
 */
internal object CharSequenceIdentity : (String) -> CharSequence {

    /**
     * Returns the same instance with no copying or formatting.
     */
    override fun invoke(text: String): CharSequence = text
}
