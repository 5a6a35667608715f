/*
 * Adds two block counters, a total and a current one, to file actions, with plain getters and
 * setters.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;

public abstract class BaseFileAction extends BaseAction {

    /**
     * Transient, so data() omits both counters. The subclasses' copy() methods do not carry them
     * over, so a copy starts with both at 0.
     */
    public transient int totalBlocks;
    public transient int currentBlock;

    @SuppressWarnings("unused")
    public BaseFileAction() {
    }

    public BaseFileAction(long userId, String messageId) {
        super(userId, messageId);
    }

    public void setCurrentBlock(int currentBlock) {
        this.currentBlock = currentBlock;
    }

    public int getCurrentBlock() {
        return currentBlock;
    }

    public void setTotalBlocks(int totalBlocks) {
        this.totalBlocks = totalBlocks;
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    @Override
    public abstract String getText();

    @Override
    public abstract boolean isMine();

    @Override
    public abstract ChatAction copy();
}
