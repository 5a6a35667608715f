/*
 * Feeds a chat list with one row per message of the current conversation, choosing among four row
 * layouts by whether the message is the user's own and whether it is a file transfer. getView
 * inflates or recycles a row, keeps its child views in a ViewHolder tag, then binds the text or
 * transfer state, the delivery status and the timestamp. File rows also write to or remove the
 * transfer entries kept in messageStore.itemStorage as their state changes. conversation must be
 * set through loadConversation before rows can be bound; until then getCount reports an empty
 * list. Long-pressing a text row leads to MessageOptionsListener, whose copy, edit and delete
 * choices end in editMessage, which changes the local model first and then tells serializer.
 */
package mobi.evtalor.quickchat;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.BaseTextAction;
import mobi.evtalor.quickchat.handler.action.ReceiveFileAction;
import mobi.evtalor.quickchat.handler.action.ReceiveTextAction;
import mobi.evtalor.quickchat.handler.action.SendFileAction;
import mobi.evtalor.quickchat.handler.action.SendTextAction;

import ru.seldaren.android.widget.image.ProgressableImageView;

import unnamed.AcceptFileClickListener;
import unnamed.AppLock;
import unnamed.ChatAction;
import unnamed.ChatRepository;
import unnamed.Conversation;
import unnamed.EditTextSubmitListener;
import unnamed.EmojiFormatter;
import unnamed.FileStorage;
import unnamed.ImageClickListener;
import unnamed.MessageEditedCallback;
import unnamed.MessageLongClickListener;
import unnamed.StoragePermissions;
import unnamed.RejectFileClickListener;
import unnamed.ReportDialog;
import unnamed.Serializer;
import unnamed.MessageStatusHolder;
import unnamed.TimestampFormatter;

public final class MessageAdapter extends BaseAdapter {

    /**
     * The four row kinds; ListView needs every value from getItemViewType to lie between 0 and
     * getViewTypeCount() - 1, so these stay 0 to 3 and getViewTypeCount returns 4.
     */
    private static final int PROGRESS_SEND_VIEW_TYPE = 0;
    private static final int MESSAGE_SEND_VIEW_TYPE = 1;
    private static final int PROGRESS_RECEIVE_VIEW_TYPE = 2;
    private static final int MESSAGE_RECEIVE_VIEW_TYPE = 3;

    public final ChatRepository messageStore;
    public final Serializer serializer;
    public final FileStorage friendManager;
    public final AppLock imageCache;
    public final TimestampFormatter dateFormatter;
    public final LayoutInflater layoutInflater;
    public final Context context;
    /**
     * Style resource ids read from the current theme in the constructor; each is 0 when the theme
     * does not define the attribute.
     */
    public final int textStyle;
    public final int removedStyle;
    /**
     * Age limit in milliseconds for editing a sent message, compared in bindText against
     * System.currentTimeMillis().
     */
    public final int editMaxTime;

    /**
     * Null until loadConversation runs; getCount then reports 0 rows, while getItem and bindText
     * use it without a check.
     */
    public Conversation conversation;
    public MessageListener listener;
    /**
     * When false, getView hides the timestamp view of every row.
     */
    public boolean showTimestamps;

    public MessageAdapter(Context context, ChatRepository messageStore, Serializer serializer,
                          AppLock imageCache, FileStorage friendManager) {
        this.context = context;
        this.messageStore = messageStore;
        this.serializer = serializer;
        this.imageCache = imageCache;
        this.friendManager = friendManager;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormatter = new TimestampFormatter(context);
        editMaxTime = context.getResources().getInteger(R.integer.edit_max_time);
        // Indices into the TypedArray follow the order of this attribute array: index 0 is
        // messageRemoved and index 1 is messageText, so reordering one without the other swaps the
        // two styles.
        TypedArray styles = context.obtainStyledAttributes(
                new int[]{R.attr.messageRemoved, R.attr.messageText});
        removedStyle = styles.getResourceId(0, 0);
        textStyle = styles.getResourceId(1, 0);
        // Returns the TypedArray to the system, so it must not be read after this point.
        styles.recycle();
    }

