// Stand-in for RongCloud IM (io.rong.imlib.model.Conversation): one chat, private or discussion.
package io.rong.imlib.model;

public class Conversation {

    /**
     * Only two types here; RongCloud also defines GROUP, CHATROOM and others.
     */
    public enum ConversationType {
        PRIVATE, DISCUSSION
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }
}
