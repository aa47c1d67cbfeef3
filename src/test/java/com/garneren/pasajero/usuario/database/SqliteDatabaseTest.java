/*
 * Stores two notices in the passenger's SQLite store and lists them back in insertion order. It
 * then binds the first to NotificacionesAdapter's view holder and clicks its delete button.
 * Finally it checks that only the second notice remains and that the driver's separate store is
 * empty.
 */
package com.garneren.pasajero.usuario.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.garneren.pasajero.usuario.Constans.NotificacionesAdapter;
import com.garneren.pasajero.usuario.Constans.NotificacionesViewHolder;
import com.garneren.pasajero.usuario.Model.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseTest {

    @Test
    public void storesListsAndDeletesNoticesThroughTheAdapterButton() {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set before the adapter inflates its item views.
        context.setTheme(com.garneren.pasajero.R.style.AppTheme);
        SqliteDatabase db = new SqliteDatabase(context);
        db.addNotificacion(new PushNotification("Promo", "Viaje gratis el domingo", "2026-12-18 10:00:00", null));
        db.addNotificacion(new PushNotification("Aviso", "Nueva zona de cobertura", "2026-12-19 11:30:00", null));

        List<PushNotification> stored = db.listNotificaciones();
        assertEquals(2, stored.size());
        assertEquals("Promo", stored.get(0).getTitle());
        assertEquals("Nueva zona de cobertura", stored.get(1).getDescription());
        assertEquals("2026-12-19 11:30:00", stored.get(1).getFecha());

        NotificacionesAdapter adapter = new NotificacionesAdapter(context, stored);
        // A bare FrameLayout is enough as the parent, with view type 0.
        NotificacionesViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Promo", holder.name.getText().toString());
        // The click must delete the row from the database itself, since a fresh listNotificaciones
        // afterwards returns only one notice.
        holder.eliminar.performClick();

        List<PushNotification> left = db.listNotificaciones();
        assertEquals(1, left.size());
        assertEquals("Aviso", left.get(0).getTitle());
        // The driver's store is a separate file and does not see the passenger's notices.
        assertEquals(0, new com.garneren.pasajero.conductor.database.SqliteDatabase(context).listNotificaciones().size());
    }
}
