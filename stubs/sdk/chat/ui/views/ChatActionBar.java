// Stand-in for the chat SDK's chat header view (sdk.chat.ui.views.ChatActionBar): a title and a
// subtitle line, built in code.
package sdk.chat.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatActionBar extends LinearLayout {

    public final TextView titleTextView;
    public final TextView subtitleTextView;

    public ChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleTextView = new TextView(context);
        subtitleTextView = new TextView(context);
        addView(titleTextView);
        addView(subtitleTextView);
    }
}
