/*
 * Runs a one-to-one chat screen on top of a GetSocial activity feed. Typed text is posted as a
 * text activity. A recorded voice clip is muxed with a bundled H.264 track into an MP4 and posted
 * as a video attachment. After each successful post, and after each matching local broadcast,
 * loadMessagesRunnable rebuilds the adapter and re-reads the feed; marker texts in the feed decide
 * whether input and menu items are enabled. The recording buttons share recorder, mediaPlayer and
 * the two file paths, and they are enabled and disabled to force the order record, stop, then play
 * or send. Spoken feedback reads the shared statusMessage field, so each caller sets it before
 * posting speakRunnable.
 */
package com.zalvito.fenrevo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.components.CustomImageButton;
import com.zalvito.fenrevo.util.BlockManager;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zalvito.fenrevo.sample.common.data.model.Message;
import com.zalvito.fenrevo.sample.common.data.model.User;
import com.zalvito.fenrevo.sample.media.holders.IncomingVoiceMessageViewHolder;
import com.zalvito.fenrevo.sample.media.holders.OutcomingVoiceMessageViewHolder;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialException;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.activities.ActivitiesQuery;
import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.ActivityPostContent;
import im.getsocial.sdk.media.MediaAttachment;
import im.getsocial.sdk.pushnotifications.NotificationContent;
import im.getsocial.sdk.pushnotifications.NotificationsSummary;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.h264.H264TrackImpl;

/**
 * The three interfaces let this activity pick the voice bubble layout, open the recording panel
 * from the attachment button, and send typed text.
 */
