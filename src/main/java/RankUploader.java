import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a single RANK report to the server on a background thread.
 *
 * The {@code RANK|...&} body is prefixed with its 4-byte big-endian length
 * and sent via HTTP POST. The request is repeated until the server answers
 * with 200, the upload is cancelled or the connection is not permitted.
 * The caller polls {@link #getState()} for the result.
 *
 * Uses MIDP 1.0 APIs.
 */
public final class RankUploader implements Runnable {

	private String        url;
	private String        payload;        // request text before the length prefix is added
	private byte[]        requestBytes;   // length-prefixed payload, see constructor
	private int           responseLength; // length of responseData written by server
	private boolean running = true;

	// Upload result polled by the caller.  Initialized to 0 in ctor.
	private volatile int  state;
	private static final int ST_READY               = 0;   // no result yet
	private static final int ST_NO_DATA_RECEIVED    = 1;   // server answered 200 without data
	private static final int ST_DATA_RECEIVED       = 2;   // server answered 200 with data
	private static final int ST_ERROR               = 3;   // cancelled or failed
	private static final int ST_SECURITY_EXCEPTION  = 4;   // connection was not permitted

	/** 0 = send the request; any other value ends the upload with an error. */
	private int      phase   = 0;
	private HttpConnection  connection  = null;   // MIDP 1.0 (HttpConnection)

	private OutputStream     output  = null;
	private DataInputStream  input = null;

	/** Raw response bytes, length given by {@link #responseLength}. */
	private byte[] responseBytes;

	public volatile boolean cancelled = false;

	public RankUploader(String urlString, String name, String level,
			String[] statValues) {

		url   = urlString;

		// Build payload "RANK|name|level|values...&".
		StringBuffer buffer = new StringBuffer();
		buffer.append("RANK");
		buffer.append('|');
		buffer.append(name);
		buffer.append('|');
		buffer.append(level);

		for (int i = 0; i < statValues.length; i++) {
			buffer.append('|');
			buffer.append(statValues[i]);
		}
		buffer.append("&");

		payload = buffer.toString();

		// getBytes uses the platform default encoding, so the prefix counts encoded bytes, not
		// characters.
		requestBytes = payload.getBytes();
		// responseLength holds the request length for now. A 9-byte payload such as RANK|a|1& goes
		// out as 13 bytes: 00 00 00 09, then the payload.
		responseLength = requestBytes.length;

		ByteArrayOutputStream bytes  = null;
		DataOutputStream      dStream = null;

		try {
			bytes 			= new ByteArrayOutputStream();
			dStream 			= new DataOutputStream(bytes);

			dStream.writeInt(responseLength);
			dStream.write(requestBytes, 0, responseLength);

		} catch (Exception ex) { }

		try {
			if (bytes != null) {
				// The array is taken before the streams are closed. requestBytes keeps the
				// unprefixed payload only if the stream could not be created.
				requestBytes = bytes.toByteArray();
			}
			if (dStream != null) {
				dStream.close();
			}
			if (bytes != null) {
				bytes.close();
			}
		} catch (Exception ex) { }

		state = ST_READY;

		// state is set before the thread starts, so a caller polling right after construction sees
		// ST_READY.
		Thread thread = new Thread(this);
		thread.start();

		// Give the worker thread a moment to start.
		try { Thread.sleep(10); } catch (InterruptedException ex){}
	}

	/** Returns the state of the current network interaction (ST_*). */
	public final int getState() {
		return state;
	}

	// --- Thread run() loop -------------------------------------------------

	public final void run() {

		MainCanvas.markHidden();

		while (true) {
			try {
				switch (phase) {
				// ---- Phase 0: open connection and POST request ----
				case 0:
					// Honor user cancellation before wasting a socket.
					if (cancelled) {
						phase = 3;
						break;
					}

					// sendRequest returns false for a non-200 answer or a cancel, so the loop
					// posts again. Only a cancel reaches the error branch, through phase 3.
					if (sendRequest()) {
						running = false;
					}
					break;

				// ---- Cancelled or failed: stop with an error state ----
				default:
					running = false;
					state   = ST_ERROR;
					phase   = 0;
					break;
				}
			} catch (SecurityException ex) {
				// Terminal: the connection was not permitted.
				running = false;
				state   = ST_SECURITY_EXCEPTION;
				// The finally block still closes the connection before the loop is left.
				break;
			} catch (Exception ex) {
				// Any other failure moves phase off 0, so the next pass ends with ST_ERROR instead
				// of retrying.
				phase++;
			} finally {
				// Release the connection and its streams; every close is guarded.
				try { if (output != null) { output.close(); output = null; } } catch(Throwable t){}
				try { if (input != null) { input.close(); input = null; } } catch(Throwable t){}
				try { if (connection != null) { connection.close(); connection = null; } } catch(Throwable t){}
			}

			if (!running) {
				break;
			}
		}

		requestBytes = null;

		MainCanvas.refreshShown();

	}

	// --- HTTP POST sequence: open, send (MIDP 1.0 HttpConnection) ----------

	private boolean sendRequest() throws IOException {
		boolean      success = false;

		responseLength = requestBytes.length;

		if(!cancelled)
	        connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);

		// This is null only when cancelled before opening. The next pass of run sees the flag and
		// ends with an error.
		if (connection == null)
			return success;

		// Cancelled with a connection still open: close it and end the loop.
		if (cancelled) {
			try {
				connection.close();
				connection = null;
				phase = 3;
			} catch (Throwable t) { }
			return success;
		}

		connection.setRequestMethod(HttpConnection.POST);

		output = connection.openOutputStream();
		output.write(requestBytes);

		input = connection.openDataInputStream();

		// The output must be fully written before this call. The response code is read before the
		// 4-byte length header that follows in the body.
		int response = connection.getResponseCode();

		try {
			// The length header is read whatever the response code is.
			responseLength = input.readInt();
		} catch (IOException ex) {
			responseLength = 0; // server closed without a length header
		}

		// Any other code returns false, and run posts the same bytes again.
		if (response == HttpConnection.HTTP_OK) {
			if (!cancelled) {
				if (responseLength > 0) {
					// Grow the buffer with the bytes actually received rather
					// than allocating the announced length up front.
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					// At most 512 bytes are read at a time, so an announced 1300 bytes arrive as
					// 512, 512 and 276. A short stream stops the loop early, so responseLength is
					// reset from what was actually read.
					byte[] chunk = new byte[Math.min(responseLength, 512)];
					int remaining = responseLength;
					int count;
					while (remaining > 0
							&& (count = input.read(chunk, 0, Math.min(remaining, chunk.length))) > 0) {
						received.write(chunk, 0, count);
						remaining -= count;
					}
					responseBytes = received.toByteArray();
					responseLength = responseBytes.length;
					state   = ST_DATA_RECEIVED;
				} else {
					// 200 but empty payload.
					state   = ST_NO_DATA_RECEIVED;
				}
				success = true;
			}
		}

		return success;
	}
}
