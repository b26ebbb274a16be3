/*
 * Moves one field's value between an entity, a ContentValues and a Cursor. FinalDb makes one per
 * stored field through setField and setColumn. It then calls getColumnType when creating the
 * table, putValue when writing and setValue when reading. Only the types isSupported accepts are
 * handled: float and double as REAL, other numbers and booleans as INTEGER, and strings as TEXT.
 */
package com.ralnelin.jimihua.db.orm;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * One mapped column of an entity: the field it comes from and the column it is stored in.
 * Strings, numbers and booleans are stored (booleans as 0/1).
 */
public class Property {
    private String column;
    private Field field;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
        // Made accessible once here, so get and set work on private fields.
        field.setAccessible(true);
    }

    /**
     * Whether a field of this type can be stored in a column.
     */
    static boolean isSupported(Class<?> type) {
        // Types not in this list, such as byte, char or Date, are skipped by FinalDb and never
        // stored.
        return type == String.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == boolean.class || type == Boolean.class
                || type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    /**
     * SQLite column type for the field.
     */
    public String getColumnType() {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // int, long, short and boolean all land here.
        return "INTEGER";
    }

    public Object getValue(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the entity's value of this property into values under the column name.
     */
    public void putValue(ContentValues values, Object entity) {
        Object value = getValue(entity);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            // For example, true is stored as 1 and false as 0.
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            // A float is widened to double.
            values.put(column, ((Number) value).doubleValue());
        } else {
            // The remaining supported numbers (int, long, short) are stored as long.
            values.put(column, ((Number) value).longValue());
        }
    }

    /**
     * Sets this property of the entity from the cursor's current row.
     */
    public void setValue(Object entity, Cursor cursor) {
        int index = cursor.getColumnIndexOrThrow(column);
        Class<?> type = field.getType();
        Object value;
        if (cursor.isNull(index)) {
            // A primitive cannot hold null, so it keeps the value the constructor gave it.
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any non-zero integer reads as true.
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else {
            // Only double and Double reach this branch, given the types isSupported accepts.
            value = cursor.getDouble(index);
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
