/*
 * Opens a TCP socket to the resolved host and port in the constructor and hands out that socket's
 * own input and output streams; close closes the socket and with it both streams.
 */
package connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import connectors.ApiUrls;

public class SocketConnection implements ApiUrls {
	protected Socket socket;

	public SocketConnection(String host, int port) throws IOException {
		this.socket = new Socket(InetAddress.getByName(host), port);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return this.socket.getInputStream();
	}
}
