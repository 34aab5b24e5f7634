/** Stand-in for LitePal 2's LitePalSupport: base class of the mapped entities, save() inserts or updates its row (replacement written for this project). */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Row id once saved or loaded, 0 before; transient so Gson leaves it out. */
    transient long baseObjId;

    /** Inserts the object, or updates its row when it was saved or loaded before (nothing is inserted if that row is gone). */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = getClass().getSimpleName();
        ContentValues values = TableMapping.toValues(this);
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        TableMapping.setId(this, id);
        return true;
    }
}
