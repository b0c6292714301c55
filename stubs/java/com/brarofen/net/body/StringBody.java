/* Stand-in for the maker's HTTP client (no registry serves it): a text request body. */
package com.brarofen.net.body;

public class StringBody {
    final String text;
    String contentType = "text/plain";

    public StringBody(String text) {
        this.text = text;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
    }
}
