/*
 * Shows a payment recharge page in a WebView with JavaScript enabled. The back arrow opens Pagos.
 * The hardware back key first steps back through the page history and closes the screen only when
 * no history is left.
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

public class pagoweb extends AppCompatActivity {
    ImageView backImg;
    /* webview */
    WebView miVisorWeb;
    /* url a visitar */
    String url = "https://www.pagos-host.example/pagos/recargas.html";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagomio);

        backImg = findViewById(R.id.backArrow);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it remains beneath Pagos on the back stack.
                startActivity(new Intent(pagoweb.this, Pagos.class));
            }
        });

        miVisorWeb = findViewById(R.id.visorWeb);
        miVisorWeb.getSettings().setJavaScriptEnabled(true);
        miVisorWeb.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Looks up the same WebView that onCreate stored in miVisorWeb.
        WebView myWebView = findViewById(R.id.visorWeb);

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            // Back navigates within the web history before closing
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also run.
            // Other keys go to the superclass.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

}
