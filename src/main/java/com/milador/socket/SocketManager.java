/*
 * Keeps one shared TCP socket to a host and port read from system properties (with defaults) and
 * reconnects it in the background. getSocket opens it on first use and starts a heartbeat. When a
 * connection fails, ConnectTask retries until one succeeds, then broadcasts NETWORK_STATE_CHANGED,
 * starts a new heartbeat and sends an "econn" message. sendData writes only after
 * isSocketConnected passes, and that check closes and replaces a dead socket. getSocket must run
 * first, since it sets the context, session manager and constants that the connect path reads.
 */
package com.milador.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.milador.util.Constant;
import com.milador.util.SessionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class SocketManager {

	private static String TAG = "<<SOCKET MANAGER>>";

	private static Constant constant;
	private static SessionManager objSessionManager;
	/**
	 * Read timeout in seconds, multiplied at setSoTimeout, so 80 becomes 80000 ms.
	 */
	private static int SOCKET_READ_TIMEOUT = 80;

	private static final int RECONNECT_TIME = 3000; // 3 second

	private static Context context;

	/**
	 * Volatile because background tasks replace it while the main thread and the receiver read it.
	 */
	private static volatile Socket socket;

	private static class ConnectTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The sleep comes before connecting, so every attempt, including the first, waits
				// RECONNECT_TIME; an interrupt only shortens the wait.
				Thread.sleep(RECONNECT_TIME);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// cancel(false) means onPostExecute is skipped, so an already connected socket gets no
			// second econn message or heartbeat.
			if (socket != null && socket.isConnected()) {
				cancel(false);
				return null;
			}

			// The unconnected socket is published before connect, so a failed connect leaves it
			// non-null but unconnected, which onPostExecute treats as a retry.
			socket = new Socket();
			try {
				// Waits at most 10 * 1000 ms for the connection.
				socket.connect(new InetSocketAddress(
						System.getProperty("milador.socket.host", "socket-server.example"),
						Integer.parseInt(System.getProperty("milador.socket.port", "6869"))), 10 * 1000);
				socket.setKeepAlive(true);
				socket.setSoTimeout(SOCKET_READ_TIMEOUT * 1000);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Runs on the main thread; each failure queues another task, so retries repeat about
			// every 3 to 13 seconds until one connects.
			if (socket != null && socket.isConnected()) {

				try {
					Intent intent = new Intent();
					intent.setAction("NETWORK_STATE_CHANGED");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				heartBeat = new HeartBeatTask();
				heartBeat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				JSONObject jsonObject = new JSONObject();
				try {
					// The user id is "d_" followed by the stored driver id.
					jsonObject.put(constant.KEY_TYPE, "econn");
					jsonObject.put(
							constant.KEY_USER_ID_,
							"d_"
									+ objSessionManager
											.getStringDetail(constant.KEY_DRIVER_ID));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					sendData(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				new ConnectTask().execute();
			}
		}

	}

	public static Socket getSocket(Context ctx) {
		context = ctx;
		objSessionManager = new SessionManager(context);
		constant = new Constant();
		// Only the first call, or one after the socket was cleared, opens a socket; later calls
		// return the current one, even if it is still reconnecting.
		if (socket == null) {
			try {
				// This constructor connects on the caller's thread; if it throws, socket stays
				// null and the branch below schedules ConnectTask.
				socket = new Socket(System.getProperty("milador.socket.host", "socket-server.example"),
						Integer.parseInt(System.getProperty("milador.socket.port", "6869")));
				socket.setKeepAlive(true);
				socket.setSoTimeout(SOCKET_READ_TIMEOUT * 1000);
				heartBeat = new HeartBeatTask();
				heartBeat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The heartbeat is cancelled because ConnectTask starts its own once connected.
			if (socket != null && !socket.isConnected()) {
				if (heartBeat != null) {
					heartBeat.cancel(true);
				}
				new ConnectTask().execute();
			} else if (socket == null) {
				if (heartBeat != null) {
					heartBeat.cancel(true);
				}
				new ConnectTask().execute();
			}
		}

		return socket;
	}

	public static boolean isSocketConnected() {

		if(socket != null && socket.isConnected()) {

			return true;
		}
		else {
			// A socket that is not connected is closed and cleared, with its heartbeat, so the null
			// check below starts a reconnect, which starts a new heartbeat. The caller still gets false.
			if(socket != null) {
				if (heartBeat != null) {
					heartBeat.cancel(true);
				}
				try {
					socket.close();
					// socket is cleared in both branches so the reconnect below runs even if close
					// throws.
					socket = null;
				}
				catch (IOException e) {
					socket = null;
					e.printStackTrace();
				}
			}

			if (socket == null) {
				new ConnectTask().execute();
			}
		}


		return false;
	}

	/**
	 * Closes without scheduling a reconnect; the next getSocket call opens a new socket.
	 */
	public static void resetSocket() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
				if (heartBeat != null) {
					heartBeat.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SocketManager.context = context;
			Log.e(TAG, "Received");
			if (intent.getExtras() != null) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
						"networkInfo");

				if (networkInfo != null) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

						Log.e(TAG, "Connected");
						// Reconnects only when the socket was cleared; an existing socket is left
						// alone.
						if (socket == null) {
							if (heartBeat != null) {
								heartBeat.cancel(true);
							}
							new ConnectTask().execute();
						}

					}
				}

				if (intent.getExtras().getBoolean(
						"noConnectivity", Boolean.FALSE)) {

					Log.e(TAG, "No internet connectivity");

					// Clearing the socket here lets a later CONNECTED broadcast start the
					// reconnect.
					if (socket != null) {
						try {
							if (heartBeat != null) {
								heartBeat.cancel(true);
							}

							socket.close();
							socket = null;
						} catch (IOException e) {
							socket = null;
							if (heartBeat != null) {
								heartBeat.cancel(true);
							}
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static void sendData(final String data) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				try {

					// When the check fails, the data is dropped, not queued, while the reconnect
					// runs.
					if(isSocketConnected()) {
						OutputStream output = socket.getOutputStream();
						// The PrintStream is not closed, because closing it would close the
						// socket's output stream and with it the socket.
						PrintStream printStream = new PrintStream(output);

						printStream.print(data);
						printStream.flush();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static HeartBeatTask heartBeat;

	private static class HeartBeatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sends {"ECHO":"ECHO"} every 60 seconds; cancel(true) interrupts the sleep, the catch
			// absorbs it, and this check then ends the loop.
			while (!isCancelled()) {
				try {
					Thread.sleep(60*1000);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ECHO", "ECHO");
					sendData(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}
}
