/*
 * Checks Tutorial's file-request path against a local ServerSocket. A missing file makes Tutorial
 * send a request packet over the network. A resource packet sent back is read by
 * GameUtil.readResourcePacket and stored only when its CRC32 matches. The system properties point
 * the network code at the socket, and disconnect stops the network and clears them so that later
 * tests start clean.
 */
package logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tordetix.sanguo.GameMainCanvas;
import game.util.GameUtil;
import game.util.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;
import net.DataPacket;
import org.junit.After;
import org.junit.Test;

public class TutorialTest {

	@After
	public void disconnect() {
		Graphics.stopNetwork();
		System.clearProperty("GameServer-Host");
		System.clearProperty("GameServer-Port");
	}

	/**
	 * Builds a resource packet holding the name, the checksum, the data length, a zero int and
	 * then the bytes. finish must run before the packet is written or read.
	 */
	private static DataPacket resource(String name, byte[] data, int checksum) throws Exception {
		DataPacket packet = new DataPacket(2382);
		packet.writeString(name);
		packet.writeInt(checksum);
		packet.writeInt(data.length);
		packet.writeInt(0);
		packet.writeBytes(data);
		packet.finish();
		return packet;
	}

	@Test
	public void missingFileIsAskedForAndKeptWhenTheServerSendsIt() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("GameServer-Host", "127.0.0.1");
			System.setProperty("GameServer-Port", String.valueOf(server.getLocalPort()));
			Tutorial store = GameMainCanvas.tutorial;
			assertNull(store.loadFile("map1.map"));
			// Asking for the file opens the connection that accept below waits for.
			store.requestFile("map1.map");

			Socket client = server.accept();
			DataPacket request = DataPacket.read(new DataInputStream(client.getInputStream()));
			assertEquals(2382, request.id);
			assertEquals("map1.map", request.readString());

			byte[] map = { 1, 2, 3, 4 };
			CRC32 crc = new CRC32();
			crc.update(map);
			// The checksum is the CRC32 value cast to int, so values above Integer.MAX_VALUE
			// become negative, as writeInt sends them.
			resource("map1.map", map, (int) crc.getValue()).write(new DataOutputStream(client.getOutputStream()));
			long until = System.currentTimeMillis() + 5000;
			// The reply is received on another thread, so this polls for up to five seconds before
			// taking the first queued packet.
			while (Graphics.pendingPackets.isEmpty() && System.currentTimeMillis() < until)
				Thread.sleep(10);
			GameUtil.readResourcePacket((DataPacket) Graphics.pendingPackets.remove(0));
			assertArrayEquals(map, store.loadFile("map1.map"));

			// This packet is fed straight to the reader with checksum 1, which does not match the
			// CRC32 of the data.
			GameUtil.readResourcePacket(resource("other.map", map, 1));
			assertNull("a file whose checksum is wrong is dropped", store.loadFile("other.map"));
			client.close();
		}
	}
}
