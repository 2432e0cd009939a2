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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import net.DataPacket;

/**
 * Stand-in for the game's server, which can't be had: a small TCP server on 127.0.0.1, on a port
 * chosen at start, speaking the framing of {@link DataPacket}. It answers what the client asks
 * for to go on: the ping (101, {@code long keyState}) with 102 ({@code long echoed, long server
 * clock in ms since it started}); a file request (2382, {@code String name}) with 2382 ({@code String name, int
 * CRC32, int size, int flags 0, byte[] data}, sent plain) when the folder it serves holds the
 * file, else with nothing, so the client keeps waiting for it; client info (2381, {@code String
 * uiModel, String info}) is kept and not answered.
 * <p>
 * It does a game server's part for one map (id 0), in the field orders that GameUtil reads and
 * RoleUnit writes. It holds the units on the map: those it is given ({@link #addUnit}) and each
 * player it is told of by the player's position (105: {@code int player, short x, short y, byte
 * direction, short state}) and moves (107 stop, 108 go: {@code int player, int x, int y, byte
 * direction}; GameUtil.sendMove sends the client's own coordinates, twice the server's on the
 * large UI, which is the only one the client reports). A player enters when its position is on
 * the map: it gets the status list (194: {@code u8 count}, then per unit {@code u8 kind, int
 * template, int id}, and {@code u16 model} for the NPC kinds 3, 5 and 6) of the other units. A
 * position is answered with the unit update (195: {@code u8 flags, int id, u16 map, u16 x, u16
 * y}) that carries it; a move with the update that also holds the destination section ({@code u8
 * speed, int 0, u8 0}) and the state ({@code short}), so the client walks the unit there. A
 * request for a unit (196 unit info, 348 unit detail: {@code int id}) is answered with the
 * update of the unit's position when it holds the unit. Every other packet is only logged. It
 * has no accounts, scripts or game rules of its own.
 */
public class GameServer {

	private final ServerSocket socket;
	private final File folder;
	private final List<String> log = new ArrayList<String>();
	private final List<String> clientInfo = new ArrayList<String>();
	/** Its clock counts from its start, so that it fits the int clock that the game keeps. */
	private final long startedAt = System.currentTimeMillis();
	/** The units on its map by id: kind, template, model, x, y, state; players are kind 1. */
	private final Map<Integer, int[]> units = new LinkedHashMap<Integer, int[]>();
	/** The speed of a unit that it sends walking. */
	private static final int SPEED = 4;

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

	/** Puts a unit on its map, at x, y in the server's coordinates (half the client's). */
	public synchronized void addUnit(int kind, int template, int id, int model, int x, int y) {
		units.put(id, new int[] { kind, template, model, x, y, 0 });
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
					List<DataPacket> answers = new ArrayList<DataPacket>();
					while (true) {
						answer(DataPacket.read(in), answers);
						for (DataPacket answer : answers) {
							answer.finish();
							answer.write(out);
						}
						answers.clear();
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

	private void answer(DataPacket packet, List<DataPacket> answers) throws IOException {
		if (packet.id == 105 || packet.id == 107 || packet.id == 108) {
			move(packet, answers);
			return;
		}
		DataPacket reply = reply(packet);
		if (reply != null)
			answers.add(reply);
	}

	private DataPacket reply(DataPacket packet) throws IOException {
		switch (packet.id) {
		case 196:
		case 348: {
			int id = packet.readInt();
			int[] unit;
			synchronized (this) {
				unit = units.get(id);
			}
			note(packet.id + " unit " + id
					+ (unit != null ? " -> 195 at " + unit[3] + "," + unit[4] : " -> not held, no answer"));
			return unit != null ? update(id, unit, false) : null;
		}
		case 101: {
			long keyState = packet.readLong();
			DataPacket reply = new DataPacket(102);
			reply.writeLong(keyState);
			reply.writeLong(System.currentTimeMillis() - startedAt);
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

	/**
	 * A player's position or move: kept and answered with the unit update (195) that carries it,
	 * after the status list (194) when the player enters.
	 */
	private synchronized void move(DataPacket packet, List<DataPacket> answers) throws IOException {
		int id = packet.readInt();
		boolean position = packet.id == 105;
		int x = position ? packet.readShort() : packet.readInt() >> 1;
		int y = position ? packet.readShort() : packet.readInt() >> 1;
		packet.readByte();
		int[] unit = units.get(id);
		if (unit == null) {
			if (x < 0 || y < 0) {
				note(packet.id + " player " + id + " off the map, no answer");
				return;
			}
			answers.add(statusList());
			note("player " + id + " enters -> 194 with " + units.size() + " units");
			unit = new int[] { 1, id, 0, x, y, 0 };
			units.put(id, unit);
		}
		unit[3] = x;
		unit[4] = y;
		if (position)
			unit[5] = packet.readShort();
		answers.add(update(id, unit, !position));
		note(packet.id + " player " + id + " at " + x + "," + y + " -> 195");
	}

	/** The status list (194) of the units on its map. */
	private DataPacket statusList() throws IOException {
		DataPacket list = new DataPacket(194);
		list.writeByte(units.size());
		for (Map.Entry<Integer, int[]> entry : units.entrySet()) {
			int[] unit = entry.getValue();
			list.writeByte(unit[0]);
			list.writeInt(unit[1]);
			list.writeInt(entry.getKey());
			if (unit[0] != 1)
				list.writeShort(unit[2]);
		}
		return list;
	}

	/** The unit update (195) of the unit's position; a player that moves gets its destination and state. */
	private static DataPacket update(int id, int[] unit, boolean move) throws IOException {
		DataPacket update = new DataPacket(195);
		update.writeByte((move ? 0x80 | 0x40 | 0x10 : 0x80) | unit[0]);
		update.writeInt(id);
		update.writeShort(0);
		update.writeShort(unit[3]);
		update.writeShort(unit[4]);
		if (move) {
			update.writeByte(SPEED);
			update.writeInt(0);
			update.writeByte(0);
			update.writeShort(unit[5]);
		}
		return update;
	}
}
