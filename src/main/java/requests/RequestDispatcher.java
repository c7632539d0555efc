package requests;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.data.service.FenreVoRequestService;

/**
 * The app's request manager: runs every request through FenreVoRequestService. One instance
 * serves all screens.
 */
public final class RequestDispatcher extends RequestManager {

    private static RequestDispatcher instance;

    private final Context application;

    private RequestDispatcher(Context context) {
        super(context, FenreVoRequestService.class);
        application = context.getApplicationContext();
    }

    /** The manager of the running application (a new application gets a new one). */
    public static synchronized RequestDispatcher getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new RequestDispatcher(context);
        }
        return instance;
    }
}
