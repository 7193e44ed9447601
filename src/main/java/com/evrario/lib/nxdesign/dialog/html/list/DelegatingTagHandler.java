/*
 * Wraps another AttributeHandler and forwards document assignment, tag preparation and tag
 * handling to it. Subclasses change the style or add spans, then call super so the tag moves on
 * down the chain of handlers.
 */
package com.evrario.lib.nxdesign.dialog.html.list;

import android.text.SpannableStringBuilder;

import com.evrario.lib.nxdesign.dialog.htmlspanner.style.Style;
import com.evrario.lib.nxdesign.dialog.html.HtmlDocument;
import com.evrario.lib.nxdesign.dialog.html.SpanCollector;
import com.evrario.lib.nxdesign.dialog.html.handlers.AttributeHandler;

import org.htmlcleaner.TagNode;

/**
 * Tag handler that forwards its work to a wrapped handler.
 */
public class DelegatingTagHandler extends AttributeHandler {

	private AttributeHandler delegate;

	public DelegatingTagHandler(AttributeHandler delegate) {
		// This handler's own Style is a fresh default, but getStyle reports the delegate's style
		// instead.
		super(new Style());
		this.delegate = delegate;
	}

	@Override
	public void setDocument(HtmlDocument document) {
		super.setDocument(document);
		// Passes the document down so every handler in the chain sees the same document.
		if (getDelegate() != null) {
			getDelegate().setDocument(document);
		}
	}

	@Override
	public void handleTagNode(TagNode tagNode, SpannableStringBuilder sps, int order, int end, Style parent, SpanCollector collector) {
		// A null delegate ends the chain, and no further handling happens.
		if (delegate != null) {
			delegate.handleTagNode(tagNode, sps, order, end, parent, collector);
		}
	}

	@Override
	public void prepareTag(TagNode tagNode, SpannableStringBuilder sps, SpanCollector collector) {
		if (delegate != null) {
			delegate.prepareTag(tagNode, sps, collector);
		}
	}

	@Override
	public Style getStyle() {
		return delegate.getStyle();
	}

	public AttributeHandler getDelegate() {
		return delegate;
	}
}
