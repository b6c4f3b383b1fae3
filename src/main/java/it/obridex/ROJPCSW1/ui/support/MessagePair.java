/*
 * Immutable holder of a title and a message string resource id. It is created only through of,
 * which takes the title first.
 */
package it.obridex.ROJPCSW1.ui.support;

public class MessagePair{
    final int messageRes;
    final int titleRes;

    private MessagePair(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public static MessagePair of(int titleRes, int messageRes){
        return new MessagePair(titleRes, messageRes);
    }
}
