/*
 * Opens a support chat page in a WebView with JavaScript enabled. The back arrow returns to the
 * Help screen and closes this one. The hardware back key first walks the chat page's history and
 * closes the screen only when none is left.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.Help;

public class ticket extends AppCompatActivity {
    ImageView backImg;
    /* webview */
    WebView miVisorWeb;
    /* url a visitar */
    String url = "https://tawk.to/chat/TAWK_PROPERTY_ID/TAWK_WIDGET_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket);

        backImg = findViewById(R.id.backArrow);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help comes from the usuario package. Finishing here keeps the chat screen off
                // the back stack.
                startActivity(new Intent(ticket.this, Help.class));
                finish();
            }
        });

        miVisorWeb = findViewById(R.id.visorWeb);
        miVisorWeb.getSettings().setJavaScriptEnabled(true);
        miVisorWeb.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same view as miVisorWeb, fetched again by id.
        WebView myWebView = findViewById(R.id.visorWeb);

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            // Back navigates within the web history before closing
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                finish();
            }
            // Consuming the key keeps the default back handling from also running; other keys fall
            // through to the superclass.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

}
