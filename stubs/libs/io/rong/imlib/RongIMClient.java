// Stand-in for RongCloud IM (io.rong.imlib.RongIMClient): discussions and the conversation list, kept on the device (in memory).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;

public class RongIMClient {

    /**
     * Only PARAMETER_ERROR exists here; RongCloud's ErrorCode holds many more codes.
     */
    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class CreateDiscussionCallback extends ResultCallback<String> {
    }

    static class Discussion {
        final String name;
        final List<String> members;

        Discussion(String name, List<String> members) {
            this.name = name;
            this.members = members;
        }
    }

    private static final RongIMClient instance = new RongIMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Discussion> discussions = new LinkedHashMap<>();
    // most recent first
    private final List<Conversation> conversations = new ArrayList<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
        if (userIds == null || userIds.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            });
            return;
        }
        // The discussion id is a random UUID made on the device, whereas RongCloud's server
        // assigns it.
        final String id = UUID.randomUUID().toString();
        synchronized (this) {
            discussions.put(id, new Discussion(name, new ArrayList<>(userIds)));
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id);
            }
        });
    }

    /**
     * Lists only conversations passed to rememberConversation, newest first; RongCloud builds its
     * list from the conversations it stores for sent and received messages.
     */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> copy;
        synchronized (this) {
            copy = new ArrayList<>(conversations);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(copy);
            }
        });
    }

    // RongIM calls this when a conversation is opened: it moves to the top of the list; a discussion is listed under its own name
    public synchronized void rememberConversation(Conversation conversation) {
        Discussion discussion = conversation.getConversationType() == Conversation.ConversationType.DISCUSSION
                ? discussions.get(conversation.getTargetId()) : null;
        if (discussion != null) {
            conversation = new Conversation(conversation.getConversationType(), conversation.getTargetId(), discussion.name);
        }
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation c = conversations.get(i);
            if (c.getConversationType() == conversation.getConversationType()
                    && c.getTargetId().equals(conversation.getTargetId())) {
                conversations.remove(i);
            }
        }
        conversations.add(0, conversation);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
