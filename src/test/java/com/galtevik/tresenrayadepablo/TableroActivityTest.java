/*
 * Drives TableroActivity under Robolectric: each test signs in a fresh pair of players, taps the
 * rival in the launcher and builds the board from the Intent that started. This phone plays by
 * tapping cells, and the rival plays by writes straight into both board copies. A board reads as a
 * list: index 0 holds whose turn it is, 1 to 9 the cells row by row, " " when empty, else a
 * display name. Events arrive on the main looper, so every step idles it through esperar before
 * checking.
 */
package com.galtevik.tresenrayadepablo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The other phone is played by writes to the shared database, as that phone's TableroActivity
 * makes them. The database lives for the whole run, so each test takes players of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TableroActivityTest {

    /**
     * Counts the tests run so far; its value in the names keeps each test's players and paths
     * apart, e.g. the third test plays ana3 against luis3.
     */
    private static int partida = 0;

    private String yo, rival;
    private MainActivity main;
    private Intent abierto;
    private ActivityController<TableroActivity> controlador;
    private TableroActivity tablero;

    @Before
    public void abrirTablero() {
        partida++;
        yo = "ana" + partida;
        rival = "luis" + partida;
        FirebaseAuth.getInstance().signIn(yo, yo + "@correo.es", "Ana" + partida);
        Map<String, Object> usuario = new HashMap<>();
        usuario.put("nombre", "Luis" + partida);
        usuario.put("email", rival + "@correo.es");
        usuario.put("uid", rival);
        // Written as one map, so the Usuarios listener sees the whole record in a single event.
        FirebaseDatabase.getInstance().getReference("Usuarios/" + rival).setValue(usuario);

        // Creating MainActivity also writes yo's own record and attaches its list listener;
        // esperar then delivers the first list event.
        main = Robolectric.setupActivity(MainActivity.class);
        esperar();
        ListView lista = main.findViewById(R.id.listViewUsuarios);
        // Rows are matched by email since the list shows only emails; performItemClick runs the
        // activity's click listener with that row position.
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemAtPosition(i).equals(rival + "@correo.es")) {
                lista.performItemClick(null, i, i);
            }
        }
        // Robolectric does not start the Intent; it is taken and used to build the board by hand,
        // and kept so tests can reopen the same game.
        abierto = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume; the esperar after it delivers the board's first
        // database events.
        controlador = Robolectric.buildActivity(TableroActivity.class, abierto).setup();
        tablero = controlador.get();
        esperar();
    }

    @Test
    public void laListaMuestraALosOtrosJugadoresYAbreElTablero() {
        ListView lista = main.findViewById(R.id.listViewUsuarios);
        List<Object> emails = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            emails.add(lista.getItemAtPosition(i));
        }
        assertTrue(emails.contains(rival + "@correo.es"));
        // The own email must be left out even though yo's record now exists under Usuarios.
        assertFalse(emails.contains(yo + "@correo.es"));
        Map<?, ?> registrado = (Map<?, ?>) leer("Usuarios/" + yo);
        assertEquals("Ana" + partida, registrado.get("nombre"));
        assertEquals(yo + "@correo.es", registrado.get("email"));

        assertEquals(TableroActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("Luis" + partida, abierto.getStringExtra("nombre"));
        assertEquals(rival + "@correo.es", abierto.getStringExtra("email"));
        assertEquals(rival, abierto.getStringExtra("uid"));
    }

    @Test
    public void abrirCreaAmbosTablerosYPuntuaciones() {
        assertEquals(yo + "@correo.es", tablero.txtUsuarioLocal.getText().toString());
        assertEquals(rival + "@correo.es", tablero.txUsuarioElegido.getText().toString());
        assertEquals(tablero(yo, null), leer("Tableros/" + yo + "/" + rival));
        assertEquals(tablero(yo, null), leer("Tableros/" + rival + "/" + yo));
        for (String copia : new String[]{yo + "/" + rival, rival + "/" + yo}) {
            // Each copy keeps one entry per player, keyed by uid, starting at 0 points.
            assertEquals(0L, leer("Puntuaciones/" + copia + "/" + yo + "/puntos"));
            assertEquals(0L, leer("Puntuaciones/" + copia + "/" + rival + "/puntos"));
            assertEquals(rival + "@correo.es", leer("Puntuaciones/" + copia + "/" + rival + "/email"));
        }
        assertEquals("0", tablero.putuacionUsuarioLocal.getText().toString());
        assertEquals("0", tablero.putuacionUsuarioElegido.getText().toString());
    }

    @Test
    public void unaCasillaLibreEnTuTurnoSeEscribeEnAmbasCopias() {
        // Cell 5 is the centre, bt_11; the expected board has the turn passed to the rival and
        // Ana's display name in that cell.
        pulsar(5);
        List<String> esperado = tablero(rival, "Ana" + partida, 5);
        assertEquals(esperado, leer("Tableros/" + yo + "/" + rival));
        assertEquals(esperado, leer("Tableros/" + rival + "/" + yo));

        // Off turn nothing is written.
        pulsar(1);
        assertEquals(esperado, leer("Tableros/" + yo + "/" + rival));

        // On a taken cell neither.
        juegaRival(1);
        pulsar(1);
        pulsar(5);
        esperado = tablero(yo, "Ana" + partida, 5);
        esperado.set(1, "Luis" + partida);
        assertEquals(esperado, leer("Tableros/" + yo + "/" + rival));

        // A board opened anew takes no tap before its first board event.
        tablero = Robolectric.buildActivity(TableroActivity.class, abierto).create().start().resume().get();
        // bt_22 is cell 9, still free, and a plain performClick skips the clickability check, so
        // only the missing first event can keep it unwritten.
        tablero.bt_22.performClick();
        esperar();
        assertEquals(esperado, leer("Tableros/" + yo + "/" + rival));
    }

    @Test
    public void elMovimientoDelRivalSeMuestraYElTurnoEnRojo() {
        pulsar(1);
        // Red marks whose turn it is: after our tap it is the rival's label.
        assertEquals(Color.RED, tablero.txUsuarioElegido.getCurrentTextColor());
        assertEquals(Color.BLACK, tablero.txtUsuarioLocal.getCurrentTextColor());
        juegaRival(9);
        assertEquals("Luis" + partida, celdas()[8].getText().toString());
        assertEquals("Ana" + partida, celdas()[0].getText().toString());
        assertEquals(Color.RED, tablero.txtUsuarioLocal.getCurrentTextColor());
        assertEquals(Color.BLACK, tablero.txUsuarioElegido.getCurrentTextColor());
    }

    @Test
    public void lasOchoLineasGananYPintanSoloSusCasillas() {
        // Three rows, three columns and two diagonals, with cells numbered 1 to 9 row by row.
        int[][] lineas = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {1, 4, 7}, {2, 5, 8}, {3, 6, 9}, {1, 5, 9}, {3, 5, 7}};
        for (int[] linea : lineas) {
            List<String> ganado = tablero(yo, "Luis" + partida, linea);
            // Written into the copy this board shows, as a board the rival has won.
            FirebaseDatabase.getInstance().getReference("Tableros/" + yo + "/" + rival).setValue(ganado);
            esperar();
            assertEquals("Gana Luis" + partida, tablero.txtGanador.getText().toString());
            for (int i = 1; i <= 9; i++) {
                Button celda = celdas()[i - 1];
                // Only the line's cells hold a name here, so red must be exactly the line and
                // white the rest; the message names the line and cell on failure.
                assertEquals(Arrays.toString(linea) + " " + i, ganado.get(i).equals(" ") ? Color.WHITE : Color.RED,
                        celda.getCurrentTextColor());
                assertFalse(celda.isEnabled());
            }
            // Clears the colours and the winner so the next line starts fresh, leaving the stored
            // board as it is.
            tablero.reinicioColores.performClick();
        }
        // Eight rival wins were shown, yet the rival's score stays 0, so showing a win written
        // this way adds no point.
        assertEquals("0", tablero.putuacionUsuarioElegido.getText().toString());
    }

    @Test
    public void ganarSumaUnPuntoUnaVezEnAmbasCopias() {
        // Ana takes 1, 2 and 3, the top row, while Luis takes 4 and 5; the fifth move wins.
        pulsar(1);
        juegaRival(4);
        pulsar(2);
        juegaRival(5);
        pulsar(3);
        // Coming back to the board raises the won board again: no second point.
        controlador.pause().stop().restart().resume();
        esperar();
        // Nor does opening it anew.
        tablero = Robolectric.buildActivity(TableroActivity.class, abierto).setup().get();
        esperar();
        assertEquals("Gana Ana" + partida, tablero.txtGanador.getText().toString());
        // Exactly 1 in both copies, though the won board was raised three times.
        assertEquals(1L, leer("Puntuaciones/" + yo + "/" + rival + "/" + yo + "/puntos"));
        assertEquals(1L, leer("Puntuaciones/" + rival + "/" + yo + "/" + yo + "/puntos"));
        assertEquals("1", tablero.putuacionUsuarioLocal.getText().toString());
    }

    @Test
    public void lasPuntuacionesSeMantienenAlDia() {
        // Only this phone's copy is changed; its rival label follows and the local one stays 0.
        FirebaseDatabase.getInstance().getReference("Puntuaciones/" + yo + "/" + rival + "/" + rival + "/puntos").setValue(3L);
        esperar();
        assertEquals("3", tablero.putuacionUsuarioElegido.getText().toString());
        assertEquals("0", tablero.putuacionUsuarioLocal.getText().toString());
    }

    @Test
    public void reiniciarTableroTrasUnaVictoriaDejaJugarAlQueLoPulsa() {
        // Luis takes 7, 8 and 9, the bottom row, winning on the sixth move.
        pulsar(1);
        juegaRival(7);
        pulsar(2);
        juegaRival(8);
        pulsar(4);
        juegaRival(9);
        assertEquals("Gana Luis" + partida, tablero.txtGanador.getText().toString());

        // Resets both copies to a blank board with the turn given to whoever pressed it, here yo.
        tablero.reinicio.performClick();
        esperar();
        assertEquals(tablero(yo, null), leer("Tableros/" + yo + "/" + rival));
        assertEquals(tablero(yo, null), leer("Tableros/" + rival + "/" + yo));
        assertEquals("", tablero.txtGanador.getText().toString());
        // celdas()[8] was a red winning cell and must be white again.
        assertEquals(Color.WHITE, celdas()[8].getCurrentTextColor());

        pulsar(9);
        assertEquals(tablero(rival, "Ana" + partida, 9), leer("Tableros/" + rival + "/" + yo));

        // Pressed on the other phone after a win, it lets this one play again too.
        FirebaseDatabase.getInstance().getReference("Tableros/" + yo + "/" + rival).setValue(tablero(yo, "Ana" + partida, 3, 5, 7));
        esperar();
        // The other phone's reset is played as blank boards in both copies with the turn set to
        // rival, the one who pressed it.
        for (String copia : new String[]{yo + "/" + rival, rival + "/" + yo}) {
            FirebaseDatabase.getInstance().getReference("Tableros/" + copia).setValue(tablero(rival, null));
        }
        // The rival's move gives the turn back; the win's text and red cells must be gone by then.
        juegaRival(1);
        assertEquals("", tablero.txtGanador.getText().toString());
        assertEquals(Color.WHITE, celdas()[2].getCurrentTextColor());
        // Cell 3 was in the shown winning diagonal and must now take a tap.
        pulsar(3);
        List<String> esperado = tablero(rival, "Ana" + partida, 3);
        esperado.set(1, "Luis" + partida);
        assertEquals(esperado, leer("Tableros/" + rival + "/" + yo));
    }

    @Test
    public void reiniciarColoresNoTocaElTableroGuardado() {
        List<String> ganado = tablero(yo, "Luis" + partida, 3, 5, 7);
        FirebaseDatabase.getInstance().getReference("Tableros/" + yo + "/" + rival).setValue(ganado);
        esperar();
        tablero.reinicioColores.performClick();
        assertEquals("", tablero.txtGanador.getText().toString());
        for (Button celda : celdas()) {
            assertTrue(celda.isEnabled());
            assertEquals(Color.WHITE, celda.getCurrentTextColor());
        }
        assertEquals(ganado, leer("Tableros/" + yo + "/" + rival));
    }

    @Test
    public void avisaDelTurnoSoloConElTableroParado() {
        // Robolectric's shadow of this manager counts the notices posted through it.
        NotificationManager avisos = (NotificationManager) tablero.getSystemService(Context.NOTIFICATION_SERVICE);
        pulsar(1);
        juegaRival(2);
        assertEquals(0, shadowOf(avisos).size());

        pulsar(3);
        // The id the next notice will use; posting it raises the counter by one, as checked below.
        int id = MainActivity.id;
        controlador.pause().stop();
        juegaRival(4);
        assertEquals(1, shadowOf(avisos).size());
        Notification aviso = shadowOf(avisos).getNotification(id);
        assertEquals("Es tu turno", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Te toca en tu partida contra " + rival + "@correo.es", aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_93776, aviso.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(id + 1, MainActivity.id);

        // Restarted, the board listens again; once closed, it no longer does, so no notice comes.
        controlador.restart().resume();
        pulsar(5);
        assertEquals("Ana" + partida, celdas()[4].getText().toString());
        controlador.pause().stop().destroy();
        juegaRival(6);
        // Still 1: the destroyed board no longer sees the rival's move, so it posts nothing.
        assertEquals(1, shadowOf(avisos).size());
    }

    /**
     * Index i-1 is cell i, row by row from bt_00 to bt_22.
     */
    private Button[] celdas() {
        return new Button[]{tablero.bt_00, tablero.bt_01, tablero.bt_02, tablero.bt_10, tablero.bt_11,
                tablero.bt_12, tablero.bt_20, tablero.bt_21, tablero.bt_22};
    }

    private void pulsar(int casilla) {
        // checkedPerformClick fails the test if the button is hidden or disabled, so a tap on a
        // locked cell cannot pass silently.
        shadowOf(celdas()[casilla - 1]).checkedPerformClick();
        esperar();
    }

    /** The move as the other phone writes it: its name in the cell, the turn back to us. */
    private void juegaRival(int casilla) {
        // Cell first, then turn, as separate writes to both copies, so the board gets one event
        // per write.
        for (String copia : new String[]{yo + "/" + rival, rival + "/" + yo}) {
            FirebaseDatabase.getInstance().getReference("Tableros/" + copia + "/" + casilla).setValue("Luis" + partida);
            FirebaseDatabase.getInstance().getReference("Tableros/" + copia + "/0").setValue(yo);
        }
        esperar();
    }

    /**
     * Index 0 is the turn and 1 to 9 the cells; e.g. tablero("ana1", "Ana1", 1, 5) gives ["ana1",
     * "Ana1", " ", " ", " ", "Ana1", " ", " ", " ", " "].
     */
    private static List<String> tablero(String turno, String nombre, int... casillas) {
        List<String> lista = new ArrayList<>(Arrays.asList(turno, " ", " ", " ", " ", " ", " ", " ", " ", " "));
        for (int casilla : casillas) {
            lista.set(casilla, nombre);
        }
        return lista;
    }

    /**
     * Reads by attaching a listener and idling the looper until its first event stores the value;
     * the listener stays attached afterwards.
     */
    private static Object leer(String ruta) {
        // A one-element array lets the anonymous listener store into it.
        final Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference(ruta).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                valor[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        esperar();
        return valor[0];
    }

    private static void esperar() {
        // Runs the tasks posted to the main looper, where the database delivers its events;
        // without it no listener would have fired yet.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
