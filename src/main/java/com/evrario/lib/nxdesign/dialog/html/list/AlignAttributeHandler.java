package com.evrario.lib.nxdesign.dialog.html.list;

import android.text.SpannableStringBuilder;

import com.evrario.lib.nxdesign.dialog.htmlspanner.style.Style;
import com.evrario.lib.nxdesign.dialog.html.SpanCollector;
import com.evrario.lib.nxdesign.dialog.html.handlers.AttributeHandler;

import org.htmlcleaner.TagNode;

/**
 * Attribute Handler that parses the align attribute (if present)
 * and sets the text alignment on the style if left, center or right can be determined.
 */
public class AlignAttributeHandler extends DelegatingTagHandler {

    public AlignAttributeHandler(AttributeHandler delegate) {
        super(delegate);
    }

    @Override
    public void handleTagNode(TagNode tagNode, SpannableStringBuilder sps, int order, int end, Style parent, SpanCollector collector) {
        Style newStyle = parent;
        String align = tagNode.getAttributeByName("align");
        // Matching ignores case. A missing or unrecognised align value keeps the parent style, and
        // the delegate is still called.
        if ("right".equalsIgnoreCase(align)) {
            newStyle = parent.setTextAlignment(Style.TextAlignment.RIGHT);
        } else if ("center".equalsIgnoreCase(align)) {
            newStyle = parent.setTextAlignment(Style.TextAlignment.CENTER);
        } else if ("left".equalsIgnoreCase(align)) {
            newStyle = parent.setTextAlignment(Style.TextAlignment.LEFT);
        }
        super.handleTagNode(tagNode, sps, order, end, newStyle, collector);
    }
}
