/*
 * Checks that a passenger-side Regateo saved at "Solicitudes/Taxi/u123" reads back, field for
 * field, as the driver-side Regateo class. Every passenger setter fills the object, setValue saves
 * it, and a single-value listener reads it back once the main looper runs. Each passenger getter
 * is then matched by name against the driver object.
 */
package com.garneren.pasajero.usuario.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegateoRoundTripTest {

    @Test
    public void driverReadsThePassengersRequestWithEveryField() throws Exception {
        Regateo pedido = new Regateo();
        pedido.setNombre("Ana Quispe");
        pedido.setDireccion1("Av. Arequipa 1200");
        pedido.setDireccion2("Jr. de la Unión 500");
        pedido.setCoordenadas_inicio(Arrays.asList(-12.0464, -77.0428));
        pedido.setCoordenadas_fin(Arrays.asList(-12.1, -77.03));
        pedido.setTelefono("987654321");
        pedido.setStatus("Pendiente");
        pedido.setConductor("No Asignado");
        pedido.setPrecio("12.50");
        pedido.setNota("Puerta verde");
        pedido.setPago("Yape");
        pedido.setFoto("file:///foto.jpg");
        pedido.setCantviaje(7);
        pedido.setCalificacion("4.8");
        pedido.setDistancia("6mc5ncb4pt");
        pedido.setTipo("Taxi");
        pedido.setVarios("auto moto");
        pedido.setUidUsuario("u123");
        pedido.setFecha("18/12/2026 10:00");
        pedido.setTimestamp(1797588000);
        pedido.setToken("tok-u123");
        // The read is registered right after this write. Only the single looper run below is used
        // to deliver its callback.
        FirebaseDatabase.getInstance().getReference("Solicitudes").child("Taxi").child("u123").setValue(pedido);

        // A one-element array lets the anonymous listener hand the decoded driver object out.
        com.garneren.pasajero.conductor.Model.Regateo[] leido = new com.garneren.pasajero.conductor.Model.Regateo[1];
        FirebaseDatabase.getInstance().getReference("Solicitudes").child("Taxi").child("u123")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Decodes into the driver class, which maps properties by name. A field
                        // that class names differently stays at its default and fails the
                        // comparison below.
                        leido[0] = snapshot.getValue(com.garneren.pasajero.conductor.Model.Regateo.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(leido[0]);
        // Only getters declared on the passenger class are walked. getMethod finds the driver
        // getter of the same name and throws if there is none. The assertNotNull comes first so a
        // field left unset cannot pass as null equals null.
        for (Method getter : Regateo.class.getDeclaredMethods()) {
            if (!getter.getName().startsWith("get")) continue;
            Object escrito = getter.invoke(pedido);
            assertNotNull(getter.getName(), escrito);
            assertEquals(getter.getName(), escrito, leido[0].getClass().getMethod(getter.getName()).invoke(leido[0]));
        }
    }
}
