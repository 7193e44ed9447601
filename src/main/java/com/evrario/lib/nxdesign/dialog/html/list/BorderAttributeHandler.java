/*
 * Adds a BorderSpan over the order to end range whenever the tag carries a border attribute, then
 * hands the tag and the unchanged parent style to the wrapped handler through the delegating base
 * class.
 */
package com.evrario.lib.nxdesign.dialog.html.list;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.evrario.lib.nxdesign.dialog.htmlspanner.spans.BorderSpan;
import com.evrario.lib.nxdesign.dialog.htmlspanner.style.Style;
import com.evrario.lib.nxdesign.dialog.html.SpanCollector;
import com.evrario.lib.nxdesign.dialog.html.handlers.AttributeHandler;

import org.htmlcleaner.TagNode;

/**
 * Attribute Handler that parses the border= attribute (if present) and applies a border span
 * around the appropriate block
 */
public class BorderAttributeHandler extends DelegatingTagHandler {

    public BorderAttributeHandler(AttributeHandler delegate) {
        super(delegate);
    }

    @Override
    public void handleTagNode(TagNode tagNode, SpannableStringBuilder sps, int order, int end, Style parent, SpanCollector collector) {
        String border = tagNode.getAttributeByName("border");
        // Only the presence of the attribute is tested, so border="0" or an empty value still adds
        // a span.
        if (border != null) {
            Log.d("BorderAttributeHandler", "Adding BorderSpan from " + order + " to " + end);
            // The border option is read from the document passed in through setDocument.
            final BorderSpan borderSpan = new BorderSpan(parent, order, end, getDocument().getBorderOption());
            collector.addSpan(borderSpan, order, end);
        }
        super.handleTagNode(tagNode, sps, order, end, parent, collector);
    }
}
