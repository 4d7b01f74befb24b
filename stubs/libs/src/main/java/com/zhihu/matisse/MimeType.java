// Replacement for the Matisse library (not served): the picture types a pick may return.
package com.zhihu.matisse;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
