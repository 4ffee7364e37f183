package storage;

/** A record SkiDatabase writes as rows: to its own tables, or with backup set to the *Backup tables. */
public interface BackupRecord {

    ContentRow[] getRows();

    ContentRow[] toRows(boolean backup);
}
