package com.evrovex.ustv.utils.web;

/**
 * Turns an article's HTML fragment into a page sized for the phone.
 */
public class HtmlFormat {

    private static final String HEAD = "<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style>body{word-wrap:break-word;} img{max-width:100%;height:auto;}</style>"
            + "</head><body>";
    private static final String TAIL = "</body></html>";

    /**
     * Wraps the fragment in a UTF-8 page. Image tags are written as exactly &lt;img src="..." with
     * src first, the form HtmlParser matches and replaces.
     */
    public static String getNewContent(String html) {
        if (html == null) {
            html = "";
        }
        String body = html.replaceAll("(?i)<img\\b([^>]*?)\\s+src\\s*=\\s*[\"']([^\"']*)[\"']", "<img src=\"$2\"$1");
        return HEAD + body + TAIL;
    }
}
