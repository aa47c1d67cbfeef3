/*
 * Lets a driver pick a date or a date range in a calendar dialog, then lists their trip history
 * entries whose timestamp falls in it. onCreate builds the list layout from the saved sort order,
 * points mRef at the signed-in user's node under "Historial", and opens the calendar. The callback
 * turns the picked dates into start and end seconds in the shared fields inicio and fin, updates
 * the date labels, and calls firebaseSearch. That method queries mRef by timestamp and installs a
 * fresh FirebaseRecyclerAdapter that binds each Historial row through ViewHolder.
 */
package com.garneren.pasajero.conductor.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Constans.ViewHolder;
import com.garneren.pasajero.conductor.Model.Historial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.slybeaver.slycalendarview.SlyCalendarDialog;

public class PostsListActivityc extends AppCompatActivity {

    //recyclerview
    RecyclerView mRecyclerView;

    //layout (Linear) for recyclerview
    LinearLayoutManager mLayoutManager;

    //Sharedprefferences to save settings
    SharedPreferences mSharedPref;

    //FIrebase...
    FirebaseDatabase mFirebaseDatabase;
    DatabaseReference mRef;

    ImageView backImg;

    Dialog dialog;

    TextView txt_fecha, txt_fecha2;

    /**
     * Start and end of the searched span in seconds since the epoch. They are fields because the
     * callback writes them and then hands them to firebaseSearch.
     */
    int inicio, fin;

    /**
     * Receives the dialog's result. With only a first date it searches that one day from the
     * picked time; with both dates it searches from the first date's moment to the second date's
     * moment.
     */
    SlyCalendarDialog.Callback callback = new SlyCalendarDialog.Callback() {
        @Override
        public void onCancelled(){
        }
        @Override
        public void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes) {
            // With no first date nothing is searched and the list keeps its previous contents.
            if (firstDate != null){
                if (secondDate == null){
                    firstDate.set(Calendar.HOUR_OF_DAY, hours);
                    firstDate.set(Calendar.MINUTE, minutes);
                    // Only when a single day is picked, the chosen hour and minute are applied; the
                    // search runs from then to the end of that day, in seconds since the epoch as
                    // the two-day branch below stores them.
                    inicio = (int) (firstDate.getTimeInMillis() / 1000);
                    // The clone keeps firstDate unchanged, because it is still formatted into the
                    // label below. Example: a pick at 08:30 gives inicio at 08:30 of that day and
                    // fin at 23:59:59 of the same day.
                    Calendar finDia = (Calendar) firstDate.clone();
                    finDia.set(Calendar.HOUR_OF_DAY, 23);
                    finDia.set(Calendar.MINUTE, 59);
                    finDia.set(Calendar.SECOND, 59);
                    fin = (int) (finDia.getTimeInMillis() / 1000);

                    // Only one date applies, so the end label is hidden and the start label alone
                    // shows the pick.
                    txt_fecha2.setVisibility(View.GONE);
                    txt_fecha.setText(new SimpleDateFormat(getString(R.string.timeFormat), Locale.getDefault()).format(firstDate.getTime()));
                }else {
                    inicio = (int) (firstDate.getTimeInMillis());
                    txt_fecha.setText(new SimpleDateFormat(getString(R.string.timeFormat), Locale.getDefault()).format(firstDate.getTime()));
                    txt_fecha2.setText(new SimpleDateFormat(getString(R.string.timeFormat), Locale.getDefault()).format(secondDate.getTime()));
                    // Each date is written out with this pattern and parsed back by sdf below. sdf
                    // uses the same default time zone, so the parsed instant matches the original
                    // to the second. The parsed values then replace inicio and fin as whole
                    // seconds.
                    String yourDate = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault()).format(firstDate.getTime());

                    String yourDate2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault()).format(secondDate.getTime());

                    Date enddate;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");

                    try {


                        enddate = sdf.parse(yourDate2);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(enddate);

                        long millisEnd = enddate.getTime();
                        long secondsSinceEpochTwo = millisEnd/1000;
                        int timeStampTwo = (int) secondsSinceEpochTwo;
                        fin = timeStampTwo;
                        Log.d("mario2", String.valueOf(fin));

                        //end date

                        //start date

                        Date startDate;
                        startDate = sdf.parse(yourDate);

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(startDate);

                        long millisStart = startDate.getTime();
                        long secondsSinceEpochOne = millisStart/1000;
                        int timeStampOne = (int) secondsSinceEpochOne;
                        inicio = timeStampOne;
                        Log.d("mario1", String.valueOf(inicio));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // Both branches reach this call, so every pick that has a first date starts a new
                // query.
                firebaseSearch(inicio, fin);
            }
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_posts_list );

