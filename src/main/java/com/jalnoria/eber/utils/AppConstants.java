package com.jalnoria.eber.utils;

import com.jalnoria.eber.parse.ApiClient;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * App-wide values, and the socket manager: one Socket.IO connection to the backend base URL on
 * which screens subscribe to a trip's room for live trip updates.
 */
public class AppConstants {

    /**
     * Event the client sends, with the room name, to join a room; updates then arrive as events
     * named after the room.
     */
    public static final String EVENT_JOIN_ROOM = "room";
    private static final String TAG = "AppConstants";
    public static String googleApiKey;
    private static AppConstants instance;

    private final Map<String, Emitter.Listener> subscriptions = new LinkedHashMap<>();
    private Socket socket;
    private String socketUrl;

    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Rooms are joined again on every (re)connection, since the server forgets them.
            synchronized (AppConstants.this) {
                for (String room : subscriptions.keySet()) {
                    socket.emit(EVENT_JOIN_ROOM, room);
                }
            }
            AppLog.logInfo(TAG, "socket connected");
        }
    };

    private AppConstants() {
    }

    public static synchronized AppConstants getInstance() {
        if (instance == null) {
            instance = new AppConstants();
        }
        return instance;
    }

    /**
     * The socket manager (this same object).
     */
    public AppConstants getSocketManager() {
        return this;
    }

    /**
     * Opens the connection when it is not open; a changed base URL gets a new socket.
     */
    public synchronized void connect() {
        String url = ApiClient.getBaseUrl();
        if (socket != null && !url.equals(socketUrl)) {
            disconnect();
            socket = null;
        }
        if (socket == null) {
            try {
                socket = IO.socket(url);
            } catch (URISyntaxException e) {
                AppLog.logException(TAG, e);
                return;
            }
            socketUrl = url;
            socket.on(Socket.EVENT_CONNECT, onConnect);
            for (Map.Entry<String, Emitter.Listener> entry : subscriptions.entrySet()) {
                socket.on(entry.getKey(), entry.getValue());
            }
        }
        if (!socket.connected()) {
            socket.connect();
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * Closes the connection; the socket and its subscriptions are kept for the next connect.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Joins the room and sends its updates to the listener, which replaces an earlier listener
     * of the same room.
     */
    public synchronized void subscribe(String room, Emitter.Listener listener) {
        Emitter.Listener previous = subscriptions.put(room, listener);
        if (socket == null) {
            connect();
        }
        if (socket == null) {
            return;
        }
        if (previous != null) {
            socket.off(room, previous);
        }
        socket.on(room, listener);
        if (socket.connected()) {
            socket.emit(EVENT_JOIN_ROOM, room);
        }
    }
}
