/*
 * Marks classes whose data should be uploaded; isNeedUpload reports whether any annotation in a
 * given array is this one.
 */
package com.evrario.uatu2.helper

// 需要被上传的界面， 需要加入这个注解
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Uatu2NetworkUpload {

    companion object {

        fun isNeedUpload(arr: Array<Annotation>): Boolean {
            arr.forEach {
                if (it is Uatu2NetworkUpload) {
                    return true
                }
            }
            return false
        }
    }
}
