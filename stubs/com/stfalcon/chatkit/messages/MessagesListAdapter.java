// Stand-in for ChatKit's message list adapter (com.stfalcon.chatkit.messages.MessagesListAdapter):
// holds the messages it is given, newest first (index 0 is shown at the bottom by MessagesList).
package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnUserClickListener {
        void onUserClick(IUser user);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private static final int VIEW_TYPE_TEXT_IN = 1;
    private static final int VIEW_TYPE_TEXT_OUT = 2;
    private static final int VIEW_TYPE_CONTENT = 100;

    protected final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private final String senderId;
    private final MessageHolders holders;
    final ImageLoader imageLoader;
    OnUserClickListener userClickListener;
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;

    /** Messages whose user ID is senderId are shown as outgoing; a null imageLoader hides avatars. */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /** Adds a newer message at the bottom. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // No date header row is added here; ChatKit's adapter inserts one whenever the new message
        // starts a new day.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages above the ones shown; the list is taken newest first unless reverse. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(list);
        }
        int start = items.size();
        // No date headers go between these older messages either, where ChatKit would add one at
        // each change of day.
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** Clicks on the view with this id inside any row go to the listener with the row's message. */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    /** Clicks on an incoming message's avatar; null for none. */
    public void setUserClickListener(OnUserClickListener listener) {
        userClickListener = listener;
    }

    /** A long click then selects or unselects a message and reports the selected count. */
    public void enableSelectionMode(SelectionListener listener) {
        selectionListener = listener;
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        return new ArrayList<>(selected);
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = senderId != null && message.getUser() != null && senderId.equals(message.getUser().getId());
        for (int i = 0; i < holders.contentTypes.size(); i++) {
            MessageHolders.ContentType contentType = holders.contentTypes.get(i);
            @SuppressWarnings("unchecked")
            MessageHolders.ContentChecker<MESSAGE> checker = (MessageHolders.ContentChecker<MESSAGE>) contentType.checker;
            if (checker.hasContentFor(message, contentType.type)) {
                return VIEW_TYPE_CONTENT + 2 * i + (outgoing ? 1 : 0);
            }
        }
        return outgoing ? VIEW_TYPE_TEXT_OUT : VIEW_TYPE_TEXT_IN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < VIEW_TYPE_CONTENT) {
            return new MessageHolders.TextMessageViewHolder(parent.getContext(), viewType == VIEW_TYPE_TEXT_OUT, this);
        }
        MessageHolders.ContentType contentType = holders.contentTypes.get((viewType - VIEW_TYPE_CONTENT) / 2);
        boolean outgoing = (viewType - VIEW_TYPE_CONTENT) % 2 == 1;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(outgoing ? contentType.outcomingLayout : contentType.incomingLayout, parent, false);
        Class<?> holderClass = outgoing ? contentType.outcomingHolder : contentType.incomingHolder;
        try {
            return (RecyclerView.ViewHolder) holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        ((MessageHolders.BaseMessageViewHolder<MESSAGE>) holder).onBind(message);
        holder.itemView.setSelected(selected.contains(message));
        for (int i = 0; i < viewClickListeners.size(); i++) {
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            if (view != null) {
                view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
            }
        }
        if (selectionListener != null) {
            // Only long clicks toggle selection in this stub, and plain clicks never do; in
            // ChatKit a long click turns selection mode on, after which plain clicks toggle
            // messages.
            holder.itemView.setOnLongClickListener(v -> {
                if (!selected.remove(message)) {
                    selected.add(message);
                }
                notifyItemChanged(holder.getBindingAdapterPosition());
                selectionListener.onSelectionChanged(selected.size());
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
