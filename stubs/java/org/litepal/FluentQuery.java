/** Stand-in for LitePal 2's FluentQuery: runs the WHERE clause given to LitePal.where and builds the objects (replacement written for this project). */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.TableMapping;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** Rows of the class's table that match; the many-to-one fields are not loaded. */
    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(TableMapping.fromCursor(modelClass, cursor));
            }
        }
        return list;
    }
}
