/*
 * Sets up process-wide state when the app starts and then tracks the activity lifecycle. onCreate
 * configures image loading, the image cache, purchases, fonts, accessibility, saved preferences,
 * text-to-speech, notification channels and the chat SDK, and only then publishes the object
 * through getInstance. Settings read from the default shared preferences are copied into public
 * fields, which other code reads directly. Contact lists are rebuilt from the chat SDK whenever it
 * reports a contact change. The lifecycle callbacks count started activities to mark the user
 * online or offline. When TalkBack is active, they also schedule a spoken notice and an automatic
 * close for known full-screen ad activities.
 */
package com.zalvito.fenrevo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.zalvito.fenrevo.activity.CustomChatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import imagecache.AppState;
import imagecache.ImageCacheOptions;

import sdk.chat.app.firebase.ChatSDKFirebase;
import sdk.chat.core.dao.User;
import sdk.chat.core.events.EventType;
import sdk.chat.core.events.NetworkEvent;
import sdk.chat.core.module.ImageMessageModule;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;
import sdk.chat.core.utils.Device;
import sdk.chat.firebase.adapter.module.FirebaseModule;
import sdk.chat.firebase.blocking.FirebaseBlockingModule;
import sdk.chat.firebase.upload.FirebaseUploadModule;
import sdk.chat.ui.ChatSDKUI;
import sdk.chat.ui.module.UIModule;

import app.talnorio.ChatFragmentFactory;

import app.dice.helpers.DiceUtils;
import helpers.NotificationChannels;

import androidx.multidex.MultiDex;

import video.VideoSession;

