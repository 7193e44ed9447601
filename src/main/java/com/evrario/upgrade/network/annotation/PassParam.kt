package com.evrario.upgrade.network.annotation

/**
 * Marks a request model field as a request parameter of the given type.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PassParam(val paramType: EnumParamType)
