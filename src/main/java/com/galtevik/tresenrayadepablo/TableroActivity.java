/*
 * Runs one two-player tic-tac-toe game between the signed-in user and an opponent whose uid and
 * email arrive in the launching Intent, kept in step through Firebase Realtime Database. Each pair
 * has two mirrored copies of the board, under Tableros/local/opponent and Tableros/opponent/local,
 * and of the scores under Puntuaciones. Moves, new boards and score changes are written to both
 * copies, while this screen listens only to its own. The board is a ten-element list: index 0
 * holds the uid of the player to move, and indexes 1 to 9 hold the display name in each cell or a
 * single space when empty. A cell click writes the move and hands over the turn; the board
 * listener then redraws, colors the player to move, looks for a completed line and lets
 * reiniciarPartida announce the winner, add a point and lock the board.
 */
package com.galtevik.tresenrayadepablo;

import static com.galtevik.tresenrayadepablo.MainActivity.user;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Screen for one match; the opponent is fixed for its lifetime by the "uid" and "email" extras of
 * its Intent.
 */
public class TableroActivity extends AppCompatActivity {

    /**
     * Cell bt_RC shows list index 3*R+C+1, so bt_00 is index 1, bt_12 is 3+2+1 = 6 and bt_22 is 9.
     * reinicio starts a new game for both players; reinicioColores only unlocks and recolors this
     * screen.
     */
    Button bt_00, bt_01, bt_02, bt_10, bt_11, bt_12, bt_20, bt_21, bt_22, reinicio,reinicioColores;
    TextView txtUsuarioLocal,txUsuarioElegido;
    TextView txtGanador,putuacionUsuarioLocal,putuacionUsuarioElegido;

    /**
     * Rebuilt from scratch on every change to the score node, with one entry per readable player
     * child.
     */
    ArrayList<Puntuaciones> listaPuntos = new ArrayList<Puntuaciones>();

    /**
     * Only mRootTablero and mRootPuntu carry listeners; the other references are built again just
     * before each write that uses them.
     */
    DatabaseReference mRootTablero, miDatabaseReference,miDatabaseReference2,mRootPuntu,mRootPuntu1,mRootPuntu2,mRootTurno,mRootTurno2,mRootAux1,mRootAux2;
    ValueEventListener escuchaPuntos, escuchaTablero;
    boolean enTurno;
    /**
     * uid and email belong to the opponent, not to the signed-in user, who is read from
     * MainActivity.user.
     */
    String nombre, uid, email;

    /**
     * True from onStop until the screen starts or restarts. The board listener reads it to decide
     * whether a turn arriving now deserves a notification.
     */
    private boolean segundoPlano = false;
    /**
     * Allows one point per win. Only a local move arms it, so opening a board that already holds
     * the local player's line adds no point.
     */
    private boolean sumado = false;

    /**
     * The last board read from or written to the database. It stays null until the first snapshot
     * arrives, which is why every click handler tests it first.
     */
    private ArrayList<String> lista;
    private ArrayList<String> listaAuxiliar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and click handlers are wired before the Intent is read; the handlers read uid only
        // when clicked, by which time it is set.
        setContentView(R.layout.activity_tablero);

        putuacionUsuarioLocal = findViewById(R.id.textViewPuntuacionUsuarioLocal);
        putuacionUsuarioElegido = findViewById(R.id.textViewPuntuacionUsuarioElegido);
        segundoPlano = false;


        txtGanador = findViewById(R.id.textViewGanador);

