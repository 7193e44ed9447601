/*
 * Copies one picked contact into a Bundle keyed like the contacts insert intent. read first
 * queries the contact row for its id and display name, then walks every data row of that contact
 * id and files each value by its MIME type. Phones and emails fill up to three keys each, in row
 * order; company, postal address, website and note each keep the last row seen. The website goes
 * under URL_KEY, which addressKeys also returns.
 */
package com.evrario.scan.encode

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Intents.Insert

/**
 * Reads a contact picked from the address book into a Bundle keyed like the contacts insert
 * intent, for QrCodeEncoder's address-book codes.
 */
class ContactReader {

    object Keys {
        fun phoneKeys() = arrayOf(Insert.PHONE, Insert.SECONDARY_PHONE, Insert.TERTIARY_PHONE)
        fun emailKeys() = arrayOf(Insert.EMAIL, Insert.SECONDARY_EMAIL, Insert.TERTIARY_EMAIL)
        fun addressKeys() = arrayOf(URL_KEY)
        fun titleKey() = Insert.JOB_TITLE
        fun noteKey() = Insert.NOTES
        /**
         * A key of this class, not of the insert intent.
         */
        const val URL_KEY = "URL_KEY"
    }

    fun read(context: Context, contactUri: Uri): Bundle {
        val bundle = Bundle()
        val resolver = context.contentResolver
        // The projection puts _ID at index 0 and DISPLAY_NAME at 1. A null cursor or a null id
        // ends read with whatever the bundle already holds.
        val id = resolver.query(contactUri, arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME), null, null, null)?.use {
            // use is inline, so this returns from read with an empty bundle and the cursor is
            // still closed.
            if (!it.moveToFirst()) return bundle
            it.getString(1)?.let { name -> bundle.putString(Insert.NAME, name) }
            it.getString(0)
        } ?: return bundle
        // The projection puts MIMETYPE at index 0 and DATA1 at 1, for rows whose CONTACT_ID equals
        // the id found above.
        resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1),
            ContactsContract.Data.CONTACT_ID + "=?", arrayOf(id), null)?.use {
            var phones = 0
            var emails = 0
            while (it.moveToNext()) {
                // A row with a null value is skipped and takes no phone or email slot.
                val value = it.getString(1) ?: continue
                // MIME types not listed here, such as structured names, are ignored.
                when (it.getString(0)) {
                    // With four phone rows, the first three go to PHONE, SECONDARY_PHONE and
                    // TERTIARY_PHONE and the fourth is dropped, because the counter stops at 3.
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> if (phones < 3) bundle.putString(Keys.phoneKeys()[phones++], value)
                    CommonDataKinds.Email.CONTENT_ITEM_TYPE -> if (emails < 3) bundle.putString(Keys.emailKeys()[emails++], value)
                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> bundle.putString(Insert.COMPANY, value)
                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> bundle.putString(Insert.POSTAL, value)
                    CommonDataKinds.Website.CONTENT_ITEM_TYPE -> bundle.putString(Keys.URL_KEY, value)
                    CommonDataKinds.Note.CONTENT_ITEM_TYPE -> bundle.putString(Insert.NOTES, value)
                }
            }
        }
        return bundle
    }
}
