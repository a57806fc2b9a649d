/*
 * Robolectric tests start the CasaDomotica activity with "ip" and "port" extras that point it at a
 * loopback ServerSocket playing the controller. They press the connect button, then check its
 * background color, whether it is clickable, and the lines the server reads. The first test checks
 * that a command pressed before connecting is not received, that "z" arrives first on connecting,
 * and then each button's letter in turn. The second checks that with no listener the button stays
 * red and clickable.
 */
package com.example.itiscasadomotica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class CasaDomoticaTest {
	/**
	 * setup() runs the full activity lifecycle, so the views exist and read the intent's extras
	 * before any click.
	 */
	CasaDomotica avvia(int port) {
		Intent intent=new Intent().putExtra("ip","127.0.0.1").putExtra("port",port);
		return Robolectric.buildActivity(CasaDomotica.class,intent).setup().get();
	}

	// Connetti connects off the UI thread and then posts to it
	void aspetta() {
		ShadowPausedLooper looper=(ShadowPausedLooper)shadowOf(Looper.getMainLooper());
		// Waits up to 2000 ms for a task to reach the main looper, then idle() runs it and
		// anything else queued.
		looper.poll(2000);
		looper.idle();
	}

	int colore(Button bottone) {
		// Throws ClassCastException if the background is not a plain color.
		return ((ColorDrawable)bottone.getBackground()).getColor();
	}

	@Test
	public void connettiInviaZEPoiIComandi() throws Exception {
		// Port 0 lets the system pick a free port, and try-with-resources closes the server at the
		// end.
		try(ServerSocket centralina=new ServerSocket(0,50,InetAddress.getLoopbackAddress())) {
			CasaDomotica app=avvia(centralina.getLocalPort());
			Button connetti=app.findViewById(R.id.buttonConnetti);
			app.findViewById(R.id.buttonLuceInternaOn).performClick();
			connetti.performClick();
			// Right after the click the button is still red, because no result has been posted
			// yet.
			assertEquals(0xffaa0000,colore(connetti));
			BufferedReader leggi=new BufferedReader(new InputStreamReader(centralina.accept().getInputStream()));
			aspetta();
			assertEquals("z",leggi.readLine());
			assertEquals(0xff00aa22,colore(connetti));
			assertFalse(connetti.isClickable());
			int[] bottoni={R.id.buttonLuceInternaOn,R.id.buttonLuceInternaOff,R.id.buttonLuciEsterneOn,R.id.buttonLuciEsterneOff,
				R.id.buttonCancelloOpen,R.id.buttonCancelloClose,R.id.buttonTapparella1Up,R.id.buttonTapparella1Down,
				R.id.buttonTapparella2Up,R.id.buttonTapparella2Down,R.id.buttonTapparella1_2Up,R.id.buttonTapparella1_2Down,
				R.id.buttonPortaOpen,R.id.buttonPortaClose,R.id.buttonAllarmeOn,R.id.buttonAllarmeOff,
				R.id.buttonAllarmeShutDown,R.id.buttonRiscaldamentoOn,R.id.buttonRiscaldamentoOff};
			// Letter i belongs to bottoni[i], for example buttonLuceInternaOn to "q" and
			// buttonRiscaldamentoOff to "p", so both sequences must stay the same length (19).
			String lettere="qrilabdcfehgmnstuop";
			for(int i=0;i<bottoni.length;i++) {
				app.findViewById(bottoni[i]).performClick();
				// readLine blocks until a full line arrives, so a missing letter hangs the test
				// rather than failing it.
				assertEquals(lettere.substring(i,i+1),leggi.readLine());
			}
		}
	}

	@Test
	public void connettiSenzaCentralinaRestaRosso() throws Exception {
		// Binding and then closing gives a port with no listener, so connecting is refused.
		ServerSocket chiusa=new ServerSocket(0,50,InetAddress.getLoopbackAddress());
		chiusa.close();
		Button connetti=avvia(chiusa.getLocalPort()).findViewById(R.id.buttonConnetti);
		connetti.performClick();
		aspetta();
		assertEquals(0xffaa0000,colore(connetti));
		assertTrue(connetti.isClickable());
	}
}
