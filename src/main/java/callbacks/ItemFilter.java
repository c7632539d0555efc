package callbacks;

import com.lassi.presentation.cameraview.controls.n_2;

import java.util.List;

/**
 * Single-method interface, so a lambda can implement the filter.
 */
public interface ItemFilter {

    /**
     * Filters the given list of items.
     *
     * @param input the list of items
     * @return the filtered list
     */
    List<n_2> filter(List<n_2> input);
}
