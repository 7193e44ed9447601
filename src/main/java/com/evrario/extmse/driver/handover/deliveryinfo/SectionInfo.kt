/*
 * Data class bundling a section's first/last flags, title, height and line count.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

data class SectionInfo(val isFirst: Boolean, val isLast: Boolean, val belongingToTitle: String, val sectionHeight: Int, val lineCount: Int)