public class FenreVoApplication extends Application implements
        TextToSpeech.OnInitListener, Application.ActivityLifecycleCallbacks
{
    /**
     * Default shared preferences, assigned in loadPreferences and read again in onActivityResumed.
     * It stays null until onCreate reaches loadPreferences.
     */
    private SharedPreferences prefs;
    /**
     * Counts activities between onActivityStarted and onActivityStopped. A change between 0 and 1
     * marks the app entering the foreground or the background.
     */
    private int                      startedActivities = 0;
    /**
     * Taken from the most recently stopped activity, so a stop and restart caused by rotation or
     * another configuration change is not treated as leaving or entering the foreground.
     */
    private boolean                  changingConfigurations = false;

    // Membership
    public Boolean                   loginPending = false;
    /**
     * Must be positive for onActivityStarted to load medals; otherwise entering the foreground
     * only sets loginPending.
     */
    public int                       notificationId = 0;
    /**
     * Loaded with getLong and a default of 0, so after loadPreferences it is non-null and 0 means
     * no stored account. onActivityStarted skips markOnline when it is 0.
     */
    public Long                      userId = null;
    public String                    username = null;
    public String                    password = null;
    public String                    email = null;
    public String                    country = null;
    public int                       notificationFlags = 0;
    public String                    sessionToken = null;
    public Long                      gold = null;
    public Boolean                   soundOn;
    public Boolean                   notificationSoundOn;
    public Boolean                   autoAdvanceOn;
    public Boolean                   kidModeOn;
    public Boolean                   farkleSplatOn;
    public Boolean                   pigSquealOn;
    public Boolean                   bonusGamesOn;
    public Boolean                   tweetLosersNameOn;
    public Boolean                   voHintsOn;
    public Boolean                   voDiceOn;
    public Boolean                   goldVideoPromptOn;
    public String                    uniqueId;
    public Boolean                   celebrationAnimationOn;
    public AppState                  imageCache;
    public ImageCacheOptions         imageCacheOptions;
    public Typeface                  fontGroboldPro = null;
    public Typeface                  fontGrobold = null;
    public Typeface                  fontScoreboard = null;
    public String                    displayName = null;
    public String                    diceName = null;
    public Boolean                   adFree = false;
    public Boolean                   hintsShown = false;
    public Boolean                   facebookLogin = false;
    public Boolean                   offlineMode = false;
    public Boolean                   vibrationOn = false;
    public Boolean                   onlineMode = false;
    public Boolean                   musicOn = false;
    public Boolean                   debugMode = false;
    public Boolean                   premiumUser = false;
    public Boolean                   rated = false;
    public Boolean                   tutorialDone = false;
    public Boolean                   resumeAfterAd = false;
    public Boolean                   reviewPrompted = false;
    public Boolean                   lastUserSeen = false;

    public Boolean                   adsLoaded = false;
    /**
     * Replaced at startup by selectLanguage with the device language or "en".
     */
    public String                    language = "en";
    public String                    pendingText;
    public int                       retryCount;
    public Boolean                   pendingFlag = false;
    /**
     * Created in onCreate with this object as its OnInitListener, and spoken through by
     * speakAdRunnable.
     */
    public TextToSpeech              tts;
    public AccessibilityManager      accessibilityManager;
    /**
     * True only when the stored TalkBack preference (default true) is on and the system
     * accessibility service is enabled. It is recomputed on every activity resume.
     */
    public Boolean                   talkBackOn = false;
    public long                      lastAdTime = 0;

    public Boolean                   amazonBuild = false;
    public Boolean                   chatEnabled = false;
    public List<User>                friends;
    public List<User>                blocked;
    public List<User>                blocking;
    public List<String>              contactIds;
    public ArrayList<Map<String,Object>> contactMaps = null;
    public ArrayList<String>         friendNames = null;
    public ArrayList<String>         blockedNames = null;
    public ArrayList<String>         pendingFriendRequests = null;
    public ArrayList<String>         blockingNames = null;
    public ArrayList<String>         incomingIds = null;

    /**
     * The most recently resumed ad activity; closeAdRunnable finishes it.
     */
    public Activity                  adActivity;
    public String                    lastError = null;

    public String                    facebookUser = null;
    public Boolean                   blackWidowOwned = false;
    public Boolean                   hideAvatars = false;
    public String                    adsConfig = null;
    public long                      adsStartTime = 0;
    public Boolean                   noAds = false;
    public Boolean                   proVersion = false;
    public Set<String>               pendingChatSenders = new HashSet<>();

    /**
     * Set at the very end of onCreate, so getInstance returns null before that point.
     */
    private static FenreVoApplication instance;
    /**
     * Posted 15 seconds after an ad activity resumes. QUEUE_FLUSH drops anything the engine was
     * still saying before this notice is spoken.
     */
    final Runnable speakAdRunnable = new Runnable() {
        public void run() {
            adSpeechText = "This ad should close automatically. There should also be a close button near the top " +
                           "right of the screen.";
            // The four-argument speak overload, which takes an utterance id, exists only from
            // Lollipop; older devices fall back to the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(adSpeechText, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(adSpeechText, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    };
    /**
     * Posted 31 seconds after an ad activity resumes. It finishes whichever activity adActivity
     * holds when it fires.
     */
    final Runnable closeAdRunnable = new Runnable() {
        public void run() {
            adActivity.finish();
        }
    };
    /**
     * Both handlers are created together in onActivityResumed, so whenever closeHandler is
     * non-null, speechHandler is non-null too.
     */
    Handler speechHandler;
    Handler closeHandler;
    String adSpeechText;


    /**
     * Keeps the device language only if it is one of the five codes checked. For example, "de"
     * stays "de", while "pt" becomes "en".
     */
    private void selectLanguage() {
        language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("fr")) { return; }
        else if (language.equalsIgnoreCase("es")) { return; }
        else if (language.equalsIgnoreCase("ja")) { return; }
        else if (language.equalsIgnoreCase("it")) { return; }
        else if (language.equalsIgnoreCase("de")) { return; }
        else {
            language = "en";
        }
    }

    public FenreVoApplication() {}

    public static FenreVoApplication getInstance() {
        return instance;
    }

    /**
     * Configures the global image loader singleton: thread priority NORM_PRIORITY - 2 (that is,
     * 3), one cached size per image in memory, disk cache file names from an MD5 hash, and
     * first-in first-out loading. The loader accepts init only once per process.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
              .threadPriority(Thread.NORM_PRIORITY - 2)
              .denyCacheImageMultipleSizesInMemory()
              .discCacheFileNameGenerator(new Md5FileNameGenerator())
              .tasksProcessingOrder(QueueProcessingType.FIFO)
              .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs right after the base context is attached, so classes in secondary dex files can
        // load before onCreate on devices without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Builds the image cache in an "images" folder with a maximum fraction of 0.25, then leaves it
     * disabled until other code enables it.
     */
    private void initImageCache() {
        ImageCacheOptions.Builder builder = new ImageCacheOptions.Builder(this, "images");
        builder.setMaxFraction(.25f);
        imageCache = new AppState(this, 200);
        imageCache.init(this, builder);
        imageCache.setEnabled(false);
    }

    /**
     * Copies saved settings into the public fields; a missing key falls back to the default given.
     * For example, the sound and hint toggles default to on, while kid mode and auto-advance
     * default to off. accessibilityManager must already be set, because TalkBack detection calls
     * isEnabled on it.
     */
    private void loadPreferences() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        userId = prefs.getLong("userID", 0);
        username = prefs.getString("username", null);
        password = prefs.getString("password", null);
        email = prefs.getString("email", null);
        facebookUser = prefs.getString("facebookUser", null);
        prefs.getBoolean("isFBLogin", false);
        country = prefs.getString("country", null);
        gold = prefs.getLong("gold", 0);
        adFree = prefs.getBoolean("adFree", false);
        soundOn = prefs.getBoolean("isSoundOn", true);
        notificationSoundOn = prefs.getBoolean("isNotificationSoundOn", true);
        autoAdvanceOn = prefs.getBoolean("isAutoAdvanceOn", false);
        kidModeOn = prefs.getBoolean("isKidModeOn", false);
        farkleSplatOn = prefs.getBoolean("isFarkleSplatOn", true);
        pigSquealOn = prefs.getBoolean("isPigSquealOn", true);
        bonusGamesOn = prefs.getBoolean("isBonusGamesOn", true);
        tweetLosersNameOn = prefs.getBoolean("isTweetLosersNameOn", true);
        voHintsOn = prefs.getBoolean("isVOHintsOn", true);
        voDiceOn = prefs.getBoolean("isVODiceOn", true);
        goldVideoPromptOn = prefs.getBoolean("isGoldVideoPromptOn", true);
        celebrationAnimationOn = prefs.getBoolean("isCelebrationAnimationOn", true);
        int fbFriendsCount = prefs.getInt("fbFriendsCount", 0);

        // TalkBack is only switched on here, and only when both conditions hold. Otherwise
        // talkBackOn keeps its false default until the next resume recomputes it.
        if (prefs.getBoolean("isTalkBackOn", true) && accessibilityManager.isEnabled()) {
            talkBackOn = true;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // A local string copy of the stored id that shadows the field. A stored 0 is replaced by a
        // random value from 0 to 999999, for example "482031", and the result is saved under
        // "user_id".
        String userId = String.valueOf(prefs.getLong("userID", 0));
        if (userId.equalsIgnoreCase("0")) {
            userId = String.valueOf(new Random().nextInt(1000000));
        } else {
            userId = String.valueOf(prefs.getLong("userID", 0));
        }
        // A UUID is generated once and persisted, so uniqueId stays the same across launches until
        // app data is cleared.
        uniqueId = prefs.getString("uniqueID", null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            editor.putString("uniqueID", uniqueId);
        }
        editor.putString("user_id", userId);
        // commit writes synchronously, so both ids are on disk before startup continues.
        editor.commit();
        // Relies on prefs being assigned at the top of this method.
        applyDefaultDice();
    }


    @Override
    public void onCreate() {
        // The order below matters: accessibilityManager must exist before loadPreferences, and
        // talkBackOn must be settled before tts is created so that onInit sees the right value.
        super.onCreate();

        // Create a default set of loading configuration parameters
        initImageLoader(getApplicationContext());

        //Initialize the cache
        initImageCache();

        // Start as empty lists, so code that reads them before any contact event triggers
        // refreshContacts gets empty lists rather than null.
        friends = new ArrayList<>();
        blocked = new ArrayList<>();
        blocking = new ArrayList<>();
        contactIds = new ArrayList<>();

        // Registers this object for the lifecycle callbacks below, which then fire for every
        // activity in the process.
        registerActivityLifecycleCallbacks(this);

        Purchases.configure(
                new PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY")
                        .build())
        ;

        fontGroboldPro = Typeface.createFromAsset(getAssets(), "fonts/Groboldov7.2Pro.ttf");
        fontGrobold = Typeface.createFromAsset(getAssets(), "fonts/GROBOLD.ttf");
        fontScoreboard = Typeface.createFromAsset(getAssets(), "fonts/scoreboard.ttf");
        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        loadPreferences();
        // Text-to-speech initialisation is asynchronous; the engine reports its status later
        // through onInit.
        tts = new TextToSpeech(this, this);

        // A null installer name, such as on a sideloaded install, fails the null check and leaves
        // amazonBuild false.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        selectLanguage();
        if (installer != null && installer.startsWith("com.amazon")) {
            amazonBuild = true;
        }
        // Notification channels exist only from Android O, so earlier versions skip this whole
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("notification_roll_channel", "Roll Dice Note", NotificationManager.IMPORTANCE_HIGH);

            // The high-importance roll channel plays the bundled raw "pop" sound with notification
            // audio attributes.
            Uri defaultSoundUri= Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.pop);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(defaultSoundUri, audioAttributes);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if(manager != null){
                manager.createNotificationChannel(channel);
            }

            NotificationChannel mChannel = new NotificationChannel(
                    "local_channel",
                    "local_channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            mChannel.setDescription("local_channel");
            manager.createNotificationChannel(mChannel);
            NotificationChannels.createChannels(this);
        }

        // Chat setup failures are printed and swallowed, so the rest of startup, including setting
        // instance, still runs.
        try {
            ChatSDKFirebase.quickStartWithPatreon(this, "AAA_CHATPROD", "", !Device.honor(), "developer@mail.example", ImageMessageModule.shared(), UIModule.shared(), FirebaseBlockingModule.shared(), FirebaseUploadModule.shared(), FirebaseModule.shared());

            // Chat events arrive on the main thread. Contact changes are routed to onNetworkEvent
            // and errors to logThrowable.
            ChatSDK.events().sourceOnMain()
                .subscribe(event -> onNetworkEvent(event));
            ChatSDK.events().errorSourceOnMain().subscribe(throwable -> logThrowable(throwable));
            ChatSDK.ui().setChatActivity(CustomChatActivity.class);
            ChatSDKUI.setChatFragmentProvider(new ChatFragmentFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = this;
    }

    /**
     * The language is set only when TalkBack is on, initialisation succeeded, and the default
     * locale is reported as exactly LANG_AVAILABLE. A country or variant match returns a different
     * code, so the engine keeps its default language in that case.
     */
    @Override
    public void onInit(int status) {
        if (talkBackOn) {
            if (status == TextToSpeech.SUCCESS) {
                Locale locale = Locale.getDefault();
                int result = tts.isLanguageAvailable(locale);
                if (result == TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(locale);
                }
            }
        }
    }

    /**
     * Rebuilds the contact lists from the chat SDK by replacing each list object, so code holding
     * an old reference keeps the old snapshot. contactIds receives the "userID" values of blocking
     * users first, then those of blocked users.
     */
    public void refreshContacts() {
        friends = new ArrayList<>();
        blocked = new ArrayList<>();
        blocking = new ArrayList<>();
        contactIds = new ArrayList<>();
        friends.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Friend));
        blocked.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Blocked));
        blocking.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Blocking));
        ArrayList<String> friendIds = new ArrayList<>();
        for (User user : friends) {
            friendIds.add(user.metaStringForKey("userID"));
        }
        ArrayList<String> blockedIds = new ArrayList<>();
        for (User user : blocking) {
            contactIds.add(user.metaStringForKey("userID"));
        }
        for (User user : blocked) {
            contactIds.add(user.metaStringForKey("userID"));
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Friend ids are stored as a set under "FriendArray", so duplicate ids collapse into one
        // entry; apply writes asynchronously.
        Set<String> set = new HashSet<String>(friendIds);
        editor.putStringSet("FriendArray", set);
        editor.apply();

    }

    /**
     * Logs every chat event, but refreshes contacts only when a contact is added, deleted or
     * updated.
     */
    private void onNetworkEvent(NetworkEvent event){
        Logger.debug(event);
        if (event.typeIs(EventType.ContactAdded) || event.typeIs(EventType.ContactDeleted) || event.typeIs(EventType.ContactsUpdated)) {
            refreshContacts();
        }
    }

    private static void logThrowable(Throwable throwable){
        Logger.debug(throwable);
        throwable.printStackTrace();
    }

    /**
     * Maps the stored "default_dice" index to a dice name. For example, 5 gives "ruby", while 0 or
     * any value outside 1 to 24 gives "big_".
     */
    private void applyDefaultDice() {
        switch (prefs.getInt("default_dice", 0)){
            default:
                diceName = "big_";
                break;
            case 1:
                diceName = "wood";
                break;
            case 2:
                diceName = "marble";
                break;
            case 3:
                diceName = "silver";
                break;
            case 4:
                diceName = "gold";
                break;
            case 5:
                diceName = "ruby";
                break;
            case 6:
                diceName = "green";
                break;
            case 7:
                diceName = "blue";
                break;
            case 8:
                diceName = "diamond";
                break;
            case 9:
                diceName = "peace";
                break;
            case 10:
                diceName = "heart";
                break;
            case 11:
                diceName = "bunny";
                break;
            case 12:
                diceName = "skull";
                break;
            case 13:
                diceName = "cat";
                break;
            case 14:
                diceName = "dog";
                break;
            case 15:
                diceName = "beer";
                break;
            case 16:
                diceName = "wine";
                break;
            case 17:
                diceName = "clown";
                break;
            case 18:
                diceName = "whitewidow";
                break;
            case 19:
                diceName = "reddragon";
                break;
            case 20:
                diceName = "blackwidow";
                break;
            case 21:
                diceName = "blackdragon";
                break;
            case 22:
                diceName = "white";
                break;
            case 23:
                diceName = "red";
                break;
            case 24:
                diceName = "black";
                break;
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Recomputes talkBackOn on every resume, so toggling the accessibility service takes effect
     * without a restart. The ad timers below run only while TalkBack is on.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println ("VIDEO: onActivityResumed = " + activity.getLocalClassName());
        if (prefs.getBoolean("isTalkBackOn", true) && accessibilityManager.isEnabled()) {
            talkBackOn = true;
        } else {
            talkBackOn = false;
        }
        if (talkBackOn) {
            if (activity.getLocalClassName().equalsIgnoreCase("com.vungle.warren.ui.VungleActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.vungle.warren.ui.VungleWebViewActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.adcolony.sdk.AdColonyInterstitialActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.unity3d.services.ads.adunit.AdUnitActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.unity3d.services.ads.adunit.AdUnitTransparentActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.tapjoy.TJAdUnitActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.tapjoy.TJContentActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.tapjoy.mraid.view.ActionHandler") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.tapjoy.mraid.view.Browser") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.applovin.adview.AppLovinInterstitialActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.applovin.adview.AppLovinConfirmationActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.duapps.ad.video.VideoFullScreenActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.google.android.gms.ads.AdActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.facebook.ads.AudienceNetworkActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.chartboost.sdk.CBImpressionActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.mopub.mobileads.MraidVideoPlayerActivity") ||
                    activity.getLocalClassName().equalsIgnoreCase("com.mopub.mobileads.RewardedMraidActivity")) {
                adActivity = activity;
                // Cancels callbacks left over from an earlier ad, so only one pair of speech and
                // close timers is pending at a time.
                if (closeHandler != null) {
                    closeHandler.removeCallbacks(closeAdRunnable);
                    speechHandler.removeCallbacks(speakAdRunnable);
                }
                // Handlers created here bind to the main looper, because lifecycle callbacks run
                // on the main thread.
                closeHandler = new Handler();
                closeHandler.postDelayed((closeAdRunnable), 31000);
                speechHandler = new Handler();
                speechHandler.postDelayed((speakAdRunnable), 15000);
            } else if (closeHandler != null) {
                closeHandler.removeCallbacks(closeAdRunnable);
                speechHandler.removeCallbacks(speakAdRunnable);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Rotation example: the stop sets changingConfigurations to true and drops the count to 0, and
     * the following start raises it back to 1. Both steps skip the online and offline work,
     * because the flag is still true.
     */
    public void onActivityStarted(Activity activity) {
        ++startedActivities;
        if (startedActivities == 1 && !changingConfigurations) {
            // The app has entered the foreground
            if (userId != null) {
                // Mark user as online
                if (userId != 0)
                    DiceUtils.markOnline(userId.toString());
                if (notificationId > 0) {
                    DiceUtils.loadMedals(activity, notificationId, notificationFlags);
                } else {
                    loginPending = true;
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Recorded before the decrement, so both this check and the next onActivityStarted can
        // tell that a configuration change caused the stop.
        changingConfigurations = activity.isChangingConfigurations();
        --startedActivities;
        // When the last activity stops for real, the user is marked offline, a VideoSession is
        // constructed, and "vidMsg" is reset to "NO" with a synchronous commit.
        if (startedActivities == 0 && !changingConfigurations) {
            // The app has entered the background
            // Mark user as offline
            DiceUtils.setOffline(userId.toString());
            new VideoSession();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("vidMsg", "NO");
            editor.commit();
        }
    }
}
