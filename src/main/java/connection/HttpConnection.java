/*
 * Wraps one HttpURLConnection behind the stream, header and response calls of the connectors
 * interfaces. The constructor opens the connection object with 60-second connect and read timeouts
 * and output enabled. Callers then set the method and headers, write a body through the output
 * stream, and read the response code, header fields or input stream. The connected flag records
 * that the request has been started, and setHeader refuses to run once it is set. close discards
 * the connection, so every later call except close throws IOException.
 */
package connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import connectors.BaseConnection;
import connectors.ConfigStore;
import connectors.DataConnection;
import connectors.EffectItem;

public class HttpConnection implements EffectItem, ConfigStore, DataConnection, BaseConnection {
	/**
	 * Set to null by close; after that the other methods throw IOException and close simply
	 * returns.
	 */
	protected HttpURLConnection connection;
	/**
	 * Becomes true at the first stream, header-field or response-code call and is never reset, not
	 * even by close.
	 */
	protected boolean connected = false;

	public HttpConnection(String url) throws IOException {
		this(new URL(url));
	}

	public HttpConnection(URL url) throws IOException {
		this.connection = ((HttpURLConnection) url.openConnection());
		this.connection.setConnectTimeout(60000);
		this.connection.setReadTimeout(60000);
		this.connection.setDoOutput(true);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (this.connection == null)
			throw new IOException();
		this.connected = true;
		return this.connection.getOutputStream();
	}

	@Override
	public void setHeader(String key, String value) throws IOException {
		// Request properties can only be changed before the request goes out, so headers must be
		// set before any stream or response call.
		if ((this.connection == null) || (this.connected))
			throw new IOException();
		this.connection.setRequestProperty(key, value);
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		if (this.connection == null)
			throw new IOException();
		if (method.equals("POST"))
			this.connection.setDoOutput(true);
		if ((this.connection instanceof HttpURLConnection))
			this.connection.setRequestMethod(method);
	}

	@Override
	public void close() {
		if (this.connection == null)
			return;
		if ((this.connection instanceof HttpURLConnection))
			this.connection.disconnect();
		this.connection = null;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (this.connection == null)
			throw new IOException();
		this.connected = true;
		return this.connection.getInputStream();
	}

	@Override
	public DataInputStream getDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public String getHeaderField(String name) throws IOException {
		if (this.connection == null)
			throw new IOException();
		if (!this.connected) {
			// Reading a header before any stream was opened starts the request here, so the flag
			// stays in step with the connection.
			this.connection.connect();
			this.connected = true;
		}
		return this.connection.getHeaderField(name);
	}

	@Override
	public int getResponseCode() throws IOException {
		if (this.connection == null)
			throw new IOException();
		if (!this.connected) {
			this.connection.connect();
			this.connected = true;
		}
		return (this.connection instanceof HttpURLConnection) ? this.connection
				.getResponseCode() : -1;
	}
}
