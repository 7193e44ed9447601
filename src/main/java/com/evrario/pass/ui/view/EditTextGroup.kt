/*
 * Tracks which registered EditTexts hold text, keyed by their tags, and after every text change
 * tells a GroupListener either that all editors are filled or that one was edited. Each editor
 * gets its own watcher, which updates its tag in the shared set and then recounts across all
 * editors. Editors must be added through addEditor, which sets the String tag the recount relies
 * on.
 */
package com.evrario.pass.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EditTextGroup(private val groupTextWatcher: EditTextGroup.GroupListener) {
    private val editors: ArrayList<EditText> = ArrayList()
    /**
     * Because the set is keyed by tag, editors sharing a tag count once: two editors tagged "a"
     * give at most 1 against a count of 2, so the group never reports all filled.
     */
    private val filledTags: HashSet<String> = HashSet()

    private abstract class CountingTextWatcher(private val tagSet: MutableSet<String>, private val editorTag: String) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Updates only this editor's tag, then lets onTextUpdated recount.
        override fun afterTextChanged(s: Editable) {
            if (s.isEmpty()) {
                tagSet.remove(editorTag)
            } else {
                tagSet.add(editorTag)
            }
            onTextUpdated()
        }

        abstract fun onTextUpdated()
    }

    /**
     * This only adds tags; removal is left to the watcher, and this step re-adds a shared tag if
     * another editor with it still has text. Each tag must still be a String, or the cast throws.
     */
    private fun refreshFilledTags() {
        for (editor in editors) {
            if (editor.editableText.isNotEmpty()) {
                filledTags.add(editor.tag as String)
            }
        }
    }

    fun getEditorCount() = editors.size

    fun addEditor(editText: EditText, tag: String) {
        editText.tag = tag
        editText.addTextChangedListener(object : CountingTextWatcher(filledTags, tag) {
            override fun onTextUpdated() {
                refreshFilledTags()
                // The group counts as filled when the number of distinct filled tags reaches the
                // editor count; any other edit reports onChildEdited, since the size is never
                // negative.
                if (filledTags.size >= editors.size) {
                    groupTextWatcher.onChildrenFilled()
                } else if (filledTags.size >= 0) {
                    groupTextWatcher.onChildEdited()
                }
            }
        })
        // Text already present counts at once, but the listener hears nothing until the next
        // change.
        if (editText.editableText.isNotEmpty()) {
            filledTags.add(tag)
        }
        editors.add(editText)
    }

    interface GroupListener {

        fun onChildEdited()

        fun onChildrenFilled()
    }
}
