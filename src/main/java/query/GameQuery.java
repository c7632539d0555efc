package query;

import java.util.ArrayList;
import java.util.List;

import database.NamedColumn;

/**
 * Builds the selection, its arguments and the sort order of a provider query over the game
 * table. Values go in as arguments, never into the selection text.
 */
public class GameQuery {

    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();
    private final StringBuilder sortOrder = new StringBuilder();

    /** Adds column = value; a boolean column holds 1 or 0. */
    public GameQuery whereEquals(NamedColumn column, boolean value) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(column.getName()).append(" = ?");
        selectionArgs.add(value ? "1" : "0");
        return this;
    }

    /** Adds a sort column, ascending when asked, else descending. */
    public GameQuery orderBy(NamedColumn column, boolean ascending) {
        if (sortOrder.length() > 0) {
            sortOrder.append(", ");
        }
        sortOrder.append(column.getName()).append(ascending ? " ASC" : " DESC");
        return this;
    }

    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }

    public String getSortOrder() {
        return sortOrder.length() == 0 ? null : sortOrder.toString();
    }
}
