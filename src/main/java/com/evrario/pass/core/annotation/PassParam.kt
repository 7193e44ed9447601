package com.evrario.pass.core.annotation

/** Where a request field goes: the URL query or the form body. */
enum class EnumParamType { QUERY, FORM }

/** Marks a request-model field as a parameter; an empty name sends the field's own name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PassParam(val paramType: EnumParamType = EnumParamType.FORM, val name: String = "")
