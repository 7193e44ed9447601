/*
 * Applies a tag's inline style attribute on top of the parent style when the document enables
 * inline styles. It then passes the resulting style to the wrapped handler.
 */
package com.evrario.lib.nxdesign.dialog.html.list;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.evrario.lib.nxdesign.dialog.htmlspanner.style.Style;
import com.evrario.lib.nxdesign.dialog.html.SpanCollector;
import com.evrario.lib.nxdesign.dialog.html.css.StyleResolver;
import com.evrario.lib.nxdesign.dialog.html.handlers.AttributeHandler;

import org.htmlcleaner.TagNode;

/**
 * Handles in-line styles - aka, TagNode.attributes.style.
 */
public class StyleAttributeHandler extends DelegatingTagHandler {

	public StyleAttributeHandler(AttributeHandler delegate) {
		super(delegate);
	}

	@Override
	public void handleTagNode(TagNode tagNode, SpannableStringBuilder sps, int order, int end, Style parent, SpanCollector collector) {
		Style newStyle = parent;
		String styleAttribute = tagNode.getAttributeByName("style");
		if (getDocument().isInlineStyleEnabled() && styleAttribute != null) {
			newStyle = parseInlineStyle(parent, styleAttribute);
		}
		super.handleTagNode(tagNode, sps, order, end, newStyle, collector);
	}

	/**
	 * Splits the attribute on ';' and each declaration on ':', lowercasing and trimming both
	 * sides. Each property StyleResolver finds is applied to the style built so far, and unknown
	 * ones are skipped. For example "color: Red; font-size:12px" resolves ("color","red") and then
	 * ("font-size","12px").
	 */
	private Style parseInlineStyle(Style parent, String styleAttribute) {
		Style newStyle = parent;
		String[] parts = styleAttribute.split(";");
		for (String part: parts) {
			String[] innerParts = part.split(":");
			if (innerParts.length == 2) {
				StyleResolver.StyleProperty sp = StyleResolver.find(innerParts[0].toLowerCase().trim(), innerParts[1].toLowerCase().trim());
				if (sp != null) {
					newStyle = sp.apply(newStyle, getDocument());
				}
			} else {
				Log.e("StyleAttributeHandler", "Could not parse attribute: " + styleAttribute);
				return parent;
			}
		}
		return newStyle;
	}
}
