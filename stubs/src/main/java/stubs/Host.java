/*
 * Stand-in for the Minecraft server's console: starts one plugin jar on the stand-in server in
 * ./server/ and turns each line of standard input into a player's command or action.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Host {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar stubs/target/stubs-1.0.jar <plugin jar>");
			System.exit(2);
		}
		StubServer server = new StubServer(new File("server"), new File(args[0]), System.out::println);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		do {
			line = in.readLine();
		} while (server.act(line == null ? "stop" : line));
	}
}
