/*
 * Called once splitting ends: success starts the upload with part 0; failure sets status 5 and
 * drops the outgoing entry.
 */
package unnamed;

/**
 * Sends the first part once the file is split, or marks the upload failed.
 */
public final class AssembleCallback {

    public final ChatRepository chatRepository;
    public final long userId;
    public final String packId;

    public AssembleCallback(ChatRepository chatRepository, long userId, String packId) {
        this.chatRepository = chatRepository;
        this.userId = userId;
        this.packId = packId;
    }

    public final void onAssembled(boolean success) {
        if (success) {
            // sendFileItem reads part 0 from the outgoing entry for packId, so that entry must
            // exist when success is true.
            chatRepository.sendFileItem(0, userId, packId);
        } else {
            chatRepository.transferManager.setFileStatus(userId, packId, 5);
            chatRepository.itemStorage.removeOutgoing(packId);
        }
    }
}
