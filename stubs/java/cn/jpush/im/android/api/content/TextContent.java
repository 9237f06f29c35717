// Stand-in for the JMessage SDK text content; see README.
package cn.jpush.im.android.api.content;

/**
 * The text of a message.
 */
public class TextContent {

    private final String text;

    public TextContent(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