        reinicioColores=findViewById(R.id.buttonReiniciarColores);
        // Re-enables all nine cells and turns their text white, but leaves the marks and the
        // database as they are. The board listener also fires it on every update.
        reinicioColores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtGanador.setText("");
                bt_00.setEnabled(true);
                bt_01.setEnabled(true);
                bt_02.setEnabled(true);
                bt_10.setEnabled(true);
                bt_11.setEnabled(true);
                bt_12.setEnabled(true);
                bt_20.setEnabled(true);
                bt_21.setEnabled(true);
                bt_22.setEnabled(true);
                bt_00.setTextColor(Color.WHITE);
                bt_01.setTextColor(Color.WHITE);
                bt_02.setTextColor(Color.WHITE);
                bt_10.setTextColor(Color.WHITE);
                bt_11.setTextColor(Color.WHITE);
                bt_12.setTextColor(Color.WHITE);
                bt_20.setTextColor(Color.WHITE);
                bt_21.setTextColor(Color.WHITE);
                bt_22.setTextColor(Color.WHITE);
            }
        });


        reinicio=findViewById(R.id.buttonReiniciarTablero);
        reinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a fresh board to both copies, so the opponent's screen is cleared through
                // its own listener.
                ReiniciarTablero();
            }
        });
        //Obtenemos las referencias de los botones a traves de la clase R
        bt_00 = findViewById(R.id.button00);
        bt_01 = findViewById(R.id.button01);
        bt_02 = findViewById(R.id.button02);
        bt_10 = findViewById(R.id.button10);
        bt_11 = findViewById(R.id.button11);
        bt_12 = findViewById(R.id.button12);
        bt_20 = findViewById(R.id.button20);
        bt_21 = findViewById(R.id.button21);
        bt_22 = findViewById(R.id.button22);


        bt_00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A move is accepted only once the board has arrived, when index 0 names the local
                // user and the cell still holds the single space that marks it as empty.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_00.getText().equals(" ")) {
                    // Arms scoring for any line this move completes, and clears the background
                    // flag because the user is clearly on screen.
                    sumado=true;
                    segundoPlano = false;

                        // The cell gets the mover's display name, and index 0 gets the opponent's
                        // uid, which passes the turn. The same two values go into the mirrored
                        // copy, which is the one the opponent's screen listens to.
                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("1").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("1").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);


                }
            }
        });
        bt_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 2.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_01.getText().equals(" ")) {
                    sumado=true;
                    segundoPlano = false;

                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("2").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("2").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 3.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_02.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;
                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("3").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("3").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 4 (row 1, column 0).
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_10.getText().equals(" ")) {
                    sumado=true;
                    segundoPlano = false;
                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("4").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("4").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for the centre, list index 5.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_11.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;
                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("5").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("5").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 6.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_12.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;

                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("6").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("6").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 7 (row 2, column 0).
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_20.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;

                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("7").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("7").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for list index 8.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_21.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;

                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("8").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("8").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });
        bt_22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first cell, for the last cell, list index 9.
                if (lista != null && lista.get(0).equals(user.getUid()) && bt_22.getText().equals(" ")) {
                sumado=true;
                    segundoPlano = false;

                        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                        miDatabaseReference.child("9").setValue(user.getDisplayName());
                        miDatabaseReference.child("0").setValue(uid);

                        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                        miDatabaseReference2.child("9").setValue(user.getDisplayName());
                        miDatabaseReference2.child("0").setValue(uid);

                }
            }
        });


        // The display name extra is stored but not read anywhere in this class.
        nombre = getIntent().getStringExtra("nombre");
        email = getIntent().getStringExtra("email");
        uid = getIntent().getStringExtra("uid");


        txtUsuarioLocal = findViewById(R.id.textViewUsuarioLocal);
        txtUsuarioLocal.setText(user.getEmail());
        txUsuarioElegido = findViewById(R.id.textViewUsuarioElegid);
        txUsuarioElegido.setText(email);

        // Both references point at this user's own copy; onStart attaches the listeners to them.
        mRootTablero = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
        mRootPuntu = FirebaseDatabase.getInstance().getReference("Puntuaciones/" + user.getUid() + "/" + uid + "/");


    }

    @Override
    protected void onStart() {
        super.onStart();
        segundoPlano=false;





        // Keeps the two score labels in step with this pair's score node, and creates that node on
        // first use.
        escuchaPuntos = mRootPuntu.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    // Empties the list before refilling it, so a player removed from the database
                    // does not keep an old entry.
                    listaPuntos.removeAll(listaPuntos);

                    for ( DataSnapshot ds : snapshot.getChildren()) {
                        try {

                            // If a child has no puntos, getValue returns null and unboxing it into
                            // a long throws. The catch then skips that child instead of aborting
                            // the whole update.
                            String correo = ds.child("email").getValue(String.class);
                            String uidJugador = ds.child("uid").getValue(String.class);
                            long puntos = ds.child("puntos").getValue(Long.class);


                            listaPuntos.add(new Puntuaciones(correo,uidJugador,puntos));

                        }catch (Exception e){

                        }
                    }

                    // Matches entries to labels by uid. For example, an entry with the opponent's
                    // uid and puntos 4 sets the right-hand label to "4".
                    for(int i=0;i< listaPuntos.size();i++) {

                        if(listaPuntos.get(i).getUid().equals(user.getUid())){
                            putuacionUsuarioLocal.setText(String.valueOf(listaPuntos.get(i).getPuntos()));
                        }
                        if(listaPuntos.get(i).getUid().equals(uid)){
                            putuacionUsuarioElegido.setText(String.valueOf(listaPuntos.get(i).getPuntos()));
                        }
                    }




                }
                else{

                    // No score node yet, so both players start at zero in both copies. These
                    // writes fire this listener again, which then takes the branch above and fills
                    // the labels.
                    Puntuaciones p1 = new Puntuaciones(user.getEmail(),user.getUid(),0L);
                    Puntuaciones p2 = new Puntuaciones(email,uid,0L);


                    mRootPuntu1 = FirebaseDatabase.getInstance().getReference("Puntuaciones/" + user.getUid() + "/" + uid + "/");
                    mRootPuntu1.child(user.getUid()).setValue(p1);
                    mRootPuntu1.child(uid).setValue(p2);

                    mRootPuntu2 = FirebaseDatabase.getInstance().getReference("Puntuaciones/" + uid + "/" + user.getUid() + "/");
                    mRootPuntu2.child(user.getUid()).setValue(p1);
                    mRootPuntu2.child(uid).setValue(p2);



                }


            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        // Drives the whole game on this device: every move, reset or mirrored write from either
        // phone arrives here.
        escuchaTablero = mRootTablero.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    try {


                        // Firebase returns a node whose keys are 0 to 9 as a list of those values.
                        // If the cast fails, the exception is swallowed and lista keeps its
                        // previous value.
                        lista = (ArrayList<String>) snapshot.getValue();





                    } catch (Exception e) {

                    }

                    // Index 0 is the turn holder, so cells start at index 1.
                    bt_00.setText(lista.get(1));
                    bt_01.setText(lista.get(2));
                    bt_02.setText(lista.get(3));
                    bt_10.setText(lista.get(4));
                    bt_11.setText(lista.get(5));
                    bt_12.setText(lista.get(6));
                    bt_20.setText(lista.get(7));
                    bt_21.setText(lista.get(8));
                    bt_22.setText(lista.get(9));



                } else {


                    // No board yet: one is built with the local uid at index 0, so whoever opens
                    // the match first makes the first move. It holds nine single-space cells, ten
                    // elements in all.
                    lista = new ArrayList<>();
                    lista.add(user.getUid());
                    for (int i = 0; i <= 8; i++) {
                        lista.add(" ");
                    }
                    bt_00.setText(lista.get(1));
                    bt_01.setText(lista.get(2));
                    bt_02.setText(lista.get(3));
                    bt_10.setText(lista.get(4));
                    bt_11.setText(lista.get(5));
                    bt_12.setText(lista.get(6));
                    bt_20.setText(lista.get(7));
                    bt_21.setText(lista.get(8));
                    bt_22.setText(lista.get(9));


                    // Written to this user's copy only, before the list is written.
                    mRootTurno = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/turno");
                    mRootTurno.setValue(user.getUid());

                    miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
                    // Both copies get the same list so the opponent starts from the same empty
                    // board.
                    miDatabaseReference.setValue(lista);

                    miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
                    miDatabaseReference2.setValue(lista);
                }


                // Index 0 equal to the local uid means it is this user's turn; the player to move
                // is shown in red.
                if(lista.get(0).equals(user.getUid())) {

                    // The notification fires only when the update arrives while the screen is
                    // stopped. The flag is then cleared, so a second update with the same turn
                    // does not notify again.
                    if(segundoPlano==true){

                        showNotification("Es tu turno","Te toca en tu partida contra "+email);
                    }

                    segundoPlano=false;
                    txUsuarioElegido.setTextColor(Color.BLACK);
                    txtUsuarioLocal.setTextColor(Color.RED);

                }else{

                    txtUsuarioLocal.setTextColor(Color.BLACK);
                    txUsuarioElegido.setTextColor(Color.RED);
                }


                // The look of an earlier win is cleared first, so a board reset on the other phone
                // lets this one play again; a line still on the board is found again below.
                reinicioColores.callOnClick();

                //Comprueba linea en horizontal y pinta de rojo
                if(lista.get(1).equals(lista.get(2))&&(lista.get(2).equals(lista.get(3)))&&
                        !lista.get(1).equals(" ")&&!lista.get(2).equals(" ")&&!lista.get(3).equals(" ")) {

                    bt_00.setTextColor(Color.RED);
                    bt_01.setTextColor(Color.RED);
                    bt_02.setTextColor(Color.RED);

                    // The cell value is a display name, so the winner is passed as a name, not a
                    // uid.
                    reiniciarPartida(lista.get(1));
                }
                // Middle row, indexes 4, 5 and 6.
                if(lista.get(4).equals(lista.get(5))&&lista.get(5).equals(lista.get(6))&&
                        !lista.get(4).equals(" ")&&!lista.get(5).equals(" ")&&!lista.get(6).equals(" ")
                        && lista.get(4).equals(lista.get(6))) {

                    bt_11.setTextColor(Color.RED);
                    bt_12.setTextColor(Color.RED);
                    bt_10.setTextColor(Color.RED);
                    reiniciarPartida(lista.get(4));
                }

                // Bottom row, indexes 7, 8 and 9.
                if(lista.get(7).equals(lista.get(8))&&lista.get(8).equals(lista.get(9))&&
                        !lista.get(7).equals(" ")&&!lista.get(8).equals(" ")&&!lista.get(9).equals(" ")) {

                    bt_20.setTextColor(Color.RED);
                    bt_21.setTextColor(Color.RED);
                    bt_22.setTextColor(Color.RED);
                    reiniciarPartida(lista.get(7));
                }
                // Left column, indexes 1, 4 and 7.
                if(lista.get(1).equals(lista.get(4))&&(lista.get(4).equals(lista.get(7)))&&
                        !lista.get(1).equals(" ")&&!lista.get(4).equals(" ")&&!lista.get(7).equals(" ")) {

                    bt_00.setTextColor(Color.RED);
                    bt_10.setTextColor(Color.RED);
                    bt_20.setTextColor(Color.RED);
                    reiniciarPartida(lista.get(1));
                }
                // Middle column, indexes 2, 5 and 8.
                if(lista.get(2).equals(lista.get(5))&&lista.get(5).equals(lista.get(8))&&
                        !lista.get(2).equals(" ")&&!lista.get(5).equals(" ")&&!lista.get(8).equals(" ")) {

                    bt_01.setTextColor(Color.RED);
                    bt_11.setTextColor(Color.RED);
                    bt_21.setTextColor(Color.RED);

                    reiniciarPartida(lista.get(2));
                }
                // Right column, indexes 3, 6 and 9.
                if(lista.get(3).equals(lista.get(6))&&lista.get(6).equals(lista.get(9))&&
                        !lista.get(3).equals(" ")&&!lista.get(6).equals(" ")&&!lista.get(9).equals(" ")) {

                    bt_02.setTextColor(Color.RED);
                    bt_12.setTextColor(Color.RED);
                    bt_22.setTextColor(Color.RED);

                    reiniciarPartida(lista.get(3));
                }
                // Main diagonal, indexes 1, 5 and 9.
                if(lista.get(1).equals(lista.get(5))&&(lista.get(5).equals(lista.get(9)))&&
                        !lista.get(1).equals(" ")&&!lista.get(5).equals(" ")&&!lista.get(9).equals(" ")) {

                    bt_00.setTextColor(Color.RED);
                    bt_11.setTextColor(Color.RED);
                    bt_22.setTextColor(Color.RED);
                    reiniciarPartida(lista.get(1));
                }
                // Other diagonal, indexes 3, 5 and 7. Several checks can match in one update, for
                // example a row and a diagonal closed by the same move, and each calls
                // reiniciarPartida.
                if(lista.get(3).equals(lista.get(5))&&(lista.get(5).equals(lista.get(7)))&&
                        !lista.get(3).equals(" ")&&!lista.get(5).equals(" ")&&!lista.get(7).equals(" ")) {

                    bt_02.setTextColor(Color.RED);
                    bt_11.setTextColor(Color.RED);
                    bt_20.setTextColor(Color.RED);
                    reiniciarPartida(lista.get(3));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Called once for each completed line found in an update. The first call uses and clears
     * sumado, so a move that closes two lines still adds one point.
     */
    public void reiniciarPartida(String ganador){

        txtGanador.setText("Gana "+ganador);

        // Only the device whose own display name fills the line, and whose last action was a move,
        // adds the point. The loser's device only shows the text and locks the board.
        if(ganador.equals(user.getDisplayName())&&sumado==true){

            // The new total is the label's current number plus one. If the label reads "2", 3 is
            // written to the local player's puntos in both copies, and the score listener then
            // redraws the label.
            Long puntos = Long.parseLong(putuacionUsuarioLocal.getText().toString()) +1;

            mRootAux1 = FirebaseDatabase.getInstance().getReference("Puntuaciones/" + user.getUid() + "/" + uid + "/");
            mRootAux1.child(user.getUid()).child("puntos").setValue(puntos);

            mRootAux2 = FirebaseDatabase.getInstance().getReference("Puntuaciones/" + uid + "/" + user.getUid() + "/");
            mRootAux2.child(user.getUid()).child("puntos").setValue(puntos);


        }
        // Cleared whether or not a point was added, so a later call for the same board adds
        // nothing.
        sumado=false;

       // Locks the board after a win. The next board update unlocks it again through
       // reinicioColores, and locks it once more only if a line is still present.
       bt_00.setEnabled(false);
        bt_01.setEnabled(false);
        bt_02.setEnabled(false);
        bt_10.setEnabled(false);
       bt_11.setEnabled(false);
        bt_12.setEnabled(false);
       bt_20.setEnabled(false);
      bt_21.setEnabled(false);
        bt_22.setEnabled(false);


    }
    /**
     * Whoever presses reset gets the first move, because index 0 of the new board is their uid.
     * Both copies are overwritten, so the opponent's board clears through its own listener.
     */
    public void ReiniciarTablero(){

        txtGanador.setText("");

        // Clears the red highlight here at once; the buttons are re-enabled when this write comes
        // back through the board listener.
        bt_00.setTextColor(Color.WHITE);
        bt_01.setTextColor(Color.WHITE);
        bt_02.setTextColor(Color.WHITE);
        bt_10.setTextColor(Color.WHITE);
       bt_11.setTextColor(Color.WHITE);
        bt_12.setTextColor(Color.WHITE);
       bt_20.setTextColor(Color.WHITE);
       bt_21.setTextColor(Color.WHITE);
       bt_22.setTextColor(Color.WHITE);

        lista = new ArrayList<>();
        lista.add(user.getUid());
        for (int i = 0; i <= 8; i++) {
            lista.add(" ");
        }
        bt_00.setText(lista.get(1));
        bt_01.setText(lista.get(2));
        bt_02.setText(lista.get(3));
        bt_10.setText(lista.get(4));
        bt_11.setText(lista.get(5));
        bt_12.setText(lista.get(6));
        bt_20.setText(lista.get(7));
        bt_21.setText(lista.get(8));
        bt_22.setText(lista.get(9));


        mRootTurno = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/turno");
        mRootTurno.setValue(user.getUid());

        // Writing the whole list replaces every cell, so no mark from the previous game remains.
        miDatabaseReference = FirebaseDatabase.getInstance().getReference("Tableros/" + user.getUid() + "/" + uid + "/");
        miDatabaseReference.setValue(lista);

        miDatabaseReference2 = FirebaseDatabase.getInstance().getReference("Tableros/" + uid + "/" + user.getUid() + "/");
        miDatabaseReference2.setValue(lista);
    }

    /**
     * Posts a notification for a new turn that arrived while the screen was stopped.
     */
    public void showNotification(String tittle, String message) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names the channel and is given to the builder, so the notification is posted
        // on that channel.
        String CHANNEL_ID = "YOUR_CHANNEL_ID";
        // Notification channels exist from Android 8.0 (API 26); on older versions the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_93776)
                .setContentTitle(tittle)
                .setContentText(message)
                .setAutoCancel(true);
        // Tapping the notification opens MainActivity, not this screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(TableroActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // The shared counter gives each notification its own id, so a new turn adds a notification
        // instead of replacing the previous one.
        notificationManager.notify(MainActivity.id, builder.build());
        MainActivity.id++;
    }

    @Override
    protected void onStop() {
        // The listeners are left attached while the screen is stopped, so that a turn change can
        // still reach the board listener and notify.
        super.onStop();
     segundoPlano=true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The screen is visible again, so the next turn change raises no notification.
        segundoPlano=false;
        // The listeners stay while stopped, for the turn notification. onStart adds them again,
        // so the old ones go here.
        mRootPuntu.removeEventListener(escuchaPuntos);
        mRootTablero.removeEventListener(escuchaTablero);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both listeners so that no update reaches the views of a destroyed screen.
        mRootPuntu.removeEventListener(escuchaPuntos);
        mRootTablero.removeEventListener(escuchaTablero);
    }



}
