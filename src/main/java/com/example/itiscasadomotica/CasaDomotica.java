/*
 * A remote-control screen for a home controller reached over a TCP socket. Each control button
 * writes a one-letter line into the shared stream `scrivi`. Until a connect succeeds, that stream
 * points at an in-memory buffer, so earlier presses send nothing. Connecting runs on a worker
 * thread, which opens the socket and a pipe and has the UI thread switch `scrivi` onto the pipe's
 * writing end. The worker then copies bytes from the pipe onto the socket, so the click handlers
 * never touch the network.
 */
package com.example.itiscasadomotica;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class CasaDomotica extends Activity {
	/**
	 * Host and port of the controller, filled once in onCreate from the launching intent and read
	 * later by the connect thread.
	 */
	String ip;
	int port;
	
	/**
	 * Assigned on the worker thread once the socket opens.
	 */
	Socket s;
	/**
	 * Starts non-null so a press before connecting doesn't throw. Those commands pile up in the
	 * byte buffer and are never sent.
	 */
	PrintStream scrivi=new PrintStream(new ByteArrayOutputStream());
	
	Button bottoneLuceInternaOn;
	Button bottoneLuceInternaOff;
	Button bottoneLuciEsterneOn;
	Button bottoneLuciEsterneOff;
	Button bottoneCancelloOpen;
	Button bottoneCancelloClose;
	Button bottoneTapparella1Up;
	Button bottoneTapparella1Down;
	Button bottoneTapparella2Up;
	Button bottoneTapparella2Down;
	Button bottoneTapparella1_2Up;
	Button bottoneTapparella1_2Down;
	Button bottonePortaOpen;
	Button bottonePortaClose;
	Button bottoneAllarmeOn;
	Button bottoneAllarmeOff;
	Button bottoneAllarmeShutDown;
	Button bottoneRiscaldamentoOn;
	Button bottoneRiscaldamentoOff;
	Button bottoneConnetti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casa_domotica);
		ip=getIntent().getStringExtra("ip");
		// Falls back to a fixed address when the intent has no "ip" extra. The port likewise
		// defaults to 23 when "port" is absent.
		if(ip==null) ip="192.168.0.3";
		port=getIntent().getIntExtra("port",23);
		
		// Every id must exist in the layout: a missing one leaves the field null, and the
		// setOnClickListener call below then throws.
		bottoneLuceInternaOn=findViewById(R.id.buttonLuceInternaOn);
		bottoneLuceInternaOff=findViewById(R.id.buttonLuceInternaOff);
		bottoneLuciEsterneOn=findViewById(R.id.buttonLuciEsterneOn);
		bottoneLuciEsterneOff=findViewById(R.id.buttonLuciEsterneOff);
		bottoneCancelloOpen=findViewById(R.id.buttonCancelloOpen);
		bottoneCancelloClose=findViewById(R.id.buttonCancelloClose);
		bottoneTapparella1Up=findViewById(R.id.buttonTapparella1Up);
		bottoneTapparella1Down=findViewById(R.id.buttonTapparella1Down);
		bottoneTapparella2Up=findViewById(R.id.buttonTapparella2Up);
		bottoneTapparella2Down=findViewById(R.id.buttonTapparella2Down);
		bottoneTapparella1_2Up=findViewById(R.id.buttonTapparella1_2Up);
		bottoneTapparella1_2Down=findViewById(R.id.buttonTapparella1_2Down);
		bottonePortaOpen=findViewById(R.id.buttonPortaOpen);
		bottonePortaClose=findViewById(R.id.buttonPortaClose);
		bottoneAllarmeOn=findViewById(R.id.buttonAllarmeOn);
		bottoneAllarmeOff=findViewById(R.id.buttonAllarmeOff);
		bottoneAllarmeShutDown=findViewById(R.id.buttonAllarmeShutDown);
		bottoneRiscaldamentoOn=findViewById(R.id.buttonRiscaldamentoOn);
		bottoneRiscaldamentoOff=findViewById(R.id.buttonRiscaldamentoOff);
		bottoneConnetti=findViewById(R.id.buttonConnetti);
		
		// Red marks the disconnected state; the connect thread turns it green only after the
		// socket is open.
		bottoneConnetti.setBackgroundColor(Color.parseColor("#aa0000"));
		
		// Each button sends a one-letter command to the home controller
		bottoneLuceInternaOn.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// println appends the line separator, so the controller receives the letter
				// followed by a newline. Once connected, flush wakes the worker waiting on the
				// pipe so it forwards the line straight away.
				scrivi.println("q");
				scrivi.flush();
			}
		});
		bottoneLuceInternaOff.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("r");
				scrivi.flush();
			}
		});
		bottoneLuciEsterneOn.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("i");
				scrivi.flush();
			}
		});
		bottoneLuciEsterneOff.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("l");
				scrivi.flush();
			}
		});
		bottoneCancelloOpen.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("a");
				scrivi.flush();
			}
		});
		bottoneCancelloClose.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("b");
				scrivi.flush();
			}
		});
		bottoneTapparella1Up.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("d");
				scrivi.flush();
			}
		});
		// For the shutters, up sends the later letter of each pair and down the earlier one: d/c,
		// f/e, h/g.
		bottoneTapparella1Down.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("c");
				scrivi.flush();
			}
		});
		bottoneTapparella2Up.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("f");
				scrivi.flush();
			}
		});
		bottoneTapparella2Down.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("e");
				scrivi.flush();	
			}
		});
		bottoneTapparella1_2Up.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("h");
				scrivi.flush();
			}
		});
		bottoneTapparella1_2Down.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("g");
				scrivi.flush();
			}
		});
		bottoneRiscaldamentoOn.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("o");
				scrivi.flush();
			}
		});
		bottoneRiscaldamentoOff.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("p");
				scrivi.flush();
			}
		});
		bottoneAllarmeOn.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("s");
				scrivi.flush();
			}
		});
		bottoneAllarmeOff.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("t");
				scrivi.flush();
			}
		});
		bottoneAllarmeShutDown.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("u");
				scrivi.flush();
			}
		});
		bottonePortaOpen.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("m");
				scrivi.flush();
			}
		});
		bottonePortaClose.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				scrivi.println("n");
				scrivi.flush();
			}
		});
		// Opens the connection to the controller; the button turns green once connected
		bottoneConnetti.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// The network is used off the UI thread: the commands go through a pipe to this thread
				new Thread()
				{
					public void run()
					{
						try
						{
							// Blocks until connected or throws. On failure nothing below runs, so
							// the button stays red and clickable, and each new press starts a
							// fresh thread.
							s=new Socket(ip,port);
							// Declared final so the UI runnable below can capture it; the next
							// line connects it to `coda` before anything is written.
							final PipedOutputStream tubo=new PipedOutputStream();
							PipedInputStream coda=new PipedInputStream(tubo);
							// The switch of `scrivi` happens on the UI thread, which also runs the
							// click handlers, so a handler never sees the stream change in the
							// middle of a call.
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									scrivi=new PrintStream(tubo);
									bottoneConnetti.setClickable(false);
									bottoneConnetti.setBackgroundColor(Color.parseColor("#00aa22"));
									// First line through the pipe, sent on each successful
									// connection before any button is pressed.
									scrivi.println("z");
								}
							});
							// Reads one byte at a time, blocking while the pipe is empty, and
							// writes each byte straight to the socket. The loop ends when read
							// returns -1 or an IOException leaves it, and the empty catch below
							// ends the thread without any message.
							for(int c;(c=coda.read())!=-1;) s.getOutputStream().write(c);
						}
						catch(IOException e){}
					}
				}.start();
			}
		});
	}
}
