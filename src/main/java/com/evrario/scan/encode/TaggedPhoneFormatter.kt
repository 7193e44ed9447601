/*
 * Formats a phone number with the platform's number formatter and prefixes it with tags picked by
 * the transform index. The index selects one map from tagGroups. Every non-empty tag set in that
 * map is comma-joined, then a space, then the number.
 */
package com.evrario.scan.encode

import android.telephony.PhoneNumberUtils

class TaggedPhoneFormatter(private val tagGroups: List<Map<String, Set<String>?>>?) : TextTransformer {

    override fun transform(value: CharSequence, index: Int): CharSequence {
        return PhoneNumberUtils.formatNumber(value.toString())
            .appendTags(if (tagGroups != null && tagGroups.size > index) tagGroups[index] else null)
    }

    private fun CharSequence.appendTags(tags: Map<String, Set<String>?>?): CharSequence {
        if (tags.isNullOrEmpty()) return this
        val builder = StringBuilder()
        tags.forEach { (_, groupTags) ->
            if (!groupTags.isNullOrEmpty()) {
                if (builder.isNotEmpty()) builder.append(',')
                groupTags.joinTo(builder, separator = ",")
            }
        }
        // Tag sets {a} and {b} give "a,b " before the number; with no tags the number comes back
        // unprefixed.
        if (builder.isNotEmpty()) builder.append(' ')
        builder.append(this)
        return builder
    }
}
