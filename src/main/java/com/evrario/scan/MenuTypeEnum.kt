package com.evrario.scan

/**
 * The menu entries under the scanner's viewfinder.
 */
enum class MenuTypeEnum {
    MANUAL_INPUT,
    FLASH_LIGHT
}
