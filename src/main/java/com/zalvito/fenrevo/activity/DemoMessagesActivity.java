package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.sample.common.data.model.Message;

/**
 * Base of the chat screens built on the message list: the list's adapter, which the subclass
 * makes, the avatar loader it is given, and the selection count shown by the delete action.
 */
public abstract class DemoMessagesActivity extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener {

    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
            }
        };
    }

    /**
     * The delete action shows only while messages are selected.
     */
    @Override
    public void onSelectionChanged(int count) {
        View delete = findViewById(R.id.action_delete);
        if (delete != null) {
            delete.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
