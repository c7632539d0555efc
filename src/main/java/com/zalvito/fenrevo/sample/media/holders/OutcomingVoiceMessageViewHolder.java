package com.zalvito.fenrevo.sample.media.holders;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.sample.common.data.model.Message;

/**
 * Row of a voice message sent by the user: a bubble with the message's length. A tap on the
 * bubble plays it (the screen registers that click).
 */
public class OutcomingVoiceMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    private final TextView duration;

    public OutcomingVoiceMessageViewHolder(View itemView) {
        super(itemView);
        duration = (TextView) itemView.findViewById(R.id.duration);
    }

    @Override
    public void onBind(Message message) {
        int seconds = message.getVoice().getDuration();
        duration.setText(itemView.getContext().getString(R.string.voice_message_duration, seconds / 60, seconds % 60));
    }
}
