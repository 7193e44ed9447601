/*
 * Turns contact fields into QR code text in two formats, MECARD and vCard 3.0. Each formatter
 * writes a tag per non-empty value, escaping it for its format, and pairs the result with readable
 * multi-line text from the shared helper.
 */
package com.evrario.scan.encode

/**
 * Formats a contact for a QR code: [0] is the encoded text, [1] the readable text, empty when the
 * contact holds nothing.
 */
interface ContactFormatter {
    fun format(names: List<String>, organization: String, addresses: List<String>, phones: List<String>,
               emails: List<String>, urls: List<String>, titles: List<String>, note: String): Array<String>
}

private fun readable(names: List<String>, organization: String, addresses: List<String>, phones: List<String>,
                     emails: List<String>, urls: List<String>, note: String): String {
    val phoneText = TaggedPhoneFormatter(null)
    // Line order is names, organization, addresses, phones, emails, URLs, then note; titles never
    // appear here. Empty phones pass through untransformed and are then dropped by the filter with
    // the other empty lines.
    val lines = names + organization + addresses + phones.mapIndexed { i, p -> if (p.isEmpty()) p else phoneText.transform(p, i).toString() } + emails + urls + note
    return lines.filter { it.isNotEmpty() }.joinToString("\n")
}

/** MECARD:N:..;ORG:..;TEL:..;; with \ ; , : escaped. */
class MeCardFormatter : ContactFormatter {
    /**
     * One regex pass escapes each of \ ; , and : once, so "a;b:c" becomes "a\;b\:c"; newlines
     * become spaces.
     */
    private fun escape(value: String) = value.replace(Regex("([\\\\;,:])"), "\\\\$1").replace('\n', ' ')

    override fun format(names: List<String>, organization: String, addresses: List<String>, phones: List<String>,
                        emails: List<String>, urls: List<String>, titles: List<String>, note: String): Array<String> {
        val out = StringBuilder("MECARD:")
        // Each non-empty value gets its own pair, so two phones give "TEL:x;TEL:y;".
        fun add(tag: String, values: List<String>) = values.filter { it.isNotEmpty() }.forEach { out.append(tag).append(':').append(escape(it)).append(';') }
        add("N", names)
        add("ORG", listOf(organization))
        add("ADR", addresses)
        add("TEL", phones)
        add("EMAIL", emails)
        add("URL", urls)
        add("NOTE", listOf(note))
        // The extra ';' closes the record with ";;". With no values at all the text is "MECARD:;".
        out.append(';')
        return arrayOf(out.toString(), readable(names, organization, addresses, phones, emails, urls, note))
    }
}

/** A vCard 3.0 with \ ; , escaped and newlines as \n. */
class VCardFormatter : ContactFormatter {
    /**
     * The colon is left alone here, and a newline becomes a backslash followed by n, so "a,b" plus
     * a newline and "c" becomes "a\,b\nc" on one line.
     */
    private fun escape(value: String) = value.replace(Regex("([\\\\;,])"), "\\\\$1").replace("\n", "\\n")

    override fun format(names: List<String>, organization: String, addresses: List<String>, phones: List<String>,
                        emails: List<String>, urls: List<String>, titles: List<String>, note: String): Array<String> {
        val out = StringBuilder("BEGIN:VCARD\nVERSION:3.0\n")
        fun add(tag: String, values: List<String>) = values.filter { it.isNotEmpty() }.forEach { out.append(tag).append(':').append(escape(it)).append('\n') }
        add("N", names)
        add("ORG", listOf(organization))
        add("TITLE", titles)
        add("ADR", addresses)
        add("TEL", phones)
        add("EMAIL", emails)
        add("URL", urls)
        add("NOTE", listOf(note))
        // Every property line already ends in a newline; nothing follows END:VCARD.
        out.append("END:VCARD")
        return arrayOf(out.toString(), readable(names, organization, addresses, phones, emails, urls, note))
    }
}
