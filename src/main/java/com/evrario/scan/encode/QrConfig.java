/*
 * Collects the settings a code is drawn from and draws it. A Builder gathers content or a typed
 * text, a contact uri or bundle, a format, colours, a size, a margin, a logo with its size and an
 * overlay. build wraps that same Builder, and encode hands it, with the Builder's context, to a
 * new QrCodeEncoder and returns the bitmap. Because QrConfig keeps the Builder itself, setters
 * called after build still change what a later encode draws.
 */
package com.evrario.scan.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;

/**
 * What to encode and how: content (or a typed text, contact or location that QrCodeEncoder turns
 * into content), format, colours, size, margin, logo and overlay. encode() draws the code.
 */
public class QrConfig {
    /**
     * Shared with the Builder that built it, not copied.
     */
    private final Builder builder;

    private QrConfig(Builder builder) {
        this.builder = builder;
    }

    /** The code as a bitmap, or null when the content can't be encoded. */
    public Bitmap encode() {
        try {
            // Each call makes a new encoder, so every encode reads the Builder's current values.
            return new QrCodeEncoder(builder, builder.context).generate();
        } catch (WriterException e) {
            // Only WriterException becomes null; any other exception from generate passes to the
            // caller.
            return null;
        }
    }

    /**
     * Setters return void, so calls are made one by one, not chained.
     */
    public static class Builder {
        /**
         * Fixed by the constructor and handed to the encoder on each encode.
         */
        private final Context context;
        private String content;
        private String text;
        private ParsedResultType type;
        private BarcodeFormat format;
        private Uri uri;
        private Bundle bundle;
        private boolean vCard;
        private int foregroundColor;
        private int[] colors;
        private int size;
        /**
         * Margin starts at 1, while size, foreground colour and logo size start at 0 until set.
         */
        private int margin = 1;
        private Bitmap logo;
        private int logoSize;
        private Bitmap overlay;

        public Builder(Context context) {
            this.context = context;
        }

        public QrConfig build() {
            return new QrConfig(this);
        }

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public ParsedResultType getType() { return type; }
        public void setType(ParsedResultType type) { this.type = type; }
        public BarcodeFormat getFormat() { return format; }
        public void setFormat(BarcodeFormat format) { this.format = format; }
        public Uri getUri() { return uri; }
        public void setUri(Uri uri) { this.uri = uri; }
        public Bundle getBundle() { return bundle; }
        public void setBundle(Bundle bundle) { this.bundle = bundle; }
        public boolean isVCard() { return vCard; }
        public void setVCard(boolean vCard) { this.vCard = vCard; }
        public int getForegroundColor() { return foregroundColor; }
        public void setForegroundColor(int color) { this.foregroundColor = color; }
        public int[] getColors() { return colors; }
        /**
         * The array is kept as given, and getColors returns that same array.
         */
        public void setColors(int[] colors) { this.colors = colors; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public int getMargin() { return margin; }
        public void setMargin(int margin) { this.margin = margin; }
        public Bitmap getLogo() { return logo; }
        public int getLogoSize() { return logoSize; }
        /**
         * The logo and its size are set together, so neither is stored alone.
         */
        public void setLogo(Bitmap logo, int logoSize) {
            this.logo = logo;
            this.logoSize = logoSize;
        }
        public Bitmap getOverlay() { return overlay; }
        public void setOverlay(Bitmap overlay) { this.overlay = overlay; }
    }
}