        txt_fecha =  findViewById(R.id.txt_fecha);
        txt_fecha2 =  findViewById(R.id.txt_fecha_fin);

        backImg = findViewById(R.id.backArrow);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PostsListActivityc.this, ChoferHome.class));
            }
        });

        // The calendar opens before mRef is assigned below. Its callback, and so firebaseSearch,
        // only runs after the user picks, once onCreate has returned.
        openDialog1();

        mSharedPref = getSharedPreferences("SortSettings", MODE_PRIVATE);
        //load post sort by
        String mSorting = mSharedPref.getString("Sort", "newest"); //where if no settings is save then new is by default

        // The query returns entries in ascending timestamp order, so reversing the layout and
        // stacking from the end puts the latest entry at the top. Any other stored sort value
        // leaves mLayoutManager null when it is set on the list below.
        if (mSorting.equals("newest"))
        {
            mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setReverseLayout(true);
            mLayoutManager.setStackFromEnd(true);

        } else if (mSorting.equals("oldest")){
            mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setReverseLayout(false);
            mLayoutManager.setStackFromEnd(false);
        }

        mRecyclerView = findViewById(R.id.recyclerView);

        //settings layout for RecyclerView...
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // Needs a signed-in user: getCurrentUser() returns null otherwise, and getUid() would then
        // throw.
        mRef = mFirebaseDatabase.getReference("Historial").child(FirebaseAuth.getInstance().getCurrentUser().getUid());



    }



    /**
     * Orders mRef's children by their "timestamp" value and keeps those between the start and
     * fina, both ends inclusive, so stored timestamps must use the same seconds unit. Each call
     * creates a new adapter that replaces the one on the list, so the rows always follow the
     * latest pick.
     */
    private void firebaseSearch(long inicia, long fina){
        Log.d("inicio", String.valueOf(inicio));
        Log.d("fin", String.valueOf(fina));
        Query firebaseSearchQuery = mRef.orderByChild("timestamp").startAt(inicio).endAt(fina);

        FirebaseRecyclerAdapter<Historial, ViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Historial, ViewHolder>(
                Historial.class,
                R.layout.row, //Layout resource
                ViewHolder.class,
                firebaseSearchQuery

        ){
            // Called for each matching entry. It passes the Historial fields to
            // ViewHolder.setDetails together with the application context.
            @Override
            protected void populateViewHolder(ViewHolder viewHolder, Historial model, int position) {

                //Bind Data to views
                viewHolder.setDetails(getApplicationContext(),  model.getFecha(), model.getPasajero(), model.getInicio(),
                        model.getFin(), model.getPrecio(), model.getComision());

            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

                // Both click handlers are empty, so tapping or long-pressing a row does nothing.
                viewHolder.setOnClickListener(new ViewHolder.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                return viewHolder;
            }


        };
        mRecyclerView.setAdapter (firebaseRecyclerAdapter);
    }



    public void openDialog1(){
        dialog = new Dialog(PostsListActivityc.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sly_calendar_view_layout);

        // Shows the calendar with setSingle(false) and sends its result to callback.
        new SlyCalendarDialog()
                .setSingle(false)
                .setCallback(callback)
                .show(getSupportFragmentManager(), "TAG_SLYCALENDAR");
    }
}
