/** Part of the LitePal 2 stand-in: maps an entity class's fields to its table's columns (replacement written for this project). */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TableMapping {

    /** The class's column fields, superclasses first, up to LitePalSupport; "id" included. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        if (c == null || c == LitePalSupport.class || c == Object.class) {
            return list;
        }
        list.addAll(fields(c.getSuperclass()));
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || f.isSynthetic()) continue;
            if (isForeignKey(f) || (!Modifier.isTransient(m) && sqlType(f.getType()) != null)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static boolean isForeignKey(Field f) {
        return LitePalSupport.class.isAssignableFrom(f.getType());
    }

    static String column(Field f) {
        return isForeignKey(f) ? f.getType().getSimpleName().toLowerCase() + "_id" : f.getName();
    }

    /**
     * Fields of other types, such as Date, char, byte or byte[], get no column here and are
     * neither saved nor loaded, whereas LitePal maps those types too.
     */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "integer";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "real";
        }
        if (t == String.class) {
            return "text";
        }
        return null;
    }

    public static String createSql(Class<?> c) {
        StringBuilder sql = new StringBuilder("create table if not exists " + c.getSimpleName()
                + " (id integer primary key autoincrement");
        for (Field f : fields(c)) {
            if ("id".equals(f.getName())) continue;
            sql.append(", ").append(column(f)).append(' ').append(isForeignKey(f) ? "integer" : sqlType(f.getType()));
        }
        return sql.append(')').toString();
    }

    static ContentValues toValues(LitePalSupport o) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) {
                if ("id".equals(f.getName())) continue;
                Object v = f.get(o);
                if (isForeignKey(f)) {
                    if (v != null && ((LitePalSupport) v).baseObjId > 0) {
                        values.put(column(f), ((LitePalSupport) v).baseObjId);
                    }
                } else if (v == null) {
                    values.putNull(column(f));
                } else if (v instanceof Boolean) {
                    values.put(column(f), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Double || v instanceof Float) {
                        values.put(column(f), ((Number) v).doubleValue());
                    } else {
                        values.put(column(f), ((Number) v).longValue());
                    }
                } else {
                    values.put(column(f), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Records the row id in the bookkeeping field and in a field named "id" when the class has one. */
    static void setId(LitePalSupport o, long id) {
        o.baseObjId = id;
        try {
            for (Field f : fields(o.getClass())) {
                if ("id".equals(f.getName())) {
                    setNumber(o, f, id);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds an object with its no-arg constructor and fills its fields from the cursor's columns. */
    public static <T> T fromCursor(Class<T> c, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            T o = ctor.newInstance();
            for (Field f : fields(c)) {
                if (isForeignKey(f)) continue;
                int i = cursor.getColumnIndex(column(f));
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(o, cursor.getString(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(o, cursor.getLong(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(o, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(o, cursor.getFloat(i));
                } else {
                    setNumber(o, f, cursor.getLong(i));
                }
            }
            if (o instanceof LitePalSupport) {
                ((LitePalSupport) o).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setNumber(Object o, Field f, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(o, (int) v);
        } else if (t == short.class || t == Short.class) {
            f.set(o, (short) v);
        } else if (t == long.class || t == Long.class) {
            f.set(o, v);
        }
    }
}
