// Stand-in for the home controller (the centralina): the real one is a device on the house's network
// that takes one-letter commands, one a line, on TCP port 23. This one listens on PORT and prints
// each line it receives, connection after connection. Start: java stubs/Centralina.java PORT
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class Centralina {
	public static void main(String[] args) throws Exception {
		ServerSocket server=new ServerSocket(Integer.parseInt(args[0]));
		while(true) {
			try(Socket s=server.accept()) {
				BufferedReader leggi=new BufferedReader(new InputStreamReader(s.getInputStream()));
				for(String riga;(riga=leggi.readLine())!=null;)
					System.out.println(riga);
			}
		}
	}
}
