package database;

/**
 * A table column known by its SQL name; the contract's column enums implement it.
 */
public interface NamedColumn {

    String getName();
}
