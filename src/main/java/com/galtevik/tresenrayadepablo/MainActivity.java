/*
 * Registers the signed-in player under Usuarios, then lists every other registered player's email,
 * kept current by a value listener on the whole Usuarios node. The listener refills three parallel
 * lists in step, so one position names the same player in each. Tapping a row starts
 * TableroActivity with that player's name, email and uid. The static user is set in onCreate, so
 * anything reading it must run after this activity is created, and the listener lives until
 * onDestroy removes it.
 */
package com.galtevik.tresenrayadepablo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * The signed-in player, read by TableroActivity.
     */
    public static FirebaseUser user;
    /**
     * Id of the next turn notification.
     */
    public static int id = 0;

    ListView listaUsuarios;
    DatabaseReference mRootUsuarios;
    ValueEventListener escuchaUsuarios;
    /**
     * Refilled together on each Usuarios event, so index i is the same player in all three; emails
     * is also the adapter's backing list, which makes i the list row too.
     */
    ArrayList<String> nombres = new ArrayList<String>();
    ArrayList<String> emails = new ArrayList<String>();
    ArrayList<String> uids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Needs a signed-in account: with none, user is null and the getUid call below throws
        // before anything is shown.
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Each player is recorded under Usuarios/<uid>, so the others can choose him.
        DatabaseReference miUsuario = FirebaseDatabase.getInstance().getReference("Usuarios/" + user.getUid() + "/");
        miUsuario.child("nombre").setValue(user.getDisplayName());
        miUsuario.child("email").setValue(user.getEmail());
        miUsuario.child("uid").setValue(user.getUid());

        final ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails);
        listaUsuarios = findViewById(R.id.listViewUsuarios);
        listaUsuarios.setAdapter(adaptador);

        // The other players, by email.
        mRootUsuarios = FirebaseDatabase.getInstance().getReference("Usuarios");
        escuchaUsuarios = mRootUsuarios.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Rebuilt from the whole snapshot each time, so a removed player disappears and no
                // one is listed twice.
                nombres.clear();
                emails.clear();
                uids.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    String uid = ds.child("uid").getValue(String.class);
                    // Matched on the stored uid child; a record without one gives null, which
                    // never equals the own uid, so it is listed.
                    if (!user.getUid().equals(uid)) {
                        nombres.add(ds.child("nombre").getValue(String.class));
                        emails.add(ds.child("email").getValue(String.class));
                        uids.add(uid);
                    }
                }
                // The adapter was given the emails list itself, so notifying it is enough for the
                // rows to follow the new contents.
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // A tap opens the board against that player.
        listaUsuarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Intent intent = new Intent(MainActivity.this, TableroActivity.class);
                intent.putExtra("nombre", nombres.get(position));
                intent.putExtra("email", emails.get(position));
                intent.putExtra("uid", uids.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the listener kept from onCreate; without this the Usuarios node would keep feeding
        // a destroyed activity.
        mRootUsuarios.removeEventListener(escuchaUsuarios);
    }
}