public class DefaultMessagesActivity extends DemoMessagesActivity
        implements MessageHolders.ContentChecker<Message>, MessageInput.AttachmentsListener,
        MessageInput.InputListener {

    private MessagesList messagesList;
    Animation fadeInAnimation, fadeOutAnimation;
    FenreVoApplication app;
    /**
     * The MediaRecorder's raw AAC output. It is assigned on each record click and then read by
     * playback and by the MP4 mux.
     */
    String audioRecordingPath = null;
    /**
     * Path of the cached H.264 file. It is set inside muxRecordingToMp4 just before that file is
     * used as the video track source.
     */
    String videoPath = null;
    /**
     * Target of the mux and source of the upload. The send handler checks that this file exists
     * before reading it.
     */
    String audioMessagePath = null;
    // button
    ImageButton recordButton, stopButton, playButton, pauseButton ,sendButton, cancelButton;
    ImageButton deleteButton;
    RelativeLayout recordingLayout;
    RelativeLayout mainContainer;
    /**
     * Rebuilt by prepareRecorder, which releases any earlier instance first; onDestroy releases
     * the last one.
     */
    MediaRecorder recorder;
    /**
     * Preview player for the local recording. The play, pause, send and cancel handlers release it
     * and set it to null before a new one is built.
     */
    MediaPlayer mediaPlayer;
    Random randomGenerator;
    public Menu menu;
    public MenuItem purgeMenuItem;
    public MenuItem disableMenuItem;
    public MenuItem enableMenuItem;
    /**
     * Used only to give incoming voice bubbles a displayed duration. nextInt(200) + 30 yields a
     * value from 30 to 229.
     */
    static SecureRandom secureRandom = new SecureRandom();
    public String senderId;
    /**
     * Passed with a11yName to BlockManager when the user confirms block or unblock.
     */
    public String a11yId;
    public String a11yName;
    /**
     * Built in onCreate only when the launching intent carries extras, with a limit of 50 posts
     * per load.
     */
    public ActivitiesQuery activitiesQuery;
    /**
     * Feed that every post, marker and reload targets, read from the "feed_id" extra.
     */
    public String feedId;
    /**
     * Starts as "0" and is replaced by the GetSocial user id when extras are present. The adapter
     * compares message authors with it to pick incoming or outgoing layouts, and notifications
     * carry it as "sender_id".
     */
    public String userId = "0";
    public TextView statusText;
    /**
     * Created in onCreate on the main thread. SDK callbacks and the broadcast receiver post
     * reloads and speech to it, so those run on the UI thread.
     */
    Handler handler;

    @Override
    public boolean hasContentFor(Message message, byte type) {
        return isVoiceContent(message, type);
    }
    /**
     * Starts the screen without extras. In that case onCreate builds no query, loads nothing and
     * registers no broadcast receiver.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, DefaultMessagesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the font, the TextToSpeech engine, the talkBackOn flag
        // and the pendingChatSenders collection used below.
        app = (FenreVoApplication)getApplication();
        setContentView(R.layout.activity_custom_media_messages);
        handler = new Handler();
        this.messagesList = (MessagesList) findViewById(R.id.messagesList);
        MessageInput input = (MessageInput)findViewById(R.id.input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);
        // Feed setup, the initial load and the receiver registration all depend on these extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            feedId = bundle.getString("feed_id");
            senderId = bundle.getString("sender_id");
            a11yId = bundle.getString("a11y_id");
            a11yName = bundle.getString("a11y_name");
            userId = GetSocial.User.getId();
            activitiesQuery = ActivitiesQuery.postsForFeed(feedId)
                    .withLimit(50);
            // Posted instead of called, so the first load starts after onCreate returns. By then
            // the views below have been looked up.
            handler.post(loadMessagesRunnable);
            IntentFilter filter = new IntentFilter();
            // Only broadcasts with this action reach messageReceiver. onDestroy unregisters it
            // through the same LocalBroadcastManager.
            filter.addAction("my.chat.intent");
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
        }

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        recordingLayout = (RelativeLayout) findViewById(R.id.recording_layout);
        // The panel starts hidden with a 600 ms animation duration. onAddAttachments shows it and
        // slides it into view.
        recordingLayout.animate().setDuration(600);
        recordingLayout.setVisibility(View.INVISIBLE);
        statusText = (TextView) findViewById(R.id.recording_status);
        statusText.setTypeface(app.fontGrobold);
        statusText.setText("Waiting...");

        recordButton = (CustomImageButton) findViewById(R.id.button_record);
        stopButton = (CustomImageButton) findViewById(R.id.button_stop);
        playButton = (CustomImageButton) findViewById(R.id.button_play);
        pauseButton = (CustomImageButton) findViewById(R.id.button_pause);
        sendButton = (CustomImageButton) findViewById(R.id.button_send_vm);
        cancelButton = (ImageButton) findViewById(R.id.button_cancel);
        deleteButton = (ImageButton) findViewById(R.id.action_delete);

        // Playback and send stay disabled until a recording has been stopped.
        stopButton.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        sendButton.setEnabled(false);

        fadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        randomGenerator = new Random();

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both WRITE_EXTERNAL_STORAGE and RECORD_AUDIO must be granted, because the
                // recording goes to external storage.
                if (hasRecordPermissions()) {
                    // The file names are fixed, so every recording overwrites the previous raw
                    // audio and MP4 message.
                    audioRecordingPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DWAudioRecording.aac";
                    audioMessagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DWAudioMessage.mp4";
                    // prepareRecorder reads audioRecordingPath, so it must run after the path is
                    // assigned above.
                    prepareRecorder();

                    // Failures are printed and shown; the buttons then keep their current state.
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        statusText.setText("Droid Audio Error");
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        statusText.setText("Droid Audio Error");
                        return;
                    }

                    // While recording, only stop is enabled, so play and send cannot touch a file
                    // that is still being written.
                    recordButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    playButton.setEnabled(false);
                    sendButton.setEnabled(false);
                    // speakRunnable reads statusMessage when it runs, 100 ms later, not when it is
                    // posted.
                    statusMessage = "Recording";
                    handler.postDelayed(speakRunnable, 100);
                    Log.d("GetSocial","recording started");
                    statusText.setText("Recording Started");
                } else {
                    // The click does not resume after the permission result, so the user has to
                    // tap record again once access is granted.
                    requestRecordPermissions();
                }
            }
        });

        // Ends the recording and unlocks play, send and a new record.
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // stop() throws IllegalStateException when the recorder is not recording. The
                    // error is shown, but the buttons below still switch to the finished state.
                    recorder.stop();
                } catch(IllegalStateException e) {
                    statusText.setText("Droid Audio Error");
                }

                pauseButton.setEnabled(false);
                playButton.setEnabled(true);
                recordButton.setEnabled(true);
                stopButton.setEnabled(false);
                sendButton.setEnabled(true);
                Log.d("GetSocial","recording completed");
                statusText.setText("Recording Complete!");
                statusMessage = "Recording Complete";
                handler.postDelayed(speakRunnable, 200);
            }
        });

        // Plays back the raw AAC file through a fresh MediaPlayer. While it plays, only pause is
        // enabled.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stopButton.setEnabled(false);
                recordButton.setEnabled(false);
                pauseButton.setEnabled(true);
                sendButton.setEnabled(false);

                // An earlier player is released first, so repeated play clicks do not keep several
                // native players alive.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();

                try {
                    mediaPlayer.setDataSource(audioRecordingPath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    statusText.setText("Droid File Error");
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    statusText.setText("Droid Audio Error");
                }

                // When playback reaches the end, the button state returns to the same one that
                // stop produces.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopButton.setEnabled(false);
                        recordButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                        playButton.setEnabled(true);
                        sendButton.setEnabled(true);

                    }
                });

                try {
                    mediaPlayer.start();
                    Log.d("GetSocial","recording playing");
                    statusText.setText("Recording Playing");
                } catch (Exception e) {
                    statusText.setText("Droid Error");
                    e.printStackTrace();
                }
            }
        });

        // Ends preview playback and returns the buttons to the stopped-recording state.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stopButton.setEnabled(false);
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                playButton.setEnabled(true);
                sendButton.setEnabled(true);

                if(mediaPlayer != null){
                    // Exceptions from this sequence are only printed. The release and null
                    // assignment after it always run when a player exists.
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.prepare();
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    // Builds a new recorder on the same path. The next record click replaces it
                    // again through its own prepareRecorder call.
                    prepareRecorder();
                }
                Log.d("GetSocial","recording paused");
                statusText.setText("Recording Complete!");
            }
        });

        // Sends the last recording. It disables every button, stops any preview, muxes the MP4,
        // checks that it exists, uploads it and then notifies the other user.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopButton.setEnabled(false);
                recordButton.setEnabled(false);
                pauseButton.setEnabled(false);
                playButton.setEnabled(false);
                sendButton.setEnabled(false);

                if(mediaPlayer != null){
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Log.d("GetSocial","send and close pop up");
                statusText.setText("Sending!");

                // muxRecordingToMp4 deletes audioMessagePath when muxing fails, so the existence
                // check below stops the send in that case.
                prepareVideoAttachment();
                // On this early return, record and play are re-enabled but send is not. The user
                // has to play or record again before retrying.
                if (!new File(audioMessagePath).exists()) {
                    statusText.setText("Droid Audio Error");
                    recordButton.setEnabled(true);
                    playButton.setEnabled(true);
                    return;
                }
                // Create new activity builder with media attachment
                ActivityPostContent content2 = ActivityPostContent.createBuilderWithMediaAttachment(MediaAttachment.video(readFileBytes(audioMessagePath)))
                        .build();

                // The whole MP4 is read into memory by readFileBytes and attached as video bytes.
                // On success the chat reloads and a notification goes to senderId.
                GetSocial.postActivityToFeed(feedId, content2, new Callback<ActivityPost>() {
                    public void onSuccess(ActivityPost postActivity) {
                        Log.i("GetSocial", "Your activity was successfully posted!");
                        handler.post(loadMessagesRunnable);
                        // Single recipient: the other participant of this chat, taken from the
                        // "sender_id" extra.
                        List<String> userIds = Arrays.asList(senderId);

                        // The open_chat_message action carries this user's own id as "sender_id".
                        // That value is the key the receiving side compares against its own
                        // senderId.
                        Action action = Action
                                .builder("open_chat_message")
                                .addActionData("sender_id", userId)
                                .build();

                        GetSocial.User.sendNotification(userIds, NotificationContent
                                .notificationWithText(GetSocial.User.getDisplayName()+" has sent you a message!")
                                .withAction(action), new Callback<NotificationsSummary>() {
                            @Override
                            public void onSuccess(final NotificationsSummary summary) {
                                Log.d("GetSocial","Successfully sent " + summary.getSuccessfullySentCount() + " notifications!");
                            }

                            @Override
                            public void onFailure(final GetSocialException exception) {
                                Log.d("GetSocial","Failed to send notification, error: " + exception.getMessage());
                            }
                        });
                        // Moving the panel's top edge to the container height slides it below the
                        // visible area. Its visibility stays VISIBLE.
                        int yTo = mainContainer.getHeight();
                        recordingLayout.animate().y(yTo);
                        // Assigned before the delayed speakRunnable, which reads it 250 ms later.
                        statusMessage = "Audio message sent!";
                        handler.postDelayed(speakRunnable, 250);
                    }

                    // Record, play and send are re-enabled, so the same files can be sent again
                    // without re-recording.
                    public void onFailure(GetSocialException e) {
                        Log.e("GetSocial", "Failed to post activity, error: " + e.getMessage());
                        statusText.setText("Error sending. Try again.");
                        recordButton.setEnabled(true);
                        playButton.setEnabled(true);
                        sendButton.setEnabled(true);
                        statusMessage = "Error sending audio. Please try again.";
                        handler.postDelayed(speakRunnable, 250);
                    }
                });
            }
        });
        // Closes the panel without sending. The recorder and the files on disk are left as they
        // are, and all buttons stay disabled until onAddAttachments enables record.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopButton.setEnabled(false);
                recordButton.setEnabled(false);
                pauseButton.setEnabled(false);
                playButton.setEnabled(false);
                sendButton.setEnabled(false);


                if(mediaPlayer != null){
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Same off-screen slide as after a successful send.
                int yTo = mainContainer.getHeight();
                recordingLayout.animate().y(yTo);
                Log.d("GetSocial","close pop up");
            }
        });
    }
    /**
     * Each of the three items asks for confirmation, then posts a fixed marker text to the feed.
     * loadMessages later matches these texts case-insensitively, so the strings on both sides must
     * stay identical. Any other item id throws IllegalStateException.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (item.getItemId()) {
            case R.id.action_disable:
                builder.setMessage("Block User")
                        .setTitle("Block this player?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The feed gets the marker first. Blocking through BlockManager happens
                        // only after the post succeeds, so a failed post leaves the player
                        // unblocked.
                        ActivityPostContent content = ActivityPostContent.createBuilderWithText("Chat disabled by player.")
                                .build();
                        GetSocial.postActivityToFeed(feedId, content, new Callback<ActivityPost>() {
                            @Override
                            public void onSuccess(ActivityPost activityPost) {
                                handler.post(loadMessagesRunnable);
                                statusMessage = "user blocked!";
                                handler.postDelayed(speakRunnable, 200);
                                BlockManager.blockPlayer(app,DefaultMessagesActivity.this,a11yId,a11yName);
                            }

                            @Override
                            public void onFailure(GetSocialException e) {
                                Log.e("GetSocial", "Failed to post activity, error: " + e.getMessage());
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create().show();
                break;
            case R.id.action_purge:
                builder.setMessage("Purge Chats")
                        .setTitle("Delete conversation history?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // purge chats
                        ActivityPostContent content = ActivityPostContent.createBuilderWithText("Previous history purged.")
                                .build();
                        // The purge marker hides every post that loadMessages would reach after
                        // it. The other user is notified so that their side reloads too.
                        GetSocial.postActivityToFeed(feedId, content, new Callback<ActivityPost>() {
                            @Override
                            public void onSuccess(ActivityPost activityPost) {
                                handler.post(loadMessagesRunnable);
                                statusMessage = "chats purged!";
                                handler.postDelayed(speakRunnable, 200);
                                // The same notification as after a sent message, so the
                                // recipient's app treats the purge like a new message.
                                List<String> userIds = Arrays.asList(senderId);
                                Action action = Action
                                        .builder("open_chat_message")
                                        .addActionData("sender_id", userId)
                                        .build();
                                GetSocial.User.sendNotification(userIds, NotificationContent
                                        .notificationWithText(GetSocial.User.getDisplayName()+" has sent you a message!")
                                        .withAction(action), new Callback<NotificationsSummary>() {
                                    @Override
                                    public void onSuccess(final NotificationsSummary summary) {
                                        Log.d("GetSocial","Successfully sent " + summary.getSuccessfullySentCount() + " notifications!");
                                    }

                                    @Override
                                    public void onFailure(final GetSocialException exception) {
                                        Log.d("GetSocial","Failed to send notification, error: " + exception.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onFailure(GetSocialException e) {
                                Log.e("GetSocial", "Failed to post activity, error: " + e.getMessage());
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create().show();
                break;
            case R.id.action_enable:
                builder.setMessage("Un Block Player")
                        .setTitle("Un block this player?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After this marker is posted, loadMessages re-enables input and restores
                        // the purge and disable items.
                        ActivityPostContent content = ActivityPostContent.createBuilderWithText("Player has enabled chat.")
                                .build();
                        GetSocial.postActivityToFeed(feedId, content, new Callback<ActivityPost>() {
                            @Override
                            public void onSuccess(ActivityPost activityPost) {
                                handler.post(loadMessagesRunnable);
                                statusMessage = "player unblocked!";
                                handler.postDelayed(speakRunnable, 200);
                                // Unblocking follows a successful post, mirroring the block
                                // branch.
                                BlockManager.unblockPlayer(app,DefaultMessagesActivity.this,a11yId,a11yName);
                            }

                            @Override
                            public void onFailure(GetSocialException e) {
                                Log.e("GetSocial", "Failed to post activity, error: " + e.getMessage());
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create().show();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + item.getItemId());
        }
        return true;
    }

    /**
     * Posts the typed text as a plain text activity. It returns true immediately, before the post
     * completes, whatever the result. A failure is only logged, and the message is not shown until
     * a later reload.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        // Create new activity builder with text
        ActivityPostContent content = ActivityPostContent.createBuilderWithText(input.toString())
                                .build();
                        // Post activity to feed
                        GetSocial.postActivityToFeed(feedId, content, new Callback<ActivityPost>() {
                            // On success it reloads the list, notifies senderId with the
                            // open_chat_message action, and speaks a confirmation.
                            public void onSuccess(ActivityPost postActivity) {
                                Log.i("GetSocial", "Your activity was successfully posted!");
                                handler.post(loadMessagesRunnable);
                                List<String> userIds = Arrays.asList(senderId);

                                Action action = Action
                                        .builder("open_chat_message")
                                        .addActionData("sender_id", userId)
                                        .build();

                                GetSocial.User.sendNotification(userIds, NotificationContent
                                        .notificationWithText(GetSocial.User.getDisplayName()+" has sent you a message!")
                                        .withAction(action), new Callback<NotificationsSummary>() {
                                    @Override
                                    public void onSuccess(final NotificationsSummary summary) {
                                        Log.d("GetSocial","Successfully sent " + summary.getSuccessfullySentCount() + " notifications!");
                                    }

                                    @Override
                                    public void onFailure(final GetSocialException exception) {
                                        Log.d("GetSocial","Failed to send notification, error: " + exception.getMessage());
                                    }
                                });
                                statusMessage = "message sent!";
                                handler.postDelayed(speakRunnable, 200);
                            }

                            public void onFailure(GetSocialException e) {
                                Log.e("GetSocial", "Failed to post activity, error: " + e.getMessage());
                            }
                        });
        return true;
    }

    /**
     * Builds a new adapter and attaches it to messagesList. Because every reload calls this, each
     * load replaces the list's contents instead of appending to them. Content type 1 routes
     * messages that pass isVoiceContent to the voice holders.
     */
    private void initMessageList() {
        //voice message
        MessageHolders holders = new MessageHolders()
                .registerContentType(
                        (byte) 1,
                        IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message,
                        this);

        // Passing userId makes messages whose author id matches it render with the outgoing
        // layout.
        this.messagesAdapter = new MessagesListAdapter<>(this.userId, holders, this.imageLoader);
        // Every bubble click is routed to playVoiceMessage. For a text message getVoice() returns
        // null, and the resulting exception is caught inside the worker thread.
        this.messagesAdapter.registerViewClickListener(R.id.bubble,
                new MessagesListAdapter.OnMessageViewClickListener<Message>() {
                    @Override
                    public void onMessageViewClick(View view, Message message) {
                        playVoiceMessage(view, message);
                    }
                    private void playVoiceMessage(View view, final Message message) {
                        try {
                            final MediaPlayer player = new MediaPlayer();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            // setDataSource, prepare and start run off the UI thread, because
                            // preparing a remote URL blocks until the stream is ready. The player
                            // releases itself on completion or on error.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        player.setDataSource(message.getVoice().getUrl());
                                        player.prepare();
                                        player.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        player.release();
                                    }
                                }
                            });
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        this.messagesList.setAdapter(this.messagesAdapter);
    }
    /**
     * Fetches up to 50 posts with activitiesQuery and walks them in the order the SDK returns
     * them. It stops at the first marker post, which also fixes the state of the input and the
     * menu. The collected messages are added to a fresh adapter. It needs activitiesQuery and the
     * menu items to be set.
     */
    private void loadMessages() {
        //Create an object which has ability to receive messages
        initMessageList();
        ArrayList<Message> messages = new ArrayList();
        // Get the message input
        MessageInput input = (MessageInput)findViewById(R.id.input);
        // Get posted activities from feeds
        GetSocial.getActivities(activitiesQuery, new Callback<List<ActivityPost>>() {
            public void onSuccess(List<ActivityPost> activities) {
                // Handle successful operation

                Log.i("GetSocial", "Successfully retrieved activities list");
                // Ordinary posts set input and menu to the chatting state one after another. A
                // marker reached later overrides that state and ends the walk.
                for (ActivityPost message : activities) {
                    System.out.println("post = " + message.getText());
                    User u = new User(message.getAuthor().getId(), message.getAuthor().getDisplayName(),null,false);
                    Message m;
                    // A post counts as a voice message when it has a video URL and either no text
                    // or the text "Audio". Any other post is shown as text.
                    if (message.getVideoUrl() != null && (message.getText() == null || message.getText().equalsIgnoreCase("Audio"))) {
                        //voice message
                        Log.i("GetSocial", "Audio message = " + message);
                        // createdAt is in seconds. Multiplying by the long 1000L keeps the product
                        // long, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms without
                        // wrapping past the int limit of 2,147,483,647.
                        m = new Message(message.getId(), u, null, new Date(message.getCreatedAt()*1000L));
                        // The voice length shown in the bubble is random, from 30 to 229, not read
                        // from the audio.
                        m.setVoice(new Message.Voice(message.getVideoUrl(), secureRandom.nextInt(200) + 30));
                    } else {
                        m = new Message(message.getId(), u, message.getText(), new Date(message.getCreatedAt()*1000L));
                    }

                    // The purge marker itself is shown, and no post beyond it is read, so older
                    // history drops out of view.
                    if (message.getText() != null && message.getText().equalsIgnoreCase("Previous history purged.")){
                        messages.add(m);
                        break; // end loading conversations
                    } else if (message.getText() != null && message.getText().equalsIgnoreCase("Chat disabled by player.")){
                        // don't continue -chat disabled
                        if (message.getAuthor().getId().equalsIgnoreCase(GetSocial.User.getId())){
                            // logged in user is blocker
                            purgeMenuItem.setVisible(false);
                            disableMenuItem.setVisible(false);
                            enableMenuItem.setVisible(true);
                        } else {
                            // logged in user is blocked
                            purgeMenuItem.setVisible(false);
                            disableMenuItem.setVisible(false);
                            enableMenuItem.setVisible(false);
                        }
                        // A block marker disables text entry, the send button and the attachment
                        // button. The author check above gives the blocker an unblock item and
                        // gives the blocked user no menu actions.
                        input.getButton().setEnabled(false);
                        input.getAttachmentButton().setEnabled(false);
                        input.getInputEditText().setEnabled(false);
                        messages.add(m);
                        break; // end loading conversations
                    } else if (message.getText() != null && message.getText().equalsIgnoreCase("Player has enabled chat.")){
                        // continue chatting; allow new messages
                        messages.add(m);
                        // An unblock marker restores normal chatting and, like the other markers,
                        // ends the walk.
                        purgeMenuItem.setVisible(true);
                        disableMenuItem.setVisible(true);
                        enableMenuItem.setVisible(false);
                        input.getButton().setEnabled(true);
                        input.getAttachmentButton().setEnabled(true);
                        input.getInputEditText().setEnabled(true);
                        break; // end loading conversations
                    } else if (message.getText() != null && message.getText().equalsIgnoreCase("chat_purge")){
                        // chat purge message, end loading conversations
                        break;
                    } else {
                        // A "chat_purge" post ends the walk without being added. Every other post
                        // is shown and keeps chatting enabled.
                        messages.add(m);
                        purgeMenuItem.setVisible(true);
                        disableMenuItem.setVisible(true);
                        enableMenuItem.setVisible(false);
                        input.getButton().setEnabled(true);
                        input.getAttachmentButton().setEnabled(true);
                        input.getInputEditText().setEnabled(true);
                    }
                }
                // Messages are appended in the order collected. The false argument is the
                // adapter's reverse flag, so the list is not reversed.
                messagesAdapter.addToEnd(messages, false);
                // remove reference from array
                app.pendingChatSenders.remove(senderId);
                BlockManager.saveChatState(app, DefaultMessagesActivity.this);
            }
            public void onFailure(GetSocialException e) {
                // Handle failed operation
                Log.e("GetSocial", "Failed to get activities, error: " + e.getMessage());
            }
        });
    }
    /**
     * Wraps loadMessages so SDK callbacks and the broadcast receiver can queue a reload on the
     * main-thread handler.
     */
    final Runnable loadMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };
    /**
     * Shared between all status updates. A later assignment before a delayed speakRunnable runs
     * replaces the text: two status updates 100 ms apart, each posted with a 200 ms delay, both
     * speak the second text.
     */
    String statusMessage;

    /**
     * Speaks only when app.talkBackOn is set. QUEUE_FLUSH drops speech still in progress. API 21
     * and higher use the four-argument speak overload, older releases the three-argument one.
     */
    final Runnable speakRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.talkBackOn)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(statusMessage,TextToSpeech.QUEUE_FLUSH,null,null);
                } else {
                    app.tts.speak(statusMessage,TextToSpeech.QUEUE_FLUSH,null);
                }
        }
    };
    /**
     * Reloads only when the broadcast's "sender_id" extra equals this chat's senderId, ignoring
     * case. Broadcasts for other chats are ignored.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                if (intent.getStringExtra("sender_id").equalsIgnoreCase(senderId)){
                    Log.d("GetSocial","Got message in chat window!");
                    handler.post(loadMessagesRunnable);
                    statusMessage = "new message received!";
                    handler.postDelayed(speakRunnable, 250);
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        // The pending entry is cleared and saved before the receiver is unregistered and the media
        // objects are released.
        app.pendingChatSenders.remove(senderId);
        BlockManager.saveChatState(app, this);
        Log.d("GetSocial","destroy chat window");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    /**
     * Releases any earlier recorder, then configures a new one: mic input, AAC encoding, ADTS
     * output written to audioRecordingPath. AACTrackImpl reads the ADTS framing when it builds the
     * MP4 audio track. The caller must set the path first, and must still call prepare() and
     * start().
     */
    public void prepareRecorder() {
        if (recorder != null) {
            recorder.release();
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioRecordingPath);
    }
    /**
     * True only for content type 1 with a voice whose URL is non-null and non-empty. This is the
     * same type number that initMessageList registers.
     */
    public boolean isVoiceContent(Message message, byte contentType) {
        if (contentType != 1) {
            return false;
        } else {
            return message.getVoice() != null && message.getVoice().getUrl() != null && !message.getVoice().getUrl().isEmpty();
        }
    }
    /**
     * Request code 1 is the value onRequestPermissionsResult checks.
     */
    private void requestRecordPermissions() {
        String[] perms = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        ActivityCompat.requestPermissions(this, perms, 1);
    }
    /**
     * Only the second result is read; in the requested order that is WRITE_EXTERNAL_STORAGE. The
     * result is only logged, so nothing starts recording here.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[1] == 0) {
                Log.d("GetSocial","permission granted");
            } else {
                Log.d("GetSocial","permission denied");
            }
        }
    }
    /**
     * Returns false if either storage write or audio recording is not granted.
     */
    public boolean hasRecordPermissions() {
        int rp = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int rp2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
        if (rp != PackageManager.PERMISSION_GRANTED || rp2 != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Attachment button handler. It shows the recording panel and slides it so its bottom edge
     * meets the container's bottom: with a 1600 px container and a 400 px panel, y becomes 1200.
     * It enables record and moves accessibility focus onto that button.
     */
    @Override
    public void onAddAttachments() {
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayout.animate().setDuration(600);
        // slide the recording controls up to the bottom of the screen
        final int where = mainContainer.getHeight()-recordingLayout.getHeight();
        recordingLayout.animate().y(where);
        recordButton.setEnabled(true);
        statusMessage = "Audio message controls at bottom of screen";
        handler.postDelayed(speakRunnable, 500);
        statusText.setText("Ready");
        recordButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
    /**
     * Allocates an array of File.length() bytes and fills it with one read. If opening fails, the
     * exception is printed and that array is returned unfilled; a missing file gives a zero-length
     * array.
     */
    private static byte[] readFileBytes(String filename) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            File file = new File(filename);
            buffer = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(buffer); // Read file into the byte array
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
    /**
     * The send flow calls this name; the work is done in muxRecordingToMp4.
     */
    private void prepareVideoAttachment() {
        muxRecordingToMp4();
    }
    /**
     * Ignores null. Close failures are printed rather than thrown, so cleanup in finally blocks
     * keeps going.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Copies the bundled test.h264 asset into the cache directory if it is not already there. It
     * then builds a two-track movie from that H.264 stream and the AAC recording and writes it to
     * audioMessagePath, replacing any earlier file.
     */
    private void muxRecordingToMp4() {
        final File mp4file = new File(audioMessagePath);

        // silent video track bundled in assets, copied to the cache once
        File file = new File(getCacheDir()+ "/test.h264");

        if (!file.exists()) {
            // A failed copy is rethrown and ends the send click with an exception, unlike mux
            // failures below, which are caught here.
            try {
                Log.d("GetSocial","no exist - ok");
                // The whole asset is read into one buffer sized by available() and written out in
                // one call.
                InputStream in = getAssets().open("test.h264");
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                FileOutputStream output = new FileOutputStream(file);


                output.write(buffer);


                output.close();
                Log.d("GetSocial","path to video = "+file.getPath());
            } catch(Exception ex){
                throw new RuntimeException(ex);
            }
        } else {
            Log.d("GetSocial","exists!");
        }

        // videoPath is set before the H.264 source below opens it.
        videoPath=file.getPath();

        Log.d("GetSocial","path to video = "+file.getPath());

        FileDataSourceImpl aacSource = null;
        FileDataSourceImpl h264Source = null;
        FileOutputStream fos = null;
        try {
            Log.d("GetSocial","AACTrackImpl - "+audioRecordingPath);
            // Each data source is kept in its own variable so the finally block can close it, even
            // when track parsing throws.
            aacSource = new FileDataSourceImpl(audioRecordingPath);
            AACTrackImpl aacTrack = new AACTrackImpl(aacSource);
            Log.d("GetSocial","H264TrackImpl - "+videoPath);
            h264Source = new FileDataSourceImpl(videoPath);
            H264TrackImpl h264Track = new H264TrackImpl(h264Source);

            Movie movie = new Movie();
            // The video track is added before the audio track; DefaultMp4Builder turns the movie
            // into an MP4 container.
            movie.addTrack(h264Track);
            movie.addTrack(aacTrack);

            Container mp4file2 = new DefaultMp4Builder().build(movie);

            // Opening the FileOutputStream truncates audioMessagePath, and writeContainer then
            // writes the container through its channel.
            fos = new FileOutputStream(new File(audioMessagePath));
            FileChannel fc = fos.getChannel();
            mp4file2.writeContainer(fc);

            fc.close();
        }catch (Exception e){
            // The failure is logged and any output at audioMessagePath is removed, so the send
            // flow stops instead of uploading it.
            Log.d("GetSocial","poop "+e.getLocalizedMessage());
            closeQuietly(fos);
            mp4file.delete();
        } finally {
            // Runs on success and on failure. Closing fos again after the catch block has already
            // closed it has no further effect.
            closeQuietly(fos);
            closeQuietly(h264Source);
            closeQuietly(aacSource);
        }
    }
    /**
     * Keeps the menu and looks up the three items after inflation, so that loadMessages can toggle
     * them once a load completes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        onSelectionChanged(0);
        purgeMenuItem = menu.findItem(R.id.action_purge);
        disableMenuItem = menu.findItem(R.id.action_disable);
        enableMenuItem = menu.findItem(R.id.action_enable);
        return true;
    }
}
