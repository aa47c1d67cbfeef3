package com.garneren.pasajero.conductor.Activities;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.MessageActivity;

/**
 * Driver's chat with the passenger (extras "userid" = passenger uid, "tokensito" = passenger
 * token), the other side of MessageActivity; TripDetail deletes the driver's messages by sender.
 * Each message is pushed to the passenger as "Chat" with the keys its handler reads.
 */
public class MessageActivityc extends MessageActivity {
    {
        layout = R.layout.activity_messagec;
        miUid = R.string.id_conductor;
        miToken = R.string.tokenmio;
        otro = "Pasajero: ";
        titulo = "Chat";
        claveTexto = "message";
        claveUid = "id_co";
        claveToken = "customerco";
    }
}
