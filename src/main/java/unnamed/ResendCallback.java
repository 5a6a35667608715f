/*
 * Takes the friend from the task and the message id from the pack's TextPack request, so it fits
 * text packs only; any other request fails the cast.
 */
package unnamed;

import ru.seldaren.anonchat.connector.pack.impl.TextPack;

/**
 * Marks a resent message as handed to the connection (status 1).
 */
public final class ResendCallback implements PackCallback {

    public final FriendMessageResendTask task;

    public ResendCallback(FriendMessageResendTask task) {
        this.task = task;
    }

    @Override
    public final void onSent(Pack pack) {
        task.repository.setMessageStatus(task.getFriendUserId(), ((TextPack.Request) pack.request).getPackId(), 1);
    }
}