    /**
     * Only SendTextAction messages are changed; any other type, or an id that is not found, is
     * ignored. Empty text deletes the message instead of editing it. The local model is updated
     * before the change is passed to serializer. conversation must be set before this is
     * called.
     */
    public static void editMessage(MessageAdapter adapter, String messageId, String text) {
        ChatAction model = adapter.conversation.findMessage(messageId);
        if (model instanceof SendTextAction) {
            SendTextAction sendTextAction = (SendTextAction) model;
            if (text.isEmpty()) {
                sendTextAction.delete();
            } else {
                sendTextAction.edit(text);
            }
            adapter.serializer.editMessage(adapter.conversation.friendId, messageId, text,
                    new MessageEditedCallback(adapter));
        }
    }

    @Override
    public int getCount() {
        // Counts the messages map, while getItem indexes messageIds by position, so both
        // collections must stay the same size.
        return conversation != null ? conversation.messages.size() : 0;
    }

    @Override
    public ChatAction getItem(int position) {
        // Position selects an id from the ordered messageIds list, and that id is looked up in
        // messages; e.g. position 2 returns the message whose id is third in messageIds.
        return conversation.messages.get(conversation.messageIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay with its message when the list
        // shifts.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Ownership picks the send or receive side first, then file actions get the progress
        // layout; getView casts every other own message to SendTextAction and every other received
        // one to ReceiveTextAction.
        ChatAction model = getItem(position);
        if (model.isMine()) {
            if (model instanceof SendFileAction) {
                return PROGRESS_SEND_VIEW_TYPE;
            } else {
                return MESSAGE_SEND_VIEW_TYPE;
            }
        } else {
            if (model instanceof ReceiveFileAction) {
                return PROGRESS_RECEIVE_VIEW_TYPE;
            } else {
                return MESSAGE_RECEIVE_VIEW_TYPE;
            }
        }
    }

    /**
     * Replaces conversation even when it is not loaded yet, and returns the loaded flag, read
     * while holding the conversation's own lock.
     */
    public boolean loadConversation(long id) {
        Conversation loadedConversation = messageStore.transferManager.getConversation(id, true);
        conversation = loadedConversation;
        boolean loaded;
        synchronized (loadedConversation) {
            loaded = loadedConversation.loaded;
        }
        return loaded;
    }

    @Override
    public View getView(int position, View originView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view;
        int viewType = getItemViewType(position);
        // A null originView means a new row: the layout for this view type is inflated and its
        // child views are kept in a ViewHolder tag so later binds skip findViewById.
        if (originView == null) {
            holder = new ViewHolder();
            switch (viewType) {
                case PROGRESS_SEND_VIEW_TYPE:
                    view = layoutInflater.inflate(R.layout.progress_send, viewGroup, false);
                    holder.messageLayout = view.findViewById(R.id.message_layout);
                    holder.status = view.findViewById(R.id.status);
                    holder.progress = view.findViewById(R.id.progress);
                    holder.image = view.findViewById(R.id.image);
                    holder.messageStatus = view.findViewById(R.id.message_status);
                    holder.timestamp = view.findViewById(R.id.timestamp);
                    break;
                case MESSAGE_SEND_VIEW_TYPE:
                    view = layoutInflater.inflate(R.layout.message_layout, viewGroup, false);
                    holder.messageLayout = view.findViewById(R.id.message_layout);
                    holder.text = view.findViewById(R.id.text);
                    holder.messageStatus = view.findViewById(R.id.message_status);
                    holder.timestamp = view.findViewById(R.id.timestamp);
                    holder.editImageView = view.findViewById(R.id.edit_image_view);
                    break;
                case PROGRESS_RECEIVE_VIEW_TYPE:
                    view = layoutInflater.inflate(R.layout.progress_receive, viewGroup, false);
                    holder.messageLayout = view.findViewById(R.id.message_layout);
                    holder.status = view.findViewById(R.id.status);
                    holder.progress = view.findViewById(R.id.progress);
                    holder.image = view.findViewById(R.id.image);
                    holder.buttonBar = view.findViewById(R.id.button_bar);
                    holder.timestamp = view.findViewById(R.id.timestamp);
                    break;
                case MESSAGE_RECEIVE_VIEW_TYPE:
                    view = layoutInflater.inflate(R.layout.message_view, viewGroup, false);
                    holder.messageLayout = view.findViewById(R.id.message_layout);
                    holder.text = view.findViewById(R.id.text);
                    holder.timestamp = view.findViewById(R.id.timestamp);
                    holder.editImageView = view.findViewById(R.id.edit_image_view);
                    break;
                default:
                    view = null;
                    break;
            }
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            // ListView only hands back a recycled view of the same view type, so the tag holds a
            // ViewHolder filled for this layout.
            view = originView;
            holder = (ViewHolder) view.getTag();
        }
        // messageId keys the transfer entries, the image cache lookup and the listeners installed
        // below.
        ChatAction model = getItem(position);

        String messageId = model.getMessageId();

        switch (viewType) {
            case PROGRESS_SEND_VIEW_TYPE:
                // Everything is reset first because a recycled row may still show the status,
                // progress or image of another message; each state below turns on only what it
                // needs.
                holder.messageStatus.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);

                SendFileAction sendFileAction = (SendFileAction) model;
                switch (sendFileAction.getMessageState()) {
                    // State 5 shows the send-error text and drops the outgoing transfer entry for
                    // this message.
                    case 5:
                        messageStore.itemStorage.removeOutgoing(messageId);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.error_send);
                        break;
                    case 0:
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.waiting_to_accept);
                        // Copies the file path and part count into the outgoing entry; if
                        // outgoing() or either getter throws, the entry is removed and the row
                        // shows the image-not-found text without its delivery status.
                        try {
                            messageStore.itemStorage.outgoing(messageId)
                                    .path = sendFileAction.getText();
                            messageStore.itemStorage.outgoing(messageId)
                                    .partCount = sendFileAction.getItems();
                        } catch (Exception e) {
                            messageStore.itemStorage.removeOutgoing(messageId);
                            holder.status.setText(R.string.image_not_found);
                            holder.messageStatus.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(sendFileAction.isSending()
                                ? R.string.sending
                                : R.string.preparing_to_send);
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.progress.setMax(sendFileAction.getTotalBlocks());
                        // Shows the zero-based current block as one-based progress; e.g. block 0
                        // of 10 fills 1 of 10, and block 9 fills the whole bar.
                        holder.progress.setProgress(sendFileAction.getCurrentBlock() + 1);
                        break;
                    // States 2 and 4 both remove the outgoing entry; 2 shows the rejected text and
                    // 4 shows the picture through bindImage.
                    case 2:
                        messageStore.itemStorage.removeOutgoing(messageId);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.rejected);
                        break;
                    case 4:
                        messageStore.itemStorage.removeOutgoing(messageId);
                        bindImage(holder.image,
                                holder.status, messageId, sendFileAction.getText());
                        break;
                    default:
                        break;
                }
                // Runs for every state, including after the catch above hid the status view.
                setStatusText(holder.messageStatus, sendFileAction.getMessageStatus());
                break;
            case MESSAGE_SEND_VIEW_TYPE:
                holder.messageStatus.setVisibility(View.VISIBLE);
                bindText(holder.messageLayout,
                        holder.text, holder.editImageView, (SendTextAction) model);
                setStatusText(holder.messageStatus,
                        ((MessageStatusHolder) model).getMessageStatus());
                break;
            case PROGRESS_RECEIVE_VIEW_TYPE:
                // Same reset as the send rows, plus the accept and reject bar, which only state 0
                // shows again.
                holder.status.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.buttonBar.setVisibility(View.GONE);

