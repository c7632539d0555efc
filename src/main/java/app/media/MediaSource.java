/*
 * Declares asynchronous media operations: two observers yielding Flows of Resource-wrapped lists
 * (MiItemMedia and MiMedia), two cache-clearing calls that report success as a Resource<Boolean>,
 * and a cache-emptiness check.
 */
package app.media;

import com.lassi.data.media.MiItemMedia;
import com.lassi.data.media.MiMedia;

import java.util.ArrayList;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import common.Resource;
import rd.d_2;

public interface MediaSource {
    @Nullable
    Object observeItemMedia(
            @NotNull d_2<? super Flow<? extends Resource<? extends ArrayList<MiItemMedia>>>> continuation);

    @Nullable
    Object clearItemCache(@NotNull d_2<? super Resource<Boolean>> continuation);

    @Nullable
    Object observeMedia(@NotNull d_2<? super Flow<? extends Resource<? extends ArrayList<MiMedia>>>> continuation);

    /**
     * The result is a plain Boolean, not wrapped in Resource, so it carries no error state.
     */
    @Nullable
    Object isCacheEmpty(@NotNull d_2<? super Boolean> continuation);

    @Nullable
    Object clearMediaCache(@NotNull d_2<? super Resource<Boolean>> continuation);
}
