/*
 * Starts the test server as a separate Java process, once per JVM, on a fresh copy of its sample
 * data under target, at the host and port read from the interface.properties resource. Tests then
 * read and edit that data folder through read, write and delete, and read what the app sent back
 * through received. start must be called before any test needs the server, which the test classes
 * do in their BeforeClass methods.
 */
package com.oblenix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Runs the server stand-in (stubs/server/TerminalServer.java) for the tests, once per JVM, on a fresh
 * copy of its sample data folder under target/, at the host and port of interface.properties.
 */
public final class ServerStub {
	/**
	 * Project base folder, taken from the basedir system property or else the parent folder.
	 */
	public static final File BASE = new File(System.getProperty("basedir", ".."));
	public static final File DATA = new File(BASE, "target/server-data");
	/**
	 * Set only by start, whose check against it keeps a second call from launching another
	 * process.
	 */
	private static Process process;

	private ServerStub() {
	}

	public static synchronized void start() throws Exception {
		Properties props = new Properties();
		try (InputStream in = ServerStub.class.getResourceAsStream("/interface.properties")) {
			props.load(in);
		}
		String host = props.getProperty("host");
		int port = Integer.parseInt(props.getProperty("port"));
		// Returns when this JVM already started the server or something already listens there, so
		// the data folder is not reset in that case.
		if (process != null || listening(host, port)) {
			return;
		}
		delete(DATA.toPath());
		try (Stream<Path> files = Files.walk(new File(BASE, "stubs/server/data").toPath())) {
			// Files.walk gives each folder before its contents, so folders are created before
			// their files are copied into them.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, DATA.toPath().resolve(new File(BASE, "stubs/server/data").toPath().relativize(p)));
			}
		}
		// Runs the server's single source file with the JVM running the tests, passing the bind
		// host, the port and the data folder, with all output written to target/server.log.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbind=" + host,
				new File(BASE, "stubs/server/TerminalServer.java").getPath(), String.valueOf(port), DATA.getPath())
				.redirectErrorStream(true).redirectOutput(new File(BASE, "target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls every 100 ms, up to 300 times or about 30 seconds; it returns without an error
		// even if the server never starts listening.
		for (int i = 0; i < 300 && !listening(host, port); i++) {
			Thread.sleep(100);
		}
	}

	/** What terminals sent, one JSON object a line: records, gps, stations, status, versions, uploads, logs. */
	public static List<String> received(String kind) throws IOException {
		File f = new File(DATA, "received/" + kind + ".jsonl");
		// A kind the server has not written yet gives an empty list, not an exception.
		return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	public static void write(String name, String text) throws IOException {
		Files.write(new File(DATA, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	public static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> files = Files.walk(path)) {
				// Reverse order puts children before their parent folders, so each folder is empty
				// when it is deleted.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	private static boolean listening(String host, int port) {
		try (Socket s = new Socket()) {
			// A connection within 200 ms counts as listening; a refusal or timeout gives false.
			s.connect(new InetSocketAddress(host, port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