                ReceiveFileAction receiveFileAction = (ReceiveFileAction) model;
                switch (receiveFileAction.getMessageState()) {
                    case 0: {
                        // Fills the incoming entry's part count and path on every bind while the
                        // offer is pending, so rebinding writes the same values again.
                        messageStore.itemStorage
                                .incoming(messageId).partCount = receiveFileAction.getItems();
                        messageStore.itemStorage
                                .incoming(messageId).path = receiveFileAction.getText();
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.do_you_want_to_accept);
                        LinearLayout buttonBar = holder.buttonBar;
                        TextView statusView = holder.status;
                        long userId = receiveFileAction.getUserId();
                        int items = receiveFileAction.getItems();
                        buttonBar.setVisibility(View.VISIBLE);
                        View acceptButton = buttonBar.findViewById(R.id.accept_receive_file_button);
                        View rejectButton = buttonBar.findViewById(R.id.reject_receive_file_button);
                        // Accepting or rejecting is only possible while the sender is online
                        Friend sender = friendManager.getFriend(userId);
                        boolean senderOnline = sender != null && sender.isOnline();
                        acceptButton.setEnabled(senderOnline);
                        rejectButton.setEnabled(senderOnline);
                        // Each bind installs fresh listeners carrying this row's userId, messageId
                        // and item count, replacing those of any message the recycled row showed
                        // before.
                        acceptButton.setOnClickListener(new AcceptFileClickListener(this,
                                acceptButton, rejectButton, userId, messageId, items, statusView));
                        rejectButton.setOnClickListener(new RejectFileClickListener(this,
                                acceptButton, rejectButton, userId, messageId, statusView));
                        break;
                    }
                    case 1:
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.receiving_file);
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.progress.setMax(receiveFileAction.getTotalBlocks());
                        holder.progress.setProgress(receiveFileAction.getCurrentBlock() + 1);
                        break;
                    // States 3 and 2 remove the incoming entry, while state 5 keeps it and only
                    // shows the receive-error text; note the received picture is state 3 here but
                    // state 4 on the send side.
                    case 3:
                        messageStore.itemStorage.removeIncoming(messageId);
                        bindImage(holder.image,
                                holder.status, messageId, receiveFileAction.getText());
                        break;
                    case 2:
                        messageStore.itemStorage.removeIncoming(messageId);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.rejected);
                        break;
                    case 5:
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.error_receive);
                        break;
                    default:
                        break;
                }
                break;
            case MESSAGE_RECEIVE_VIEW_TYPE:
                // Received text rows have no delivery status view, so only bindText runs for them.
                bindText(holder.messageLayout,
                        holder.text, holder.editImageView, (ReceiveTextAction) model);
        }

        // Showing any received row clears that friend's unread counter; checking for a positive
        // count first means later binds skip the change notification.
        if (viewType == MESSAGE_RECEIVE_VIEW_TYPE ||
                viewType == PROGRESS_RECEIVE_VIEW_TYPE) {
            Friend friend = friendManager.getFriend(model.getUserId());
            if (friend != null && friend.getNumberNewMessages() > 0) {
                friend.clearNumberNewMessages();
                friendManager.notifyFriendsChanged();
            }
        }
        if (showTimestamps) {
            holder.timestamp.setVisibility(View.VISIBLE);
            Long timestamp = model.getTimestamp();
            String timeText;
            if (timestamp != null) {
                // Reuses the formatter's two Calendar objects on each bind instead of allocating
                // new ones, so their values only hold inside this block.
                dateFormatter.time.setTimeInMillis(timestamp);
                dateFormatter.now.setTimeInMillis(System.currentTimeMillis());
                // Same year and same day of the year means today; same year and a day of the year
                // one lower means yesterday.
                boolean today = dateFormatter.now.get(Calendar.YEAR) == dateFormatter.time.get(Calendar.YEAR)
                        && dateFormatter.now.get(Calendar.DAY_OF_YEAR) == dateFormatter.time.get(Calendar.DAY_OF_YEAR);
                boolean yesterday = dateFormatter.now.get(Calendar.YEAR) == dateFormatter.time.get(Calendar.YEAR)
                        && dateFormatter.now.get(Calendar.DAY_OF_YEAR) - 1 == dateFormatter.time.get(Calendar.DAY_OF_YEAR);
                // String concatenation binds tighter than ?:, so today gives the time alone, while
                // other cases give a prefix, either the yesterday text or the date, then a space
                // and the time; e.g. a message from the day before shows the yesterday text
                // followed by its time.
                timeText = today
                        ? dateFormatter.timeFormat.format(dateFormatter.time.getTime())
                        : (yesterday
                        ? dateFormatter.yesterdayText
                        : dateFormatter.dateFormat.format(dateFormatter.time.getTime()))
                        + " " + dateFormatter.timeFormat.format(dateFormatter.time.getTime());
            } else {
                timeText = dateFormatter.noTimeText;
            }
            holder.timestamp.setText(timeText);
        } else {
            holder.timestamp.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps status 0 to 3 to their texts; any other value leaves the view's previous text in place,
     * which on a recycled row is the last message's status.
     */
    public static void setStatusText(TextView messageStatus, int status) {
        switch (status) {
            case 1:
                messageStatus.setText(R.string.send_msg);
                break;
            case 2:
                messageStatus.setText(R.string.sent_msg);
                break;
            case 3:
                messageStatus.setText(R.string.received_msg);
                break;
            case 0:
                messageStatus.setText(R.string.typed_msg);
                break;
        }
    }

    /**
     * Deleted messages show the deleted string in removedStyle; others show emoji-formatted text
     * in textStyle.
     */
    public void bindText(LinearLayout messageLayout,
                         TextView textView, ImageView editImageView, BaseTextAction textAction) {
        int style;
        if (textAction.isDeleted()) {
            textView.setText(R.string.deleted);
            style = removedStyle;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(textAction.getText());
            // Both replacement sets are applied to the same builder, first replacements and then
            // extraReplacements.
            EmojiFormatter.apply(context, builder, EmojiFormatter.replacements.entrySet());
            EmojiFormatter.apply(context, builder, EmojiFormatter.extraReplacements.entrySet());
            textView.setText(builder);
            // Appends a zero-width no-break space character (U+FEFF) after the formatted text.
            textView.append("\ufeff");
            style = textStyle;
        }
        // Applied after setText, switching the whole view between the normal and the removed look.
        textView.setTextAppearance(context, style);

        // When a message is both edited and deleted, the delete icon is the one shown.
        if (textAction.isEdited() || textAction.isDeleted()) {
            editImageView.setVisibility(View.VISIBLE);
            editImageView.setImageResource(textAction.isDeleted()
                    ? R.drawable.ic_delete_grey600_18dp
                    : R.drawable.ic_mode_edit_grey600_18dp
            );
        } else {
            editImageView.setVisibility(View.GONE);
        }

        if (textAction.isDeleted()) {
            // Deleted messages lose the long-click menu.
            messageLayout.setOnLongClickListener(null);
        } else if (context.getResources().getBoolean(R.bool.show_message_context_menu)) {
            Friend friend = friendManager.getFriend(conversation
                    .friendId);
            // Editing needs an own text message, a positive friendId, a known friend whose account
            // and profile are not removed and who is online, and a message younger than
            // editMaxTime; e.g. with editMaxTime 60000 a message sent 30 s ago is editable and one
            // sent 90 s ago is not.
            boolean editable = textAction instanceof SendTextAction &&
                    conversation.friendId > 0 &&
                    friend != null &&
                    !friend.isRemoved() &&
                    !friend.isProfileRemoved() &&
                    friend.isOnline() &&
                    textAction.getTimestamp() != null &&
                    textAction.getTimestamp() > System.currentTimeMillis() - editMaxTime;
            messageLayout.setOnLongClickListener(new MessageLongClickListener(this, editable,
                    textAction.getMessageId(), textAction.getText())
            );
        }
    }

    public void bindImage(ProgressableImageView imageView,
                          TextView textView, String messageId, String file) {
        // Starts in the loading state at the placeholder size; only the not-found branch below
        // shrinks the view back to zero.
        imageView.loading = true;
        imageView.setImageDrawable(null);
        // A recycled row must not open the image of the message it held before.
        imageView.setOnClickListener(null);
        imageView.setMinimumWidth(imageView.loadingWidth);
        imageView.setMinimumHeight(imageView.loadingHeight);
        imageView.setVisibility(View.VISIBLE);

        boolean notFound = false;
        Bitmap bitmap;
        // Only the cache lookup is done while holding imageCache's lock.
        synchronized (imageCache) {
            bitmap = imageCache.cache.get(messageId);
        }
        if (bitmap != null) {
            // A cached entry equal in pixels to missingBitmap counts as not found, the same as no
            // entry at all.
            if (bitmap.sameAs(imageCache.missingBitmap)) {
                notFound = true;
            }
        } else {
            notFound = true;
        }

        if (notFound) {
            imageView.loading = false;
            imageView.setMinimumWidth(0);
            imageView.setMinimumHeight(0);
            textView.setVisibility(View.VISIBLE);
            // Storage permission decides the text: granted shows image-not-found, otherwise the
            // missing-permission text is shown.
            textView.setText(StoragePermissions.isGranted(context)
                    ? R.string.image_not_found
                    : R.string.no_permission_storage
            );
        } else {
            // The status text stays hidden here, as the caller hid it before calling; the picture
            // becomes clickable only when the path is non-empty and the file exists at bind time.
            imageView.setImageBitmap(bitmap);
            if (file != null && !file.isEmpty()) {
                File fileImage = new File(file);
                if (fileImage.exists()) {
                    imageView.setOnClickListener(new ImageClickListener(this, fileImage));
                }
            }
        }
    }

    /**
     * Holds the child views of one row; only the fields its layout has are set, e.g. buttonBar
     * only for received file rows and messageStatus only for sent rows, and the rest stay null.
     */
    public static final class ViewHolder {
        public LinearLayout messageLayout;
        public TextView status;
        public ProgressBar progress;
        public ProgressableImageView image;
        public LinearLayout buttonBar;
        public TextView text;
        public TextView messageStatus;
        public TextView timestamp;
        public ImageView editImageView;
    }

    public interface MessageListener {
    }

    /**
     * The which index must match the order of the options shown in the dialog: 0 copies, 1 edits,
     * 2 deletes, and any other index only dismisses.
     */
    public final class MessageOptionsListener implements
            DialogInterface.OnClickListener {

        public final Context context;
        public final String messageId;
        public final String text;

        public MessageOptionsListener(Context context, String messageId, String text) {
            this.context = context;
            this.messageId = messageId;
            this.text = text;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // getSystemService may return null, in which case nothing is copied.
                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("Text", text));
                    }
                    break;
                case 1:
                    // The edit dialog is prefilled with the current text, and its submit listener
                    // carries messageId back to this adapter.
                    ReportDialog editDialog = new ReportDialog(context, R.string.edit);
                    editDialog.input.setInputType(
                            InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    );
                    editDialog.setText(text);
                    editDialog.listener = new EditTextSubmitListener(MessageAdapter.this, messageId);
                    Dialog internalDialog = editDialog.dialog;
                    // The dialog is shown only when ReportDialog exposes a non-null inner Dialog.
                    if (internalDialog != null) {
                        internalDialog.show();
                    }
                    break;
                case 2:
                    // Deleting goes through editMessage with empty text, so serializer receives
                    // the same edit call with an empty body.
                    editMessage(MessageAdapter.this, messageId, "");
                    break;
                default:
                    break;
            }
            // Runs after every choice, including unknown indexes.
            dialog.dismiss();
        }
    }
}
