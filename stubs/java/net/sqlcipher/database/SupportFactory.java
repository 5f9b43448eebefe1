/*
 * STAND-IN for SQLCipher's SupportFactory (net.zetetic:android-database-sqlcipher). The real package resolves,
 * but its native library exists only for Android ABIs and cannot load on the JVM (UnsatisfiedLinkError), so
 * this replacement hands the open helper on to the framework's SQLite. The passphrase is kept, not applied:
 * the database file is not encrypted here.
 */
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
