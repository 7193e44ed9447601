/*
 * Gives a class a page name; getUatu2PageName returns the first matching annotation's name, or an
 * empty string when none is present.
 */
package com.evrario.uatu2.helper

// 用户标记一个界面的名字
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Uatu2PageName(val name: String = "") {
    companion object {

        fun getUatu2PageName(arr: Array<Annotation>): String {
            arr.forEach {
                if (it is Uatu2PageName) {
                    return it.name
                }
            }
            return ""
        }
    }
}
