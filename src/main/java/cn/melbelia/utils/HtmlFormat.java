package cn.melbelia.utils;

/**
 * Wraps an HTML fragment from the server into a page for a WebView.
 */
public class HtmlFormat {

    /**
     * Images and videos are scaled down to the screen width and tables may not overflow it. A
     * null body gives an empty page.
     */
    public static String getNewContent(String htmltext) {
        return "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>"
                + "body{margin:0;padding:8px;word-wrap:break-word;}"
                + "img,video{max-width:100%;height:auto;}"
                + "table{max-width:100%;}"
                + "</style></head><body>"
                + (htmltext == null ? "" : htmltext)
                + "</body></html>";
    }
}
