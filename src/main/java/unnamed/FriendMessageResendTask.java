package unnamed;

import java.util.ArrayList;

import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.SendTextAction;

public final class FriendMessageResendTask implements Runnable {

  public final TransferManager repository;
  public final Serializer connection;
  public final Friend friend;

  public FriendMessageResendTask(TransferManager repository, Serializer connection, Friend friend) {
    this.repository = repository;
    this.connection = connection;
    this.friend = friend;
    CommonUtils.requireNonNull(friend);
  }

  public final long getFriendUserId() {
    return friend.getUserId();
  }

  @Override
  public final void run() {
    DebugUtils.describe(friend);
    Conversation conversation = repository.getConversation(getFriendUserId(), false);
    if (conversation.messages.size() > 0) {
      DebugUtils.describe(friend);
      ArrayList<ChatAction> messages = new ArrayList<>(conversation.messages.values());
      for (ChatAction message : messages) {
        if (message instanceof SendTextAction) {
          // Only own texts are resent here; an own picture keeps its own transfer path.
          int status = ((MessageStatusHolder) message).getMessageStatus();
          String messageId = message.getMessageId();
          // Status 0 resends with a ResendCallback
          // whatever the friend's state; 1 and 2 resend only while the friend is online, without a
          // callback; other statuses are skipped. A null connection sends nothing.
          switch (status) {
            case 1:
            case 2:
              if (friend.isOnline() && connection != null) {
                connection.sendText(getFriendUserId(), messageId, message.getText(), null);
              }
              break;
            case 0:
              if (connection != null) {
                connection.sendText(getFriendUserId(), messageId, message.getText(), new ResendCallback(this));
              }
              break;
          }
        }
      }
    } else {
      DebugUtils.describe(friend);
    }

    DebugUtils.describe(friend);
  }
}
