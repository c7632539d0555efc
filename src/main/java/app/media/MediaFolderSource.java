/*
 * Declares one asynchronous lookup keyed by folder name, whose result, per the continuation's type
 * argument, is a Flow of Resource-wrapped MiMedia lists.
 */
package app.media;

import com.lassi.data.media.MiMedia;

import java.util.ArrayList;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import common.Resource;
import rd.d_2;

public interface MediaFolderSource {
    @Nullable
    Object observeMediaInFolder(@NotNull String folder,
            @NotNull d_2<? super Flow<? extends Resource<? extends ArrayList<MiMedia>>>> continuation);
}
