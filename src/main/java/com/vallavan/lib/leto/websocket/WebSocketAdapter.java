package com.vallavan.lib.leto.websocket;

/**
 * The socket channel a mini game's container offers its script (set on the game's AppConfig). The
 * served games open no socket, so it holds no connection.
 */
public class WebSocketAdapter {
}
