/*
 * Puts a ListSpan over the text range of any node whose parent is an ol or ul, numbering ordered
 * items by their position, and then hands every node to the delegating base handler so attribute
 * handling still runs.
 */
package com.evrario.lib.nxdesign.dialog.html.list

import android.text.SpannableStringBuilder

import com.evrario.lib.nxdesign.dialog.htmlspanner.spans.ListSpan
import com.evrario.lib.nxdesign.dialog.htmlspanner.style.Style
import com.evrario.lib.nxdesign.dialog.html.SpanCollector
import com.evrario.lib.nxdesign.dialog.html.handlers.AttributeHandler

import org.htmlcleaner.TagNode

class ListTagHandler(handler: AttributeHandler) : DelegatingTagHandler(handler) {

    /**
     * Gives a 1-based position among li siblings. The count starts at 1 and goes up once for each
     * li before the node, while text and other nodes are skipped. The third li under an ol
     * therefore gets 3. The result is -1 when there is no parent or the node is not found.
     */
    private fun findListItemIndex(tagNode: TagNode): Int {
        val parent = tagNode.parent ?: return -1
        var currentDepth = 1

        for (obj in parent.children) {
            if (obj === tagNode) {
                return currentDepth
            }
            if (obj is TagNode && "li" == (obj as TagNode).name) {
                currentDepth++
            }
        }
        return -1
    }

    private fun getParentTagName(tagNode: TagNode): String? {
        return tagNode.parent?.name
    }

    override fun handleTagNode(
        node: TagNode,
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        useStyle: Style,
        spanStack: SpanCollector
    ) {
        when {
            "ol" == getParentTagName(node) -> {
                val listSpan = ListSpan(findListItemIndex(node))
                spanStack.addSpan(listSpan, start, end)
            }
            "ul" == getParentTagName(node) -> {
                val listSpan = ListSpan()
                spanStack.addSpan(listSpan, start, end)
            }
        }
        // This runs after any span is added, including for nodes outside lists.
        super.handleTagNode(node, builder, start, end, useStyle, spanStack)
    }
}
