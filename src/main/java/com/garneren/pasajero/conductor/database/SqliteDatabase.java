/*
 * Stores received push notifications in one SQLite table whose columns are an integer id plus
 * title, description, date and image, all as text. listNotificaciones reads every row back into
 * PushNotification objects, addNotificacion inserts one row and deleteNotificacion removes one row
 * by id. Any version change drops the table and creates it again, discarding the stored rows.
 */
package com.garneren.pasajero.conductor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garneren.pasajero.conductor.Model.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class SqliteDatabase extends SQLiteOpenHelper {
  // version database
  private static final int DATABASE_VERSION = 5;
  // nombre database
  private static final String DATABASE_NAME = "notificaciones";
  // table name
  private static final String TABLE_NOTIFICACIONES = "notinoti";
  // id de la tabla
  private static final String COLUMN_ID = "_id";
  // titulo de la notificacion
  private static final String COLUMN_NAME = "nombre";
  // descripcion de la notificacion
  private static final String COLUMN_CANTIDAD = "cantidad";
  //fecha
  private static final String COLUMN_FECHA = "fecha";
  //imagen
  private static final String COLUMN_IMAGE = "image";

  public SqliteDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // estructura de la tabla
  @Override
  public void onCreate(SQLiteDatabase db) {
    String CREATE_NOTIFICACIONES_TABLE;
    // The tab acts as ordinary whitespace in SQL; "_id INTEGER PRIMARY KEY" aliases SQLite's
    // rowid, so ids are assigned automatically on insert.
    CREATE_NOTIFICACIONES_TABLE = "CREATE\tTABLE "+TABLE_NOTIFICACIONES+"("+COLUMN_ID+" INTEGER PRIMARY KEY,"+COLUMN_NAME+" TEXT,"+COLUMN_CANTIDAD+" TEXT,"+COLUMN_FECHA+" TEXT,"+COLUMN_IMAGE+" TEXT"+")";
    db.execSQL(CREATE_NOTIFICACIONES_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // An upgrade drops the table with all its rows; raising DATABASE_VERSION therefore erases the
    // notification history.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICACIONES);
    onCreate(db);
  }


  //traer todos los elementos
  public List<PushNotification> listNotificaciones() {
    String sql = "SELECT * FROM "+TABLE_NOTIFICACIONES;
    SQLiteDatabase db = this.getReadableDatabase();
    List<PushNotification> notificaciones = new ArrayList<>();

    Cursor cursor = db.rawQuery(sql, null);
    // On an empty table moveToFirst returns false and the method returns an empty list.
    if (cursor.moveToFirst()) {
      do {
        // Indexes 0 to 4 match the column order of the CREATE statement because the query selects
        // all columns with *.
        int id = Integer.parseInt(cursor.getString(0));
        String nombre = cursor.getString(1);
        String cantidad = cursor.getString(2);
        String fecha = cursor.getString(3);
        String image = cursor.getString(4);
        notificaciones.add(new PushNotification(id,nombre, cantidad, fecha, image));
      } while (cursor.moveToNext());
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
    SQLiteDatabase db = this.getWritableDatabase();
    // _id is left out, so SQLite picks the next rowid for the new row.
    db.insert(TABLE_NOTIFICACIONES, null, values);
  }
  // eliminar una notificacion por id
  public void deleteNotificacion(int id) {
    SQLiteDatabase db = this.getWritableDatabase();
    // An id that matches no row deletes nothing and raises no error.
    db.delete(TABLE_NOTIFICACIONES,COLUMN_ID+"\t= ?", new String[] { String.valueOf(id) });

  }
}
