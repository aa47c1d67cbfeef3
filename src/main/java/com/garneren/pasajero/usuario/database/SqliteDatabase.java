/*
 * An SQLiteOpenHelper over a single table. listNotificaciones returns the rows in ascending _id
 * order, addNotificacion inserts one row and deleteNotificacion removes one by its _id. The
 * database is opened lazily on first use.
 */
package com.garneren.pasajero.usuario.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garneren.pasajero.usuario.Model.PushNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The passenger's store of received announcements, one row per notification, in its own file
 * apart from the driver's "notificaciones".
 */
public class SqliteDatabase extends SQLiteOpenHelper {

  /**
   * Raising this number makes onUpgrade run, and onUpgrade drops every stored notification.
   */
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "notificaciones_usuario";
  private static final String TABLE_NOTIFICACIONES = "notinoti";
  private static final String COLUMN_ID = "_id";
  private static final String COLUMN_NAME = "nombre";
  private static final String COLUMN_CANTIDAD = "cantidad";
  private static final String COLUMN_FECHA = "fecha";
  private static final String COLUMN_IMAGE = "image";

  public SqliteDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // INTEGER PRIMARY KEY makes _id an alias of the rowid, so SQLite assigns it on insert and
    // addNotificacion never sets it.
    db.execSQL("CREATE TABLE " + TABLE_NOTIFICACIONES + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_NAME + " TEXT,"
        + COLUMN_CANTIDAD + " TEXT," + COLUMN_FECHA + " TEXT," + COLUMN_IMAGE + " TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The table is dropped and rebuilt, not migrated, so an upgrade starts with an empty list.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICACIONES);
    onCreate(db);
  }

  //traer todas las notificaciones
  public List<PushNotification> listNotificaciones() {
    List<PushNotification> notificaciones = new ArrayList<>();
    // Ordering by _id returns rows oldest insert first, because rowids grow with each insert.
    Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICACIONES,
        new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_CANTIDAD, COLUMN_FECHA, COLUMN_IMAGE}, null, null, null, null, COLUMN_ID);
    while (cursor.moveToNext()) {
      // The column indexes 0 to 4 follow the projection above; reorder both together.
      notificaciones.add(new PushNotification(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
          cursor.getString(3), cursor.getString(4)));
    }
    cursor.close();
    return notificaciones;
  }

  //agregar notificacion
  public void addNotificacion(PushNotification notificacion) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME, notificacion.getTitle());
    values.put(COLUMN_CANTIDAD, notificacion.getDescription());
    values.put(COLUMN_FECHA, notificacion.getFecha());
    values.put(COLUMN_IMAGE, notificacion.getImage());
    getWritableDatabase().insert(TABLE_NOTIFICACIONES, null, values);
  }

  //eliminar una notificacion por id
  public void deleteNotificacion(int id) {
    // The id is bound as a parameter. An id with no row deletes nothing and raises no error.
    getWritableDatabase().delete(TABLE_NOTIFICACIONES, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
  }
}
