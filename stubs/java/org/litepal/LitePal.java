/** Stand-in for LitePal 2's LitePal entry point: reads assets/litepal.xml, opens the database on Android's SQLite and runs where/deleteAll/update (replacement written for this project). */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.TableMapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {

    private static SQLiteDatabase database;

    /** Reads litepal.xml, opens "<dbname>.db" and creates a table for each mapped class that has none. */
    public static void initialize(Context context) {
        String dbName = null;
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    mappings.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml could not be read", e);
        }
        // The database is opened and the tables are created right here, whereas LitePal's
        // initialize only keeps the context and does this on first database use.
        database = new SQLiteOpenHelper(context, dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // onUpgrade does nothing, and "create table if not exists" leaves existing tables
            // alone, so raising the version adds no new columns here, whereas LitePal alters its
            // tables to match the mapped classes on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (String name : mappings) {
            try {
                database.execSQL(TableMapping.createSql(Class.forName(name)));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("mapped class not found: " + name, e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /** conditions[0] is the WHERE clause with ?, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database.delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return database.update(modelClass.getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)});
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
