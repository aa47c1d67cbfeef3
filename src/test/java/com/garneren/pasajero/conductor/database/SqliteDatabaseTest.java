/*
 * Stores two driver announcements in SqliteDatabase and checks that they list back in insertion
 * order with title, description and date. It then binds the first one into a NotificacionesAdapter
 * row and confirms that the row's delete button removes that record from the database, leaving
 * only the second.
 */
package com.garneren.pasajero.conductor.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;


import com.garneren.pasajero.conductor.Constans.NotificacionesAdapter;
import com.garneren.pasajero.conductor.Constans.NotificacionesViewHolder;
import com.garneren.pasajero.conductor.Model.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseTest {

    @Test
    public void storesListsAndDeletesAnnouncementsThroughTheAdapterButton() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter inflates its row layout from this context, so the app theme is applied
        // before any view is created.
        context.setTheme(com.garneren.pasajero.R.style.AppTheme);
        SqliteDatabase db = new SqliteDatabase(context);
        db.addNotificacion(new PushNotification("Aviso", "Mantenimiento el lunes", "18/12/2026", null));
        db.addNotificacion(new PushNotification("Promo", "Recarga doble", "19/12/2026", null));

        List<PushNotification> stored = db.listNotificaciones();
        assertEquals(2, stored.size());
        assertEquals("Aviso", stored.get(0).getTitle());
        assertEquals("Recarga doble", stored.get(1).getDescription());
        assertEquals("19/12/2026", stored.get(1).getFecha());

        NotificacionesAdapter adapter = new NotificacionesAdapter(context, stored);
        FrameLayout parent = new FrameLayout(context);
        NotificacionesViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Aviso", holder.name.getText().toString());
        holder.eliminar.performClick();

        // A fresh listNotificaciones call holding only Promo shows that the delete reached the
        // database itself, not just the adapter's list.
        List<PushNotification> left = db.listNotificaciones();
        assertEquals(1, left.size());
        assertEquals("Promo", left.get(0).getTitle());
    }
}
