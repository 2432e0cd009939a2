package gameserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import net.DataPacket;

/**
 * Stand-in for the game's server, which can't be had: a small TCP server on 127.0.0.1, on a port
 * chosen at start, speaking the framing of {@link DataPacket}. It answers what the client asks
 * for to go on: the ping (101, {@code long keyState}) with 102 ({@code long echoed, long server
 * clock in ms}); a file request (2382, {@code String name}) with 2382 ({@code String name, int
 * CRC32, int size, int flags 0, byte[] data}, sent plain) when the folder it serves holds the
 * file, else with nothing, so the client keeps waiting for it; client info (2381, {@code String
 * uiModel, String info}) is kept and not answered. Every other packet is only logged. It holds no
 * game: no world, account or script of its own.
 */
public class GameServer {

	private final ServerSocket socket;
	private final File folder;
	private final List<String> log = new ArrayList<String>();
	private final List<String> clientInfo = new ArrayList<String>();

	/** @param folder the folder whose files it sends when asked for (2382) */
	public GameServer(File folder) throws IOException {
		this.folder = folder;
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public GameServer start() {
		Thread accept = new Thread("gameserver") {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						serve(socket.accept());
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** What it was sent and what it answered, one line a packet, oldest first. */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	/** The client info packets (2381) it was sent: "uiModel: info". */
	public synchronized List<String> clientInfo() {
		return new ArrayList<String>(clientInfo);
	}

	private synchronized void note(String line) {
		log.add(line);
	}

	private void serve(final Socket client) {
		Thread thread = new Thread("gameserver-client") {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
					note("connected " + client.getRemoteSocketAddress());
					while (true) {
						DataPacket answer = answer(DataPacket.read(in));
						if (answer != null) {
							answer.finish();
							answer.write(out);
						}
					}
				} catch (IOException e) {
					note("closed");
				} finally {
					try {
						client.close();
					} catch (IOException e) {
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private DataPacket answer(DataPacket packet) throws IOException {
		switch (packet.id) {
		case 101: {
			long keyState = packet.readLong();
			DataPacket reply = new DataPacket(102);
			reply.writeLong(keyState);
			reply.writeLong(System.currentTimeMillis());
			note("101 ping -> 102 with the server clock");
			return reply;
		}
		case 2382: {
			String name = packet.readString();
			File file = new File(folder, name);
			if (!file.isFile()) {
				note("2382 " + name + " -> not held, no answer");
				return null;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			CRC32 crc = new CRC32();
			crc.update(data);
			DataPacket reply = new DataPacket(2382);
			reply.writeString(name);
			reply.writeInt((int) crc.getValue());
			reply.writeInt(data.length);
			reply.writeInt(0);
			reply.writeBytes(data);
			note("2382 " + name + " -> " + data.length + " bytes");
			return reply;
		}
		case 2381: {
			String line = packet.readString() + ": " + packet.readString();
			synchronized (this) {
				clientInfo.add(line);
			}
			note("2381 client info " + line);
			return null;
		}
		default:
			note(packet.id + " (" + packet.length + " bytes), not answered");
			return null;
		}
	}
}
